/*
 * Backs a ListView of help entries from two parallel arrays, with a title and an icon resource at
 * each index. The row count follows titles, so icons must have at least as many entries.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.xtremeplay.pro.R;

public class HelpListAdapter extends BaseAdapter {
	private final Context context;
	private final String[] titles;
	private final int[] icons;

	public HelpListAdapter(Context context, String[] titles, int[] icons) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int i) {
		// No item object or id is provided, so callers have to work with positions.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call, and convertView is never reused.
		View view = inflater.inflate(R.layout.help_list_item, viewGroup, false);
		TextView txtTitle = view.findViewById(R.id.help_name);
		ImageView img = view.findViewById(R.id.help_Icon);
		txtTitle.setText(titles[position]);
		img.setImageResource(icons[position]);
		return view;
	}
}
