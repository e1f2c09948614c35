/*
 * Opens a bottom-sheet return form for one ordered product. On click it builds a
 * ReturnDialogHolder from the order data, inflates return_layout, binds that layout's views into
 * the holder, and fills them with the product image, name, variant, quantity and amount. The
 * holder then goes to the ReturnSubmitListener on the submit button. That listener later hands the
 * same holder to ApiRequest2 as the response listener, so views, data and dialog travel together.
 */
package app.ui.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.m2recharge.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.core.AppUtils;
import app.util.FieldValidator;

public class ReturnDialogListener implements View.OnClickListener {
    public final OrdersDetailsActivity activity;
    public final String orderId;
    public final String productName;
    public final String productVariant;
    public final String quantity;
    public final TextView productDetailsIdView;
    public final TextView productImageView;
    public final String amount;

    public ReturnDialogListener(OrdersDetailsActivity activity, String orderId, String productName, String productVariant, String quantity, TextView productDetailsIdView, TextView productImageView, String amount){
        this.activity = activity;
        this.orderId = orderId;
        this.productName = productName;
        this.productVariant = productVariant;
        this.quantity = quantity;
        this.productDetailsIdView = productDetailsIdView;
        this.productImageView = productImageView;
        this.amount = amount;
    }

    @Override
    public void onClick(View v) {
        // The product details id and image are read from their views at click time, not at
        // construction.
        ReturnDialogHolder holder = new ReturnDialogHolder(activity, activity, orderId, productName, productVariant, quantity, FieldValidator.getText(productDetailsIdView), FieldValidator.getText(productImageView), amount);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.return_layout, null);

        // The view fields must be set before the content is filled in below and before the submit
        // listener reads txtReason.
        holder.ivProductImage = view.findViewById(R.id.ivProductImage);
        holder.tvProductName = view.findViewById(R.id.tvProductName);
        holder.tvProductVariant = view.findViewById(R.id.tvProductVariant);
        holder.tvQuantity = view.findViewById(R.id.tvQuantity);
        holder.txtReason = view.findViewById(R.id.txtReason);
        holder.submit = view.findViewById(R.id.submit);
        holder.tvAmount = view.findViewById(R.id.tvAmount);

        AppUtils.loadImage(holder.context, holder.ivProductImage, holder.productImage);
        holder.tvProductName.setText(holder.productName);
        holder.tvProductVariant.setText(holder.productVariant);
        holder.tvQuantity.setText(holder.quantity);
        holder.tvAmount.setText(holder.amount);

        // The dialog is stored in the holder next to the views, so whatever handles the holder can
        // reach the open sheet. A theme of 0 selects the default bottom-sheet theme.
        holder.dialog = new BottomSheetDialog(holder.context, 0);
        holder.dialog.setContentView(view);
        holder.dialog.show();

        // The submit listener is attached after show(). Each click on this listener's view builds
        // a fresh holder, dialog and submit listener.
        holder.submit.setOnClickListener(new ReturnSubmitListener(holder));
    }
}
