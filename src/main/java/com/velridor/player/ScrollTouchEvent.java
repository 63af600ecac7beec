/*
 * Records a one-finger trail. A down starts mPos afresh with mode 0, and a second pointer sets
 * mode 1. Moves append points, and lifting the last finger calls onePointTab before resetting mode
 * to -1.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

public class ScrollTouchEvent extends HimsTouchEvent {

	public ScrollTouchEvent(Context context)
	{
		super(context);
	
	}
	
	@Override
	public boolean onTouchProcess(MotionEvent event)
	{
		int action = event.getAction();
		int x, y;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			x = (int) event.getX(0);
			y = (int) event.getY(0);
			mPos.clear();
			mode = 0;
			Point pos = new Point();
			pos.set(x, y);
			mPos.add(pos);
			break;
		case MotionEvent.ACTION_UP:
			onePointTab();
			mode = -1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getX(0);
			y = (int) event.getY(0);

			Point last = null;
			if (!mPos.isEmpty()) last = mPos.get(mPos.size() - 1);

			// Only moves beyond TOUCH_DRAG_DISTANCE on either axis add a point.
			if (last != null && (Math.abs(last.x - x) > TOUCH_DRAG_DISTANCE 
					|| Math.abs(last.y - y) > TOUCH_DRAG_DISTANCE) ) {
				Point item = new Point();
				item.set(x, y);
				mPos.add(item);
			}
			break;
		}

		return true;
	}
}
