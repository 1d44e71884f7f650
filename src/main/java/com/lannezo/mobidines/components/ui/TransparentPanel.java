/*
 * Lays out children like a LinearLayout, but first paints a rounded, mostly opaque gray panel with
 * a thin white border behind them.
 */
package com.lannezo.mobidines.components.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransparentPanel extends LinearLayout
{
	private Paint innerPaint = null;
    private Paint borderPaint = null;
    
	public TransparentPanel(Context context)
	{
		super(context);		
		initVariables();
	}
	public TransparentPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initVariables();
	}
    
    private void initVariables()
    {
        borderPaint = new Paint();
        borderPaint.setARGB(255, 255, 255, 255);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        innerPaint = new Paint();
        // An alpha of 225 out of 255 leaves the fill about 12 percent see-through.
        innerPaint.setARGB(225, 75, 75, 75); //gray inner color
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        RectF drawRect = new RectF();
        drawRect.set(0,0,getMeasuredWidth(), getMeasuredHeight());
        
        // Drawing the fill, then the border, then the children keeps both behind the child views;
        // the corner radius is 5 pixels on both axes.
        canvas.drawRoundRect(drawRect, 5, 5, innerPaint);
        canvas.drawRoundRect(drawRect, 5, 5, borderPaint);
        super.dispatchDraw(canvas);
    }
}
