/*
 * Renders each transaction as a list row showing number, amount, transaction id, date and operator
 * with its image. A status badge and the transaction id are coloured by status. Tapping a row
 * opens TransactionHistoryDetails with the whole item and the isReportView flag as extras. getView
 * reads from its own items reference, the same list handed to ArrayAdapter.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.m2recharge.R;
import com.fennotro.wallet.TransactionHistoryDetails;

import app.util.FieldValidator;

import java.util.ArrayList;

public class TransactionHistoryAdapter extends ArrayAdapter<TransactionItem2> {

    public Context context;
    public int layoutId;
    public ArrayList<TransactionItem2> items;
    /**
     * Rendering ignores this flag; it is only forwarded to the details screen as the isReportView
     * extra.
     */
    public Boolean isReportView;

    public TransactionHistoryAdapter(Context context, int layoutId, ArrayList<TransactionItem2> items, Boolean isReportView) {
        super(context, layoutId, items);
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.isReportView = isReportView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated from layoutId on every call, so that layout must contain every
        // view id looked up below.
        View row = LayoutInflater.from(context).inflate(layoutId, null);

        ImageView ivOperator = row.findViewById(R.id.ivOperator);
        TextView tvStatus = row.findViewById(R.id.tvStatus);
        TextView tvNumber = row.findViewById(R.id.tvNumber);
        TextView tvAmount = row.findViewById(R.id.tvAmount);
        TextView tvOperator = row.findViewById(R.id.tvOperator);
        TextView tvDate = row.findViewById(R.id.tvDate);
        TextView tvTransactionID = row.findViewById(R.id.tvTransactionID);

        TransactionItem2 item = items.get(position);
        tvNumber.setText(item.number);
        tvAmount.setText(item.amount);
        // Example: a transactionId of 1042 shows as "Tx. ID 1042". This literal prefix is why
        // SetTextI18n is suppressed.
        tvTransactionID.setText("Tx. ID "+item.transactionId);
        tvDate.setText(item.date);
        tvOperator.setText(item.operator);
        AppUtils.setOperatorImage(context, ivOperator, item.operatorImage);

        // The status string is compared with each TransactionStatus constant's toString in the
        // order SUCCESS, FAILED, PENDING, REFUND, REQUEST. A status matching none keeps the
        // layout's default badge, and a null status throws.
        if (item.status.equals(TransactionStatus.SUCCESS.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.green));
            tvStatus.setText(R.string.success);
            tvStatus.setBackground(context.getDrawable(R.drawable.green_background));
            // Each branch paints the badge text, the badge background and the transaction id in
            // the same colour.
            FieldValidator.setTextColor(context, R.color.green, tvTransactionID);

        } else if (item.status.equals(TransactionStatus.FAILED.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            tvStatus.setText(R.string.failed);
            tvStatus.setBackground(context.getDrawable(R.drawable.red_background));
            FieldValidator.setTextColor(context, android.R.color.holo_red_dark, tvTransactionID);
        } else if (item.status.equals(TransactionStatus.PENDING.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
            tvStatus.setText(R.string.pending);
            tvStatus.setBackground(context.getDrawable(R.drawable.yellow_background));
            FieldValidator.setTextColor(context, R.color.yellow, tvTransactionID);
        } else if (item.status.equals(TransactionStatus.REFUND.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.blue));
            tvStatus.setText(R.string.refund);
            tvStatus.setBackground(context.getDrawable(R.drawable.blue_background));
            FieldValidator.setTextColor(context, R.color.blue, tvTransactionID);
        } else if (item.status.equals(TransactionStatus.REQUEST.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.gray));
            tvStatus.setText(R.string.request);
            tvStatus.setBackground(context.getDrawable(R.drawable.gray_background));
            FieldValidator.setTextColor(context, R.color.gray, tvTransactionID);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransactionHistoryDetails.class);
                // The whole item goes in as an extra, which requires TransactionItem2 to be
                // Serializable or Parcelable.
                intent.putExtra("Transaction", item);
                intent.putExtra("isReportView", isReportView);
                context.startActivity(intent);
            }
        });

        ViewUtils.applyClickEffect(row);
        return row;
    }
}
