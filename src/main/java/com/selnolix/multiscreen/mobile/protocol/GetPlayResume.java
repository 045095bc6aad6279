/*
 * Parses a PLAYRESUME message from a received buffer. Here format reads rather than writes: it
 * fills the file size, a next-file flag, the resume position, a 32-byte local IP text and a
 * URL-decoded file URL. The getters and the no-argument printf then expose those values.
 */
package com.selnolix.multiscreen.mobile.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GetPlayResume extends BaseProtocol {
	private int file_size = 0;
	private int have_next_flag = 0;
	private int resume_pos = 0;
	private String local_ip = null;
	private String file_url = null;

	public GetPlayResume() {
		head = new NetHeader((short) 0, (short) CmdDef.PLAYRESUME);
	}

	public int getFileSize() {
		return file_size;
	}

	public int getResumePos() {
		return resume_pos;
	}

	public String getIp() {
		return local_ip;
	}

	public String getFileUrl() {
		return file_url;
	}

	@Override
	public void format(byte[] buffer) {
		head.ReadIn(buffer, 0);

		byte t1[] = new byte[5];
		System.arraycopy(buffer, head.sizeOf(), t1, 0, 4);
		t1[4] = 0;

		file_size = (int) byteToInt(t1);

		t1 = new byte[5];
		System.arraycopy(buffer, head.sizeOf() + 4, t1, 0, 4);
		t1[4] = 0;

		have_next_flag = (int) byteToInt(t1);

		t1 = new byte[5];
		System.arraycopy(buffer, head.sizeOf() + 8, t1, 0, 4);
		t1[4] = 0;

		resume_pos = (int) byteToInt(t1);

		byte text[] = new byte[32];
		System.arraycopy(buffer, head.sizeOf() + 12, text, 0, 32);
		// new String keeps any zero padding in the 32 bytes as NUL characters.
		local_ip = new String(text);

		// The URL runs from body offset 44 up to data_len, capped by what the buffer holds and
		// floored at 0. For example, data_len 60 with a large buffer gives 16 URL bytes.
		int urlLen = Math.max(0, Math.min(head.data_len - 44,
				buffer.length - head.sizeOf() - 44));
		text = new byte[urlLen];
		System.arraycopy(buffer, head.sizeOf() + 44, text, 0, urlLen);

		file_url = new String(text);
		try {
			file_url = URLDecoder.decode(file_url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String printf(byte[] buffer) {

		return null;
	}

	public String printf() {
		String ret = "";
		ret += Integer.toString(head.data_len) + ",";
		ret += Integer.toString(head.data_type) + ",";
		ret += Integer.toString(file_size) + "," + have_next_flag + ","
				+ resume_pos + "," + local_ip + "," + file_url;

		return ret;
	}

	@Override
	public int sizeOf() {
		// file_url is null until format runs, so format must be called first.
		return head.sizeOf() + 4 + 4 + 4 + 32 + file_url.length();
	}

	public NetHeader head;
}
