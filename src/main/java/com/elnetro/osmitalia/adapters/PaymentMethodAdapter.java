/*
 * Lists payment methods in a RecyclerView, each row showing a name, extra text and logo. The row
 * whose model reports isSelected gets a red border. A tap only passes the row's position to the
 * listener given to the constructor; the adapter never changes the selected flags itself. So for
 * the border to move, the listener must update those flags and have the rows rebound.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.models.PaymentMethodModel;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<PaymentMethodModel> mPaymentMethodArrayList;
    private Context mContext;
    /**
     * Passed to every holder at creation and called on each row tap.
     */
    private OnPaymentMethodClickListener mOnPaymentMethodClickListener;

    public PaymentMethodAdapter(Context context, ArrayList<PaymentMethodModel> list, OnPaymentMethodClickListener onPaymentMethodClickListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mPaymentMethodArrayList = list;
        mOnPaymentMethodClickListener = onPaymentMethodClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.payment_method_row_layout, parent,false);
        return new MyViewHolder(view, mOnPaymentMethodClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PaymentMethodModel model = mPaymentMethodArrayList.get(position);

        holder.mTextPaymentName.setText(model.getPayment_name());
        holder.mTextExtraInfo.setText(model.getExtra_info());
        // getLogo is used as a drawable resource id and loaded through the context.
        holder.mImagePaymentLogo.setImageDrawable(mContext.getDrawable(model.getLogo()));

        // Unselected rows get a null background, so a recycled holder drops the border left by an
        // earlier selected row.
        if (model.isSelected())
            holder.mPaymentLinear.setBackground(mContext.getDrawable(R.drawable.question_border_red));
        else
            holder.mPaymentLinear.setBackground(null);

    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list; otherwise it returns the list size.
        return (mPaymentMethodArrayList != null && !mPaymentMethodArrayList.isEmpty()) ? mPaymentMethodArrayList.size() : 0;
    }

    /**
     * Finds its four views once and listens for taps on the whole row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mTextPaymentName, mTextExtraInfo;
        ImageView mImagePaymentLogo;
        LinearLayout mPaymentLinear;
        OnPaymentMethodClickListener mOnPaymentMethodClickListener;

        public MyViewHolder(View itemView, OnPaymentMethodClickListener onPaymentMethodClickListener) {
            super(itemView);

            mTextPaymentName = itemView.findViewById(R.id.text_payment_name);
            mTextExtraInfo = itemView.findViewById(R.id.text_payment_extra_info);
            mImagePaymentLogo = itemView.findViewById(R.id.image_payment_logo);
            mPaymentLinear = itemView.findViewById(R.id.linear_payment);

            mOnPaymentMethodClickListener = onPaymentMethodClickListener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the position is reported; the listener reads the PaymentMethodModel from its
            // own list.
            mOnPaymentMethodClickListener.onPaymentClick(getAdapterPosition());
        }
    }

    /**
     * Implemented by the screen showing the payment choices, to react to a tapped method.
     */
    public interface OnPaymentMethodClickListener {
        void onPaymentClick(int position);
    }
}
