/*
 * Plain holder for a request's state text and its parsed reply, which may be a JSON object, a JSON
 * array or both; each field stays null until it is set.
 */
package com.example.mydemo.rpc;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一次请求的结果：状态和解析出的 JSON
 */
public class ResultInfo {
	private String state;
	private JSONObject jsonObject;
	private JSONArray jsonArray;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}
}
