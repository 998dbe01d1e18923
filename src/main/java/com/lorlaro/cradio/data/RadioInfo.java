/*
 * Serializable value object holding one radio station's id, name, stream url and bit rate. It is
 * filled either through the full constructor or through the setters.
 */
package com.lorlaro.cradio.data;

import java.io.Serializable;

/**
 * 单个电台的基本信息
 */
public class RadioInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String radioName;
	private String url;
	private int bitRate;

	public RadioInfo()
	{
	}

	public RadioInfo(int id, String radioName, String url, int bitRate) {
		this.id = id;
		this.radioName = radioName;
		this.url = url;
		this.bitRate = bitRate;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}

	public int getId() {
		return id;
	}

	public String getRadioName() {
		return radioName;
	}

	public String getUrl() {
		return url;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRadioName(String radioName) {
		this.radioName = radioName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}
}
