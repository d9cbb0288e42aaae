package com.rendaza.sharewiiz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rendaza.sharewiiz.Activities.FriendsLotActivity;
import com.rendaza.sharewiiz.Activities.LoginActivity;
import com.rendaza.sharewiiz.Activities.MySharesActivity;
import com.rendaza.sharewiiz.Activities.NotificationsActivity;
import com.rendaza.sharewiiz.Activities.RegisterActivity;
import com.rendaza.sharewiiz.Activities.SharePageActivity;
import com.rendaza.sharewiiz.Activities.StartUpActivity;
import com.rendaza.sharewiiz.Activities.TutorialPageActivity;

/**
 * Pages of the tabbed screens. The page order is the tab order of the hosting activity:
 * IntroWizard has the six tutorial pages, SetupWizard the start, sign-in and sign-up pages
 * (tabs 0, 1, 2), Main the notifications, share, my shares and friends pages.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter
{
	public enum Type
	{
		IntroWizard, SetupWizard, Main
	}

	private final Type PagerType;

	public ViewPagerAdapter(Context context, FragmentManager fm, Type type)
	{
		super(fm);
		PagerType = type;
	}

	@Override
	public int getCount()
	{
		switch (PagerType)
		{
			case IntroWizard:
				return 6;
			case SetupWizard:
				return 3;
			default:
				return 4;
		}
	}

	@Override
	public Fragment getItem(int position)
	{
		if (PagerType == Type.IntroWizard)
		{
			TutorialPageActivity page = new TutorialPageActivity();
			page.SetPageNumber(position);
			return page;
		}
		if (PagerType == Type.SetupWizard)
		{
			switch (position)
			{
				case 1:
					return new LoginActivity();
				case 2:
					return new RegisterActivity();
				default:
					return new StartUpActivity();
			}
		}
		switch (position)
		{
			case 1:
				return new SharePageActivity();
			case 2:
				return new MySharesActivity();
			case 3:
				return new FriendsLotActivity();
			default:
				return new NotificationsActivity();
		}
	}
}
