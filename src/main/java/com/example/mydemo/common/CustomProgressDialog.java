/*
 * Builds a titleless dialog from a message and a frame-animation resource chosen by the caller;
 * the animation runs only between show and dismiss.
 */
package com.example.mydemo.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mytjcharger.R;

/**
 * 加载对话框：一段提示文字和一个逐帧动画
 */
public class CustomProgressDialog extends Dialog {
	private AnimationDrawable animation;

	public CustomProgressDialog(Context context, String message, int animRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_dialog);
		TextView progressMessage = (TextView) findViewById(R.id.progress_message);
		progressMessage.setText(message);
		ImageView progressImage = (ImageView) findViewById(R.id.progress_image);
		progressImage.setImageResource(animRes);
		// animRes must be an animation-list drawable, or this cast throws while the dialog is
		// being built.
		animation = (AnimationDrawable) progressImage.getDrawable();
	}

	@Override
	public void show() {
		super.show();
		animation.start();
	}

	@Override
	public void dismiss() {
		animation.stop();
		super.dismiss();
	}
}
