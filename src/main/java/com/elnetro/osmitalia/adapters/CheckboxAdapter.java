/*
 * Shows a list of text options drawn as checkboxes, where tapping a row makes it the only checked
 * one. The checked flags live in the CheckboxModel items of the caller's list. The row click
 * handler reports the position to OnCheckboxListener, rewrites every flag so only that position is
 * true, and asks for a full rebind. onBindViewHolder then recolours each row from its own flag.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.models.CheckboxModel;

import java.util.ArrayList;

public class CheckboxAdapter extends RecyclerView.Adapter<CheckboxAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<CheckboxModel> mCheckboxItemList;
    private OnCheckboxListener mOnCheckboxListener;

    /**
     * Holds the caller's list itself, so the flag changes made on click are visible to the owner.
     */
    public CheckboxAdapter(Context context, ArrayList<CheckboxModel> data, OnCheckboxListener onCheckboxListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mCheckboxItemList = data;
        this.mOnCheckboxListener = onCheckboxListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the stored context; the parent is passed only for layout parameters and
        // the row is not attached here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.checkbox_layout_row, parent, false);
        return new MyViewHolder(view, mOnCheckboxListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CheckboxModel checkboxModel = mCheckboxItemList.get(position);
        holder.mCheckbox.setText(checkboxModel.getmCheckboxText());
        // Checked rows get a red background with white box tint and text; unchecked rows get a
        // white background, black tint and grey text.
        if (checkboxModel.ismChecked()) {
            //checked
            holder.mLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorOSMRed));
            int checkBoxColor = mContext.getResources().getColor(R.color.colorWhite);
            holder.mCheckbox.setButtonTintList(ColorStateList.valueOf(checkBoxColor));
            int textColor = mContext.getResources().getColor(R.color.colorWhite);
            holder.mCheckbox.setTextColor(textColor);
            // Set explicitly in both branches because a recycled holder may still show the
            // previous row's state.
            holder.mCheckbox.setChecked(true);
        } else {
            //unchecked
            holder.mLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            int checkBoxColor = mContext.getResources().getColor(R.color.colorBlack);
            holder.mCheckbox.setButtonTintList(ColorStateList.valueOf(checkBoxColor));
            int textColor = mContext.getResources().getColor(R.color.colorDefaultGrey);
            holder.mCheckbox.setTextColor(textColor);
            holder.mCheckbox.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        // Returns zero for a null or empty list; the click loop also relies on this count.
        return (mCheckboxItemList != null && !mCheckboxItemList.isEmpty()) ? mCheckboxItemList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout mLinearLayout;
        AppCompatCheckBox mCheckbox;
        OnCheckboxListener mOnCheckboxListener;

        public MyViewHolder(View view, OnCheckboxListener onCheckboxListener) {
            super(view);
            mLinearLayout = view.findViewById(R.id.checkbox_row_parent);
            mCheckbox = view.findViewById(R.id.checkbox_row_box);
            mOnCheckboxListener = onCheckboxListener;

            // Clicks are taken on the row layout rather than on the checkbox, and the model alone
            // decides the checked state.
            mLinearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // If the row is being removed this is -1, no index matches in the loop below, and
            // every item ends up unchecked.
            int position = getAdapterPosition();
            // The listener runs before the flags change, so it still sees the previous selection
            // in the list.
            mOnCheckboxListener.onCheckboxClick(position);
            // only the clicked item stays checked
            for (int i = 0; i < getItemCount(); ++i) {
                if (i == position) {
                    mCheckboxItemList.get(i).setmChecked(true);
                } else {
                    mCheckboxItemList.get(i).setmChecked(false);
                }
            }
            // A full refresh is needed because the previously checked row, possibly elsewhere in
            // the list, must be redrawn unchecked.
            notifyDataSetChanged();
        }
    }

    public interface OnCheckboxListener {
        void onCheckboxClick(int position);
    }
}
