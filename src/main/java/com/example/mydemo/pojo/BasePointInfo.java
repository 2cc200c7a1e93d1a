/*
 * Holds a latitude and longitude as text; FragmentDefaultMain stores integer microdegrees in them.
 */
package com.example.mydemo.pojo;

public class BasePointInfo {
	
	protected String latitude;
	
	protected String longitude;
	
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
