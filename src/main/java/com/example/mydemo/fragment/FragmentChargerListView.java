/*
 * Shows a paged list of charging stations that match a text query, and opens a detail screen for
 * the station a user taps. onCreateView wires the search button, row taps and end-of-list
 * scrolling to requestSearchInfos and requestStationInfos. Each of those posts an HTTP request
 * through RpcUtils and parses the JSON reply in a listener. The listener writes results into
 * fields and four parallel lists, then posts a code to dataHandler. handleMessage then shows or
 * hides the single loading dialog, toasts mes, refreshes the list or starts
 * ChargerDefaultMapActivity.
 */
package com.example.mydemo.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.mydemo.ChargerDefaultMapActivity;
import com.example.mydemo.MainActivity;
import com.example.mydemo.adapter.SearchListViewAdapter;
import com.example.mydemo.app.AppContext;
import com.example.mydemo.common.UIHelper;
import com.example.mydemo.rpc.RpcUtils;
import com.example.mydemo.utils.PreferenceUtil;
import com.example.mytjcharger.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChargerListView extends Fragment implements Handler.Callback{
	private EditText myAutoSearch;
	private ListView charger_listView;
	private String chargerName="";
	private int page=1;
	private View view;
	private ImageView searchview;
	/**
	 * Built with this fragment as its Callback, so every message posted by the RPC listeners is
	 * handled in handleMessage on the thread whose looper the handler was created with, and views
	 * are touched only there.
	 */
	public Handler dataHandler = new Handler(this);
	/**
	 * Codes 0 to 4 are handler message types; CHARGERLIST_RESULT is the request code for the
	 * detail activity and is never posted to the handler.
	 */
	private static final int SHOWS_MESSAGE=0;
	private static final int HIDE_LOADING=1;
	private static final int SHOW_LOADING=2;
	private static final int SHOWS_COMPANYLIST=3;
	private static final int SHOWS_ONESTATION=4;
	private static final int CHARGERLIST_RESULT=5;
	/**
	 * Written by the RPC listeners just before posting SHOWS_MESSAGE and read when that message is
	 * handled, so a later write before handling replaces the toast text.
	 */
	private String mes="";
	private String mesEn="";
	private String success="";
	/**
	 * Kept as the server's text and parsed only when the list is scrolled to its end.
	 */
	private String totalSize="0";
	private String currentPage="";
	public ProgressDialog showLoadingDialog;
	/**
	 * The four lists are index-aligned: entry i in each describes the same station, as
	 * "name#address", "lng#lat", the station id and the English "name#address".
	 */
	public List<String> searchDataList;
	public List<String> searchEnDataList;
	public List<String> searchPointList;
	public List<String> searchStationIdList;
	private SearchListViewAdapter searchListViewAdapter;
	private Fragment newContent = null;
	private AppContext appContext;
	private String companyName;
	private String companyNameEn;
	private String stationType;
	private String companyAddress;
	private String companyAddressEn;
	private String allCount;
	private String unknowCount;
	private String fastCount;
	private String slowCount;
	private String operator;
	private String operatorEn;
	private String phone;
	private String stationNextId;
	private String simgPatch;
	private String bimgPatch;
	private String comPoint;
	private String language;
	/**
	 * Replaced with the English text in onCreateView when the saved language is "en".
	 */
	private String loadInfoString="正在加载，请稍后......";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires the application object to be an AppContext; it is passed to every rpc.getJson
		// call.
		appContext=(AppContext)getActivity().getApplicationContext();
		// This local view shadows the view field, which is never assigned.
		View view=inflater.inflate(R.layout.main_layout_listview, null, false);
		myAutoSearch=(EditText)view.findViewById(R.id.myAutoSearch);
		// The first request uses whatever text the search box holds when the layout is inflated.
		chargerName=myAutoSearch.getText().toString();
		searchview=(ImageView)view.findViewById(R.id.searchview);
		searchview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// requestSearchInfos only appends, so all four lists are cleared here to drop the
				// previous query's rows before page 1 of the new one.
				searchDataList.clear();
				searchEnDataList.clear();
				searchPointList.clear();
				searchStationIdList.clear();
				chargerName=myAutoSearch.getText().toString();
				page=1;
				requestSearchInfos();
			}
		});
		charger_listView=(ListView)view.findViewById(R.id.charger_listView);
		charger_listView.setFooterDividersEnabled(true);
		charger_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes searchStationIdList directly, which holds only while
				// the four lists grow together and the list view has no header rows.
				String stationId = searchStationIdList.get(position);
				requestStationInfos(stationId);
				
			}
		});
		charger_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page (10 stations per page) when the list reaches its end
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// totalSize is only set after a successful search reply. Before that it is "0",
					// so reaching the list end first shows the last-page notice. With 10
					// stations per page and totalSize 25, pages 1 to 3 are fetched: 1*10<=25,
					// 2*10<=25, then 3*10=30 ends the paging.
					int sum = Integer.valueOf(totalSize).intValue();
					if((page*10)<=sum){
						
						page++;
						requestSearchInfos();
					}else{
						// Reaching the end keeps page and the loaded rows. The next
						// search click clears the lists and starts again at page 1.
						mes = "已到最后一页，没有数据";
						Message message = new Message();
						message.what = SHOWS_MESSAGE;
						dataHandler.sendMessage(message);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// init must run before getString; any value other than "en", including the "zh" default,
		// keeps the Chinese texts.
		PreferenceUtil.init(getActivity());
		language =PreferenceUtil.getString("language", "zh");
		if(language!=null&&language.equals("en")){
			loadInfoString="loading, please wait…";
		}
		// The lists are created only once, but they are cleared every time the view is rebuilt, so
		// a recreated view starts again at page 1 with no old rows.
		if (searchDataList == null) {
			searchDataList = new ArrayList<String>();
		}
		searchDataList.clear();
		if (searchEnDataList == null) {
			searchEnDataList = new ArrayList<String>();
		}
		searchEnDataList.clear();
		if (searchPointList == null) {
			searchPointList = new ArrayList<String>();
		}
		searchPointList.clear();
		if (searchStationIdList == null) {
			searchStationIdList = new ArrayList<String>();
		}
		searchStationIdList.clear();
		page=1;
		// Initial load of page 1 with the search box text.
		requestSearchInfos();
		return view;
	}
	
	
	
	/**
	 * Sends queryStr and page to serchStation.tdt and appends the returned stations to the lists;
	 * callers reset page and clear the lists themselves when starting a new query.
	 */
	private void requestSearchInfos() {
		// SHOW_LOADING is a no-op while a dialog is already shown, so overlapping requests share
		// one dialog.
		sendMessage(SHOW_LOADING,loadInfoString);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("queryStr", chargerName));
		params.add(new BasicNameValuePair("page", page+""));
		try {
			RpcUtils rpc = new RpcUtils(new RpcUtils.OnHttpResultListener() {

				@Override
				public void onDataLoaded(JSONObject data) {
					// An empty reply only hides the dialog, with no toast and no list update.
					if(data.length()==0){
						sendMessage(HIDE_LOADING,null);
					}else{
						try {
							// A missing "msg", "success" or "obj" key throws JSONException, which
							// the catch below turns into the "search failed" toast.
							mes=data.get("msg").toString();
							success=data.get("success").toString();
							 if (success!=null&&success.equals("true")){
								 JSONObject objJSON = new JSONObject(data.get("obj").toString());
								 currentPage = objJSON.get("currentPage").toString();
								 // Overwritten on every successful page and read by the scroll
								 // listener to decide whether another page exists.
								 totalSize = objJSON.get("totalSize").toString();
								 JSONArray stations = new JSONArray(objJSON.get("stations").toString());
								 // Each station's keys are all read before anything is appended,
								 // so a station missing a key adds nothing, while stations earlier
								 // in the same page stay appended and SHOWS_COMPANYLIST is not
								 // posted.
								 for (int i = 0; i < stations.length(); i++) {
									String stationString = stations.get(i).toString();
									JSONObject station = new JSONObject(stationString);
									String stationName = station.getString("stationName");
									String stationNameEn = station.getString("stationNameEn");
									String stationAddress = station.getString("stationAddress");
									String stationAddressEn = station.getString("stationAddressEn");
									String lat = station.getString("lat");
									String lng = station.getString("lng");
									// These locals shadow the operator and phone fields; search
									// results never update those fields.
									String operator = station.getString("operator");
									String operatorEn = station.getString("operatorEn");
									String phone = station.getString("phone");
									String stationId = station.getString("stationId");
									searchDataList.add(stationName+"#"+stationAddress);
									searchPointList.add(lng+"#"+lat);
									searchStationIdList.add(stationId);
									searchEnDataList.add(stationNameEn+"#"+stationAddressEn);
								}
								 	// Posted once, after the whole page is appended, so the
								 	// adapter is refreshed a single time per page.
								 	Message message = new Message();
								 	message.what = SHOWS_COMPANYLIST;
									dataHandler.sendMessage(message);
						        }else{
						        	// On failure the server's msg is replaced by a fixed text in
						        	// the user's language.
						        	if(language.equals("en")){
						        		 mes = "Search failed";
						        	}else{
						        		 mes ="查询出错";
						        	}
					        	 	Message message = new Message();
					        	 	message.what = SHOWS_MESSAGE;
					        	 	dataHandler.sendMessage(message);
				               	   }
						 } catch (JSONException e) {
							 e.printStackTrace();
							 if(language.equals("en")){
						        		 mes = "Search failed";
						        }else{
						        		mes ="查询出错";
						        }
						 	Message message = new Message();
						 	message.what = SHOWS_MESSAGE;
						 	dataHandler.sendMessage(message);
						 }
					 }
				}
				@Override
				public void onDataLoaded(JSONArray data) {}
				@Override
				public void onDataError(String msg) {
					Log.i("", "");
					mes=msg;
					Message message = new Message();
					message.what = SHOWS_MESSAGE;
					dataHandler.sendMessage(message);
				}
			});
			// The empty last argument and the endpoint name are passed straight through to
			// RpcUtils.
			rpc.getJson(appContext, params, "serchStation.tdt","");			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		 switch (msg.what) {
			case SHOWS_MESSAGE:
				// The hide is queued as its own message, so the toast is shown first and the
				// dialog is dismissed on the next pass through the queue.
				sendMessage(HIDE_LOADING,null);
				Toast.makeText(getActivity(), mes, Toast.LENGTH_SHORT).show();
			break;
			case HIDE_LOADING:
				if (showLoadingDialog != null) {
					showLoadingDialog.dismiss();
					showLoadingDialog = null;
				}
			break;
			case SHOW_LOADING:
				// Only one dialog exists at a time; HIDE_LOADING nulls the reference so the next
				// SHOW_LOADING creates a fresh one.
				if (showLoadingDialog == null) {
					showLoadingDialog = UIHelper.showLoadingDialog(getActivity(), msg.obj.toString(), false);
				}
			break;
			case SHOWS_COMPANYLIST:
				showCompanyList();
			break;
			case SHOWS_ONESTATION:
				showOneStation();
				break;
			default:
			break;
		 }
		return false;
	}
	
	private void sendMessage(int what,String obj){
		// obtainMessage takes a message from the pool with its target already set to dataHandler.
		Message message = dataHandler.obtainMessage();
		message.what = what;
		// A null obj is left unset. SHOW_LOADING must always be sent with text, or
		// msg.obj.toString() throws.
		if(obj!=null)
		  message.obj = obj;
		dataHandler.sendMessage(message);
	}
	
	
	/**
	 * Fetches one station's details from getStation.tdt by id and stores them in fields that
	 * showOneStation reads when SHOWS_ONESTATION is handled.
	 */
	public void requestStationInfos(String stationId) {
		sendMessage(SHOW_LOADING,loadInfoString);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("stationId", stationId));
		try {
			RpcUtils rpc = new RpcUtils(new RpcUtils.OnHttpResultListener() {

				@Override
				public void onDataLoaded(JSONObject data) {
					if(data.length()==0){
						sendMessage(HIDE_LOADING,null);
					}else{
						try {
							mes=data.get("msg").toString();
							success=data.get("success").toString();
							 if (success!=null&&success.equals("true")){
								  JSONObject station = new JSONObject(data.get("obj").toString());
								  allCount = station.getString("allCount");
								  unknowCount = station.getString("unknowCount");
								  fastCount = station.getString("fastCount");
								  slowCount = station.getString("slowCount");
								  companyName = station.getString("stationName");
								  companyNameEn = station.getString("stationNameEn");
								  stationType = station.getString("stationType");
								  companyAddress = station.getString("stationAddress");
								  companyAddressEn = station.getString("stationAddressEn");
								  String lat = station.getString("lat");
								  String lng = station.getString("lng");
								  operator = station.getString("operator");
								  operatorEn = station.getString("operatorEn");
								  phone = station.getString("phone");
								  stationNextId = station.getString("stationId");
								  simgPatch =station.getString("simgPatch");
								  bimgPatch =station.getString("bimgPatch");
								  // Same "lng#lat" order as the entries in searchPointList.
								  comPoint=lng+"#"+lat;
								  Message message = new Message();
								  message.what = SHOWS_ONESTATION;
								  dataHandler.sendMessage(message);
						        }else{
					        	 	// Unlike the search path, this failure text is Chinese
					        	 	// whatever the language setting.
					        	 	mes = "查询出错";
					        	 	Message message = new Message();
					        	 	message.what = SHOWS_MESSAGE;
					        	 	dataHandler.sendMessage(message);
				               }
						 } catch (JSONException e) {
							  e.printStackTrace();
							  mes = "查询出错";
							  Message message = new Message();
							  message.what = SHOWS_MESSAGE;
							  dataHandler.sendMessage(message);
						 }
					 }
				}
				@Override
				public void onDataLoaded(JSONArray data) {}
				@Override
				public void onDataError(String msg) {
					Log.i("", "");
					mes=msg;
					Message message = new Message();
					message.what = SHOWS_MESSAGE;
					dataHandler.sendMessage(message);
				}
			});
			rpc.getJson(appContext, params, "getStation.tdt","");	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * The adapter is created once with whichever list matches the language. Later pages reuse it,
	 * and the list objects themselves grow. A language change therefore needs a new adapter. The
	 * first page sets it, which shows the list from the top; later pages keep the scroll position.
	 */
	private void showCompanyList() {
		// Hides the dialog before binding, so it goes away whether this is the first page or a
		// later one.
		sendMessage(HIDE_LOADING,null);
		List<String> showList = searchDataList;
		if(language.equals("en")){
			showList=searchEnDataList;
		}
		if(searchListViewAdapter==null){
			searchListViewAdapter = new SearchListViewAdapter(getActivity(), showList);
		}
		if (page == 1) {
			charger_listView.setAdapter(searchListViewAdapter);
		} else {
			searchListViewAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Copies the fields filled by requestStationInfos into extras for ChargerDefaultMapActivity;
	 * the loading dialog is left open here and is dismissed in onActivityResult.
	 */
	private void showOneStation() {
		Intent stationIntent = new Intent(getActivity(),ChargerDefaultMapActivity.class);
		Bundle bundle= new Bundle();
		bundle.putString("allCount",allCount);
		bundle.putString("unknowCount",unknowCount);
		bundle.putString("comName",companyName);
		bundle.putString("comNameEn",companyNameEn);
		bundle.putString("address",companyAddress);
		bundle.putString("addressEn",companyAddressEn);
		bundle.putString("comPoint",comPoint);
		bundle.putString("fastCount",fastCount);
		bundle.putString("slowCount",slowCount);
		bundle.putString("operator",operator);
		bundle.putString("operatorEn",operatorEn);
		bundle.putString("phone",phone);
		bundle.putString("stationNextId",stationNextId);
		bundle.putString("bimgPatch",bimgPatch);
		bundle.putString("simgPatch",simgPatch);
		bundle.putString("stationType",stationType);
		bundle.putString("language",language);
		stationIntent.putExtras(bundle);
		startActivityForResult(stationIntent,CHARGERLIST_RESULT);
	}
	
	
	/**
	 * Returns quietly when the fragment is detached; otherwise the cast requires the host activity
	 * to be a MainActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;
		MainActivity mainAct = (MainActivity) getActivity();
		mainAct.switchContent(fragment, false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the detail screen dismisses the dialog that requestStationInfos showed,
		// since its success path never posts HIDE_LOADING.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CHARGERLIST_RESULT:
				if (showLoadingDialog != null) {
					showLoadingDialog.dismiss();
					showLoadingDialog = null;
				}
				break;
			default:
				break;
		}
	}
	
}
