/*
 * Holds the attributes of one playable video clip as a serializable bean, so instances can be
 * passed or stored through Java serialization. Each numeric field has an Integer setter and a
 * String setter that parses text, such as values read from a server response. The String setters
 * fall into two groups: some parse unconditionally and throw on null or empty input, while the
 * rest ignore null or empty text and keep the field's current value. Getters return the stored
 * value directly, so an Integer that was never set comes back as null.
 */
package com.selnolix.multiscreen.mobile.BesTV.data;

import com.selnolix.multiscreen.mobile.Home.Debug;

import java.io.Serializable;

public class VideoClip implements Serializable {

	/**
	 * Fixed stream identifier checked during deserialization; if it differs from the value in
	 * stored data, deserialization fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1937861504440029897L;
	private String mvideoCode;
	/**
	 * Defaults are type "1" and episode index 0, and below isDRM 0, canDownload 1 and
	 * canOnlinePlay 1; every other Integer field starts null, and its getter returns null until a
	 * setter runs.
	 */
	private String mtype = "1";
	private Integer mepisodeIndex = 0;
	private String morderCode;
	private Integer mprice;
	private Integer mfileSize;
	private Integer mduration;
	private Integer maudioType;
	private Integer misDRM = 0;
	private Integer mcanDownload = 1;
	private Integer mcanOnlinePlay = 1;
	private Integer mscreenFormat;
	private Integer mcaptioning;
	private Integer mbitRateType;
	private Integer mvideoType;
	private Integer mresolution;
	private boolean mis3dvideo;
	private boolean mformat_3d;
	private String mPosProfile;
	
	public void setVideoCode(String videoCode)
	{
		this.mvideoCode = videoCode;
	}
	public String getVideoCode() 
	{
		return mvideoCode;
	}
	
	public void setType(String type)
	{
		this.mtype = type;
	}
	public String getType()
	{
		return mtype;
	}

	public void setEpisodeIndex(Integer episodeIndex)
	{
		this.mepisodeIndex = episodeIndex;
	}
	public void setEpisodeIndex(String episodeIndex)
	{
		// There is no null or empty check, so Integer.parseInt throws NumberFormatException for
		// null, "" or text like "2a", and the field keeps its old value. The String setters for
		// price, file size, duration, audio type, isDRM and canDownload behave the same way.
		this.mepisodeIndex = Integer.parseInt(episodeIndex);
	}
	
	public Integer getEpisodeIndex() 
	{
		return mepisodeIndex;
	}
	
	
	public void setOrderCode(String orderCode)
	{
		this.morderCode = orderCode;
	}
	public String getOrderCode() 
	{
		return morderCode;
	}
	
	
	public void setPrice(Integer price)
	{
		this.mprice = price;
	}
	public void setPrice(String price)
	{
		this.mprice = Integer.parseInt(price);
	}
	public Integer getPrice() 
	{
		return mprice;
	}

	public void setFileSize(Integer fileSize)
	{
		this.mfileSize = fileSize;
	}
	public void setFileSize(String fileSize)
	{
		this.mfileSize = Integer.parseInt(fileSize);
	}
	public Integer getFileSize() 
	{
		return mfileSize;
	}
	
	public void setDuration(Integer duration)
	{
		this.mduration = duration;
	}
	public void setDuration(String duration)
	{
		this.mduration = Integer.parseInt(duration);
	}
	public Integer getDuration() 
	{
		return mduration;
	}
	
	public void setAudioType(Integer audioType)
	{
		this.maudioType = audioType;
	}
	public void setAudioType(String audioType)
	{
		this.maudioType = Integer.parseInt(audioType);
	}
	public Integer getAudioType() 
	{
		return maudioType;
	}
	
	public void setIsDRM(Integer isDRM)
	{
		this.misDRM = isDRM;
	}
	public void setIsDRM(String isDRM)
	{
		this.misDRM = Integer.parseInt(isDRM);
	}
	public Integer getIsDRM() 
	{
		return misDRM;
	}
	
	public void setCanDownload(Integer canDownload)
	{
		this.mcanDownload = canDownload;
	}
	public void setCanDownload(String canDownload)
	{
		this.mcanDownload = Integer.parseInt(canDownload);
	}
	public Integer getCanDownload() 
	{
		return mcanDownload;
	}
	
	public void setCanOnlinePlay(Integer canOnlinePlay)
	{
		this.mcanOnlinePlay = canOnlinePlay;
	}
	public void setCanOnlinePlay(String canOnlinePlay)
	{
			// Null or empty text is skipped silently, which keeps the default of 1; any other text
			// is parsed, so non-numeric input still throws NumberFormatException.
			if(canOnlinePlay != null && canOnlinePlay.length() != 0)
			{
				if((Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) || canOnlinePlay.length() != 0 )
				{
					this.mcanOnlinePlay = Integer.parseInt(canOnlinePlay);
				}
			}
	}
	public Integer getCanOnlinePlay() 
	{
		return mcanOnlinePlay;
	}
	
	public void setScreenFormat(Integer screenFormat)
	{
		this.mscreenFormat = screenFormat;
	}
	public void setScreenFormat(String screenFormat)
	{
			// Same rule as setCanOnlinePlay: null or empty input leaves the field untouched (null
			// by default) without logging.
			if(screenFormat != null && screenFormat.length() != 0)
			{
				if((Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) || (screenFormat.length() != 0))
				{
					this.mscreenFormat = Integer.parseInt(screenFormat);
				}
			}
	}
	public Integer getScreenFormat() 
	{
		return mscreenFormat;
	}
	
	
	
	public void setCaptioning(Integer captioning)
	{
		this.mcaptioning = captioning;
	}
	public void setCaptioning(String captioning)
	{
		// Null or empty input is only logged through Debug.debug, and the field is left as it was;
		// the bit rate, video type, resolution and both 3D setters below follow this pattern.
		if(captioning != null && captioning.length() != 0)
		{
			this.mcaptioning = Integer.parseInt(captioning);
		}
		else
		{
			Debug.debug("VideoClip", " captioning = null");
		}
	}
	public Integer getCaptioning() 
	{
		return mcaptioning;
	}
	

	public void setBitRateType(Integer bitRateType)
	{
		this.mbitRateType = bitRateType;
	}
	public void setBitRateType(String bitRateType)
	{
		if(bitRateType != null && bitRateType.length() != 0)
		{
			if((Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) || bitRateType.length() != 0)
			{
				this.mbitRateType = Integer.parseInt(bitRateType);
			}
		}
		else
		{
			Debug.debug("VideoClip", " bitRateType = null");
		}
	}
	public Integer getBitRateType() 
	{
		return mbitRateType;
	}

	public void setVideoType(Integer videoType)
	{
		this.mvideoType = videoType;
	}
	public void setVideoType(String videoType)
	{
		if(videoType != null && videoType.length() != 0)
		{
			if((Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) || videoType.length() != 0)
			{
				this.mvideoType = Integer.parseInt(videoType);
			}
			
		}
		else
		{
			Debug.debug("VideoClip", " videoType = null");
		}
	}
	public Integer getVideoType() 
	{
		return mvideoType;
	}

	public void setResolution(Integer resolution)
	{
		this.mresolution = resolution;
	}
	public void setResolution(String resolution)
	{
		if(resolution != null && resolution.length() != 0)
		{
			if((Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) || resolution.length() != 0)
			{
				this.mresolution = Integer.parseInt(resolution);
			}
			
		}
		else
		{
			Debug.debug("VideoClip", " resolution = null");
		}
	}
	public Integer getResolution() 
	{
		return mresolution;
	}

	public void setIs3dvideo(boolean is3dvideo)
	{
		this.mis3dvideo = is3dvideo;
	}
	public void setIs3dvideo(String is3dvideo)
	{
		if(is3dvideo != null && is3dvideo.length() != 0)
		{
			if((Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) || is3dvideo.length() != 0)
			{
				// Boolean.parseBoolean yields true only for "true" in any letter case, so "1" or
				// "yes" set false.
				this.mis3dvideo = Boolean.parseBoolean(is3dvideo);
			}
			
		}
		else
		{
			Debug.debug("VideoClip", " is3dvideo = null");
		}
	}
	/**
	 * Primitive boolean, so this is false both when the field was never set and when it was parsed
	 * from any text other than "true".
	 */
	public boolean getIs3dvideo() 
	{
		return mis3dvideo;
	}
	public void setFormat_3d(boolean format_3d)
	{
		this.mformat_3d = format_3d;
	}
	public void setFormat_3d(String format_3d)
	{
		if(format_3d != null && format_3d.length() != 0)
		{
			if((Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) || format_3d.length() != 0)
			{
				// Parsed the same way as is3dvideo: "TRUE" gives true, and any other non-empty
				// text gives false.
				this.mformat_3d = Boolean.parseBoolean(format_3d);	
			}
			
		}
		else
		{
			Debug.debug("VideoClip", " format_3d = null");
		}
	}
	public boolean getFormat_3d() 
	{
		return mformat_3d;
	}
	
	public void setPosProfile(String posProfile)
	{
		this.mPosProfile = posProfile;
	}
	public String getPosProfile() 
	{
		return mPosProfile;
	}

}
