/*
 * Public fields set by the caller before a call; the mic and video default to muted, isMonitor to
 * false and scheduledEventId to null.
 */
package com.valvirex.sdk.otf;

/**
 * 
 * 入会呼叫的参数
 *
 */
public class NemoCallConfig {
	
	public String meetingNumber;//会议号
	
	public String meetingPassword; //会议密码
	
	public boolean micMute = true;//麦克风是否静音
	
	public boolean videoMute = true;//视频是否静音

	public boolean isMonitor = false;
	public String scheduledEventId = null;

	@Override
	public String toString() {
		// The password is always masked, so logging this object does not print it.
		return "NemoCallConfig{" +
				"meetingNumber='" + meetingNumber + '\'' +
				", meetingPassword='" + "******" + '\'' +
				", micMute=" + micMute +
				", videoMute=" + videoMute +
				", isMonitor=" + isMonitor +
				", scheduledEventId='" + scheduledEventId + '\'' +
				'}';
	}
}
