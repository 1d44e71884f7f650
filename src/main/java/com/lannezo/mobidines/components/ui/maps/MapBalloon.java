/*
 * A layout container that paints a balloon behind its children: a filled rounded rectangle over
 * the top half and a triangular tip down to the bottom edge.
 */
package com.lannezo.mobidines.components.ui.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MapBalloon extends LinearLayout {
	
	public MapBalloon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		Paint borderPaint = new Paint();
		// Alpha is zero, so this first full-size rounded rectangle draws nothing visible.
		borderPaint.setARGB(0, 0, 0, 0);
		
		RectF rect = new RectF();
		rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		
		canvas.drawRoundRect(rect, 5, 5, borderPaint);
		
		RectF actinfoRect = new RectF();
		// Integer division: for a height of 103, (103/4)*2 gives 50, not 51, so the body can stop
		// just short of the exact half.
		actinfoRect.set(0,0, getMeasuredWidth(), (getMeasuredHeight()/4)*2);
		borderPaint.setARGB(0xff, 0xff, 0xff, 0xff);
		canvas.drawRoundRect(actinfoRect, 10, 10, borderPaint);
		
		Path baloonTip = new Path();
		
		// The tip runs from five eighths of the width, down to the bottom center and back up to
		// three quarters; for a width of 160 that is x = 100, 80, 120.
		baloonTip.moveTo((getMeasuredWidth()/8)*5, (getMeasuredHeight()/4)*2);
		baloonTip.lineTo(getMeasuredWidth()/2, getMeasuredHeight());
		baloonTip.lineTo((getMeasuredWidth()/4)*3, (getMeasuredHeight()/4)*2);
		canvas.drawPath(baloonTip, borderPaint);
		
		// Children are drawn last, so they appear over the balloon.
		super.dispatchDraw(canvas);
	}

}
