package com.ixlania;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixlania.activity.IxlaNiaActivity;
import com.ixlania.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the content server stand-in, launches the launcher activity
 * under Robolectric, lets the app run past both splashes and writes a PNG of the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppTestSupport.advance(2000);
		IxlaNiaActivity main = AppTestSupport.follow(welcome, IxlaNiaActivity.class);
		AppTestSupport.advance(3000);
		AppTestSupport.settle();
		String path = System.getProperty("screen", "target/screen.png");
		View root = main.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + new File(path).getAbsolutePath());
	}
}
