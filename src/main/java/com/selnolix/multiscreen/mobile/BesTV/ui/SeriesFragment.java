/*
 * Shows a program's episodes as a five-column grid of numbers and reports taps to a registered
 * listener. onActivityCreated finds the grid in the activity's layout, creates an empty episode
 * list and hands that same list to a SeriesGridAdapter. Because of that, setProgram only has to
 * refill the list and notify the adapter. setProgram has to run after onActivityCreated, because
 * it uses the grid and list created there. A scroll listener records how far the user has scrolled
 * and re-applies the horizontal padding on long lists.
 */
package com.selnolix.multiscreen.mobile.BesTV.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.BesTV.data.Program;
import com.selnolix.multiscreen.mobile.Home.Debug;

import java.util.ArrayList;

public class SeriesFragment extends Fragment {

    private static final String TAG = SeriesFragment.class.getSimpleName();

    private static final int NUM_COLUMN = 5;

    private GridView mGridView;

    /**
     * Episode numbers 1..N shown in the grid; the adapter reads this same instance, so it must be
     * changed in place rather than replaced.
     */
    private ArrayList<Integer> num;

    private FragmentActivity mActivity;

    private SeriesGridAdapter mSeriesGridAdapter;

    public boolean isBingo;

    public int videoPosition = -1;

    private Program mProgram;

    /**
     * Index just past the last visible cell, updated on every scroll callback.
     */
    private int lastPositon;

    // 选集列表点击的监听者
    private OnPlayChangeListener li;

    /**
     * Forwards the zero-based grid position, not the episode number; since the list starts at 1,
     * tapping the cell labelled 3 reports position 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Debug.debug(TAG, "OnItemClickListener " + position);
            li.onSeriesClickListener(position);
        }
    };

    public void setOnPlayChangeListener(OnPlayChangeListener listener) {
        this.li = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = this.getActivity();
        // Looked up through the activity, so the fragment's inflated video_series view must
        // already be attached to it at this point.
        mGridView = (GridView) mActivity.findViewById(R.id.gv_series);
        mGridView.setNumColumns(NUM_COLUMN);
        mGridView.setOnScrollListener(getOnScrollListener());

        this.num = new ArrayList<Integer>();
        this.mSeriesGridAdapter = new SeriesGridAdapter(this.getActivity(), this.num);
        mGridView.setAdapter(this.mSeriesGridAdapter);
        mGridView.setOnItemClickListener(itemClickListener);

        lastPositon = 0;
        GridViewPadding();
    }

    private AbsListView.OnScrollListener getOnScrollListener() {
        return new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 20 episodes, a first visible cell of 12 and 5 visible cells give
                // 17, so the padding is applied again when the scroll state changes.
                if (num.size() >= 16 && lastPositon >= 16) {
                    GridViewPadding();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastPositon = firstVisibleItem + visibleItemCount;
            }
        };
    }

    private void GridViewPadding() {
        // 20 pixels on the left and right, no vertical padding.
        mGridView.setPadding(20, 0, 20, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_series, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setProgram(Program program) {
        this.mProgram = program;
        mGridView.setVisibility(android.view.View.VISIBLE);
        if (num != null)
            num.clear();
        // Example: an episode count of 3 fills the list with 1, 2, 3; a count of 0 or less leaves
        // it empty.
        for (int i = 1; i <= program.getEpisodeNum(); i++) {
            num.add(i);
        }
        // Needed because the list was changed in place; without it the grid keeps showing the old
        // cells.
        this.mSeriesGridAdapter.notifyDataSetChanged();
    }

    // 选集列表点击回调
    public interface OnPlayChangeListener {
        public void onSeriesClickListener(int num);
    }
}
