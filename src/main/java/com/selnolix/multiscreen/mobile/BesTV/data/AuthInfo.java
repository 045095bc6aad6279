/*
 * Holds the user ID, password, client version and group used to talk to the server, plus a
 * token-valid flag, and getInstance hands out a lazily created shared instance. The token flag is
 * static, so every instance shares it, and each constructor call resets or overwrites it for all
 * of them.
 */
package com.selnolix.multiscreen.mobile.BesTV.data;

import com.selnolix.multiscreen.mobile.Home.Debug;

/**
 * @class AuthInfo
 * @brief 用于与服务器通讯的信息
 */
public class AuthInfo {
	/**
	 * @var user_id
	 * @brief 鉴权用户的ID
	 * */
	private String user_id;
	/**
	 * @var password
	 * @brief 鉴权用户的密码
	 * */
	private String password;
	/**
	 * @var client_Version
	 * @brief 鉴权用户的版本信息
	 * */
	private String client_Version;
	/**
	 * @var isToken
	 * @brief Token是否有效
	 * */
	private static boolean isToken;
	
	
    private String userGroup;
	
    private static AuthInfo mInstance = null;
    
    
	/**
	 * Starts the strings as empty rather than null, but client_Version stays null, and the shared
	 * token flag is cleared.
	 */
	public AuthInfo() {
		super();
		isToken = false;
		password = "";
		user_id = "";
		userGroup = "";
	}
	
	
	  /**
     * 获得唯一的实例
     */
    public static AuthInfo getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new AuthInfo();
        }

        return mInstance;
    }

	/**
	 * Leaves userGroup null, unlike the no-argument constructor.
	 */
	public AuthInfo(String userid,String psd,String clientVersion,boolean  token)
	{
		user_id = userid;
		password = psd;
		client_Version = clientVersion;
		isToken = token;
	}
	
	// ID++++++++++++++++++++++++++++++++++
	public void setUserID(String id)
	{
		user_id = id;
	}
	
	public String getUserID()
	{
		return user_id;
	}
	
	public void setUserGroup(String group)
	{
		userGroup = group;
		// Every group change is also logged through Debug.
		Debug.debug("setUserGroup"," userGroup " + userGroup);
	}
	
	public String getUserGroup()
	{
		return userGroup;
	}
	// 密码++++++++++++++++++++++++++++++++
	
	public void setPassWord(String psd)
	{
		password = psd;
	}
	
	public String getPassWord()
	{
		return password;
	}
	
	// 版本信息
	
	public void setClientVersion(String version)
	{
		client_Version = version;
	}
	
	public String getClientVersion()
	{
		return client_Version;
	}
	
	// Token+++++++++++++++++++++++++++++++++
	
	public void setToken(boolean token)
	{
		isToken = token;
	}
	
	public boolean getToken()
	{
		return isToken;
	}
}
