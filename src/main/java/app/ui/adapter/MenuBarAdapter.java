/*
 * Shows a row of menu icons with one selected item, drawn opaque on the accent colour while the
 * others are half transparent on the primary colour. A tap moves the selection and reports the
 * tapped item and its position to the MenuBarListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listeners.MenuBarListener;

import com.valbelor.xtremeplay.pro.Models.MenuBar;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.util.List;

public class MenuBarAdapter extends RecyclerView.Adapter<MenuBarAdapter.MenuBarViewHolder> {
	private final Context context;
	private final List<MenuBar> items;
	private final MenuBarListener listener;
	/**
	 * Index of the highlighted item, set by the constructor and afterwards changed only by clicks.
	 */
	private int selectedPosition;

	public MenuBarAdapter(Context context, List<MenuBar> items, int selectedPosition, MenuBarListener listener) {
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
		this.listener = listener;
	}

	public class MenuBarViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;

		private MenuBarViewHolder(View view) {
			super(view);
			icon = view.findViewById(R.id.menubar_icon);
			view.setOnClickListener(v -> {
				// The old position is refreshed before selectedPosition changes, so that row
				// redraws dimmed; then the new row redraws highlighted.
				MenuBarAdapter.this.notifyItemChanged(selectedPosition);
				selectedPosition = getAdapterPosition();
				MenuBarAdapter.this.notifyItemChanged(selectedPosition);
				listener.onMenuBarItemSelected(items.get(getAdapterPosition()), getAdapterPosition());
			});
		}
	}

	@Override
	public void onBindViewHolder(MenuBarViewHolder holder, int position) {
		AppUtils.setFocusableForTv(context, holder.itemView);
		holder.icon.setImageResource(items.get(position).getIcon());
		holder.icon.setAlpha(selectedPosition == position ? 1.0f : .5f);
		holder.icon.setBackgroundResource(selectedPosition == position ? R.color.colorAccent : R.color.colorPrimary);
		// Every icon is tinted white whether or not it is selected.
		holder.icon.setColorFilter(ContextCompat.getColor(context, android.R.color.white));
	}

	@Override
	public MenuBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_manubar, parent, false);
		return new MenuBarViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
