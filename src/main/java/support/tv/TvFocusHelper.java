package support.tv;

import android.app.Activity;

import com.valbelor.xtremeplay.pro.Utils.AppUtils;

public class TvFocusHelper {

    /**
     * Does for the screen's content view what AppUtils.setFocusableForTv does for one view: it
     * becomes focusable only on a TV or large screen. Call it after setContentView.
     */
    public static void setFocusForTv(Activity activity) {
        AppUtils.setFocusableForTv(activity, activity.findViewById(android.R.id.content));
    }
}
