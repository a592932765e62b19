/*
 * Lists the subscription types a user can pick, one row per SubscriptionTypeModel showing its
 * name, period, price and rate. Each holder forwards a tap to OnSubscriptionClickListener as its
 * adapter position, with no debounce. Selection is kept in the models, not in the adapter:
 * onBindViewHolder reads isSelected() and draws a red border on the chosen row. Because of that,
 * the border only changes once the caller updates the models and the affected rows are bound
 * again.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.models.SubscriptionTypeModel;

import java.util.ArrayList;

public class SubscriptionTypeAdapter extends RecyclerView.Adapter<SubscriptionTypeAdapter.MyViewHolder> {


    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SubscriptionTypeModel> mSubscriptionTypeModelArrayList;
    private SubscriptionTypeAdapter.OnSubscriptionClickListener mOnSubscriptionClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTextSubType;
        TextView mTextSubPrice;
        TextView mTextSubRate;
        TextView mTextSubPeriod;
        LinearLayout mSubLinear;

        /**
         * Copy of the adapter's listener, handed in when the holder is created and used for every
         * tap on this row.
         */
        SubscriptionTypeAdapter.OnSubscriptionClickListener mOnSubscriptionClickListener;

        public MyViewHolder(@NonNull View itemView, SubscriptionTypeAdapter.OnSubscriptionClickListener mOnSubscriptionClickListener) {
            super(itemView);
            mTextSubType = itemView.findViewById(R.id.text_subscription_name);
            mTextSubPrice = itemView.findViewById(R.id.text_subscription_value);
            mTextSubRate = itemView.findViewById(R.id.text_subscription_rate);
            mTextSubPeriod = itemView.findViewById(R.id.text_subscription_period);
            mSubLinear = itemView.findViewById(R.id.linear_subscription);
            this.mOnSubscriptionClickListener = mOnSubscriptionClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Unlike the speaker and tag lists, nothing filters repeated taps here, so every quick
            // tap reaches the listener.
            mOnSubscriptionClickListener.onSubscriptionClick(getAdapterPosition());
        }
    }

    public SubscriptionTypeAdapter(Context mContext, ArrayList<SubscriptionTypeModel> mSubscriptionTypeModelArrayList, SubscriptionTypeAdapter.OnSubscriptionClickListener mOnSubscriptionClickListener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        this.mSubscriptionTypeModelArrayList = mSubscriptionTypeModelArrayList;
        this.mOnSubscriptionClickListener = mOnSubscriptionClickListener;
    }

    @NonNull
    @Override
    public SubscriptionTypeAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.subscription_type_row_layout, parent, false);
        return new SubscriptionTypeAdapter.MyViewHolder(view, mOnSubscriptionClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptionTypeAdapter.MyViewHolder holder, int position) {
        SubscriptionTypeModel subscriptionTypeModel = mSubscriptionTypeModelArrayList.get(position);
        holder.mTextSubType.setText(subscriptionTypeModel.getSub_name());
        holder.mTextSubPeriod.setText(subscriptionTypeModel.getSub_period());
        // The price getter's value is turned into text with String.valueOf before it is shown.
        holder.mTextSubPrice.setText(String.valueOf(subscriptionTypeModel.getSub_price()));
        holder.mTextSubRate.setText(subscriptionTypeModel.getSub_rate());

        // Both branches set the background because holders are recycled; without the null branch,
        // a row reused after showing the selected item would keep its red border.
        if (subscriptionTypeModel.isSelected())
            holder.mSubLinear.setBackground(mContext.getDrawable(R.drawable.question_border_red));
        else
            holder.mSubLinear.setBackground(null);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows.
        return (mSubscriptionTypeModelArrayList != null && !mSubscriptionTypeModelArrayList.isEmpty()) ?
                mSubscriptionTypeModelArrayList.size() : 0;
    }

    /**
     * Receives the adapter position of the tapped subscription row.
     */
    public interface OnSubscriptionClickListener {
        void onSubscriptionClick(int position);
    }
}
