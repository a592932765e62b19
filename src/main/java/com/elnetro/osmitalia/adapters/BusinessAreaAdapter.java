/*
 * Shows a list of business areas, each row a title and a photo, and reports row taps by position
 * to the listener given at construction. onCreateViewHolder inflates a row and wires its tap
 * handler, and onBindViewHolder fills it from the model at the same index of the caller's list.
 * The photo comes from its URL when the device is online, otherwise from a .png in the app's
 * external files directory, and otherwise from a placeholder drawable. A static timestamp drops
 * taps that come too soon after the last accepted one.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.BusinessAreaModel;
import com.elnetro.osmitalia.utils.ImageWarehouse;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class BusinessAreaAdapter extends RecyclerView.Adapter<BusinessAreaAdapter.ViewHolder> {

    /**
     * Appended to the space-free title, both in the name handed to ImageWarehouse and in the
     * offline file name.
     */
    public static final String BUSINESS = "Business";
    private LayoutInflater mInflater;
    private ArrayList<BusinessAreaModel> mData;
    private FontHelper fontHelper;

    private Context context;
    // shared across items to ignore rapid repeated clicks
    private static long mLastClickTime = 0;

    // allows clicks events to be caught
    private BusinessItemClickListener mClickListener;

    /**
     * Keeps a reference to the caller's list, so later changes to it show up here only after the
     * owner notifies the adapter.
     */
    public BusinessAreaAdapter(Context context, ArrayList<BusinessAreaModel> data, BusinessItemClickListener clickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
        this.fontHelper = new FontHelper(context);
        this.mClickListener = clickListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.business_area_item2, parent, false);
        return new ViewHolder(view, mClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The position must lie within mData, which getItemCount guarantees while the list is
        // unchanged.
        BusinessAreaModel businessAreaModel = mData.get(position);
        // binds the title and photo from the {@link BusinessAreaModel} to the views
        holder.tvTitle.setText(businessAreaModel.getTitle());
        // For a title "Risorse Umane" this yields "RisorseUmane", so the names built below are
        // "RisorseUmaneBusiness".
        String imageName = businessAreaModel.getTitle().replace(" ", "");
        if (OSMItaliaApplication.isOnline(context)) {
            Picasso.get().load(businessAreaModel.getPhoto()).fit().centerCrop().into(holder.BusinessPhoto,
                    new ImageWarehouse(imageName + BUSINESS, holder.BusinessPhoto, "Thumbnail/", context));
        } else {
            // Offline, the file looked for is, e.g., "RisorseUmaneBusiness.png" directly under the
            // external files directory.
            File pathFile = new File(context.getExternalFilesDir(null), imageName + BUSINESS + ".png");
            if (pathFile.exists()) {
                Picasso.get()
                        .load(pathFile)
                        .fit().centerCrop()
                        .into(holder.BusinessPhoto);
            } else {
                // With neither network nor a stored file, the row still gets an image rather than
                // keeping one from its previous binding.
                Picasso.get()
                        .load(R.drawable.place_holder)
                        .fit().centerCrop()
                        .into(holder.BusinessPhoto);
            }
        }

        // Applied on every bind because recycled rows are reused.
        holder.tvTitle.setTypeface(fontHelper.getSemiBoldFont());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so onBindViewHolder is never asked for a
        // position.
        return (mData != null && !mData.isEmpty()) ? mData.size() : 0;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle;
        ImageView BusinessPhoto;
        BusinessItemClickListener itemClickListener;

        ViewHolder(View itemView, BusinessItemClickListener itemClickListener) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvBusinessTitle);
            BusinessPhoto = itemView.findViewById(R.id.businessImage);
            // The whole row is the tap target.
            itemView.setOnClickListener(this);
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Clicks arriving within 500 ms of the last accepted one are dropped without updating
            // the timestamp; with an accepted click at 1000 ms, one at 1300 ms is ignored and one
            // at 1600 ms passes. The timestamp is static, so the window spans every row and every
            // adapter of this class.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // Reads the adapter's listener field; getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (mClickListener != null) mClickListener.onBusinessItemClick(getAdapterPosition());
        }
    }


    // implemented by the owner to respond to click events
    public interface BusinessItemClickListener {
        void onBusinessItemClick(int position);
    }
}
