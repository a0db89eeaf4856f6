/*
 * Plain holder for a numeric channel ID and three string values whose names start with UC; it has
 * only getters and setters, and every field starts as null or 0.
 */
package com.mellevia.sdk.moduel.account;

public class ChannelInfo {
	private String	UCchannel;

	private String	UCid;
	private String	UCname;
	private int	    channelID;

	public int getChannelID() {
		return channelID;
	}

	public String getUCchannel() {
		return UCchannel;
	}

	public String getUCid() {
		return UCid;
	}

	public String getUCname() {
		return UCname;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public void setUCchannel(String uCchannel) {
		UCchannel = uCchannel;
	}

	public void setUCid(String uCid) {
		UCid = uCid;
	}

	public void setUCname(String uCname) {
		UCname = uCname;
	}

}
