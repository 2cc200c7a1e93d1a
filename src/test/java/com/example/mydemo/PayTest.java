/*
 * One Robolectric walk through payment. The pile screen opens the pay screen, and that opens the
 * pay-mode list. The test checks the list's five rows, that tapping its footer keeps it open, and
 * that choosing row 2 sends "微信支付" back. Paying must then show a toast, return the mode and
 * finish.
 */
package com.example.mydemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mytjcharger.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From a pile's screen pick a pay mode, pay, and return. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Test
	public void pickedPayModeShowsAndPayingSaysSoAndReturns() {
		Intent pile = new Intent().putExtra("language", "zh").putExtra("pileCode", "TJ100101").putExtra("pileName", "1号快充桩");
		Activity devices = Robolectric.buildActivity(DevicesChargerActivity.class, pile).setup().get();
		devices.findViewById(R.id.btnPay).performClick();
		Activity pay = next(devices);
		assertEquals("编码：TJ100101", ((TextView) pay.findViewById(R.id.pile_code)).getText().toString());
		pay.findViewById(R.id.pay_layout).performClick();
		Activity modes = next(pay);

		ListView list = modes.findViewById(R.id.paymode_listView);
		String[] titles = {"支付宝", "中国银联", "微信支付", "中国银行", "工商银行"};
		int[] icons = {R.drawable.zhifubao, R.drawable.yinlian, R.drawable.weixin, R.drawable.zhongguo, R.drawable.gongshang};
		// Footers are excluded, so exactly five mode rows must come from the adapter.
		assertEquals(5, list.getCount() - list.getFooterViewsCount());
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.paymode_title)).getText().toString());
			// Compares the drawable's source resource id, so each icon must sit beside the title
			// with the same index.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.paymode_icon)).getDrawable()).getCreatedFromResId());
		}
		// A real touch on the footer, not performItemClick, must neither pick a mode nor close the
		// list.
		tapFooter(list);
		assertFalse(modes.isFinishing());
		list.performItemClick(null, 2, 2);
		back(modes, pay);
		assertEquals("微信支付", ((TextView) pay.findViewById(R.id.paymode)).getText().toString());

		pay.findViewById(R.id.btnPay).performClick();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("微信支付", shadowOf(pay).getResultIntent().getStringExtra("paymode"));
		back(pay, devices);
	}

	private static Activity next(Activity from) {
		// There is no waiting here: the next activity must already have been started when this
		// runs.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Touches the middle of the list's footer row, as a finger does, and lets the list act on it. */
	static void tapFooter(ListView list) {
		// The last child is taken as the footer, and the assertion confirms that it maps to the
		// final adapter position.
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals(list.getCount() - 1, list.getPositionForView(footer));
		float x = footer.getLeft() + footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
		// Down at 0 ms and up at 50 ms, well under the long-press timeout, so the list treats it
		// as a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the main looper one second so the posted click and pressed-state runnables run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// Replays the result on the parent, using the child's own starting intent as the request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
