/*
 * Holds the device steps the tests share. launch must come first: it builds the activity through
 * its lifecycle and freezes the frame clock. frames is the only thing that then moves time, 16 ms
 * per frame, drawing the whole window each time. touch and away act between frames, and game finds
 * the view that touch needs. play chains these steps from system properties.
 */
package com.telrevel.snake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches SnakeActivity on Robolectric, the Android host here, and plays the steps of
 * -Dsteps ("X,Y" touches the game view there, "away" leaves the game and comes back), each followed
 * by -Dframes frames of 16 ms. -DnoPlayServices starts it on a device without Play services. The
 * last frame is written to -Dpng. The README's test command leaves it out; the tests share its
 * device steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnakePlay {
	static ActivityController<SnakeActivity> launch(boolean playServices){
		if (playServices){
			PackageInfo info=new PackageInfo();
			// This is the package the GooglePlayServicesUtil stub looks up, so its presence alone
			// makes it report SUCCESS.
			info.packageName="com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		ActivityController<SnakeActivity> controller=Robolectric.buildActivity(SnakeActivity.class).setup();
		// Pausing the Choreographer makes frame callbacks wait until the looper clock is advanced,
		// as frames does.
		ShadowChoreographer.setPaused(true);
		// Runs everything that setup left queued before the first frame.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
	static SnakeActivity.MView game(Activity activity){
		return (SnakeActivity.MView)((LinearLayout)activity.findViewById(R.id.linearlayout)).getChildAt(0);
	}
	/** Each frame moves the clock 16 ms and draws the window, as the device's screen would. */
	static Bitmap frames(Activity activity, int n){
		View decor=activity.getWindow().getDecorView();
		// The decor must already be laid out: Bitmap.createBitmap throws on a zero width or
		// height.
		Bitmap bitmap=Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		for (int i=0;i<n;i++){
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// The same canvas is drawn over each frame, so the returned bitmap holds the last one.
			// With n=0 it stays blank.
			decor.draw(canvas);
		}
		return bitmap;
	}
	static void touch(View view, double x, double y){
		long now=SystemClock.uptimeMillis();
		// A single ACTION_DOWN with no UP. The coordinates are view-local because the event goes
		// straight to the view.
		MotionEvent event=MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float)x, (float)y, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the pool after dispatch, so the view must not keep a reference to
		// it.
		event.recycle();
	}
	static void away(ActivityController<SnakeActivity> controller){
		controller.pause().stop().restart().start().resume();
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream=System.out;
		ActivityController<SnakeActivity> controller=launch(!Boolean.getBoolean("noPlayServices"));
		SnakeActivity activity=controller.get();
		// Defaults to 60 frames, about 0.96 s of play per step.
		int n=Integer.getInteger("frames", 60);
		Bitmap last=frames(activity, n);
		// An empty steps property splits to a single empty string, which is skipped but still
		// followed by n frames. For example, "300,80 away" runs touch, n frames, away, n frames
		// after the first n.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")){
			if (step.equals("away")){
				away(controller);
			} else if (!step.isEmpty()){
				String[] xy=step.split(",");
				// A step without both a comma-separated X and Y fails the run with an exception.
				touch(game(activity), Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
			}
			last=frames(activity, n);
		}
		// The parent folder must exist, or FileOutputStream throws.
		File png=new File(System.getProperty("png", "target/snake.png"));
		try (FileOutputStream out=new FileOutputStream(png)){
			last.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last frame written to "+png.getAbsolutePath());
	}
}
