/*
 * Lists episodes in a RecyclerView in one of two layouts, small or large, which setEpisodes
 * switches together with the data. Each bind fills the title, thumbnail, duration and release
 * date, and a tap passes the episode to the EpisodeListener. In large mode the item's width is set
 * from its height, and while focused it shows a select icon and inset margins.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.RequestManager;
import app.ui.listeners.EpisodeListener;

import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtremeplay.pro.Models.Episode;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {
	private List<Episode> episodes;
	private final EpisodeListener listener;
	private final Context context;
	private boolean isLarge;
	/**
	 * Image URL shown for episodes whose movie_image is empty.
	 */
	private String defaultImage = "";

	public EpisodeAdapter(Context context, List<Episode> episodes, EpisodeListener listener, String defaultImage) {
		this.context = context;
		this.defaultImage = defaultImage;
		this.episodes = episodes;
		this.listener = listener;
	}

	class EpisodeViewHolder extends RecyclerView.ViewHolder {
		TextView title, duration, releaseDate;
		FrameLayout container;
		NetworkImageView image;
		ImageView selectIcon;

		EpisodeViewHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.episode_layout);
			title = itemView.findViewById(R.id.episode_title);
			image = itemView.findViewById(R.id.episode_image);
			duration = itemView.findViewById(R.id.episode_duration);
			releaseDate = itemView.findViewById(R.id.episode_releasedate);
			selectIcon = itemView.findViewById(R.id.episode_select);
			// The episode is looked up by adapter position when the click happens, so the listener
			// gets the row as currently shown.
			itemView.setOnClickListener(v -> listener.onEpisodeSelected(episodes.get(getAdapterPosition())));
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(final EpisodeViewHolder holder, final int pos) {
		AppUtils.setFocusableForTv(context, holder.itemView);
		// The title is the episode number, a period and the title: 3 and "Pilot" give "3. Pilot".
		holder.title.setText(episodes.get(pos).getEpisode_num() + ". " + episodes.get(pos).getTitle());
		if (episodes.get(pos).getMovie_image().length() > 0)
			holder.image.setImageUrl(episodes.get(pos).getMovie_image(), RequestManager.getInstance(context).getImageLoader());
		else holder.image.setImageUrl(defaultImage, RequestManager.getInstance(context).getImageLoader());
		// valueOrDefault is given "00:00:00" and "01/01/2023" as the fallback text for the
		// duration and the release date.
		holder.duration.setText(AppUtils.valueOrDefault(episodes.get(pos).getDuration(), "00:00:00"));
		holder.releaseDate.setText(AppUtils.valueOrDefault(episodes.get(pos).getReleasedate(), "01/01/2023"));

		// Only large-mode holders get a focus listener; small-mode holders are a separate view
		// type and never receive one.
		if (isLarge)
			holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
				holder.selectIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.container.getLayoutParams();
				// A focused item gets a 6 px margin on every side of its container and shows the
				// select icon; both revert when focus leaves.
				final int margin = hasFocus ? 6 : 0;
				params.setMargins(margin, margin, margin, margin);
				holder.container.setLayoutParams(params);
			});
	}

	@Override
	public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type follows isLarge, which setEpisodes sets, so each mode gets its own holders.
		int layout = isLarge ? R.layout.episode_large_layout : R.layout.episode_layout;
		View itemView = LayoutInflater.from(context).inflate(layout, parent, false);
		// Large items take their width from their height through setViewWidthFromHeight.
		if (isLarge) AppUtils.setViewWidthFromHeight(itemView);
		return new EpisodeViewHolder(itemView);
	}

	public void setEpisodes(List<Episode> episodes, boolean isLarge) {
		// The mode is set before notifying, so the rebinding and any new holders use the new
		// layout.
		this.isLarge = isLarge;
		this.episodes = episodes;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// 1 for large and 0 for small; RecyclerView keeps a separate holder pool for each value.
		return isLarge ? 1 : 0;
	}

	@Override
	public int getItemCount() {
		return episodes == null ? 0 : episodes.size();
	}
}
