/*
 * Runs a swipeable getting-started wizard in a CustomViewPager, with six action-bar tabs kept in
 * step with the pages. Swiping selects the matching tab, and selecting a tab moves the pager and
 * posts a stats event named for that page. "Next" and "Previous" messages arriving through
 * SendMessage step the pager. Next on the last page sets RESULT_OK and closes; back and onDestroy
 * set RESULT_CANCELED.
 */
package com.rendaza.sharewiiz.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.CustomViewPager;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools.AppEventType;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ViewPagerAdapter;
import com.rendaza.sharewiiz.ViewPagerAdapter.Type;

public class IntroWizardActivity extends SherlockFragmentActivity implements ISWActivity
{
	CustomViewPager		pager;
	private ViewPagerAdapter	viewpageradapter;
	ActionBar			actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_wizard);
		Config.RegisterInvokableActivity(this);
		InitializeGUI();
	}

	private void InitializeGUI()
	{
		actionBar = getSupportActionBar();
		// The bar is hidden but stays in tab mode; its tabs act only as the selection that drives
		// the pager and stats.
		actionBar.hide();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Getting Started");
		pager = (CustomViewPager) findViewById(R.id.intro_wizard_viewpager);
		FragmentManager fm = getSupportFragmentManager();
		ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener()
		{
			public void onPageSelected(int position)
			{
				super.onPageSelected(position);
				// Selecting the tab fires onTabSelected, which sets the same page and posts stats,
				// so swipes are counted too.
				actionBar.setSelectedNavigationItem(position);
			}
		};
		pager.setOnPageChangeListener(pageListener);
		// Tab positions are used as page indices, so the tab order below must match the adapter's
		// page order.
		viewpageradapter = new ViewPagerAdapter(this, fm, Type.IntroWizard);
		pager.setAdapter(viewpageradapter);
		pager.setPagingEnabled(true);
		TabListener listener = new TabListener()
		{
			public void onTabSelected(Tab tab, FragmentTransaction ft)
			{
				pager.setCurrentItem(tab.getPosition());
				// The event is picked by tab text, so these strings must match the setText calls
				// below.
				if (tab.getText().equals("Welcome"))
				{
					Config.TryPostStats(IntroWizardActivity.this, AppEventType.OnWelcomePage, false);
				}
				else if (tab.getText().equals("Tutorial 1"))
				{
					Config.TryPostStats(IntroWizardActivity.this, AppEventType.OnTutorial1, false);
				}
				else if (tab.getText().equals("Tutorial 2"))
				{
					Config.TryPostStats(IntroWizardActivity.this, AppEventType.OnTutorial2, false);
				}
				else if (tab.getText().equals("Tutorial 3"))
				{
					Config.TryPostStats(IntroWizardActivity.this, AppEventType.OnTutorial3, false);
				}
				else if (tab.getText().equals("Tutorial 4"))
				{
					Config.TryPostStats(IntroWizardActivity.this, AppEventType.OnTutorial4, false);
				}
				else if (tab.getText().equals("Tutorial 5"))
				{
					Config.TryPostStats(IntroWizardActivity.this, AppEventType.OnTutorial5, false);
				}
			}

			public void onTabUnselected(Tab tab, FragmentTransaction ft)
			{
			}

			public void onTabReselected(Tab tab, FragmentTransaction ft)
			{
			}
		};
		actionBar.addTab(actionBar.newTab().setText("Welcome").setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText("Tutorial 1").setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText("Tutorial 2").setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText("Tutorial 3").setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText("Tutorial 4").setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText("Tutorial 5").setTabListener(listener));
		pager.setCurrentItem(0);
		// Keeps up to five pages on each side of the current one alive.
		pager.setOffscreenPageLimit(5);
	}

	@Override
	public void onDestroy()
	{
		setResult(RESULT_CANCELED);
		Config.UnregisterInvokableActivity(this);
		super.onDestroy();
	}

	/**
	 * Sets the cancelled result before closing through Config and the default back handling.
	 */
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		Config.CloseActivity(this);
		super.onBackPressed();
	}

	@Override
	public void SendMessage(String message, Object[] args)
	{
		try
		{
			if (message.equals("Previous"))
			{
				// Previous on the first page does nothing.
				if (pager.getCurrentItem() > 0)
				{
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				}
			}
			else if (message.equals("Next"))
			{
				// Example: with 6 pages on page index 5, 6 < 6 is false, so the wizard finishes
				// with RESULT_OK.
				if (pager.getCurrentItem() + 1 < viewpageradapter.getCount())
				{
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
				else
				{
					setResult(RESULT_OK);
					Config.CloseActivity(this);
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("Intro Wizard Error", ex.toString());
		}
	}
}
