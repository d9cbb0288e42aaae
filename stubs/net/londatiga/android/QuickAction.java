// Stand-in for the QuickAction library's QuickAction (net.londatiga.android), written from the app's callers:
// a small popup of action items shown at an anchor view, its views built in code (no layouts or resources).
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction
{
	public interface OnActionItemClickListener
	{
		/** pos is the item's place in the order of addActionItem calls; actionId the id it was made with. */
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LinearLayout track;
	private final PopupWindow window;
	private OnActionItemClickListener listener;

	/** orientation 0 lays the items out in a row, any other value in a column. */
	public QuickAction(Context context, int orientation)
	{
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		track.setBackgroundColor(Color.WHITE);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item)
	{
		final int pos = track.getChildCount();
		TextView view = new TextView(context);
		view.setText(item.title);
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		view.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, item.actionId);
				if (!item.isSticky())
					window.dismiss();
			}
		});
		track.addView(view);
	}

	/** The popup has no animation resources here; it opens with the platform's default popup animation. */
	public void setAnimStyle(int animStyle)
	{
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		this.listener = listener;
	}

	/** Shows the popup just below the anchor view. */
	public void show(View anchor)
	{
		window.showAsDropDown(anchor);
	}
}
