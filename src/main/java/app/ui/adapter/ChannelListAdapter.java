/*
 * Shows live channels in a RecyclerView with a name filter, a favourite toggle on each row, and
 * the programme currently on air with a progress bar. setChannels stores the full list and filter
 * builds a narrowed copy; both write a count into LiveListFragment.counterView, and each bind
 * reads from filteredChannels. A tap plays the channel through playChannel, and a long tap or the
 * guide icon opens EPGTableActivity; the two tap paths go ahead only when AppUtils reports a
 * network connection. Favourites live in StoreHolder.channelStore, and guide rows read
 * StoreHolder.guideStore once StoreConfig.guideLoaded is set. The context must be an Activity for
 * the permission request and the guide updates.
 */
package app.ui.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.download.StoreConfig;
import app.epg.download.StoreHolder;
import app.network.RequestManager;
import app.profile.LiveListFragment;

import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtremeplay.pro.Activity.EPGTableActivity;
import com.valbelor.xtremeplay.pro.Models.Channel;
import com.valbelor.xtremeplay.pro.Models.Programme;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;
import com.valbelor.xtremeplay.pro.Utils.TimeZoneUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	/**
	 * Full unfiltered list, replaced only by setChannels, so filter searches an empty list until
	 * setChannels has been called.
	 */
	private List<Channel> channels = new ArrayList<>();
	/**
	 * Rows actually shown: the list given to the constructor or to setChannels, or a new list
	 * built by filter.
	 */
	private List<Channel> filteredChannels;
	/**
	 * When true, toggling a favourite outside the Favourites list redraws that row so its heart
	 * icon changes.
	 */
	private final boolean refreshOnSelect;
	/**
	 * Static, so every instance shares it; each method that reads preferences reassigns it first.
	 */
	public static PrefsManager settings;
	/**
	 * Position bound just before, used to choose the direction of the row animation.
	 */
	private int lastPosition = -1;

	public ChannelListAdapter(Context context, List<Channel> channels, boolean refreshOnSelect) {
		this.filteredChannels = channels;
		this.context = context;
		this.refreshOnSelect = refreshOnSelect;
	}

	/**
	 * The stream address is Host + "live/" + Username + "/" + Password + "/" + stream id +
	 * StreamFormat, all read from saved preferences, and it goes to the video player with the
	 * channel name.
	 */
	public static void playChannel(Context context, Channel channel) {
		settings = PrefsManager.getInstance(context);
		String url = settings.getString("Host") + "live/" + settings.getString("Username") + "/" +
				settings.getString("Password") + "/" + channel.getStream_id() + settings.getString("StreamFormat");
		AppUtils.openVideoPlayer(context, channel.getName(), url);
	}

	class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		TextView channelName, programmeTitle, channelNumber, epgStart, epgEnd;
		NetworkImageView logo;
		ImageView favoriteIcon, epgIcon;
		ProgressBar epgProgress;

		public ChannelViewHolder(View itemView) {
			super(itemView);
			favoriteIcon = itemView.findViewById(R.id.chFavorite);
			logo = itemView.findViewById(R.id.channel_logo);
			epgIcon = itemView.findViewById(R.id.epg_icon);
			channelName = itemView.findViewById(R.id.channel_name);
			channelNumber = itemView.findViewById(R.id.channel_number);
			programmeTitle = itemView.findViewById(R.id.episode_duration);
			epgStart = itemView.findViewById(R.id.epg_start);
			epgEnd = itemView.findViewById(R.id.epg_end);
			epgProgress = itemView.findViewById(R.id.progressEPG);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The channel is looked up by adapter position when the click happens, not when the
			// row was bound, so it follows later list changes.
			if (AppUtils.isNetworkConnected(context))
				playChannel(context, filteredChannels.get(getAdapterPosition()));
			else AppUtils.showToast(context, context.getString(R.string.network_error));
		}

		@Override
		public boolean onLongClick(View v) {
			if (AppUtils.isNetworkConnected(context))
				openEpg(filteredChannels.get(getAdapterPosition()));
			else AppUtils.showToast(context, context.getString(R.string.network_error));
			// Returning true consumes the long press, so no plain click follows it.
			return true;
		}
	}

	private void toggleFavorite(Channel channel, int pos) {
		settings = PrefsManager.getInstance(context);
		String username = settings.getString("Username");
		// Membership is tested with indexOfChannel, but removal uses the index found by channel
		// name.
		if (StoreHolder.channelStore.indexOfChannel(channel) == -1) {
			StoreHolder.channelStore.add(channel);
		} else {
			StoreHolder.channelStore.removeAt(StoreHolder.channelStore.indexOfName(channel.getName()));
		}

		// The store is written under the current Username, so each account keeps its own
		// favourites; if the save throws, the add or remove already made in memory stays.
		try {
			StoreHolder.channelStore.save(context, username);
		} catch (Exception ex) {
			// saving failures are ignored
		}
		// In the Favourites view the rows are the store's own list, so the row is gone.
		if (filteredChannels == StoreHolder.channelStore.getChannels()) notifyItemRemoved(pos);
		else if (refreshOnSelect) notifyItemChanged(pos);
	}

	// Check permissions for saving FAV
	private boolean hasStoragePermission() {
		// Both read and write must be granted; if either is missing this returns false.
		int read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
		int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED;
	}

	@SuppressLint("SimpleDateFormat")
	private String formatEpgTime(Programme programme, int mode) {
		settings = PrefsManager.getInstance(context);
		String timezone = settings.getString("EPGTimeZone");
		boolean auto = settings.getBoolean("EPGAutoTimeZone");
		// Only the first space-separated token of EPGTimeZone is used, and only when
		// EPGAutoTimeZone is off; otherwise the device's default zone is formatted as a GMT
		// offset.
		String[] parts = timezone.split(" ");
		String zone = auto ? TimeZoneUtils.formatGmtOffset(TimeZone.getDefault()) : parts[0];
		// Mode 0 formats the programme start; any other value formats its stop.
		return AppUtils.formatEpgTimeCompact(mode == 0 ? programme.getStart() : programme.getStop(), zone);
	}

	private void openEpg(Channel channel) {
		// EPGTableActivity receives the stream id, the channel name and the guide channel id as
		// extras.
		Intent epgActivity = new Intent(context, EPGTableActivity.class);
		epgActivity.putExtra("id", channel.getStream_id());
		epgActivity.putExtra("title", channel.getName());
		epgActivity.putExtra("epg_id", channel.getEpg_channel_id());
		context.startActivity(epgActivity);
	}

	private void toggleFavoriteWithPermission(Channel channel, int pos) {
		// Below Android 6.0 (API 23) no runtime request is needed and the toggle runs at once; on
		// newer versions without both permissions, this call only asks for them with request code
		// 200 and toggles nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission())
			ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
		else toggleFavorite(channel, pos);
	}

	public void filter(String charText) {
		// Matching is a case-insensitive substring test on the name: "news" matches "World News
		// HD". An empty search string matches every channel.
		filteredChannels = new ArrayList<>();
		for (Channel channel : channels) {
			if (channel.getName().toLowerCase().contains(charText.toLowerCase())) filteredChannels.add(channel);
		}
		// The counter text is the match count followed by the nav_live string.
		LiveListFragment.counterView.setText(filteredChannels.size() + " " + context.getString(R.string.nav_live));
		notifyDataSetChanged();
	}

	@SuppressLint("SetTextI18n")
	public void setChannels(List<Channel> channels) {
		this.channels = channels;
		// Both fields point at the same list object, so a later filter call replaces only
		// filteredChannels.
		this.filteredChannels = channels;
		LiveListFragment.counterView.setText(channels.size() + " " + context.getString(R.string.nav_live));
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list, possible when the constructor is given null, shows no rows.
		return filteredChannels == null ? 0 : filteredChannels.size();
	}

	@SuppressLint({"RecyclerView", "SimpleDateFormat", "SetTextI18n"})
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
		AppUtils.setFocusableForTv(context, holder.itemView);
		if (holder instanceof ChannelViewHolder) {
			ChannelViewHolder _holder = (ChannelViewHolder) holder;
			// Channels with an empty icon URL keep the logo's space with INVISIBLE rather than
			// collapsing it.
			if (filteredChannels.get(pos).getStream_icon().length() > 0) {
				_holder.logo.setVisibility(View.VISIBLE);
				_holder.logo.setImageUrl(filteredChannels.get(pos).getStream_icon(), RequestManager.getInstance(context).getImageLoader());
			} else _holder.logo.setVisibility(View.INVISIBLE);

			_holder.channelName.setText(filteredChannels.get(pos).getName());
			// Numbers follow the visible order, so the first row reads "1. " plus title_channel,
			// and the numbers change when a filter narrows the list.
			_holder.channelNumber.setText(pos + 1 + ". " + context.getString(R.string.title_channel));
			_holder.epgIcon.setOnClickListener(view -> openEpg(filteredChannels.get(pos)));

			// The name is read at bind time, before a filter can replace the list; the guide lookup
			// runs inside runOnUiThread. The context must be an Activity.
			String channelName = filteredChannels.get(pos).getName();
			new Thread(() -> {
				// Until StoreConfig.guideLoaded is true, the programme title, times and progress
				// bar are not touched here.
				if (StoreConfig.guideLoaded & channelName != null)
					((Activity) context).runOnUiThread(() -> {
						List<Programme> epgList = StoreHolder.guideStore.getProgrammes(channelName);
						int position = StoreHolder.guideStore.getCurrentIndex(channelName);
						// getCurrentIndex is treated as one past the programme on air: a value of
						// 3 shows epgList entry 2, and 0 or less shows the epg_error text with the
						// times cleared and the progress bar hidden.
						if (position > 0) {
							Programme programme = epgList.get(position - 1);
							_holder.programmeTitle.setText(programme.getTitle());
							_holder.epgStart.setText(formatEpgTime(programme, 0));
							_holder.epgEnd.setText(formatEpgTime(programme, 1));

							// Progress compares the device clock, formatted as "HH:mm", with the
							// same formatted start and end strings shown in the row.
							Calendar currentEpg = Calendar.getInstance();
							SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
							String current = timeFormat.format(currentEpg.getTime());
							String epgStart = formatEpgTime(programme, 0);
							String epgEnd = formatEpgTime(programme, 1);
							int progress = AppUtils.calculateProgressPercent(current, epgStart, epgEnd);
							_holder.epgProgress.setVisibility(View.VISIBLE);
							_holder.epgProgress.setProgress(progress);
						} else {
							_holder.epgProgress.setVisibility(View.GONE);
							_holder.epgStart.setText("");
							_holder.epgEnd.setText("");
							_holder.programmeTitle.setText(context.getText(R.string.epg_error));
						}
					});
			}).start();

			// The heart icon reflects channelStore membership at the moment the row is bound.
			if (StoreHolder.channelStore.containsChannel(filteredChannels.get(pos)))
				_holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_active);
			else _holder.favoriteIcon.setImageResource(R.drawable.ic_favorite);
			// The pos captured at bind time goes to toggleFavorite, which uses it for
			// notifyItemRemoved or notifyItemChanged.
			_holder.favoriteIcon.setOnClickListener(v -> toggleFavoriteWithPermission(filteredChannels.get(pos), pos));

			holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
				// Focusing the 5th of 40 rows shows "5/40"; losing focus shows just "40", without
				// the nav_live text that filter and setChannels add.
				if (hasFocus) LiveListFragment.counterView.setText((pos + 1) + "/" + filteredChannels.size());
				else LiveListFragment.counterView.setText(String.valueOf(filteredChannels.size()));
			});

			// A position above the previous one, as when scrolling down, slides in with
			// up_from_bottom; otherwise bottom_from_up is used. lastPosition is then updated for
			// the next bind.
			Animation animation = AnimationUtils.loadAnimation(context, (pos > lastPosition)
					? R.anim.up_from_bottom : R.anim.bottom_from_up);
			holder.itemView.startAnimation(animation);
			lastPosition = pos;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		settings = PrefsManager.getInstance(context);
		// LiveLayoutMode 0 picks the grid row layout and any other value the linear one; the
		// setting is read each time a holder is created.
		int layoutMode = settings.getInt("LiveLayoutMode");
		View itemView = LayoutInflater.from(context).inflate(layoutMode == 0 ?
				R.layout.channel_gridlayout : R.layout.channel_linearlayout, parent, false);
		return new ChannelViewHolder(itemView);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Starts the shared image request queue again for this adapter.
		RequestManager.getInstance(context).getRequestQueue().start();
	}
}
