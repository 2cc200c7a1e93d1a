/*
 * Shows a grid of photo thumbnails for one item and opens a full-size viewer when a cell is
 * tapped. onCreate calls getDataFrom once to read the intent extras. The language extra picks
 * English or Chinese text for the exit dialog. The semicolon-separated small-image paths become
 * Contact entries for PhotoGridViewAdapter, and the big-image path string is kept for the viewer.
 * Both the back arrow and the back key go through showMessage, whose confirm button returns
 * RESULT_OK with an isMainActivity flag to the caller.
 */
package com.example.mydemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mydemo.adapter.PhotoGridViewAdapter;
import com.example.mydemo.pojo.Contact;
import com.example.mydemo.utils.UrlConfigUtil;
import com.example.mytjcharger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailPhotoActivity extends Activity{
	/**
	 * Result holder reused by showMessage, which puts the isMainActivity flag into it and attaches
	 * it to the launching intent before setResult.
	 */
	private Bundle bundle;
	private Intent intent;
	private ImageView myphotobackview;
	private PhotoGridViewAdapter photoGridViewAdapter;
	private GridView gridview;

	private String language = "";
	private File cache;
    /**
     * The dialog texts default to Chinese, and getDataFrom overwrites all four when the language
     * extra is "en", so showMessage must run after getDataFrom. onCreate guarantees that because
     * the click listeners only fire later.
     */
    private String title_content = "是否返回主界面？";
    private String yes_msg = "是";
    private String no_msg = "否";
    private String title_msg="提示";
    /**
     * Whole big-image path string from the extras, handed unchanged to BigPhotoActivity together
     * with the tapped position.
     */
    private String bimgPatch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bundle = new Bundle();
		intent = getIntent();
		setContentView(R.layout.myphoto);
		
		myphotobackview = (ImageView) findViewById(R.id.myphotobackview);
		myphotobackview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessage();
			}
		});
		gridview = (GridView) findViewById(R.id.gridview);
		// Thumbnail cache folder on external storage, created if absent and handed to the adapter.
		cache = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		// Must come after gridview is looked up, because getDataFrom sets the adapter on it.
		getDataFrom();
		gridview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(DetailPhotoActivity.this,BigPhotoActivity.class);
				Bundle mBundle=new Bundle();
				// Passes the full bimgPatch string plus the grid index rather than a single image
				// URL.
				mBundle.putString("bimgPatch", bimgPatch);
				mBundle.putInt("position", position);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			
		});

	}
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
    } 
	  private void getDataFrom(){
		    // Stays empty when no extras arrive, so the grid then shows no cells.
		    List<Contact> contacts = new ArrayList<Contact>();
			Bundle extras = getIntent().getExtras();
			if(extras!=null){
				language = extras.getString("language");
				if(language!=null&&language.equals("en")){
					title_content ="Return to main interface";
					yes_msg ="yes";
					no_msg ="no";
					title_msg = "Notice";
				}
				bimgPatch = extras.getString("bimgPatch");
						String simgPatch = extras.getString("simgPatch");
						// Assumes simgPatch is present whenever extras exist. split(";") yields
						// one entry per path, so "a.jpg;b.jpg" gives two grid cells.
						String[] arrString = simgPatch.split(";");
						for (int i = 0; i < arrString.length; i++) {
							// 将相对路径 ".." 替换为服务地址的上两级目录
							String url = UrlConfigUtil.getUrl("");
							int  n = url.lastIndexOf("/");
							String strurlString = url.substring(0, n);
							n = strurlString.lastIndexOf("/");
							strurlString = strurlString.substring(0, n);
							String imageUrl=arrString[i].replace("..", strurlString);
							Contact contact = new Contact();
							contact.setImage(imageUrl);
							contacts.add(contact);		
						}
				
			}
			photoGridViewAdapter = new PhotoGridViewAdapter(this, contacts,cache);
			gridview.setAdapter(photoGridViewAdapter);		
	  }
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean res = false;
	    switch (keyCode) {	   
	    case KeyEvent.KEYCODE_BACK:
	    // Only the first press of a back key opens the dialog and consumes the event; auto-repeat
	    // events from a held key fall through to default handling.
	    if (event.getRepeatCount() == 0) {
	    	showMessage();
	      res = true;
	    } else {
	      res = super.onKeyDown(keyCode, event);
	    }
	    break;
	    default:
	      res = super.onKeyDown(keyCode, event);
	      break;
	    }
	    return res;
	  }
	  private void showMessage(){
			final AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(DetailPhotoActivity.this);
			mAlertDialog.setMessage(title_content); // 内容
			mAlertDialog.setPositiveButton(yes_msg, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					bundle.putString("isMainActivity", "true");
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}

			});
			mAlertDialog.setNegativeButton(no_msg, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Declining also closes the screen, but without setting a result.
					dialog.cancel();
					finish();
				}

			});
		

			      LinearLayout topLayout = new LinearLayout(DetailPhotoActivity.this);
				  topLayout.setOrientation(LinearLayout.VERTICAL);
				  View topShowview = LayoutInflater.from(DetailPhotoActivity.this).inflate(R.layout.message_view_title, null);
				  // The title row is a fixed 80 pixels tall at full width.
				  topLayout.addView(topShowview, ViewGroup.LayoutParams.MATCH_PARENT, 80);
				  TextView textTitle = (TextView) topShowview.findViewById(R.id.text_title);
				  textTitle.setText(title_msg);
				  mAlertDialog.setCustomTitle(topLayout);
				  final AlertDialog adl = mAlertDialog.create();
			      ImageView imageCancel=(ImageView)topShowview.findViewById(R.id.commonlib_return);
			      imageCancel.setOnClickListener(new OnClickListener(){


				@Override
				public void onClick(View v) {
					// The close icon only dismisses the dialog; the activity stays open.
					adl.cancel();
					
				}
		    	  
		      });
		      adl.show();
		}
	
}
