/*
 * Serves as a base activity for viewer screens, following the same pattern as the editor base.
 * Subclasses set the layout, and optionally the icon, before super.onCreate or it throws. On
 * resume the window is dimmed to 0.6 and pinned to the top. The menu's cancel and save items go to
 * empty hooks. Unlike the editor, back also requests the slide animation after the default
 * handling, and context menu selections always report unhandled.
 */
package com.rendaza.sharewiiz.Activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.R;

public class SHViewerBase extends SherlockActivity
{  


	@Override
	public void onResume()
	{

		super.onResume();
		  WindowManager.LayoutParams params =  getWindow().getAttributes();
		params.dimAmount=.6f;
			params.gravity = Gravity.TOP; 
		 
		getWindow().setAttributes(params);

	}

	@Override
	public void onBackPressed()
	{
		Config.CloseActivity(this);
		super.onBackPressed();
		
		// Requested after super.onBackPressed, so it applies to the finish that back triggers.
		overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_top);
	}

	/**
	 * Zero, the default, means unset, and onCreate throws in that case.
	 */
	private int PageLayout;
	public void SetPageLayout(int layoutID)
	{
		PageLayout = layoutID;
	}

	private int IconResource;
	public void SetTitleIcon(int iconID)
	{
		this.IconResource = iconID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A subclass must call SetPageLayout before super.onCreate reaches this check.
		if (PageLayout <= 0)
			throw new RuntimeException("'PageLayout' has not been initialized to a valid value.");
		setContentView(PageLayout);
		// The icon is optional, and zero or below keeps the default icon.
		if (IconResource > 0)
		{
			ActionBar bar = getSupportActionBar();
			bar.setIcon(IconResource);
		}

		overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_top);

	}

	@Override
	public void onDestroy()
	{
	 
		overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_top);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
 
		getSupportMenuInflater().inflate(R.menu.references_fragment_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// Items other than cancel and save fall through to the default handling.
		switch (item.getItemId())
		{
		case R.id.menu_cancel:
			onCancelClicked(item);
			return true;
		case R.id.menu_save:
			onSaveClicked(item);
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * override this method do define logic to perform when save/done option is clicked
	 * 
	 * @param item
	 */
	protected void onSaveClicked(MenuItem item)
	{

	}

	/**
	 * override this method do define logic to perform when cancel/close option is clicked on the menu
	 * 
	 * @param item
	 */
	void onCancelClicked(MenuItem item)
	{

	}

	/**
	 * Returning false reports every context menu item as not handled here.
	 */
	public boolean onContextItemSelected(MenuItem item){
		return false;}
}
