/*
 * Carries text or raw bytes under the INPUT command. SetData copies the payload into the
 * fixed-capacity byteArr and records its length in both lengh and the header's data_len. Format
 * then writes the header plus payload into a caller buffer sized by SizeOf, and Printf decodes a
 * received buffer back to UTF-8 text. The class does not extend BaseProtocol, so its method names
 * are capitalised differently from the other packets.
 */
package com.selnolix.multiscreen.mobile.protocol;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class AInputMethodPacket
{
	public NetHeader head;

	public AInputMethodPacket()
	{
		head = new NetHeader((short) AInputMethodPacket.MAX_PACKET_SIZE,
				(short) CmdDef.INPUT);
		byteArr = new byte[lengh];
	}

	public AInputMethodPacket(int max_size)
	{
		head = new NetHeader((short) max_size, (short) CmdDef.INPUT);
		byteArr = new byte[max_size];
		lengh = max_size;
	}

	/**
	 * A payload at or over capacity is cut to byteArr.length. For example, 3000 bytes into the
	 * default 2048-byte array keep only the first 2048.
	 */
	public void SetData(byte[] _src)
	{
		if (_src.length < byteArr.length)
		{
			System.arraycopy(_src, 0, byteArr, 0, _src.length);
			lengh = _src.length;
		} else
		{
			System.arraycopy(_src, 0, byteArr, 0, byteArr.length);
			lengh = byteArr.length;
		}

		head.data_len = (short) lengh;
	}

	public void SetData(String str)
	{
		head.Format(byteArr, 0);
		Log.i("AInputMethodPacket", "str len " + str.length() + " " + str);

		byte[] data = null;
		try
		{
			data = str.getBytes("UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (data.length < byteArr.length)
		{
			System.arraycopy(data, 0, byteArr, 0, data.length);
			lengh = data.length;
		} else
		{
			System.arraycopy(str.getBytes(), 0, byteArr, 0, byteArr.length);
			lengh = byteArr.length;
		}
		head.data_len = (short) lengh;
	}

	/**
	 * The buffer must hold at least SizeOf() bytes, since lengh payload bytes are copied directly
	 * after the header.
	 */
	public void Format(byte[] data)
	{
		head.Format(data, 0);
		System.arraycopy(byteArr, 0, data, head.sizeOf(), lengh);
	}

	public int SizeOf()
	{
		return head.sizeOf() + lengh;
	}

	public String Printf(byte[] src)
	{
		String ret = head.printf(src);

		byte[] t1 = new byte[src.length - head.sizeOf() + 1];
		System.arraycopy(src, head.sizeOf(), t1, 0, t1.length - 1);
		t1[t1.length - 1] = 0;
		String data = "";
		try
		{
			data = new String(t1, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		ret += data;
		return ret;
	}

	public byte[] byteArr = null;
	public int lengh = AInputMethodPacket.MAX_PACKET_SIZE;

	private final static int MAX_PACKET_SIZE = 1024 * 2;

}
