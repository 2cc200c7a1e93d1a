/*
 * Builds the launch path by hand: the launcher intent is resolved through the package manager and
 * given to StartActivity, and the intent the splash hands over builds MainActivity. show then
 * prints every visible text of a screen's decor view and renders it to a PNG. A fixed GPS
 * last-known position and a 360×640 dp screen with native graphics give the screens a position and
 * a real size to draw.
 */
package com.example.mydemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mytjcharger.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as the launcher does (README): StartActivity, then the MainActivity it
 * opens; prints the main screen's texts and saves it as target/main-screen.png, then taps the station
 * list button and saves target/station-list.png. Not part of the test suite (no "Test" in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.1256);
		here.setLongitude(117.1905);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// First launcher activity of this package; its name is printed to show what the launcher
		// would open.
		ResolveInfo entry = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(context, entry.activityInfo.name);
		Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		System.out.println("launcher entry: " + entry.activityInfo.name);

		// visible() attaches the window, so views are laid out and the decor view has a size to
		// draw.
		Activity main = Robolectric.buildActivity(MainActivity.class, StartTest.splashHandsOver(start)).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		show(main, "main-screen");

		main.findViewById(R.id.btnList).performClick();
		// About five seconds of idling and sleeping so the station list can load before the
		// picture is taken.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(50);
		}
		show(main, "station-list");
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(root);
		// Sized from the laid-out decor view, which the qualifiers keep non-zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, otherwise FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/" + name + ".png");
	}

	private static void print(View view) {
		// A hidden view's whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
