/*
 * Fills grid cells with images whose addresses come from Contact items. getView tags each cell's
 * image view with its address and queues a job on one shared background thread. The job gets a
 * bitmap through loadImage, which downloads into the cache directory on a miss and then decodes
 * from the cache file, and posts the result to the main thread. The tag is checked again before
 * display, so a recycled cell only shows the image it now stands for.
 */
package com.example.mydemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.mydemo.pojo.Contact;
import com.example.mytjcharger.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：图片宫格的适配器。每格的图片在后台线程从地址下载到缓存目录，再从缓存显示；
 * 缓存里已有的图片不再下载，下载不到的图片该格留空。
 */
public class PhotoGridViewAdapter extends BaseAdapter {
	// 一个后台线程依次加载，同一图片不会同时下载两次
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();
	private LayoutInflater mInflater;
	private List<Contact> contacts;
	private File cache;// 缓存目录
	/**
	 * Bound to the main looper explicitly because posts come from the loader thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public PhotoGridViewAdapter(Context ctx, List<Contact> contacts, File cache) {
		this.contacts = contacts;
		this.cache = cache;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_grid_item, null);
		}
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.photo_image);
		final String url = contacts.get(position).getImage();
		// 这一格已在显示（或正在加载）这张图片时不再重复加载
		if (url.equals(imageView.getTag())) {
			return convertView;
		}
		imageView.setTag(url);
		// Clears the image left from the cell's earlier position while the new one loads.
		imageView.setImageDrawable(null);
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImage(url);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 格子已被复用给别的图片时不再设置
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * 从缓存取图片，缓存中没有时先下载到缓存；下载失败返回 null
	 */
	private Bitmap loadImage(String url) {
		// The file name is the decimal text of the address's hashCode, so two addresses with equal
		// hashes share one cache file.
		File file = new File(cache, String.valueOf(url.hashCode()));
		// Any existing file counts as a hit, including one from an earlier run; a null decode
		// result is returned as-is, and the job then leaves the cell empty.
		if (!file.exists()) {
			try {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			} catch (IOException e) {
				// 不留下不完整的缓存文件
				file.delete();
				return null;
			}
		}
		try {
			InputStream in = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
