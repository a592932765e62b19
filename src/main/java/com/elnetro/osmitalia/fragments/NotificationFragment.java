/*
 * Shows notifications fetched from the server in a list and sends a clicked notification's
 * training back to the hosting activity. onCreateView binds the views, connects the adapter to
 * notificationList and starts the request. The response callback refills that same list, saves the
 * first notification's id as the last read push, and switches between the list, the empty text and
 * the progress view. onStop cancels pending requests and onDestroyView detaches the adapter, so
 * late callbacks check isAdded and whether the adapter is null.
 */
package com.elnetro.osmitalia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.NotificationDetailActivity;
import com.elnetro.osmitalia.adapters.NotificationAdapter;
import com.elnetro.osmitalia.models.Notification;
import com.elnetro.osmitalia.net.RequestHandler;
import com.elnetro.osmitalia.net.VolleyCallback;
import com.elnetro.osmitalia.utils.DatabaseHelper;
import com.elnetro.osmitalia.utils.Preferences;
import com.elnetro.osmitalia.utils.VolleyRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements NotificationAdapter.OnNotificationListener{

    // log TAG
    private static final String TAG = "NotificationFragment";
    /**
     * Set in onAttach, which runs before onCreateView, so the request, the database lookup and the
     * click cast all see the host activity.
     */
    Context context;

    // connection RCV
    RecyclerView.LayoutManager layoutManager;

    // other
    private List<Notification> notificationList = new ArrayList<>();
    /**
     * Created in initList and set to null in onDestroyView; a response that arrives after that
     * finds it null and skips the refresh.
     */
    NotificationAdapter notificationAdapter;
    private String userIDString;
    private DatabaseHelper myDb;

    // BUTTERKNIFE
    @BindView(R.id.recyclerView_notification) protected RecyclerView recyclerViewNotification;
    @BindView(R.id.container_parent) protected LinearLayout containerParent;
    @BindView(R.id.container_progress) protected RelativeLayout containerProgress;
    @BindView(R.id.container_page) protected RelativeLayout containerPage;
    @BindView(R.id.textView_no_result) protected TextView textViewNoResult;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        // BUTTERKNIFE
        ButterKnife.bind(this, view);

        myDb = DatabaseHelper.getInstance(context);

        userIDString = String.valueOf(Preferences.getUserID(context));

        // initList must run before setNotificationList, because the callback notifies this adapter
        // and shows or hides the RecyclerView it configures.
        initList();

        // The page stays hidden behind the progress view until a successful response shows it;
        // after an error it remains hidden.
        containerPage.setVisibility(View.GONE);

        setNotificationList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // clear request queue
        RequestQueue requestQueue = RequestHandler.getInstance(context).getRequestQueue(context);
        // cancelAll(this) removes only requests whose tag is this fragment instance; callbacks
        // that still arrive are filtered by isAdded.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    /**
     * Shows the progress view and requests the notifications; notificationList is cleared and
     * refilled in place, so the list object handed to the adapter in initList is never replaced.
     */
    private void setNotificationList() {

        containerProgress.setVisibility(View.VISIBLE);

        VolleyRequest.getNotifications(context, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                // Skips all UI work once the fragment is no longer added, since the views and
                // context may be gone.
                if (isAdded()) {
                    try {
                        // The success flag is read through its string form, so boolean true and
                        // the string "true" in any case both pass. If the key is missing or false,
                        // the error shows as for a failed request.
                        if (result.has("success") && Boolean.valueOf(String.valueOf(result.get("success")))) {
                            if (result.has("notifications")) {

                                JSONArray notificationsArray = result.getJSONArray("notifications");
                                // A Notification instance serves only to turn the JSON array into
                                // a list through setData.
                                Notification n = new Notification(context);
                                notificationList.clear();
                                notificationList.addAll(n.setData(notificationsArray));
                                // The first entry's id is saved as the last read push only for a
                                // user id other than 0 and a non-empty list; with three parsed
                                // notifications, the id of the one at index 0 is stored.
                                if (Preferences.getUserID(context) != 0 && !notificationList.isEmpty()) {
                                    Preferences.setLastReadPush(context, notificationList.get(0).getNotificationId());
                                }

                            }
                            // Null after onDestroyView, in which case the list is updated without
                            // a view refresh.
                            if (notificationAdapter != null) {
                                notificationAdapter.notifyDataSetChanged();
                            }

                            // An empty result shows the no-result text instead of the list; this
                            // includes a first response with no notifications key.
                            if (notificationList.size() > 0) {
                                recyclerViewNotification.setVisibility(View.VISIBLE);
                                textViewNoResult.setVisibility(View.GONE);
                            } else {
                                recyclerViewNotification.setVisibility(View.GONE);
                                textViewNoResult.setVisibility(View.VISIBLE);
                            }

                            containerPage.setVisibility(View.VISIBLE);
                            containerProgress.setVisibility(View.GONE);
                        } else onErrorResponse(null);
                    } catch (JSONException e) {
                        // A malformed payload hides the progress view but leaves the page hidden,
                        // so only the snackbar remains.
                        e.printStackTrace();
                        Snackbar.make(containerParent, R.string.general_error, Snackbar.LENGTH_LONG).show();
                        containerProgress.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Also reached from onSuccessResponse with a null error when the success flag is
                // missing or false.
                if (isAdded()) {
                    Snackbar.make(containerParent, R.string.general_error, Snackbar.LENGTH_LONG).show();
                    containerProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The adapter gets this fragment as its click listener, so row taps arrive in
     * onNotificationClick with the row position.
     */
    private void initList() {
        notificationAdapter = new NotificationAdapter(context, notificationList, this);
        layoutManager = new LinearLayoutManager (context);
        recyclerViewNotification.setLayoutManager(layoutManager);
        recyclerViewNotification.setAdapter(notificationAdapter);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip re-measuring itself.
        recyclerViewNotification.setHasFixedSize(true);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter before the view goes stops the RecyclerView from holding it, and
        // clearing the field makes a late response skip notifyDataSetChanged.
        recyclerViewNotification.setAdapter(null);
        notificationAdapter = null;
        super.onDestroyView();
    }

    // INTERFACE LISTENER for recycler view click
    @Override
    public void onNotificationClick(int position) {

        // Only notifications with a training id above 0 react. The id goes back as trainingIdFk
        // with RESULT_OK, then the host finishes. The host must be a NotificationDetailActivity,
        // or the cast throws.
        if (notificationList.get(position).getNotificationTrainingID() > 0) {
            Intent intent = new Intent();
            intent.putExtra("trainingIdFk", notificationList.get(position).getNotificationTrainingID());
            ((NotificationDetailActivity) context).setResult(Activity.RESULT_OK, intent);
            ((NotificationDetailActivity) context).finish();
        }

    }

}
