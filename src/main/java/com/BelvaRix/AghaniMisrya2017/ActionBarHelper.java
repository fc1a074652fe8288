package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar calls the sections share: the theme index read once in onCreate, the Up setup, the
 * theme applied in onCreate and again in onStart, the app title that share texts fall back to, and
 * the items of the default options menu (Up, About).
 */
final class ActionBarHelper {
    /** The sections have one action bar theme, index 0: the bar as the app theme draws it. */
    static int getThemeId(Context context) {
        return 0;
    }

    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Theme 0 keeps the bar the app theme draws, so there is nothing to change in onCreate. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
    }

    /** Theme 0 keeps the bar the app theme draws, so there is nothing to change in onStart. */
    static void updateTheme(ActionBar actionBar, int themeId) {
    }

    static String getAppTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    /** Up returns to the parent (start) screen, closing the screens above it; About shows dialog 0. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent intent = new Intent().setClassName(activity, getParentActivityName(activity));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return true;
        case R.id.about:
            activity.showDialog(0);
            return true;
        default:
            return false;
        }
    }

    static String getParentActivityName(Activity activity) {
        return AghaniMisrya2017.class.getName();
    }
}
