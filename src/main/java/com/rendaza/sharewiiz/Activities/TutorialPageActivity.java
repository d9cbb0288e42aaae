/*
 * Shows one page of the intro tutorial, chosen by a page number that has to be set before the view
 * is created. The number picks one of six layouts and the matching previous and next button ids.
 * The buttons call StopAnimation and then send "Previous" or "Next" to IntroWizardActivity through
 * Config.SendActivityMsg. Visibility changes, resume, pause and destroy call StartAnimation or
 * StopAnimation.
 */
package com.rendaza.sharewiiz.Activities;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;

public class TutorialPageActivity extends SherlockFragment {
	
	/**
	 * Defaults to 0, the first page. Both onCreateView and InitializeGUI switch on it, so
	 * SetPageNumber has to be called before the view is created.
	 */
	private int PageNumber = 0;


	public void SetPageNumber(int PageNum) {
		PageNumber = PageNum;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Pages 0 to 5 map to fs_tutorial1 to fs_tutorial6. Any other number, such as 7 or -1,
		// falls back to fs_tutorial1.
		switch (PageNumber) {
			case 0:
				return inflater.inflate(R.layout.fs_tutorial1, container, false);
			case 1:
				return inflater.inflate(R.layout.fs_tutorial2, container, false);
			case 2:
				return inflater.inflate(R.layout.fs_tutorial3, container, false);
			case 3:
				return inflater.inflate(R.layout.fs_tutorial4, container, false);
			case 4:
				return inflater.inflate(R.layout.fs_tutorial5, container, false);
			case 5:
				return inflater.inflate(R.layout.fs_tutorial6, container, false);
			default:
				return inflater.inflate(R.layout.fs_tutorial1, container, false);
		}
		
    }
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        InitializeGUI();
        super.onViewCreated(view, savedInstanceState);
    }
    
    /**
     * Buttons are looked up through the host activity's views rather than the view passed to
     * onViewCreated, and each page has its own pair of ids.
     */
    private void InitializeGUI() {
    	
    	Button previous = null;
    	Button next = null;
		switch (PageNumber) {
			case 0:
		    	previous = (Button) this.getActivity().findViewById(R.id.tut1_a);
		    	next = (Button) this.getActivity().findViewById(R.id.tut1_b);
				break;
			case 1:
		    	previous = (Button) this.getActivity().findViewById(R.id.tut2_a);
		    	next = (Button) this.getActivity().findViewById(R.id.tut2_b);
				break;
			case 2:
		    	previous = (Button) this.getActivity().findViewById(R.id.tut3_a);
		    	next = (Button) this.getActivity().findViewById(R.id.tut3_b);
				break;
			case 3:
		    	previous = (Button) this.getActivity().findViewById(R.id.tut4_a);
		    	next = (Button) this.getActivity().findViewById(R.id.tut4_b);
				break;
			case 4:
		    	previous = (Button) this.getActivity().findViewById(R.id.tut5_a);
		    	next = (Button) this.getActivity().findViewById(R.id.tut5_b);
				break;
			case 5:
				previous = (Button) this.getActivity().findViewById(R.id.tut6_a);
		    	next = (Button) this.getActivity().findViewById(R.id.tut6_b);
		        
		        // The last page also underlines its heading through HTML and loads
		        // important_tips.htm from the app's assets into a WebView. Caching, form-data
		        // saving and zoom are turned off. Failures in either step are dropped, so the
		        // buttons are still wired.
		        try{ ((TextView)this.getActivity().findViewById(R.id.tutorial_other_text)).setText(Html.fromHtml("<u>Other Cool Features!</u>")); } 
		        catch(Exception e){};
		        
		        try {
		        	WebView wvTut = ((WebView)this.getActivity().findViewById(R.id.tutorial_OtherFeaturesText));
	
		        	wvTut.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		        	wvTut.getSettings().setSaveFormData(false);
		        	wvTut.getSettings().setLoadWithOverviewMode(true);
		        	wvTut.getSettings().setSupportZoom(false);
		        	wvTut.loadUrl("file:///android_asset/important_tips.htm");
		        } catch (Exception e) { }
				break;
			default:
				// For an out-of-range page such as 7, the fallback layout is shown but no
				// listeners are attached.
				previous = null;
		    	next = null;
		}
		
		if (previous != null && next != null) {
	    	previous.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	StopAnimation();
	            	Config.SendActivityMsg(IntroWizardActivity.class, "Previous");
	            }
	        });
	    	
	    	next.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	StopAnimation();
	            	Config.SendActivityMsg(IntroWizardActivity.class, "Next");
	            }
	        });
		}
    	
    	// StartAnimation runs whether or not the buttons were found.
    	StartAnimation();
    }

	/**
	 * Follows page visibility, starting when the page is shown and stopping when it is hidden,
	 * alongside the onResume, onPause and onDestroy calls below.
	 */
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
        	StartAnimation();
        } else {
        	StopAnimation();
        }
    }
    
	@Override
	public void onResume() {
		super.onResume();
		StartAnimation();
	}
	
	@Override
	public void onPause() {
		StopAnimation();
		super.onPause();		
	}
	
	@Override
	public void onDestroy() {
		StopAnimation();
		super.onDestroy();	
	}

    public void StartAnimation() {
    	
    }
    
    public void StopAnimation() {
    	
    }
	
}
