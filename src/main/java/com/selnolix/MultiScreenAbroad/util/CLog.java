/*
 * Offers level-named static log calls, each taking text with or without a tag; every body is
 * empty, so a call has no effect.
 */
package com.selnolix.MultiScreenAbroad.util;

public class CLog {
	
	private static final String VERB = "verb";
	private static final String DEBUG = "debug";
	private static final String ERROR = "error";
	
	public static void v(String text) {
	}
	
	public static void d(String text) {
	}
	
	public static void e(String text) {
	}
	
	public static void v(String TAG, String text) {
	}
	
	public static void d(String TAG, String text) {
	}
	
	public static void e(String TAG, String text) {
	}
}
