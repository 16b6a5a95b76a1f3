/*
 * Walks the app as a guest from the logo screen through the guide and welcome screens to the main
 * screen, against the backend started by AppRun.startServer. After each screen appears, show lays
 * out and draws its decor view at 480×800 into a PNG under target/screens, named after the
 * activity class. It then prints the texts of the visible TextViews, which collect gathers depth
 * first.
 */
package ren.ebang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import ren.ebang.ui.main.LogoActivity;

/**
 * Starts the app as its users do, from the launcher to the main screen's task tab as a guest, against the backend
 * stand-in. Each screen it reaches is drawn to target/screens/NAME.png and its visible texts are printed.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		AppRun.startServer();
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		show(logo);
		// Advances the main looper's clock two seconds so work the logo screen scheduled in that
		// time runs before AppRun.next looks for a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity guide = AppRun.next(logo);
		show(guide);
		guide.findViewById(R.id.tv_go).performClick();
		Activity welcome = AppRun.next(guide);
		show(welcome);
		welcome.findViewById(R.id.casual).performClick();
		Activity main = AppRun.next(welcome);
		// The task tab loads over the network on other threads; waitFor pumps the looper until
		// tasks or the empty state are showing.
		AppRun.waitFor(() -> AppRun.taskTabLoaded(main));
		show(main);
	}

	private static void show(Activity activity) throws IOException {
		// Runs pending main-thread work first so the drawn frame and the collected texts reflect
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + "):" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Returning here skips a hidden view's whole subtree, so texts under a hidden parent are
		// not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text are left out of the printed list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
