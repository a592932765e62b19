/*
 * Shows a list of speakers in a RecyclerView, one row per SpeakerModel with name, surname and a
 * round photo. onCreateViewHolder inflates a row and hands it the listener given to the
 * constructor, and onBindViewHolder fills it from the list entry at that position. A tap on a row
 * reaches OnSpeakerListener as the row's adapter position, unless it comes within 500 ms of the
 * last accepted tap. The photo is loaded from the speaker's URL when the device is online, and
 * otherwise from a local PNG or a bundled placeholder.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.graphics.FontHelper;
import com.elnetro.osmitalia.models.SpeakerModel;
import com.elnetro.osmitalia.utils.ImageWarehouse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class SpeakersAdapter extends RecyclerView.Adapter<SpeakersAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SpeakerModel> mSpeakersItemList;
    /**
     * Static, so one timestamp is shared by every row of every SpeakersAdapter; a tap on any
     * speaker row blocks taps on all of them for the next 500 ms.
     */
    private static long mLastClickTime;
    private OnSpeakerListener mOnSpeakerListener;

    private FontHelper fontHelper;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView mSpeakerImage;
        TextView mSpeakerName;
        TextView mSpeakerSurname;

        OnSpeakerListener onSpeakerListener;

        public MyViewHolder(@NonNull View itemView, OnSpeakerListener onSpeakerListener) {
            super(itemView);
            mSpeakerImage = itemView.findViewById(R.id.speakerImage);
            mSpeakerName = itemView.findViewById(R.id.speakerName);
            mSpeakerSurname = itemView.findViewById(R.id.speakerSurname);
            this.onSpeakerListener = onSpeakerListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // elapsedRealtime keeps counting during sleep and ignores wall-clock changes. Example:
            // after an accepted tap at 10 000 ms, a tap at 10 300 ms returns here, while one at 10
            // 500 ms is delivered.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500)
                return;
            mLastClickTime = SystemClock.elapsedRealtime();
            onSpeakerListener.onSpeakerClick(getAdapterPosition());
        }
    }

    public SpeakersAdapter(Context mContext, ArrayList<SpeakerModel> speakers, OnSpeakerListener onSpeakerListener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        this.mSpeakersItemList = speakers;
        this.mOnSpeakerListener = onSpeakerListener;
        fontHelper = new FontHelper(this.mContext);

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.speakers_row_layout, parent, false);
        return new MyViewHolder(view, mOnSpeakerListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SpeakerModel speaker = mSpeakersItemList.get(position);
        String name = speaker.getmSpeakerName();
        String surname = speaker.getmSpeakerSurname();

        holder.mSpeakerName.setText(name);
        holder.mSpeakerSurname.setText(surname);
        holder.mSpeakerName.setTypeface(fontHelper.getSemiBoldFont());
        holder.mSpeakerSurname.setTypeface(fontHelper.getSemiBoldFont());

        // Key for the stored picture: name and surname joined with every space removed, so name "A
        // B" and surname "C D" give "ABCD". The offline branch looks up a file by this same key,
        // so both paths must build it the same way.
        String imageName = ((speaker.getmSpeakerName() + speaker.getmSpeakerSurname()).replace(" ", ""));

        if(OSMItaliaApplication.isOnline(mContext))
        {
            // ImageWarehouse is passed to Picasso as the callback for this load, together with the
            // key, the target view, the "Thumbnail/" folder name and the context.
            Picasso.get().load(speaker.getmSpeakerImageUrl()).fit().centerCrop().into(holder.mSpeakerImage, new ImageWarehouse(imageName, holder.mSpeakerImage, "Thumbnail/", mContext));

        }
        else
        {
            // Looks in the app-specific external files directory for a file named by the key plus
            // ".png"; if no such file exists, the bundled placeholder is shown instead.
            File check_file = new File(mContext.getExternalFilesDir(null), imageName + ".png");
            if(check_file.exists())
            {
                Picasso.get().load(check_file).fit().centerCrop().into(holder.mSpeakerImage);
            }
            else
            {
                Picasso.get().load(R.drawable.place_holder).fit().centerCrop().into(holder.mSpeakerImage);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows, so onBindViewHolder is never asked
        // to read from a missing list.
        return (mSpeakersItemList != null && !mSpeakersItemList.isEmpty()) ?
                mSpeakersItemList.size() : 0;
    }


    /**
     * Receives the adapter position of the tapped speaker row.
     */
    public interface OnSpeakerListener {
        void onSpeakerClick(int position);
    }
}
