/*
 * Header of a program detail screen. It inflates the header layout, then onActivityCreated looks
 * up the thumbnail, title and rating views through the host activity and creates the image loader.
 * setVideoDetail fills the title, type, director, actor and language from a Program, showing each
 * labelled row only when its value is non-blank, and then starts loading the thumbnail. The
 * setters and setVideoDetail use fields assigned in onActivityCreated, so they must run after it.
 * getRefelection is a separate helper that builds a faded mirror image from a bitmap.
 */
package com.selnolix.multiscreen.mobile.BesTV.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.BesTV.data.Program;
import com.selnolix.multiscreen.mobile.BesTV.http.Utils;

public class VideoHeaderFragment extends Fragment {
	private 	UrlImageLoader imageLoader;
	private 	String 	  imageUrl;
	private 	Button btn_itv;
	private 	RatingBar 	mRatingBar;
	private 	TextView 	mTitle;
	private 	TextView 	mGrade;
	private 	ImageView 	mLandThumbnail;
	private FragmentActivity mActivity;
	
	/**
	 * Views are fetched here because they must already be attached to the activity; btn_itv and
	 * mGrade are never assigned, so their setters would throw.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mLandThumbnail = (ImageView)getActivity().findViewById(R.id.land_thumbnail);
		mTitle = (TextView)getActivity().findViewById(R.id.title);
		mRatingBar = (RatingBar)getActivity().findViewById(R.id.ratingbar);
		if(imageLoader == null) {
			imageLoader = new UrlImageLoader();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.video_header, container, false);
		return root;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Null, empty and whitespace-only strings count as missing: "  " gives false, " a " gives
	 * true.
	 */
	private boolean isValid(String str) {
		boolean res = true;
		if(str == null || str.trim().length() == 0) {
			res = false;
		}
		
		return res;
	}

	/**
	 * idDiv is the row container, hidden until a value arrives; idText is the TextView inside it.
	 * Both are looked up in the whole activity, not only in this fragment's view.
	 */
	private void showText(int idDiv, int idText, String text) {
		mActivity.findViewById(idDiv).setVisibility(View.VISIBLE);
		((TextView)mActivity.findViewById(idText)).setText(text);
	}
	
	public void setItvEnable() {
		btn_itv.setEnabled(true);
		btn_itv.setTextColor(Color.WHITE);
	}
	
	public void setGrade(float grade) {
		// Rounds to one decimal: 7.46 becomes 74.6, rounds to 75 and shows as "7.5".
		mGrade.setText(String.valueOf(Math.round(grade * 10.0f) / 10.0f));
	}
	
	public void setRatingBar(float ratingBar) {
		mRatingBar.setRating(ratingBar);
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setVideoDetail(Program program) {

        // Blank fields are skipped, not cleared, so a row shown for an earlier program stays
        // visible with its old text.
        if(isValid(program.getName())) {
            mTitle.setText(program.getName());
        }

        if(isValid(program.getProgramType())) {
            showText(R.id.header_cats, R.id.header_cats_n, program.getProgramType());
        }

        if(isValid(program.getDirector())) {
            showText(R.id.header_director, R.id.header_director_n, program.getDirector());
        }

        if(isValid(program.getActor())) {
            showText(R.id.header_performer, R.id.header_performer_n, program.getActor());
        }

        if(isValid(program.getLanguage())) {
            showText(R.id.header_language, R.id.header_language_n, program.getLanguage());
        }

        // The image path is appended to the host base; passing 0 means no placeholder while
        // loading.
        imageUrl = Utils.BaseUrl.IMG_HOST + program.getSmallImage1();
        imageLoader.loadPictureAsync(mLandThumbnail, imageUrl, 0);

	}

	/**
	 * Takes the bottom third of the bitmap, flips it vertically and draws it below a 4-pixel
	 * strip. For a 300x300 source the slice starts at y 200 and is 100 tall, which gives a 300x104
	 * result.
	 */
	public Bitmap getRefelection(Bitmap bitmap){
		int imageHeight = bitmap.getHeight();
		int imageWidth = bitmap.getWidth();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// Integer division keeps the slice inside the source: for a height of 100 it starts at 66
		// and is 33 tall.
		Bitmap reflectionImage =  Bitmap.createBitmap (bitmap, 0, imageHeight *2/3, imageWidth, imageHeight/3, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(imageWidth, reflectionImage.getHeight() + 4
				, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);

		Paint paint = new Paint();
		// A default Paint is opaque black, so the top 4 rows form a solid separator.
		canvas.drawRect(0, 0, imageWidth, 4, paint);
		canvas.drawBitmap(reflectionImage, 0, 4, null);
		// With DST_IN, the gradient rectangle scales the pixels already drawn by its alpha, so the
		// strip and the reflection fade from partly opaque at the top to transparent at the
		// bottom.
		Paint myPaint = new Paint();
        //定义渐变的效果  
		//设置线性渐变  
		//第1，2个参数 渐变起始点坐标x,y值  
		//第3,4个参数 渐变结束点坐标x,y值  
		//第5，6个参数 渐变颜色  
		//第7个参数 平铺方式  
		Shader shader = new LinearGradient(0, 0, 0, bitmapWithReflection.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);

        //将shader对象设置为画笔的shader对象  
		myPaint.setShader(shader);

        //图形的合成模式，选择DST_IN模式  
		myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        //定义xy坐标开始位置为左上角，结束位置为右下角  
		RectF rect = new RectF(0,0, imageWidth, bitmapWithReflection.getHeight());
		//在画布上绘图  
		canvas.drawRect(rect, myPaint);
	
		return bitmapWithReflection;
	}

}
