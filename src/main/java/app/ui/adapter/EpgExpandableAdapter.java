/*
 * Feeds an ExpandableListView in which each group title has exactly one child line, taken from
 * childTitles at the same index, so childTitles must be at least as long as groupTitles. The group
 * at selectedIndex and its child are drawn bold in colorText, and all others normal in
 * colorTextDark. Views handed back by the list are reused instead of inflated again.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valbelor.xtremeplay.pro.R;

import java.util.List;

public class EpgExpandableAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<String> groupTitles, childTitles;
	/**
	 * Index of the group to highlight; a value outside the group range highlights nothing.
	 */
	private final int selectedIndex;

	public EpgExpandableAdapter(Context context, List<String> groupTitles, List<String> childTitles, int selectedIndex) {
		this.context = context;
		this.groupTitles = groupTitles;
		this.childTitles = childTitles;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public Object getChild(int listPosition, int expandedListPosition) {
		// expandedListPosition is ignored because each group has only one child.
		return childTitles.get(listPosition);
	}

	@Override
	public long getChildId(int listPosition, int expandedListPosition) {
		// Only child 0 exists, since getChildrenCount returns 1, so this is 0 in practice.
		return expandedListPosition;
	}

	@SuppressLint({"ResourceAsColor", "InflateParams"})
	@Override
	public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild, View view, ViewGroup parent) {
		final String expandedListText = (String) getChild(listPosition, expandedListPosition);
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the layout root's own layout params are not applied.
			view = layoutInflater.inflate(R.layout.epgtable_item, null);
		}
		TextView expandedListTextView = view.findViewById(R.id.expandedListItem);
		// Both branches set the colour and the typeface, so a reused view never keeps the styling
		// of the row it showed before.
		if (listPosition == selectedIndex) {
			expandedListTextView.setTextColor(context.getResources().getColor(R.color.colorText));
			expandedListTextView.setTypeface(null, Typeface.BOLD);
		} else {
			expandedListTextView.setTextColor(context.getResources().getColor(R.color.colorTextDark));
			expandedListTextView.setTypeface(null, Typeface.NORMAL);
		}
		expandedListTextView.setText(expandedListText);
		return view;
	}

	@Override
	public int getChildrenCount(int listPosition) {
		// Fixed at one, which pairs group i with childTitles entry i.
		return 1;
	}

	@Override
	public Object getGroup(int listPosition) {
		return this.groupTitles.get(listPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groupTitles.size();
	}

	@Override
	public long getGroupId(int listPosition) {
		return listPosition;
	}

	@SuppressLint({"ResourceAsColor", "InflateParams"})
	@Override
	public View getGroupView(int listPosition, boolean isExpanded, View view, ViewGroup parent) {
		String listTitle = (String) getGroup(listPosition);
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.epgtable_group, null);
		}
		TextView listTitleTextView = view.findViewById(R.id.listTitle);
		if (listPosition == selectedIndex) {
			listTitleTextView.setTextColor(context.getResources().getColor(R.color.colorText));
			listTitleTextView.setTypeface(null, Typeface.BOLD);
		} else {
			listTitleTextView.setTextColor(context.getResources().getColor(R.color.colorTextDark));
			listTitleTextView.setTypeface(null, Typeface.NORMAL);
		}
		listTitleTextView.setText(listTitle);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are plain positions and do not follow the data.
		return false;
	}

	@Override
	public boolean isChildSelectable(int listPosition, int expandedListPosition) {
		return true;
	}
}
