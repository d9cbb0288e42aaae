/*
 * Serves as a base activity for editor screens. A subclass must call SetPageLayout, and may call
 * SetTitleIcon, before super.onCreate runs, or onCreate throws. Each resume sets the window's dim
 * amount to 0.6 and pins it to the top of the screen. The options menu's cancel and save items go
 * to overridable hooks, and create and destroy both request the top slide animations.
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

public class SHEditorBase extends SherlockActivity
{


    @Override
    public void onResume()
    {

        super.onResume();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = .6f;
        params.gravity = Gravity.TOP;

        getWindow().setAttributes(params);

    }

    @Override
    public void onBackPressed()
    {
        // Lets Config close this activity first, then runs the default back handling.
        Config.CloseActivity(this);
        super.onBackPressed();
    }

    /**
     * Zero, the default, means unset, and onCreate rejects it.
     */
    private int PageLayout;

    public void SetPageLayout(int layoutID)
    {
        PageLayout = layoutID;
    }

    /**
     * Optional, and values of zero or below leave the action bar icon unchanged.
     */
    private int IconResource;

    public void SetTitleIcon(int iconID)
    {
        this.IconResource = iconID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fails fast when a subclass did not set a layout before calling super.onCreate.
        if (PageLayout <= 0)
            throw new RuntimeException("'PageLayout' has not been initialized to a valid value.");
        setContentView(PageLayout);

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
}
