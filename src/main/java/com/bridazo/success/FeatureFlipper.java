/*
 * Draws a row of page-indicator dots over the flipper when it holds more than one child, with the
 * displayed child's dot in a highlight colour and the rest grey.
 */
package com.bridazo.success;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class FeatureFlipper extends ViewFlipper {

	Paint paint = new Paint();
	
	public FeatureFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// page indicator dots, the displayed child highlighted
		if (getChildCount() > 1){
			int W = getWidth();
			float margin = 5;
			float radius = 10;
			// The start offsets the row by half of 2 × (radius + margin) per dot. For example,
			// width 720 and 3 children give 360 − 45 = 315, so the dots fall at 315, 345 and 375.
			float cx = W/2 - ((radius + margin) * 2 * getChildCount()/2);
			float cy = 25; 
			canvas.save();
			for (int ii = 0; ii < getChildCount(); ii++){
				if (ii == getDisplayedChild()){
					paint.setARGB(195, 122, 6, 34);
					canvas.drawCircle(cx, cy, radius, paint);
				} else {
					paint.setColor(Color.GRAY);
					canvas.drawCircle(cx, cy, radius, paint);
				}
				cx += ((radius + margin) * 2);
			}
			canvas.restore();
		}
	}
}
