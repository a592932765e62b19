/*
 * Lists notifications in a RecyclerView, one row each showing a date, title and content.
 * ButterKnife fills each row holder's view fields when the holder is created. A tap passes only
 * the row's adapter position to the listener given to the constructor, which must map it back to
 * its own copy of the list.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.Notification;
import com.elnetro.osmitalia.utils.Util;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Must not be null, since getItemCount calls size() on it directly.
     */
    private List<Notification> notificationList;
    private FontHelper fontHelper;

    /**
     * Handed to every holder at creation and called on each row tap.
     */
    private OnNotificationListener onNotificationListener;
    private Context context;

    public NotificationAdapter(Context context, List<Notification> notificationList, OnNotificationListener onNotificationListener) {
        this.context = context;
        this.notificationList = notificationList;

        this.fontHelper = new FontHelper(context);
        this.onNotificationListener = onNotificationListener;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
        return new ViewHolder(v, onNotificationListener);
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.ViewHolder holder, int position) {
        Notification mNotification = notificationList.get(position);

        // An empty date is written as "" rather than skipped, so a recycled row never shows an
        // older notification's date.
        if (!Util.isEmpty(mNotification.getNotificationDate()))
            holder.notificationDate.setText(mNotification.getNotificationDate());
        else
            holder.notificationDate.setText("");
        holder.notificationContent.setText(mNotification.getNotificationContent());
        holder.notificationTitle.setText(mNotification.getNotificationTitle());

    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * Holds one row's views; the fields are public and annotated so that the ButterKnife binding
     * can assign them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        @BindView(R.id.row_container)
        public LinearLayout container;
        @BindView(R.id.notification_date)
        public TextView notificationDate;
        @BindView(R.id.notification_content)
        public TextView notificationContent;
        @BindView(R.id.notification_title)
        public TextView notificationTitle;

        private OnNotificationListener onNotificationListener;

        ViewHolder(View itemView, OnNotificationListener onNotificationListener) {
            super(itemView);
            // Must run before any field is used: it fills the @BindView fields from itemView and
            // fails if a view is missing.
            ButterKnife.bind(this, itemView);
            this.onNotificationListener = onNotificationListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the position is passed on, so the listener looks up the Notification itself.
            onNotificationListener.onNotificationClick(getAdapterPosition());
        }
    }

    /*===================interface================================================*/

    public interface OnNotificationListener{
        void onNotificationClick(int position);
    }
}
