/*
 * Renders one row per TransactionItem: the date, a signed amount, the running balance, and a
 * label, accent colour and icon chosen by the item's type. The constructor passes the list to
 * ArrayAdapter and keeps its own reference, which getView reads by position. The type is matched
 * as a string against the string form of TransactionTypes constants in a single if/else chain, and
 * several types share a look. Colours come either from app resources or from the platform holo
 * palette.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennotro.m2recharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TransactionAdapter extends ArrayAdapter<TransactionItem> {
    /**
     * The same list handed to ArrayAdapter; getView indexes it directly, so it must stay in step
     * with the count the adapter reports.
     */
    public ArrayList<TransactionItem> items;
    public Context context;
    /**
     * Layout resource id inflated for every row.
     */
    public int itemLayout;

    public TransactionAdapter(Context context, int resource, ArrayList<TransactionItem> items) {
        super(context, resource, items);

        this.context = context;
        itemLayout = resource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated from itemLayout on each call, so no text, colour or icon from an
        // earlier row carries over. A type that matches no branch below keeps the layout's
        // defaults for its label, accent view and icon.
        convertView = inflater.inflate(itemLayout, null);

        // All six views are looked up in the new row; itemLayout must contain these ids, or the
        // setters below fail on a null view.
        View view = convertView.findViewById(R.id.view);
        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView tvTransactionType = convertView.findViewById(R.id.tvTransactionType);
        TextView tvAmount = convertView.findViewById(R.id.tvAmount);
        TextView tvDate = convertView.findViewById(R.id.tvDate);
        TextView tvBalance = convertView.findViewById(R.id.tvBalance);

        TransactionItem item = items.get(position);

        tvDate.setText(item.date);

        // BigDecimal.compareTo returns -1, 0 or 1, so == 1 means strictly above zero. A positive
        // credit wins and shows green with a plus. Otherwise a positive debit shows red with a
        // minus. When both are zero or negative, the credit is shown in green with a plus, e.g. a
        // zero credit prints as plus, rupee sign, 0.
        if(item.creditAmount.compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            // toPlainString keeps amounts out of exponent notation, so a value stored as 1E+3
            // prints as 1000.
            tvAmount.setText("+ \u20B9 " + item.creditAmount.toPlainString());
        } else {
            if(item.debitAmount.compareTo(BigDecimal.ZERO) == 1) {
                tvAmount.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvAmount.setText("- \u20B9 " + item.debitAmount.toPlainString());
            } else {
                tvAmount.setTextColor(context.getResources().getColor(R.color.green));
                tvAmount.setText("+ \u20B9 " + item.creditAmount.toPlainString());
            }
        }
        // The balance always shows with the rupee sign and no plus or minus.
        tvBalance.setText("\u20B9 " + item.balance.toPlainString());

        // Each matched branch sets the label, gives the accent view's background and the icon tint
        // one shared colour, and sets the icon drawable.
        if(item.type.equals(TransactionTypes.RECHARGE.toString())) {
            tvTransactionType.setText(R.string.recharge);
            int color = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_rupee);
        } else if(item.type.equals(TransactionTypes.COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            int color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if(item.type.equals(TransactionTypes.FUND_REQUEST.toString())) {
            tvTransactionType.setText(R.string.fund_request);
            int color = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_add_circle_24);
        } else if(item.type.equals(TransactionTypes.FUND_TRANSFER.toString()) || item.type.equals(TransactionTypes.DMT.toString())) {
            if(item.type.equals(TransactionTypes.DMT.toString())) {
                tvTransactionType.setText(R.string.dmt);
            } else {
                tvTransactionType.setText(R.string.fund_transfer);
            }
            int color = ContextCompat.getColor(context, R.color.colorPink);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);
        } else if(item.type.equals(TransactionTypes.MANUAL.toString())) {
            tvTransactionType.setText(R.string.manual);
            int color = ContextCompat.getColor(context, R.color.colorPurple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if(item.type.equals(TransactionTypes.REFUND.toString()) || item.type.equals(TransactionTypes.REFUND_TRANSFER.toString()) || item.type.equals(TransactionTypes.SURCHARGE_REVERSAL.toString())) {
            int imageResId, title, color;
            if(item.type.equals(TransactionTypes.SURCHARGE_REVERSAL.toString())) {
                imageResId = R.drawable.ic_surcharge;
                title = R.string.surcharge;
                color = R.color.colorViolet;
            } else {
                imageResId = R.drawable.ic_refund;
                title = R.string.refund;
                color = R.color.colorDarkGreen;
            }
            tvTransactionType.setText(title);
            // color first holds a colour resource id and is overwritten here with the resolved
            // colour value, which is what setBackgroundColor and setColorFilter need.
            color = ContextCompat.getColor(context, color);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(imageResId);
        } else if(item.type.equals(TransactionTypes.CASHBACK.toString())) {
            tvTransactionType.setText(R.string.cashback);
            int color = ContextCompat.getColor(context, R.color.brown);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_gift);
        } else if(item.type.equals(TransactionTypes.REFUND_COMMISSION.toString()) || item.type.equals(TransactionTypes.REFUND_COMMISSION_ALT.toString())) {
            int imageResId, title, color;

            imageResId = R.drawable.ic_baseline_assignment_return_24;
            title = R.string.refund_commission;
            color = R.color.yellow;

            tvTransactionType.setText(title);
            color = ContextCompat.getColor(context, color);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(imageResId);
        } else if(item.type.equals(TransactionTypes.REFUND_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.refund_surcharge);
            int color = ContextCompat.getColor(context, R.color.indigo);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_returned_24);
        } else if(item.type.equals(TransactionTypes.COMMISSION_PAYOUT.toString()) || item.type.equals(TransactionTypes.COMMISSION_REVERSAL.toString())) {
            tvTransactionType.setText(R.string.commission);
            int color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if(item.type.equals(TransactionTypes.DMT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.dmt_activation);
            int color = ContextCompat.getColor(context, R.color.colorPurple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if(item.type.equals(TransactionTypes.ACCOUNT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.account_activation);
            int color = ContextCompat.getColor(context, R.color.olive);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_how_to_reg_24);
        } else if(item.type.equals(TransactionTypes.BALANCE_CHECK.toString())) {
            tvTransactionType.setText(R.string.balance_check);
            int color = ContextCompat.getColor(context, R.color.red);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_account_balance_24);
        } else if(item.type.equals(TransactionTypes.SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            int color = ContextCompat.getColor(context, R.color.colorViolet);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if(item.type.equals(TransactionTypes.CASH_WITHDRAWAL.toString())) {
            tvTransactionType.setText(R.string.cash_withdrawal);
            int color = ContextCompat.getColor(context, R.color.lime);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_forward_24);
        } else if(item.type.equals(TransactionTypes.MINI_STATEMENT.toString())) {
            tvTransactionType.setText(R.string.mini_statement);
            int color = ContextCompat.getColor(context, R.color.colorGreen1);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_list_alt_24);
        } else if(item.type.equals(TransactionTypes.SETTLEMENT.toString())) {
            tvTransactionType.setText(R.string.settlement);
            int color = ContextCompat.getColor(context, R.color.aqua);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_outline_swap_vertical_circle_24);
        } else if(item.type.equals(TransactionTypes.AEPS_CREDIT.toString())) {
            tvTransactionType.setText(R.string.aeps_credit);
            int color = ContextCompat.getColor(context, R.color.teal);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_add_box_24);
        } else if(item.type.equals(TransactionTypes.ONLINE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.online_payment);
            int color = ContextCompat.getColor(context, R.color.blue_1);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_credit_card_40);
        } else if(item.type.equals(TransactionTypes.SHOPPING_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.shopping_payment);
            int color = ContextCompat.getColor(context, R.color.navy);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_outline_shopping_cart_24);
        } else if(item.type.equals(TransactionTypes.INTERNAL_PAYMENT_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer);
            int color = ContextCompat.getColor(context, R.color.fuchsia);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_internal_payment_transfer);
        } else if(item.type.equals(TransactionTypes.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer_charges);
            int color = ContextCompat.getColor(context, R.color.purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        }

        return convertView;
    }
}
