/*
 * Global mutable settings, null or false until assigned elsewhere.
 */
package app.epg.download;

public class StoreConfig {
    public static String favoritesFile;
    public static String filesDir;
    public static boolean guideLoaded;
}
