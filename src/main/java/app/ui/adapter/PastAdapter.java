/*
 * Feeds an AdapterView with rows showing the username and date of each Past entry. getView
 * inflates a new past_layout row on every call, and getItem and getItemId return fixed values, so
 * only the count and the position drive what is shown.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbelor.xtremeplay.pro.Models.Past;
import com.valbelor.xtremeplay.pro.R;

import java.util.List;

public class PastAdapter extends BaseAdapter {
    private final Context context;
    private final List<Past> pastItems;

    public PastAdapter(Context context, List<Past> pastItems) {
        this.context = context;
        this.pastItems = pastItems;
    }

    @Override
    public int getCount() {
        return this.pastItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated with parent for layout params but not attached; the adapter view
        // adds it.
        View row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.past_layout, parent, false);
        TextView pastTitle = row.findViewById(R.id.pastTitle);
        TextView pastDate = row.findViewById(R.id.pastDate);
        pastTitle.setText(this.pastItems.get(position).getUsername());
        pastDate.setText(this.pastItems.get(position).getDate());
        return row;
    }
}
