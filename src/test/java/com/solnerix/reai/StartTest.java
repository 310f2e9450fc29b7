/*
 * Launches MainActivity past its splash and waits until Home shows store cards, a hot word, feed
 * text and a city label equal to the first card's city. It then prints these, renders the whole
 * window into target/home.png, and checks that the flipper is visible and that no toast mentions
 * error.
 */
package com.solnerix.reai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnerix.reai.data.Store;
import com.solnerix.reai.ui.MainActivity;
import com.solnerix.reai.ui.controls.Workspace;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (J1): MainActivity as a device runs it, past the splash to a Home screen filled from
 * the backend stand-in. Prints what Home shows and draws it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void homeFillsFromTheBackend() throws Exception {
		final MainActivity a = AppHost.launch();
		// The views are looked up once; the wait below reads these same instances as they fill.
		final Workspace stores = (Workspace) a.findViewById(R.id.nssStoreShow).findViewById(R.id.workspace);
		final TextView hot = (TextView) a.findViewById(R.id.hotName);
		final TextView feeds = (TextView) a.findViewById(R.id.asText);
		final TextView city = (TextView) a.findViewById(R.id.tvCity);
		// the first list is of every city; the located city's list follows the location lookup
		AppHost.waitFor(() -> stores.getChildCount() > 0 && hot.getText().length() > 0 && feeds.getText().length() > 0
				&& city.getText().toString().equals(((Store) stores.getChildAt(0).getTag()).getCity()));

		// The printed lines are output for a person reading the test log; the asserts come after.
		System.out.println("City:     " + city.getText());
		System.out.println("Hot word: " + hot.getText());
		for (int i = 0; i < stores.getChildCount(); i++)
			System.out.println("Store:    " + ((TextView) stores.getChildAt(i).findViewById(R.id.tvTitle)).getText());
		System.out.println("Feeds:    " + feeds.getText());

		View root = a.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException when the width or height is 0, so the
		// window must already have been laid out; native graphics mode makes draw produce real
		// pixels.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bm));
		// Creates the output folder if it is missing; if it already exists, the false return value
		// is ignored.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/home.png");
		// For PNG the quality argument is ignored, because PNG is lossless.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(R.id.mainFlipper)).getVisibility());
		assertTrue(stores.getChildCount() > 0);
		// Passes when no toast was shown at all, or when the last toast does not contain error.
		assertTrue(ShadowToast.getLatestToast() == null || !ShadowToast.getTextOfLatestToast().contains("error"));
	}
}
