/*
 * Base screen for preview pages. A subclass supplies its layout and an optional action bar icon,
 * and in return gets a top-aligned dimmed window, slide transitions and a save/delete menu whose
 * handlers it overrides.
 */
package com.rendaza.sharewiiz.Activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.R;

public class PreviewBase extends SherlockActivity {

	private int PageLayout, IconResource;

	public void SetPageLayout(int layout) {
		this.PageLayout = layout;
	}

	public void SetTitleIcon(int Icon) {
		this.IconResource = Icon;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SetPageLayout must be called before this onCreate runs, because a layout value of 0 or
		// less makes it throw; an icon of 0 or less is simply not set.
		if (PageLayout > 0)
			setContentView(PageLayout);
		else
			throw new RuntimeException("'PageLayout' has not been initialized to a valid value.");
		if (IconResource > 0)
			getSupportActionBar().setIcon(IconResource);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.6f;
		lp.gravity = Gravity.TOP;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen through Config instead of the default back handling.
		Config.CloseActivity(this);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.activity_file_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				// onSaveClicked and onDeleteClicked do nothing here; subclasses override them to
				// act on these menu items.
				onSaveClicked(item);
				return true;
			case R.id.action_delete:
				onDeleteClicked(item);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	void onDeleteClicked(MenuItem item) {

	}

	protected void onSaveClicked(MenuItem item) {

	}
}
