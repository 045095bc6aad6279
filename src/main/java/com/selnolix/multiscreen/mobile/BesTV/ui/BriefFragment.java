/*
 * Shows the brief details of a Program. It inflates the video_brief layout, and once the activity
 * exists it caches that activity and its title view; setVideoDetail then fills the title and
 * reveals one row for each non-blank field. All view lookups go through the activity, not the
 * fragment's own view. setVideoDetail must run after onActivityCreated, because both fields are
 * null before then.
 */
package com.selnolix.multiscreen.mobile.BesTV.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.BesTV.data.Program;

public class BriefFragment extends Fragment {

	private TextView title;
	private FragmentActivity mActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity=getActivity();
		title=(TextView) mActivity.findViewById(R.id.brief_title);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View contentView=inflater.inflate(R.layout.video_brief, container, false);
		
		return contentView;
	}
 
	/**
	 * Returns false for null, empty or whitespace-only text, such as a string of two spaces.
	 */
	private boolean isValid(String msg) {
		
		return msg != null && msg.trim().length() != 0;
	}

	/**
	 * Makes the row container visible and sets its text. Nothing here hides a row again, so a row
	 * shown for an earlier program stays visible with its old text when the next program leaves
	 * that field blank.
	 */
	private void showText(int llId,int tvId,String msg) {
		mActivity.findViewById(llId).setVisibility(View.VISIBLE);
		((TextView)(mActivity.findViewById(tvId))).setText(msg);
	}
	
	
	public void setVideoDetail(Program film) {
		if (isValid(film.getName())) {
			title.setText(film.getName());
		}
		if (isValid(film.getDuration())) {
			showText(R.id.ll_duration,R.id.tv_duration, film.getDuration());
		}
		if (isValid(film.getDuration())) {
			showText(R.id.ll_duration,R.id.tv_duration, film.getDuration());
		}
		if (isValid(film.getProgramType())) {
			showText(R.id.ll_cats,R.id.tv_cats, film.getProgramType());
		}
		
		if (isValid(film.getRegion())) {
			showText(R.id.ll_area, R.id.tv_area, film.getRegion());
		}
		if (isValid(film.getActor())) {
			showText(R.id.ll_performer, R.id.tv_performer, film.getActor());
		}
		
		if (isValid(film.getDirector())) {
			showText(R.id.ll_director, R.id.tv_director, film.getDirector());
		}
		if (isValid(film.getDesc())) {
			// The description is displayed with a fixed prefix string in front of it.
			String desc = "\ufffd\ufffd\ufffd\ufffd" + film.getDesc();
			showText(R.id.ll_desc, R.id.tv_desc, desc);
		}
	}
	

}
