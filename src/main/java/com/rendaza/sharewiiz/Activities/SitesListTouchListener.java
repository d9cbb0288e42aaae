/*
 * Lets the sites list scroll inside its scrolling parent. While a finger is down, the parent is
 * told not to intercept touches, and on lift it may intercept again. Each event is then passed to
 * the list itself, and returning true marks it handled.
 */
package com.rendaza.sharewiiz.Activities;

import android.view.MotionEvent;
import android.view.View;

class SitesListTouchListener implements android.view.View.OnTouchListener
{
	final ShareActivity shareActivity;

	public boolean onTouch(View v, MotionEvent event)
    {
        try
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;

            }
            v.onTouchEvent(event);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return true;
    }

	SitesListTouchListener(ShareActivity activity)
	{
		shareActivity = activity;
	}
}
