/*
 * Wraps a server reply or failure as a TYPE status plus optional data, built only through the
 * static factories because all constructors are private. getStatusCodeResult maps a numeric status
 * code to a TYPE and keeps the reply body as data. The getExceptionResult overloads turn an
 * exception class into a status with no data, and getDataResult pairs a chosen status, or OK, with
 * data.
 */
package com.selnolix.multiscreen.mobile.BesTV.data;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * @class Result.java
 * @brief 返回的数据结果
 */
public class Result<T> {

	/**
	 * @var mResult 服务器错误代码
	 * */
	public TYPE mResult = TYPE.OK;

	/*
	 * 类型
	 */
	public enum TYPE {
		/*
		 * 成功
		 */
		OK,
		/*
		 * 失败
		 */
		FAILED,
		/*
		 * 连接错误
		 */
		CONNECT_ERROR,
		/*
		 * 连接超时
		 */
		CONNECT_TIMEOUT,
		/*
		 * 解析出错
		 */
		PARSE_ERROR,
		/*
		 * 不合法用户
		 */
		UNLAWFUL_USER,
		/*
		 * token 错误
		 */
		TOKEN_ERROR,
		/*
		 * token 过期
		 */
		TOKEN_TIMEOUT,
		/*
		 * 未知错误
		 */
		NUKNOW_ERROR

		;

		/**
		 * toString looks up its text here; FAILED has no entry, so FAILED.toString() returns null.
		 */
		private static final HashMap<TYPE, String> reason = new HashMap<TYPE, String>();
		static {
			reason.put(TYPE.OK, "OK");
			reason.put(TYPE.UNLAWFUL_USER, "\ufffd\u01f7\ufffd\ufffd\u00fb\ufffd");
			reason.put(TYPE.TOKEN_ERROR, "Token \ufffd\ufffd\ufffd\ufffd");
			reason.put(TYPE.TOKEN_TIMEOUT, "Token \ufffd\ufffd\u02b1");
			reason.put(TYPE.NUKNOW_ERROR, "\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd");
			reason.put(TYPE.CONNECT_ERROR, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
			reason.put(TYPE.CONNECT_TIMEOUT, "\ufffd\ufffd\ufffd\u04f3\ufffd\u02b1");
			reason.put(TYPE.PARSE_ERROR, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
		}

		@Override
		public String toString() {
			String ret = reason.get(this);
			return ret;
		}
	};

	/**
	 * @var mData 返回数据
	 * */
	public T mData = null;

	private Result() {

	}

	private Result(TYPE result) {
		mResult = result;
	}

	private Result(TYPE result, T data) {
		mResult = result;
		mData = data;
	}

	private Result(T data) {
		mData = data;
	}

	public static Result<String> getStatusCodeResult(int statusCode,
			String retContent) {
		Result<String> ret = new Result<String>(retContent);
		// Example: status -2 gives TOKEN_ERROR with retContent as mData, while 200 and any code
		// not listed keep the default OK.
		switch (statusCode) {
		case 200:
			break;
		case -1:
			ret.mResult = TYPE.UNLAWFUL_USER;
			break;
		case -2:
			ret.mResult = TYPE.TOKEN_ERROR;
			break;
		case -3:
			ret.mResult = TYPE.TOKEN_TIMEOUT;
			break;
		case -9999:
			// There is no break, so control falls into default, which only breaks; the result
			// stays NUKNOW_ERROR.
			ret.mResult = TYPE.NUKNOW_ERROR; 
		default:

			break;
		}

		return ret;
	}
	
	/**
	 * Java picks the overload from the argument's declared type, so a ConnectTimeoutException
	 * declared as such gives CONNECT_TIMEOUT, but the same exception held in an IOException or
	 * Exception variable gives CONNECT_ERROR or FAILED.
	 */
	public static Result<Void> getExceptionResult(ConnectTimeoutException e)
	{
		Result<Void> ret = new Result<Void>(TYPE.CONNECT_TIMEOUT);

		return ret;
	}
	
	public static Result<Void> getExceptionResult(IOException e)
	{
		Result<Void> ret = new Result<Void>(TYPE.CONNECT_ERROR);

		return ret;
	}
	
	public static Result<Void> getExceptionResult(Exception e)
	{
		Result<Void> ret = new Result<Void>(TYPE.FAILED);

		return ret;
	}
	
	public static <U> Result<U> getDataResult(TYPE result,
			U data)
	{
		return new Result<U>(result,data);
	}
	
	public static <U> Result<U> getDataResult(U data)
	{
		return new Result<U>(TYPE.OK,data);
	}
}
