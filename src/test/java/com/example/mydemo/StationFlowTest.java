package com.example.mydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mydemo.utils.PreferenceUtil;
import com.example.mytjcharger.R;
import com.tianditu.android.maps.MapView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Station search, a station's map and details, its piles, and pile look-up, through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class StationFlowTest {
	private MainActivity main;
	private Activity map, detail;

	@Before
	public void setUp() throws Exception {
		TestServer.use();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The pile look-up screen creates an empty history file when it opens. */
	@After
	public void tearDown() {
		new File(InputChargerActivity.strUrl, "myChargeHistory.txt").delete();
	}

	@Test
	public void listFillsPagesOnScrollAndSearchNarrows() throws Exception {
		ListView list = openList();
		assertEquals("文化中心充电站", row(list, 0, R.id.comName));
		scrollToEnd(list);
		TestServer.until(() -> list.getCount() == 13);
		assertStaysDown(list);
		assertEquals("西青开发区充电站", row(list, 12, R.id.comName));
		scrollToEnd(list);
		assertEquals("已到最后一页，没有数据", ShadowToast.getTextOfLatestToast());
		assertScrollAtLastPageAddsNoRows(list);

		((EditText) main.findViewById(R.id.myAutoSearch)).setText("南开");
		main.findViewById(R.id.searchview).performClick();
		TestServer.until(() -> list.getCount() == 2);
		assertEquals("南开区政府充电站", row(list, 1, R.id.comName));
	}

	@Test
	public void listEndAfterAFailedSearchSaysLastPage() throws Exception {
		PreferenceUtil.putString("server_url", TestServer.downUrl());
		main.findViewById(R.id.btnList).performClick();
		TestServer.until(() -> "网络连接错误，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		scrollToEnd(main.findViewById(R.id.charger_listView));
		assertEquals("已到最后一页，没有数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stationOpensItsMapAndDetails() throws Exception {
		openList().performItemClick(null, 0, 0);
		map = next(main);
		assertEquals("文化中心充电站", text(map, R.id.comName));
		assertEquals(1, ((MapView) map.findViewById(R.id.aroundmapview)).getOverlays().size());
		map.findViewById(R.id.btnlookdetail).performClick();
		detail = next(map);
		assertEquals("运营商：津城新能源公司", text(detail, R.id.my_commpany));
		assertEquals("电话：022-23456701", text(detail, R.id.my_photo));
		assertEquals("充电桩总数：14个", text(detail, R.id.charger_num));
		assertEquals("快充：7个", text(detail, R.id.q_num));
		assertEquals("慢充：7个", text(detail, R.id.s_num));
		assertEquals("站点类型：公用", text(detail, R.id.edit_station_type));
	}

	@Test
	public void pileListPagesAndOpensPilesOfBothPages() throws Exception {
		Activity piles = pileList(0);
		ListView list = piles.findViewById(R.id.mycharger_listview);
		assertEquals("1号快充桩", row(list, 0, R.id.chargename));
		scrollToEnd(list);
		TestServer.until(() -> list.getCount() == 14);
		assertStaysDown(list);
		scrollToEnd(list);
		assertScrollAtLastPageAddsNoRows(list);
		list.performItemClick(null, 0, 0);
		assertEquals("TJ100101", shadowOf(piles).getNextStartedActivity().getStringExtra("pileCode"));
		list.performItemClick(null, 12, 12);
		Activity pile = next(piles);
		assertEquals("编号：TJ100113", text(pile, R.id.devices_num));
		assertEquals("输出电流：32A", text(pile, R.id.devices_l));
		assertEquals("时段：00:00-24:00", text(pile, R.id.time));
	}

	@Test
	public void typedPileCodeOpensItsPileUnknownAndEmptySaySo() throws Exception {
		main.findViewById(R.id.inputBtnLayout).performClick();
		Activity input = next(main);
		EditText code = input.findViewById(R.id.myDevicesNum);
		View search = input.findViewById(R.id.searchchargerview);
		search.performClick();
		assertEquals("请输入终端号", ShadowToast.getTextOfLatestToast());
		code.setText("TJ999999");
		search.performClick();
		TestServer.until(() -> "查询出错".equals(ShadowToast.getTextOfLatestToast()));
		code.setText("TJ101303");
		search.performClick();
		Activity pile = next(input);
		assertEquals("名称：3号充电桩", text(pile, R.id.devices_name));
		assertEquals(View.GONE, pile.findViewById(R.id.l_layout).getVisibility());
	}

	@Test
	@Config(qualifiers = "en")
	public void englishDeviceShowsEnglishNames() throws Exception {
		ListView list = openList();
		assertEquals("Cultural Center Charging Station", row(list, 0, R.id.comName));
		((EditText) main.findViewById(R.id.myAutoSearch)).setText("Dongli");
		main.findViewById(R.id.searchview).performClick();
		TestServer.until(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		map = next(main);
		assertEquals("Dongli Lake Charging Station", text(map, R.id.comName));
		map.findViewById(R.id.btnlookdetail).performClick();
		detail = next(map);
		assertEquals(View.GONE, detail.findViewById(R.id.commpany_layout).getVisibility());
		assertEquals("Telephone：022-23456712", text(detail, R.id.my_photo));
		assertEquals("Types of sites：For public", text(detail, R.id.edit_station_type));
		detail.findViewById(R.id.chargerview).performClick();
		ListView piles = next(detail).findViewById(R.id.mycharger_listview);
		assertEquals("Quick Pile 1", row(piles, 0, R.id.chargename));
		assertEquals("Quick charging", row(piles, 0, R.id.pileType));
	}

	@Test
	public void yesInPileListDialogClosesTheChain() throws Exception {
		Activity piles = pileList(3);
		piles.findViewById(R.id.mylocationsearchstopback).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		returnResult(piles, detail);
		returnResult(detail, map);
		assertTrue(map.isFinishing());
		assertFalse(main.isFinishing());
	}

	/** Opens the station list from the main screen and waits for its first page. */
	private ListView openList() throws Exception {
		main.findViewById(R.id.btnList).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.charger_listView);
		TestServer.until(() -> list.getCount() == 10);
		return list;
	}

	/** Station row, its map, "look at details", then the pile list. */
	private Activity pileList(int station) throws Exception {
		openList().performItemClick(null, station, station);
		map = next(main);
		map.findViewById(R.id.btnlookdetail).performClick();
		detail = next(map);
		detail.findViewById(R.id.chargerview).performClick();
		return next(detail);
	}

	/** Waits for the activity that the given one starts, then creates it from that intent. */
	private static Activity next(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		TestServer.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Brings the last row into view and tells the list's scroll listener, as the end of a fling does. */
	private static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A loaded page is added below the rows scrolled past; the list does not jump back to the top. */
	private static void assertStaysDown(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	/** A further scroll at the end of the last page shows the notice again and loads nothing. */
	private static void assertScrollAtLastPageAddsNoRows(ListView list) throws Exception {
		int rows = list.getCount();
		ShadowToast.reset();
		scrollToEnd(list);
		assertEquals("已到最后一页，没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(rows, list.getCount());
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void returnResult(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
