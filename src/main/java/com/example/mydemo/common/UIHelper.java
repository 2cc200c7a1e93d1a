/*
 * Static helpers shared across screens: session values in public static fields, stopping a map
 * location overlay, showing a progress dialog, and plain-text history files under a directory on
 * external storage. createStopHistoryFile appends each entry followed by a full-width semicolon
 * and CRLF, and readLineHistoryFile joins the non-empty lines and drops the final character, that
 * last semicolon. createFileTxt should run first so the directory exists, since createNewFile
 * throws IOException when the parent directory is missing.
 */
package com.example.mydemo.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;

import com.example.mydemo.utils.StringUtils;
import com.example.mydemo.utils.UnicodeReader;
import com.tianditu.android.maps.MyLocationOverlay;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UIHelper {

	/**
	 * These session fields are process-wide and stay empty strings until set.
	 */
	public static String loginName = "";//登录名
	public static String password = "";//密码
	public static String userId = "";//userId
	public static String sessionId = "";//sessionId
	/**
	 * Absolute paths meant as the strUrl argument of the file helpers below.
	 */
	public static String strUrl = "/sdcard/tjCharger/HistoryFile";//历史记录目录
	public static String strConUrl = "/sdcard/tjCharger/config/";//配置文件目录

	/**
	 * 停止定位：关掉位置图层的指南针和定位，并取消它的网络位置更新；图层为空时什么也不做
	 */
	public static void stopMyLocation(Context context, MyLocationOverlay myLocation) {
		if (myLocation != null) {
			myLocation.disableCompass();
			myLocation.disableMyLocation();
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(myLocation);
		}
	}

	/**
	 * isCanceledByTap sets both back-key and outside-touch cancelling; it is unboxed, so it must
	 * not be null. The dialog is already shown, and the caller dismisses it.
	 */
	public static ProgressDialog showLoadingDialog(Context context,String label,Boolean isCanceledByTap){
		ProgressDialog infoDialog = new ProgressDialog(context);
		infoDialog.setMessage(label);
		infoDialog.setCanceledOnTouchOutside(isCanceledByTap);
		infoDialog.setCancelable(isCanceledByTap);
		infoDialog.show();
		return infoDialog;
	}

	/**
	 * 初始化目录
	 * @param strUrl
	 */
	public static void createFileTxt(String strUrl) {
		// mkdirs also creates missing parent directories; its result is ignored.
		File file = new File(strUrl);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 删除文件
	 *
	 * @param strUrl
	 * @param fileName
	 */
	public static void deleteFile(String strUrl,String fileName) {
		File historyFile = new File(strUrl + "/" + fileName);
		if (historyFile.exists()) {
			historyFile.delete();
		}
	}

	/**
	 * 读取文本文件
	 * @param strUrl
	 * @param fileName
	 */
	public static String readLineHistoryFile(String strUrl, String fileName) {
		// Stays "" when the file is missing, in which case an empty file is created instead.
		String dataString = "";
		File file = new File(strUrl + "/" + fileName);
		if (file.exists()) {
			try {
				if (file.exists() && file != null) {
					FileInputStream fip = new FileInputStream(file);
					BufferedReader br = new BufferedReader(new UnicodeReader(fip, Charset.defaultCharset().name()));
					while (br != null) {
						String eachItem = br.readLine();
						if (eachItem == null) {
							break;
						}
						// Blank lines are skipped and the rest joined with no separator.
						if (!StringUtils.isEmpty(eachItem)) {
							dataString += eachItem;
						}
					}
					if (br != null) {
						br.close();
					}
					// Example: lines "A；" and "B；" join to "A；B；" and are trimmed to "A；B". An
					// empty file makes the trimming substring throw, which the empty catch
					// swallows, so "" is returned.
					if (fip != null) {
						fip.close();
					}
					//去掉最后一个分号
					dataString = dataString.substring(0, dataString.length() - 1);
				}
			} catch (Exception ex) {
			}
		} else {
			try {
				file.createNewFile();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
		}
		return dataString;
	}

	/**
	 * 去除集合中的重复数据，保持原顺序。
	 * @return 去重后的新集合
	 */
	public static List removeDuplicateWithOrder(List list){
		// add returns false for an element already seen, so only first occurrences are kept: [a,
		// b, a, c] becomes [a, b, c]. Elements need consistent equals and hashCode.
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}

	/**
	 * 历史停留记录写入历史文件中
	 *
	 * @param listHistoryStopInfos
	 * @param strUrl
	 * @param fileName
	 */
	public static void createStopHistoryFile(List<String> listHistoryStopInfos,
											 String strUrl, String fileName) {
		File historyFile = new File(strUrl + "/" + fileName);
		if (!historyFile.exists()) {
			try {
				historyFile.createNewFile();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
		}
		try {
			// Returns false when the file exists; throws if the directory is missing, and that
			// exception is swallowed below.
			historyFile.createNewFile();
			if (historyFile.exists()) {
				StringBuffer records = new StringBuffer();
				if (listHistoryStopInfos != null && listHistoryStopInfos.size() > 0) {
					for (int i = 0; i < listHistoryStopInfos.size(); i++) {
						// Example: ["X", "Y"] writes "X；\r\nY；\r\n". An empty or null list writes
						// nothing but still leaves the file created.
						records.append(listHistoryStopInfos.get(i)).append("；");
						// records is never null and is non-empty after the append, so the line
						// break is always added.
						if (records != null && records.length() > 0) {
							records.append("\r\n");
						}
					}
				}
				// true opens in append mode, so each call adds to earlier history instead of
				// replacing it.
				FileOutputStream fos = new FileOutputStream(historyFile, true);
				// Uses the platform default charset, the same one readLineHistoryFile names when
				// reading.
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				BufferedWriter bw = new BufferedWriter(osw);
				bw.write(records.toString());
				if(bw!=null){bw.flush();bw.close();}
				if(osw!=null){osw.close();}
				if(fos!=null){fos.close();}
			}

		} catch (IOException e) {
		}
	}
}
