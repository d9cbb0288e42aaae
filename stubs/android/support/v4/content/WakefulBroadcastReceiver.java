// Stand-in for the support library's WakefulBroadcastReceiver, which support-v4 r7 (the release ActionBarSherlock
// needs) does not have. GcmBroadcastReceiver only extends it and overrides onReceive.
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver
{
}
