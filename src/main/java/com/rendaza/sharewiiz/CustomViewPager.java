package com.rendaza.sharewiiz;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//custom ViewPager class
public class CustomViewPager extends ViewPager {

	  // class var
	private boolean SwipeEnabled;
	   
	  // basic construct
	  public CustomViewPager(Context context) {
		// Swiping starts enabled in both constructors; setPagingEnabled(false) turns it off.
		super(context);
		
		// enable swiping when this object is created
		SwipeEnabled = true;
	  }

	  // handle parameterized constructor
	  public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	    // enable swiping when this object is created
		SwipeEnabled = true;
	  }

	  // basic event handler for touch -- return true if touching should cause swipe, false otherwise
	  @Override
	  public boolean onTouchEvent(MotionEvent event) {

		// is touchable?
		if ( SwipeEnabled ) {
			// parse the touch
			return super.onTouchEvent(event);
		} else {
			// ignore the touch because we don't want to swipe
			return false;
		}
	  }


      // intercept touches only while swiping is enabled
	  @Override
	  public boolean onInterceptTouchEvent(MotionEvent event) {
		  //parse touch for intercepts
		  if (SwipeEnabled) {
			  // While swiping is disabled the pager neither intercepts nor handles touches, so
			  // taps still reach the page's children.
			  return super.onInterceptTouchEvent(event);
		  } else {
			  return false;
		  }
	  }
	  
	  // enable disable paging manually as required
	  public void setPagingEnabled(boolean enabled) {
		  // just change flag variable
	    this.SwipeEnabled = enabled;
	  }

	  
	  
}
