/*
 * Launches the work order and equipment activities through Robolectric's full setup, waits until
 * each list holds its first ten rows, checks the first row's code and then renders the activity's
 * window to a PNG. Native graphics mode is what lets the decor view paint real pixels into the
 * bitmap, so the saved images show the screens as laid out.
 */
package com.branerix.android.eam.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.branerix.android.eam.tablet.activity.EquipMainActivity;
import com.branerix.android.eam.tablet.activity.WOMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts each screen as the launcher does and saves a screenshot of it under target/screenshots. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {

	@Test
	public void workOrdersScreenOpensOnFirstPage() throws Exception {
		WOMainActivity activity = Robolectric.buildActivity(WOMainActivity.class).setup().get();
		waitFor(() -> rows(list(activity, R.id.lvWOList)) == 10);
		assertEquals("10001", list(activity, R.id.lvWOList).getList().get(0)[0]);
		// The more button is visible while further pages exist; the list test shows it turning
		// GONE once the last records are appended.
		assertEquals(View.VISIBLE, list(activity, R.id.lvWOList).getBtn().getVisibility());
		screenshot(activity, "WOMainActivity");
	}

	@Test
	public void equipmentScreenOpensOnFirstPage() throws Exception {
		EquipMainActivity activity = Robolectric.buildActivity(EquipMainActivity.class).setup().get();
		waitFor(() -> rows(list(activity, R.id.lvEquipList)) == 10);
		assertEquals("PUMP-001", list(activity, R.id.lvEquipList).getList().get(0)[0]);
		screenshot(activity, "EquipMainActivity");
	}

	/**
	 * The decor view spans the whole window, so the image includes the action bar; the bitmap
	 * takes whatever size layout gave the view, and the folder is created before the stream opens.
	 */
	private static void screenshot(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Asserting compress's result makes a failed encode fail the test instead of leaving a
			// truncated file.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}
}
