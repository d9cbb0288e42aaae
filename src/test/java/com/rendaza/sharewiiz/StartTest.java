/*
 * Launches MainActivity under Robolectric from a launcher intent and checks what it starts.
 * Without an account it starts the share service and the intro screen; after an OK result from the
 * intro and acceptance of the EULA, it starts the setup wizard with no tabs shown. With an account
 * it shows four tabs, starts the service and registers itself as the main instance. Messages sent
 * through Config.SendActivityMsg take effect only after the main looper is idled, so each send is
 * followed by idleMainLooper.
 */
package com.rendaza.sharewiiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import SyteRa.HelperCondition;
import SyteRa.Note;
import android.app.Activity;
import android.content.Intent;

import com.rendaza.sharewiiz.Activities.EditorActivity;
import com.rendaza.sharewiiz.Activities.IntroWizardActivity;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Activities.SetupWizard;
import com.rendaza.sharewiiz.Activities.TransfersActivity;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

/** J1: the launcher's first run and its start with an account; MainActivity's messages. */
public class StartTest extends AppTestBase
{
	static MainActivity Launch()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs the activity through resume, so whatever onCreate starts is already queued
		// on its shadow when it returns.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void FirstRunGoesThroughIntroAndEulaToSetup()
	{
		MainActivity main = Launch();
		ShadowActivity shadow = shadowOf(main);
		assertEquals(ShareService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		Intent intro = shadow.getNextStartedActivityForResult().intent;
		assertEquals(IntroWizardActivity.class.getName(), intro.getComponent().getClassName());

		// An OK result from the intro makes MainActivity show the EULA dialog, which is then
		// accepted.
		shadow.receiveResult(intro, Activity.RESULT_OK, null);
		android.app.AlertDialog eula = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		eula.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Config.Settings.EulaAccepted);
		assertEquals(SetupWizard.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Tabs appear only with an account, so the first run shows none.
		assertEquals(0, main.getSupportActionBar().getTabCount());
	}

	@Test
	public void WithAnAccountShowsTabsAndStartsTheService() throws Exception
	{
		SignedIn("start@example.com");
		MainActivity main = LaunchApp();
		assertEquals(4, main.getSupportActionBar().getTabCount());
		assertTrue(ShareService.IsStarted());
		assertSame(main, MainActivity.MainActivityInstance);
	}

	@Test
	public void MessagesOpenTheirPagesWithTheirData() throws Exception
	{
		SignedIn("messages@example.com");
		MainActivity main = Launch();
		ShadowActivity shadow = shadowOf(main);
		// The service intent is taken off the queue and not checked here.
		shadow.getNextStartedService();

		Config.SendActivityMsg(MainActivity.class, "SetSelectedTab", new Object[] { 2 });
		ShadowLooper.idleMainLooper();
		assertEquals(2, main.getSupportActionBar().getSelectedNavigationIndex());

		Note note = new Note();
		Config.SendActivityMsg(MainActivity.class, "OpenEditor", new Object[] { note });
		ShadowLooper.idleMainLooper();
		assertEquals(EditorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// assertSame shows the editor gets the same Note instance, passed on through the activity
		// message.
		assertSame(note, Config.GetActivityMessage(EditorActivity.class)[0]);

		Config.SendActivityMsg(MainActivity.class, "OpenTransferPage", new Object[0]);
		ShadowLooper.idleMainLooper();
		assertEquals(TransfersActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
