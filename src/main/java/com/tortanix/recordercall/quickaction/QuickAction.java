/*
 * Builds a dropdown popup: a vertical root with an up-arrow image above a row or column of
 * tappable text items, all inside a focusable PopupWindow. addActionItem adds each entry to the
 * item list and to the layout at the same time, so a position means the same item in both. show
 * places the popup under an anchor view. A tap closes the window and then, if a listener is set,
 * passes it the item's position and id.
 */
package com.tortanix.recordercall.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup of action items below the view given to show(), with an arrow that points at it.
 * Tapping an item closes the popup and reports its position and action id.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private final ImageView arrow;
	private final LinearLayout tracks;
	private final PopupWindow window;
	private OnActionItemClickListener listener;

	/**
	 * orientation is a LinearLayout orientation and only sets how the items are laid out; the
	 * arrow stays above them either way.
	 */
	public QuickAction(Context context, int orientation) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		arrow = new ImageView(context);
		arrow.setImageResource(android.R.drawable.arrow_up_float);
		root.addView(arrow);
		tracks = new LinearLayout(context);
		tracks.setOrientation(orientation);
		root.addView(tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
	}

	public void addActionItem(final ActionItem action) {
		// The position is read before the add, so the first item gets 0 and the second gets 1, and
		// getActionItem(pos) returns that same item.
		final int pos = actionItems.size();
		actionItems.add(action);
		TextView item = new TextView(tracks.getContext());
		item.setText(action.title);
		item.setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);
		item.setPadding(24, 24, 24, 24);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes even when no listener is set.
				window.dismiss();
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, action.actionId);
				}
			}
		});
		tracks.addView(item);
	}

	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public void hideArrows() {
		arrow.setVisibility(View.GONE);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
