/*
 * Tests SnakeActivity on Robolectric through SnakePlay's device steps. start launches the activity
 * with or without Play services, keeps the controller, activity, game view and layout, and runs
 * one 16 ms frame so the views are laid out and drawn. The game's private state is read by
 * reflection through field and num: head x and y, velocity vx and vy, speed v, the body list and
 * the star state. Renaming any of those fields breaks the tests. Game over shows as a 500 ms
 * vibration, which the loops poll through vibrated and assertRestarted checks.
 */
package com.telrevel.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnakeActivityTest {
	/**
	 * These four fields are set by start at the beginning of each test and are not shared between
	 * tests.
	 */
	private ActivityController<SnakeActivity> controller;
	private SnakeActivity activity;
	private SnakeActivity.MView game;
	private LinearLayout layout;

	private void start(boolean playServices){
		controller=SnakePlay.launch(playServices);
		activity=controller.get();
		game=SnakePlay.game(activity);
		layout=activity.findViewById(R.id.linearlayout);
		SnakePlay.frames(activity, 1);
	}
	/**
	 * getDeclaredField looks only at the object's own class, so a field inherited from a
	 * superclass throws NoSuchFieldException here.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f=o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
	/**
	 * Widens any Number to double so int, float and double fields can all be compared with a
	 * delta.
	 */
	private double num(String name) throws Exception {
		return ((Number)field(game, name)).doubleValue();
	}
	@SuppressWarnings("unchecked")
	private List<Coordinate> body() throws Exception {
		return (List<Coordinate>)field(game, "coordinates");
	}
	/**
	 * The shadow reports the length of the last vibration, which stays 0 until the game vibrates.
	 * The game-over loops stop on the first nonzero value.
	 */
	private long vibrated(){
		return shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds();
	}
	/** Touches beside the head, so that the snake turns 10 degrees clockwise on the screen. */
	private void turn() throws Exception {
		// Moving right with vx=v and vy=0, the point lies 20·v pixels straight below the head.
		SnakePlay.touch(game, num("x")-20*num("vy"), num("y")+20*num("vx"));
	}
	/**
	 * After game over the head is back still at (5r, 5r), the body is empty and the star is
	 * hidden.
	 */
	private void assertRestarted() throws Exception {
		assertEquals(500, vibrated());
		assertEquals(5*game.radius, num("x"), 0);
		assertEquals(5*game.radius, num("y"), 0);
		assertEquals(0, num("vx"), 0);
		assertEquals(0, num("vy"), 0);
		assertFalse(game.moving);
		assertTrue(body().isEmpty());
		assertEquals(0, num("statusStar"), 0);
	}

	@Test
	public void startShowsTheGameFullScreenAndSizesItFromTheWidth() throws Exception {
		start(true);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)!=0);
		assertSame(game, layout.getChildAt(0));
		assertEquals(1f, ((LinearLayout.LayoutParams)game.getLayoutParams()).weight, 0);
		// With weight 1 the game takes all of the layout's height that the banner leaves.
		assertEquals(layout.getHeight()-layout.getChildAt(1).getHeight(), game.getHeight());
		assertEquals(game.getWidth()/30, game.radius);
		assertTrue(game.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void bannerIsAddedBelowTheGameWithPlayServices() throws Exception {
		start(true);
		AdView banner=(AdView)layout.getChildAt(1);
		// 50 dp in pixels, rounded as the stub AdView measures it; at density 1 that is 50.
		assertEquals(Math.round(50*activity.getResources().getDisplayMetrics().density), banner.getHeight());
		// A request is kept only after loadAd, so a non-null value shows the activity loaded the
		// banner.
		assertNotNull(field(banner, "request"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void errorDialogAndNoBannerWithoutPlayServices() throws Exception {
		start(false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Only the game is left in the layout, because no banner is added.
		assertEquals(1, layout.getChildCount());
	}

	@Test
	public void touchTurnsByAtMostTenDegreesTheShorterWay() throws Exception {
		start(true);
		assertFalse(game.moving);
		// From rest the turn starts from rightward: a point behind and a little above turns it up.
		SnakePlay.touch(game, 0, 70);
		assertTrue(game.moving);
		assertEquals(-10, Math.toDegrees(Math.atan2(num("vy"), num("vx"))), 1e-9);
		// At 350 degrees, a point at 20 degrees is reached the shorter way, across 0.
		SnakePlay.touch(game, 150, 116);
		assertEquals(0, Math.toDegrees(Math.atan2(num("vy"), num("vx"))), 1e-9);
		// Turning rotates the velocity without changing its length v.
		assertEquals(num("v"), Math.hypot(num("vx"), num("vy")), 1e-9);
	}

	@Test
	public void headMovesWithTheClockAndTheBodyIsCutToItsGrownLength() throws Exception {
		start(true);
		SnakePlay.touch(game, 300, 80);
		for (int i=0;i<20;i++){
			double x=num("x");
			SnakePlay.frames(activity, 1);
			// A frame is 16 ms, so a head heading straight right at v gains exactly v·16 in x.
			assertEquals(num("v")*16, num("x")-x, 1e-9);
			assertEquals(num("x"), body().get(0).x, 0);
			double length=0;
			// Each coordinate's d is one segment's length, so the sum is the body length.
			for (Coordinate c : body()) length+=c.d;
			double grown=(game.time-game.initialTime)*num("vgrow");
			// Cutting keeps the grown length inside the last segment. Without that segment the
			// body is no longer than grown; with it, it is longer, except on the first frame, when
			// the body may not yet exceed it.
			assertTrue(length-body().get(body().size()-1).d<=grown);
			assertTrue(length>grown || i==0);
		}
	}

	@Test
	public void leavingTheMarginIsGameOver() throws Exception {
		start(true);
		for (int i=0;i<100 && vibrated()==0;i++){
			// Steers straight at the top edge above the head for up to 100 frames, stopping as
			// soon as game over vibrates.
			SnakePlay.touch(game, num("x"), 0);
			SnakePlay.frames(activity, 1);
		}
		// An early exit at the edge leaves nBalls at 0, while the long circling in the next test
		// pushes it above 10.
		assertEquals(0, game.nBalls);
		assertRestarted();
	}

	@Test
	public void bitingItselfIsGameOverAfterTheFrameIsDrawn() throws Exception {
		start(true);
		for (int i=0;i<400 && vibrated()==0;i++){
			// Turning 10 degrees each frame closes a circle, so the head comes back across its own
			// body.
			turn();
			SnakePlay.frames(activity, 1);
		}
		assertTrue(game.nBalls>10);
		assertRestarted();
	}

	@Test
	public void starShowsWhileMovingAfterFiveSecondsAndTheHeadOnItShortensTheSnake() throws Exception {
		start(true);
		double r=game.radius;
		// starTime starting at 5000 is the end condition: the loop runs until it changes, for at
		// most 5000 frames.
		for (int i=0;i<5000 && game.starTime==5000;i++){
			double sx=num("starX"), sy=num("starY"), x=num("x"), y=num("y"), vx=num("vx"), vy=num("vy"), v=num("v");
			boolean shown=num("statusStar")==1;
			if (shown){
				// Chases the star, going straight on while it lies inside a turning circle.
				double R=v*16/Math.toRadians(10)+r;
				// The two circle centres lie R to either side of the head, across (vx, vy)/v. A
				// star inside either circle cannot be reached by turning, so the snake goes
				// straight on.
				boolean inside=Math.hypot(sx-x+R*vy/v, sy-y-R*vx/v)<R || Math.hypot(sx-x-R*vy/v, sy-y+R*vx/v)<R;
				SnakePlay.touch(game, inside ? x+vx : sx, inside ? y+vy : sy);
			} else if (!game.moving && game.time-game.starTime0>5000){
				SnakePlay.touch(game, x+100, y);
			}
			long before=game.initialTime;
			SnakePlay.frames(activity, 1);
			if (!game.moving){
				// Whenever the snake stops, the star is hidden.
				assertEquals(0, num("statusStar"), 0);
			} else if (!shown && num("statusStar")==1){
				// A newly shown star comes more than 5 s after starTime0. It lies at least mindist
				// (a squared distance) from every body point and at least 2r from the side edges.
				assertTrue(game.time-game.starTime0>5000);
				for (Coordinate c : body()) assertTrue(c.squaredDistance(num("starX"), num("starY"))>=game.mindist);
				assertTrue(num("starX")>=2*r && num("starX")<=game.getWidth()-2*r);
			} else if (shown && num("statusStar")==0){
				// Taking the star moves initialTime forward by a fifth of the time since then. For
				// example, before=0 and time=10000 give 2000, so the grown length drops from
				// 10000·vgrow to 8000·vgrow.
				assertEquals(before+(int)(0.2*(game.time-before)), game.initialTime);
			}
		}
		assertTrue(game.starTime<2000);
	}

	@Test
	public void comingBackDrawsAgainAndPlayGoesOn() throws Exception {
		start(true);
		SnakePlay.touch(game, 300, 80);
		SnakePlay.frames(activity, 1);
		double x=num("x");
		controller.pause().stop();
		// Leaving the game empties mBall.
		assertTrue(((List<?>)field(game, "mBall")).isEmpty());
		SystemClock.sleep(1000);
		controller.restart().start().resume();
		// The time away is no movement: the head goes on from where it was left.
		SnakePlay.frames(activity, 2);
		assertTrue(game.moving);
		// Two frames advance the head only one step of v·16, so the second away, including the
		// 1000 ms sleep, added no movement.
		assertEquals(x+num("v")*16, num("x"), 1e-9);
		// Coming back fills mBall with 5 again.
		assertEquals(5, ((List<?>)field(game, "mBall")).size());
		View banner=layout.getChildAt(1);
		controller.pause().stop().destroy();
		// Destroying the activity destroyed the banner, which the stub shows by dropping its
		// request.
		assertNull(field(banner, "request"));
	}

	@Test
	public void sendToastShowsTheTextShort(){
		start(true);
		activity.sendToast("Snake");
		assertEquals("Snake", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
