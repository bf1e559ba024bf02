/*
 * Callback that receives the Episode when one is selected.
 */
package app.ui.listeners;

import com.valbelor.xtremeplay.pro.Models.Episode;

public interface EpisodeListener {
    void onEpisodeSelected(Episode episode);
}
