// Stand-in for the Google Mobile Ads AdView: no ad service is reached. It takes its AdSize in dp,
// keeps the unit id and the request, and once loaded shows a plain strip with the word "ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;
	private AdRequest request;
	private final Paint paint=new Paint();
	public AdView(Context context){
		super(context);
	}
	public void setAdSize(AdSize adSize){
		this.adSize=adSize;
	}
	public void setAdUnitId(String adUnitId){
		this.adUnitId=adUnitId;
	}
	/**
	 * Unlike the library, which throws when the ad size or unit id is unset, this accepts any
	 * state.
	 */
	public void loadAd(AdRequest request){
		this.request=request;
		invalidate();
	}
	/**
	 * Pause and resume do nothing in this stub.
	 */
	public void pause(){}
	public void resume(){}
	public void destroy(){
		request=null;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		float density=getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(adSize.width*density), widthMeasureSpec),
				resolveSize(Math.round(adSize.height*density), heightMeasureSpec));
	}
	@Override
	protected void onDraw(Canvas canvas){
		if (request==null) return;
		paint.setColor(Color.LTGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight()/2f);
		canvas.drawText("ad", getWidth()/2f, getHeight()*0.7f, paint);
	}
}
