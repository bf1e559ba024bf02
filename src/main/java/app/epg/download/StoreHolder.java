/*
 * Each store exists once, created when this interface initializes, and is shared.
 */
package app.epg.download;

public interface StoreHolder {
    GuideStore guideStore = new GuideRepository();
    ChannelStore channelStore = new ChannelRepository();
    CategoryStore categoryStore = new CategoryRepository();
}
