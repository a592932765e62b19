/*
 * Renders a list of tags as text rows whose look follows each TagModel's selected flag. Taps go to
 * OnTagClickListener with the row's adapter position, passed through a 500 ms debounce whose
 * timestamp is static and so shared by all TagsAdapter rows. Selected tags get the
 * button_unpressed background with white text, and the rest a round border with black text. To
 * switch a tag's look, the caller changes the flag and the row is bound again.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.TagModel;

import java.util.ArrayList;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.MyViewHolder>
{

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<TagModel> tagModels;
    /**
     * Static: one timestamp across all rows and all instances of this adapter, so a tap in any tag
     * list blocks further tag taps for 500 ms.
     */
    private static long mLastClickTime;
    private OnTagClickListener mOnTagClickListener;

    private FontHelper fontHelper;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTvTag;

        OnTagClickListener onTagClickListener;

        public MyViewHolder(@NonNull View itemView, OnTagClickListener onTagClickListener) {
            super(itemView);

            mTvTag = itemView.findViewById(R.id.tv_tag_item);

            this.onTagClickListener = onTagClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Example: after an accepted tap at 2 000 ms, a tap at 2 499 ms is ignored and one at
            // 2 500 ms is delivered.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            onTagClickListener.onTagClick(getAdapterPosition());
        }
    }

    public TagsAdapter(Context mContext, ArrayList<TagModel> tags, OnTagClickListener onTagClickListener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);

        this.tagModels = tags;
        this.mOnTagClickListener = onTagClickListener;
        fontHelper = new FontHelper(this.mContext);
    }

    @NonNull
    @Override
    public TagsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item_row, parent, false);
        return new TagsAdapter.MyViewHolder(view, mOnTagClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull TagsAdapter.MyViewHolder holder, int position) {

        TagModel tagModel = tagModels.get(position);

        holder.mTvTag.setText(tagModel.getTitle());

        // Background and text colour are set together in both branches, so a recycled row never
        // mixes the selected background with unselected text.
        if(tagModel.isSelected())
        {
            holder.mTvTag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_unpressed));
            holder.mTvTag.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
        }
        else
        {
            holder.mTvTag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_border));
            holder.mTvTag.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows.
        return (tagModels != null && !tagModels.isEmpty()) ?
                tagModels.size() : 0;
    }

    public interface OnTagClickListener
    {
        void onTagClick(int position);
    }
}
