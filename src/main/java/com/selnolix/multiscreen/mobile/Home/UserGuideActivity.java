/*
 * Swipeable help guide of five full-screen images with a row of page dots and a go button on the
 * last page. onCreate builds one RelativeLayout page per image, hands the list to
 * ViewPagerAdapter, fills the dot row and only then sets the inflated layout as content. Swipes
 * report through onPageSelected to setCurDot, while taps on a dot call setCurView and setCurDot;
 * currentIndex tracks which dot is enabled. The go button either finishes, when launched with the
 * help extra, or records that help was shown and opens HomeActivity.
 */
package com.selnolix.multiscreen.mobile.Home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.util.CLog;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "UserGuideActivity";
    /**
     * Tag for the go button; onClick tells it from dots by tag, so it must differ from every dot
     * index 0 through 4.
     */
    private static final int GO_BTN = 10;
    private ImageView imageView;
    /**
     * One dot per image; after initDots exactly one, the one at currentIndex, is enabled.
     */
    private ImageView[] dotsViews;
    private int currentIndex;
    private ImageButton imageButton;

    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    private ViewGroup group;
    private ViewGroup container;
    /**
     * True when started with the help extra, as SettingActivity does.
     */
    private boolean bIsHomeHelp;

    private int[] helpPicsArray = new int[]{R.drawable.help1,
                                            R.drawable.help2,
                                            R.drawable.help3,
                                            R.drawable.help4,
                                            R.drawable.help5};
    private ArrayList<View> pageViews;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bIsHomeHelp = getIntent().getBooleanExtra("help", false);
        pageViews = new ArrayList<View>();

        container = (ViewGroup) getLayoutInflater().inflate(R.layout.help, null);
        // One params object is shared by all pages.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lp;
        RelativeLayout rl;
        for (int i = 0; i < helpPicsArray.length; i++) {
            rl = new RelativeLayout(this);
            rl.setLayoutParams(layoutParams);
            rl.setBackgroundResource(helpPicsArray[i]);
            // Only the last page, index 4 here, gets the go button, pinned 80 pixels above the
            // bottom and centered.
            if (i == helpPicsArray.length - 1) {
                imageButton = new ImageButton(this);
                imageButton.setBackgroundResource(R.drawable.help_go_btn_selector);
                imageButton.setOnClickListener(this);
                imageButton.setTag(GO_BTN);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = 80;
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                rl.addView(imageButton, lp);
            }
            pageViews.add(rl);
        }

        group = (ViewGroup) container.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) container.findViewById(R.id.guidePages);
        vpAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);
        // initDots needs group, so the lookups above must come first; the layout is attached
        // afterwards.
        initDots();
        setContentView(container);
        CLog.d(TAG, "---onCreate---");
    }

    private void initDots() {

        dotsViews = new ImageView[helpPicsArray.length];

        for (int i = 0; i < helpPicsArray.length; i++) {
            imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setMaxHeight(20);
            imageView.setMaxWidth(40);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setAdjustViewBounds(true);

            imageView.setPadding(10, 0, 10, 0);
            imageView.setImageResource(R.drawable.dot);

            dotsViews[i] = imageView;

            // All dots start disabled, and each tag is its page index so onClick can move to that
            // page.
            dotsViews[i].setEnabled(false);
            dotsViews[i].setTag(i);
            dotsViews[i].setOnClickListener(this);

            group.addView(dotsViews[i]);
        }

        currentIndex = 0;
        // Page 0 is shown first, so its dot is the one enabled.
        dotsViews[currentIndex].setEnabled(true);
    }

    private void setCurView(int position) {
        // Ignores indexes outside 0 to 4.
        if (position < 0 || position >= helpPicsArray.length) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    private void setCurDot(int positon) {
        // Returns early when the dot is already current, which also makes a repeated call after
        // onPageSelected harmless; the new dot is enabled before the old one is disabled, and
        // currentIndex is updated last.
        if (positon < 0 || positon > helpPicsArray.length - 1 || currentIndex == positon) {
            return;
        }
        dotsViews[positon].setEnabled(true);
        dotsViews[currentIndex].setEnabled(false);
        currentIndex = positon;
    }

    /**
     * Serves the prebuilt page views: instantiateItem adds the view at a position to the pager and
     * returns that view as its key, isViewFromObject matches by identity, and destroyItem removes
     * it again.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        ViewPagerAdapter(List<View> views){
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so the pager keeps no adapter state across recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view here carries an Integer tag, either a dot index or GO_BTN.
        int position = (Integer) v.getTag();
        if (position == GO_BTN) {
            if (bIsHomeHelp) {
                finish();
            } else {
                toHomeActivity();
            }
        } else {
            // Tapping a dot, for example tag 2, moves the pager to page 2 and enables dot 2.
            setCurView(position);
            setCurDot(position);
        }
    }

    public void toHomeActivity() {
        // Records that the guide has been shown before moving to HomeActivity and closing this
        // screen.
        SharePreManager.setHelpIsOpen(true, getApplicationContext());
        Intent intentHome = new Intent();
        intentHome.setClass(UserGuideActivity.this, HomeActivity.class);
        startActivity(intentHome);
        finish();
    }
}
