/*
 * Shows a vertical list of managerial-area categories that are parsed from a JSON string in the
 * arguments bundle, or a no-result message when that list is empty. newInstance stores the JSON,
 * onCreate turns it into managerialAreaModelArrayList with Gson, and onCreateView binds the views
 * with ButterKnife and then builds the list in initList. The adapter calls back into viewAllClick,
 * which either flips one category's show-all flag or scrolls to that category. Pull-to-refresh
 * asks a parent ExploreFragment to reload with the current search text from MainActivity. The
 * context kept from onAttach to onDetach is used by the adapter, the layout manager and the
 * refresh.
 */
package com.elnetro.osmitalia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnetro.osmitalia.R;
import com.elnetro.osmitalia.activities.MainActivity;
import com.elnetro.osmitalia.adapters.ExploreCategoryAdapter;
import com.elnetro.osmitalia.graphics.BetterRecyclerView;
import com.elnetro.osmitalia.graphics.CustomSwipeToRefresh;
import com.elnetro.osmitalia.graphics.VariableScrollSpeedLinearLayoutManager;
import com.elnetro.osmitalia.models.ManagerialAreaModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ManagerialAreaFragment extends Fragment implements ExploreCategoryAdapter.ViewAllClickListener
{

	@BindView (R.id.explore_managerial_area_RV) public BetterRecyclerView managerialRV;
	@BindView (R.id.explore_swipe_layout) protected CustomSwipeToRefresh managerialSwipeRefresh;
	@BindView (R.id.no_result_found) protected TextView mNoResultText;
	@BindView (R.id.img_arrow_scroll) public ImageView imgScrollDown;

	private ExploreCategoryAdapter exploreCategoryAdapter;
	/**
	 * Starts empty so that initList shows the no-result message when no arguments were given;
	 * onCreate replaces it with the parsed list.
	 */
	public ArrayList<ManagerialAreaModel> managerialAreaModelArrayList = new ArrayList<>();
	private Context context;

    public ManagerialAreaFragment() {}

    /**
     * The key "managerialArray" must match the key that onCreate reads back.
     */
    public static ManagerialAreaFragment newInstance(String param1) {
    	ManagerialAreaFragment fragment = new ManagerialAreaFragment();
        Bundle args = new Bundle();
        args.putString("managerialArray", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
	    if (getArguments() != null) {
		    Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ManagerialAreaModel objects and not raw maps.
            managerialAreaModelArrayList = gson.fromJson(bundle.getString("managerialArray"), new TypeToken<List<ManagerialAreaModel>>() {}.getType());
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_managerial_area, container, false);
		// Binding has to come before initList, which reads every bound view field.
		ButterKnife.bind(this, view);

		//load data
		initList();

		//set pull to refresh
		managerialSwipeRefresh.setOnRefreshListener(() -> searchVideos(-1));

		return view;
	}

	/**
	 * init list
	 */
	private void initList()
	{
		// With zero categories, the list is hidden and only the no-result text is shown.
		if (managerialAreaModelArrayList.size() != 0)
		{
			managerialRV.setVisibility(View.VISIBLE);
			mNoResultText.setVisibility(View.GONE);

			// Passes this fragment as the ViewAllClickListener, so taps on a row come back to
			// viewAllClick.
			exploreCategoryAdapter = new ExploreCategoryAdapter(context, managerialAreaModelArrayList, ManagerialAreaFragment.this, false);

			managerialRV.setLayoutManager(new VariableScrollSpeedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false, 2.0f));
			managerialRV.setAdapter(exploreCategoryAdapter);

			//to improve performance
			managerialRV.setHasFixedSize(true);
			// Keeps up to 7 off-screen rows attached, so scrolling back to them needs no rebind.
			managerialRV.setItemViewCacheSize(7);

			// Stops the list from taking part in nested scrolling with a scrolling parent.
			managerialRV.setNestedScrollingEnabled(false);

			// The scroll-down arrow is a hint that goes away the first time the user drags; the
			// listener then removes itself, so this runs at most once.
			managerialRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);

					if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
					{
						imgScrollDown.setVisibility(View.GONE);
						managerialRV.removeOnScrollListener(this);
					}
				}
			});

			// The 200 ms delay lets the first layout finish; if the list cannot scroll down at
			// that point, all rows fit and the arrow is hidden.
			managerialRV.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (! managerialRV.canScrollVertically(1)) {
						imgScrollDown.setVisibility(View.GONE);
					}
				}
			}, 200);

			//to remove blinking animation
			RecyclerView.ItemAnimator animator = managerialRV.getItemAnimator ();
			// Turning off change animations stops the row from fading when switchBetweenAllOrSome
			// calls notifyItemChanged.
			if (animator instanceof SimpleItemAnimator)
			{
				((SimpleItemAnimator) animator).setSupportsChangeAnimations (false);
			}
		} else
		{
			managerialRV.setVisibility(View.GONE);
			mNoResultText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * search videos on swipe to refresh
	 */
	private void searchVideos(int position)
	{
		// The refresh has an effect only when this fragment is nested in an ExploreFragment; the
		// swipe listener passes -1 as the position.
		if (getParentFragment() instanceof ExploreFragment)
		{
			((ExploreFragment)getParentFragment()).refreshData(
					((MainActivity) context).eTSearch.getText().toString().toLowerCase(),
					position
			);
		}
	}

	@Override public void onAttach (Context context)
	{
		super.onAttach (context);
		// Kept until onDetach for the adapter, the layout manager and the MainActivity cast in
		// searchVideos.
		this.context = context;
	}

	@Override public void onDetach ()
	{
		super.onDetach ();
		context = null;
	}

	/**
	 * set on view all click
	 */
	@Override public void viewAllClick (int position, boolean isRVorTitle)
	{
		// A false flag toggles the row's show-all state. A true flag scrolls instead: for example,
		// position 3 leads to smoothScrollToPosition(3) about 200 ms later.
		if (! isRVorTitle)
		{
			switchBetweenAllOrSome(position);
		} else
		{
			managerialRV.postDelayed(() -> managerialRV.smoothScrollToPosition(position), 200);
		}
	}

	 /* Toggle all function */
		 private void switchBetweenAllOrSome(int position)
		 {
		     // Flips the flag on the model and rebinds only that row. For example, a row showing
		     // all items goes back to showing some.
		     if (managerialAreaModelArrayList.get(position).isShowAll())
		     {
			    managerialAreaModelArrayList.get(position).setShowAll(false);
			    exploreCategoryAdapter.notifyItemChanged(position);
		     } else
		     {
			    managerialAreaModelArrayList.get(position).setShowAll(true);
		        exploreCategoryAdapter.notifyItemChanged(position);
		     }
		 }

	/**
	 * on destroy view
     */
    @Override public void onDestroyView ()
    {
        // Clears the adapter before the view is destroyed; the next onCreateView builds a new one
        // through initList.
        managerialRV.setAdapter(null);
        exploreCategoryAdapter = null;
        super.onDestroyView ();
    }
}
