/*
 * Static helpers that set horizontal slide animations for activity transitions; each one casts the
 * context to AppCompatActivity, so any other kind of Context throws ClassCastException.
 * startActivityWithSlide starts the activity first and then applies the forward slide.
 */
package com.valbelor.xtremeplay.pro.Utils;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.valbelor.xtremeplay.pro.R;

public class ActivityHelper {

    public static void slideForward(Context context) {
        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public static void slideBack(Context context) {
        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public static void startActivityWithSlide(Context context, Intent intent) {
        context.startActivity(intent);
        slideForward(context);
    }

}
