/*
 * Pages an event slider built directly from views rather than fragments. Each page shows the event
 * title, its date and place through a format string, and a photo: online it is loaded from the
 * event's photo, offline from a saved PNG named after the title, or from a placeholder if that
 * file is missing. The page view itself is the key handed to the ViewPager; it is added in
 * instantiateItem and removed in destroyItem. Taps are debounced for 500 ms and report the page
 * position.
 */
package com.elnetro.osmitalia.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elnetro.osmitalia.OSMItaliaApplication;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.models.SliderEventModel;
import com.elnetro.osmitalia.utils.ImageWarehouse;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {

    /**
     * Static, so one click timestamp is shared by all pages of every SliderAdapter instance.
     */
    private static long mLastClickTime;

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<SliderEventModel> mSliderArrayEvent;
    private SliderClickListener mSliderClickListener;

    public SliderAdapter(Context context, ArrayList<SliderEventModel> mSliderArrayEvent, SliderClickListener mSliderClickListener) {
        this.context = context;
        this.mSliderArrayEvent = mSliderArrayEvent;
        this.mInflater = LayoutInflater.from(context);
        this.mSliderClickListener = mSliderClickListener;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is read on each call, so after the list changes the
        // pager must be notified before it sees the new count.
        return mSliderArrayEvent.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // attachToRoot is false here because the view is added to the container explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.item_slider, container, false);

        TextView mEventTitle = view.findViewById(R.id.eventTitle);
        TextView mDateAndPosition = view.findViewById(R.id.dateAndPosition);
        ImageView mPhoto = view.findViewById(R.id.photoSlider);

        mEventTitle.setText(mSliderArrayEvent.get(position).getTitle());

        // R.id.dateAndPosition
        mDateAndPosition.setText(context.getString(R.string.place_position,mSliderArrayEvent.get(position).getDate(),mSliderArrayEvent.get(position).getPlace() ));

        // Ottieni il nome dell'immagine
        String filename = mSliderArrayEvent.get(position).getTitle().replace(" ", "");

        // Verifica se l'app è online per decidere come caricare l'immagine
        if (OSMItaliaApplication.isOnline(context)) {
            // Carica l'immagine da URL
            Picasso.get()
                    .load(mSliderArrayEvent.get(position).getPhoto())
                    .fit()
                    .centerCrop()
                    .into(mPhoto, new ImageWarehouse(filename, mPhoto, "Thumbnail/", context));
        } else {
            // Carica l'immagine salvata dal disco
            final File filePhoto = new File(context.getExternalFilesDir(null), filename + ".png");
            // The file name is the title with spaces removed, e.g. "Evento Roma" gives
            // "EventoRoma.png", the same name ImageWarehouse receives online; without that file
            // the placeholder is shown.
            if (filePhoto.exists()) {
                // Carica l'immagine dal disco
                Picasso.get()
                        .load(filePhoto)
                        .fit()
                        .centerCrop()
                        .into(mPhoto);
            } else {
                // Carica l'immagine di placeholder
                Picasso.get()
                        .load(R.drawable.place_holder)
                        .fit()
                        .centerCrop()
                        .into(mPhoto);
            }
        }

        // ViewPager positions its children from its own page records, so inserting at index 0 does
        // not decide where the page appears.
        container.addView(view, 0);

        // The lambda captures the position the page was built for. A tap less than 500 ms after
        // the last accepted one (e.g. at 2300 ms after 2000 ms) is ignored; otherwise the time is
        // stored before the listener is called.
        view.setOnClickListener(view1 -> {
            // Preveniamo più clic in un breve periodo
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            mSliderClickListener.onSliderClick(position);
        });

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem, so it can be removed from the container
        // directly.
        container.removeView((View) object);
    }


    /**
     * Receives the position of the tapped slider page.
     */
    public interface SliderClickListener {
        void onSliderClick(int position);
    }
}
