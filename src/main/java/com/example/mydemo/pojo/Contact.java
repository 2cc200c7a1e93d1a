/*
 * Holds one image address, read by the photo grid adapter.
 */
package com.example.mydemo.pojo;

/**
 * 图片信息：图片地址
 */
public class Contact {
	private String image;// 图片地址

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
