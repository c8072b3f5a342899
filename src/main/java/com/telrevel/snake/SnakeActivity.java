/*
 * Runs a fullscreen snake game on the inner MView, with an ad banner under it when Google Play
 * Services is available. MView redraws itself without pause. Each onDraw advances the head by
 * velocity times elapsed milliseconds and stores the path in coordinates, newest point first. It
 * then trims the path to a length that grows with time spent moving, checks the walls,
 * self-contact and the star, and paints balls along the path. Touches only turn the velocity, by
 * at most a few degrees per event. All sizes come from the view width on the first onDraw.
 */
package com.telrevel.snake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

public class SnakeActivity extends Activity {
	private MView mView;
	private static final String AD_UNIT_ID="ca-app-pub-0000000000000000/0000000000";
	private static final String TAG="Snake";
	private AdView adView; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mView = new MView(SnakeActivity.this);
		setContentView(R.layout.main);	
		LinearLayout layout = findViewById(R.id.linearlayout);
		layout.setClickable(true);
		// A height of 50 with weight 1 lets the game view take whatever height the banner leaves.
		LinearLayout.LayoutParams p=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 50 );
		p.weight = 1;
		mView.setLayoutParams(p);
		layout.addView(mView);
 		adView = new AdView(this); 
 		adView.setAdSize(AdSize.BANNER);
 		adView.setAdUnitId(AD_UNIT_ID);
 		mView.setClickable(true);
 		// The banner is added and loaded only when Play Services report success. Otherwise an
 		// error dialog is shown with request code PLAY_SERVICES_RESOLUTION_REQUEST, whose result
 		// onActivityResult ignores.
 		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode!=ConnectionResult.SUCCESS){ 
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST ).show();
			sendLog("onCreat 4 - google error");
		} else {
			layout.addView(adView);
			sendLog("onCreat 5.2 adView");
			AdRequest adRequest = new AdRequest.Builder()
		    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)   // To get test ads on the emulator.
		        .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")     // To get test ads on this device.
		        .build();
			sendLog("onCreat 5.3 adrequest");
			adView.loadAd(adRequest);
			adView.setBackgroundColor(0xFF0A1E32);
			sendLog("onCreat 5.4 loadAd height = "+adView.getHeight());
 		}
		sendLog("onCreate 1");
    }

	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 102;
	@Override
	protected void onStop(){
		super.onStop(); 
		mView.stop();
	}
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		switch( requestCode ) {
			// The Play Services dialog's result needs no handling; other request codes go to the
			// default handling.
			case PLAY_SERVICES_RESOLUTION_REQUEST : 
				break;
			default : 
				super.onActivityResult( requestCode, resultCode, data );            
				break;        
		}    
	}
	@Override
	public void onResume(){
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
	@Override
	public void onPause(){
	     if (adView != null) {
	         adView.pause();
	     }
	     super.onPause();
	 }
	 @Override
	 public void onDestroy(){
	     if (adView != null) {
	       adView.destroy();
	     }
	     super.onDestroy();
	 }
	public void sendToast( CharSequence text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	public void sendLog(String text){
		  Log.v(TAG, text);
	}
	
	/**
	 * The game board. Radius, speeds and sizes only hold real values after initialate has run on
	 * the first onDraw, since they all come from the view width.
	 */
	class MView extends View {
		private int maxX;
		private int maxY;
		private int x0=50;
		private int y0=80;
		private double x;
		private double y;
		public double d;
		double vx0;
		double vy0;
		private double vx;
		private double vy;
		private double oldX;
		private double oldY;
		/**
		 * Speed in pixels per millisecond, set to radius/30 in initialate; after any turn, vx and
		 * vy have this magnitude.
		 */
		private double v;
		/**
		 * Rate, in pixels per millisecond of moving, at which the allowed body length grows.
		 */
		private double vgrow;
		long time;
		long time0;
		/**
		 * Start of the growth clock: the allowed body length is (time - initialTime) * vgrow.
		 */
		long initialTime;
		long starTime0;
		/**
		 * starTime0 is when the star last vanished, and starTime is the delay in milliseconds
		 * before it may appear again.
		 */
		long starTime;
		int speed=1;
		private static final int STAR_HIDEN=0;
		private static final int STAR_SHOWN=1;
		private static final int STAR_ANIMATION=3;
		
		private int statusStar=STAR_HIDEN;
		private int simage=0;
		private int when2showspider=100;
		final int maxArray=50000;
		final int maxMatrix=1200;
		long[] pattern={0,100,100,150,50,50,150,100,100};
		boolean initialisation=true;
		int diameter;
		int radius=5;
		int head;
		private double dlength;
		private double dlengthstep=0.5;
		private int length;
		private int length0=10;
		boolean gameover=false;
		private static final int MAX_ANGLE=10;
		private Bitmap star;
		private double starX;
		private double starY;
		/**
		 * Path points with the head at index 0. Each point's d is its distance to the next index,
		 * toward the tail.
		 */
		private ArrayList<Coordinate> coordinates= new ArrayList<Coordinate>();
		private int stroke;
		
		private int sx;
		private int sy;
		private int svx;
		private int svy;
		private int swidth;
		private int sheight;
		
		private ArrayList<Bitmap> mBall=new ArrayList<Bitmap>();
		public int nBalls;
		public int arrayLenght;
		boolean moving=false;
		double snakeLength;
		Vibrator myVib= (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		Paint mPaint;
		
		public MView(Context context) {
			super(context);
			diameter=radius*2;
			mPaint=new Paint();		
			starTime=5000;
			sendLog("Mview 1");
			setOnTouchListener(mTouchListener);
			sendLog("Mview 2");
			// The view has no size yet when constructed, so these are 0 until onDraw reads the
			// real size on its first pass.
			maxX=getWidth();
			maxY=getHeight();
			sendLog("Mview 3");
			reset();
			sendLog("Mview 5");
		}
		
		public void stop(){
			sendLog("Stop 0");
			mBall.clear();
		};
		
		double step;
		 
		/**
		 * Turns the heading toward the touch point (X, Y) by at most MAX_ANGLE degrees and keeps
		 * speed v. Both angles come from atan, with π added when the x part is negative. Their
		 * difference is wrapped into [-π, π] so the turn goes the short way. Example: heading
		 * right (0) with a touch straight below gives 90°, which is clamped to 10°, so the new
		 * heading is 10°, pointing slightly down since screen y grows downward.
		 */
		public void changeSpeed(double X,double Y){
			double dx = (X-x);
			double dy = (Y-y);
			double anglev=0;
			// With zero velocity, as before the first touch, signum(0) gives heading 0, so the
			// first turn starts from pointing right.
			if (vx!=0){
				anglev=Math.atan(vy/vx);
			} else {
				anglev=Math.signum(vy)*Math.PI/2.;
			}
			if (vx<0){
				anglev=anglev+Math.PI;
			}
			if (anglev>2*Math.PI) anglev=Math.PI-anglev;
			if (anglev<0) anglev=anglev+2*Math.PI;
			
			double angler=0;
			if (dx!=0){
				angler=Math.atan(dy/dx);
			} else {
				angler=Math.signum(dy)*Math.PI/2.;
			}
			if (dx<0){
				angler=angler+Math.PI;
			}
			if (angler>2*Math.PI) angler=Math.PI-angler;
			if (angler<0) angler=angler+2*Math.PI;
			double dangle=angler-anglev;
			if (dangle>Math.PI) dangle=dangle-2*Math.PI;
			if (dangle<-Math.PI) dangle=dangle+2*Math.PI;
			
			if(Math.abs(dangle)>MAX_ANGLE*Math.PI/180) dangle=Math.signum(dangle)*MAX_ANGLE*Math.PI/180;
			vx=v*Math.cos(dangle+anglev);
			vy=v*Math.sin(dangle+anglev);
			moving=true;
		};
		
		private OnTouchListener mTouchListener=new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				// Every touch event, including each move, turns the snake once. Returning false
				// leaves the event unconsumed.
				changeSpeed(event.getX(), event.getY());
			return false;
			}
		}; 
		/**
		 * Puts the head back at the start with velocity vx0, vy0 and an empty path; initialate
		 * sets that velocity to zero, so the snake waits for the next touch. The growth and star
		 * clocks restart.
		 */
		public void reset(){
			x=x0;
			y=y0;
			vx=vx0;
			vy=vy0;
			moving=false;
			coordinates.clear();
			initialTime=SystemClock.elapsedRealtime();
			starTime0=initialTime;
			starTime=5000;
			statusStar=STAR_HIDEN;
		};
		/**
		 * Moves the head by velocity times the milliseconds since the last frame. time0 must hold
		 * the previous frame's time, which is why onDraw resets it after reloading the bitmaps.
		 */
		private void update(){
			time=SystemClock.elapsedRealtime();
			x=x+vx*(time-time0);
			y=y+vy*(time-time0);		
			// Leaving the area inside a one-radius margin is game over.
			if (x<radius || x>maxX-radius || y<radius || y>maxY-radius) {gameOver();}
			 
			if (moving) {
				if(coordinates.size()>0){
					// fill in intermediate points between the old and the new head position
					d=Math.sqrt(coordinates.get(0).squaredDistance(x,y));
					// About ten points per radius of travel, at least one. With radius 20 and a
					// 13.3 px step, nsteps is 6, giving five evenly spaced points plus the new
					// head.
					int nsteps=(int) (10*d/radius);
					if (nsteps<1) nsteps=1;
					if (nsteps>20) nsteps=10;
					double dx=(x-oldX)/nsteps;
					double dy=(y-oldY)/nsteps;

					for (int k=1;k<nsteps;k=k+1){
						// Each point is inserted at the front with d measured to the point before
						// it, so summing d along the list gives the path length.
						coordinates.add(0,new Coordinate(oldX+k*dx,oldY+k*dy,coordinates.get(0)));
					}
					
					coordinates.add(0,new Coordinate(x,y,coordinates.get(0)));

				}
				else {
					coordinates.add(0,new Coordinate(x,y));
				}
			} else {
				// Until the first touch the growth clock keeps pace with now, so the allowed body
				// length stays 0.
				initialTime=time;
			}
			oldX=x;
			oldY=y;
			arrayLenght=coordinates.size();
			time0=time;
		};
		
		double mindist;
		/**
		 * Vibrates for half a second and restarts the round.
		 */
		private void gameOver(){
			myVib.vibrate(500);
			reset();
		};
		boolean safe;
		/**
		 * Derives all sizes from the view width. With maxX 600: radius 20, diameter 40, head 60,
		 * mindist 800 (a squared distance, so contact is under about 28 px), v about 0.67 px/ms,
		 * vgrow about 0.13 px/ms, start point (100, 100), stroke 6.
		 */
		private void initialate(){
			sendLog("initialization 0");
			radius=maxX/30;
			diameter=radius*2;
			step=radius;
			head=(int) Math.round(diameter*1.5);
			mindist=radius*2*radius;
			v=radius/30.;
			vgrow=v*0.2;
			vx=0;
			vy=0;
			vx0=0;
			vy0=0;
			x0=radius*5;
			y0=radius*5;
			stroke=5*maxX/500;
			if (stroke<1) stroke=1;
			swidth=(int) Math.round(0.8*maxX);
			sheight=(int)Math.round(0.8*maxY*500/618);
			sx=-swidth;
			sy=-sheight;
			svx=swidth/10;
			svy=sheight/10;
			showspider=false;
			sendLog("initialization 1");
			
			sendLog("initialization 2");
			
			star = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), diameter, diameter, true);
			// time0 starts here so the first update does not count the time before the first draw.
			time0=SystemClock.elapsedRealtime();
			initialTime=SystemClock.elapsedRealtime();
			starTime0=initialTime;
			starTime=5000;
			statusStar=STAR_HIDEN;
			sendLog("initialization 10");
			initialisation=false;
		};
		
		boolean showspider=false;
		@Override
		protected void onDraw(Canvas canvas){
			
			if(initialisation){
				maxX=getWidth();
				maxY=getHeight();
				initialate();
				// Paints a static background once and sets it as the view's background drawable.
				// It holds nine groups of nine concentric rings at random spots, each ring wider
				// than the last, with alpha cut to 7/10 per ring.
				Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cvs = new Canvas(bitmap);
				cvs.drawColor(Color.rgb(10, 30, 50));
				Paint tPaint = new Paint();
				tPaint.setARGB(200,60,120,122);
				tPaint.setStyle(Paint.Style.STROKE);
				tPaint.setStrokeWidth(stroke);
				tPaint.setAntiAlias(true);
				int i,sat;
				  
				float x,y;
				float r;
				for (i=1;i<10;i++){
					x=(float) Math.random()*maxX;
					y=(float) Math.random()*maxY;
					sat=260-5*i;
					r=maxX*i/100;
					
					for (int j=1;j<10;j++){
						tPaint.setARGB(sat, i, i*2,255);
						cvs.drawCircle(x, y, r, tPaint);
						r=r+maxX*i/200;
						sat=sat*7/10;
					}
						
				}
				
				this.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(),bitmap));
				
				
			}
			// stop() releases the balls, so they are loaded again when the game comes back, and the
			// time away is not taken as movement.
			if (mBall.isEmpty()){
				time0=SystemClock.elapsedRealtime();
				mBall.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ball1), diameter, diameter, true));
				mBall.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ball2), diameter, diameter, true));
				mBall.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ball3), diameter, diameter, true));
				mBall.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ball4), diameter, diameter, true));
				mBall.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ball1), head, head, true));
			}
			update();
			snakeLength=0;
			nBalls=0;
			int i=0;
			
			// cut the body to the length grown so far and check for self-collision
			safe=true;
			// Allowed body length. Points are kept from the head while the summed d stays within
			// it.
			double reallength=(time-initialTime)*vgrow;
			for (i=0;i<arrayLenght;i++){
				
				snakeLength=snakeLength+coordinates.get(i).d;

				if (snakeLength>reallength){
					break;
				}
				// Points within four radii of path from the head always lie close to it, so only
				// points farther along count for self-contact.
				if(snakeLength>radius*4)
					if(coordinates.get(i).squaredDistance(coordinates.get(0))<mindist) safe=false;
			}

			if(i<arrayLenght){
				// Drops everything after index i, keeping the point where the limit was crossed.
				for (int k=arrayLenght-1;k>i;k--){ 
					coordinates.remove(k);
				}
			}
			
			arrayLenght=coordinates.size();

			switch (statusStar){
				case STAR_HIDEN:
					sendLog("onDraw 5.1 hiden");
					// A star is placed only while moving and after starTime ms hidden, at a random
					// spot at least one diameter from each edge. If any body point is within
					// contact distance, the star stays hidden and a new spot is tried next frame.
					if(moving && starTime<time-starTime0){
						starX=Math.random()*(maxX-2*diameter)+diameter;
						starY=Math.random()*(maxY-2*diameter)+diameter;
						boolean empty=true;	
						for(int k=0;k<arrayLenght;k++){
							if(coordinates.get(k).squaredDistance(starX, starY)<mindist) empty=false;	
						}
						if(empty)statusStar=STAR_SHOWN;
					}
					break;
				case STAR_SHOWN:
					sendLog("onDraw 5.2 shown");
					canvas.drawBitmap(star, (float)(starX-radius), (float)(starY-radius), null);
					if (coordinates.get(0).squaredDistance(starX, starY)<mindist){
						// Eating moves the growth clock forward by a fifth of the elapsed time, so
						// the allowed length drops by a fifth. After 10000 ms, initialTime moves
						// 2000 ms and the limit falls from 10000 to 8000 times vgrow. The next
						// star comes after a random wait under 2000 ms.
						initialTime=initialTime+(int) (0.2*(time-initialTime));
						starTime0=SystemClock.elapsedRealtime();
						statusStar=STAR_HIDEN;
						starTime=(int) (2000*Math.random());
					}
					break;
				case STAR_ANIMATION:
					sendLog("onDraw 5.3 animation");
					break;
			}
			
			
			arrayLenght=coordinates.size();
			snakeLength=0;
			nBalls=0;
			sendLog("onDraw 3  arrayLength"+arrayLenght);
			// Walks from the tail toward the head, skipping index 0. A ball is placed each time
			// the summed path passes one more radius, so balls sit about a radius apart, and the
			// images cycle through the first four bitmaps.
			for (i=arrayLenght-1;i>0;i--){
				snakeLength=snakeLength+coordinates.get(i).d;
				if (snakeLength>radius*nBalls){
					nBalls=nBalls+1;
					canvas.drawBitmap(mBall.get(nBalls%4), Math.round(coordinates.get(i).x-diameter/2),Math.round(coordinates.get(i).y-diameter/2), null);

				}
			}
			// The head uses the fifth, larger bitmap, centred on the current position.
			canvas.drawBitmap(mBall.get(4),Math.round(x-head/2),Math.round(y-head/2), null);
			// Game over after drawing, so the colliding frame is still shown.
			if (!safe) gameOver();
			// Requests another draw at once, which keeps the game loop running.
			invalidate();
			
		}
	}

}
