package com.example.mydemo.pojo;

/**
 * Holds a position as strings; FragmentDefaultMain fills them with E6 integer values.
 */
public class BasePointInfo {
	
	protected String latgitude;
	
	protected String longitude;
	
	public String getLatgitude() {
		return latgitude;
	}

	public void setLatgitude(String latgitude) {
		this.latgitude = latgitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
