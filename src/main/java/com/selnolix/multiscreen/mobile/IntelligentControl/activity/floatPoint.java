package com.selnolix.multiscreen.mobile.IntelligentControl.activity;

/**
 * Mutable point with public float coordinates; CTools.Interpolation fills arrays of them in place.
 */
public class floatPoint {
	 public float x;
	 public float y;
	 public floatPoint()
	 {
		 x = 0;
		 y =0;
	 }
	 public floatPoint(float _x, float _y)
	 {
		 x = _x;
		 y = _y;
	 }
	 public floatPoint(floatPoint b)
	 {
		 x = b.x;
		 y = b.y;
	 }
}
