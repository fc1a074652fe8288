package com.BelvaRix.AghaniMisrya2017;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens app store links. This build uses the default store links, so neither isAmazonStore nor
 * isAlternateStore holds.
 */
final class StoreLauncher {

  static boolean isAmazonStore() {
    return false;
  }

  static boolean isAlternateStore() {
    return false;
  }

  /**
   * Returns the store id of the isAmazonStore branch for a "details?id=PACKAGE" sublink
   * ("android?p=PACKAGE"), or an empty string for any other sublink.
   */
  static String extractAmazonId(String sublink) {
    if (sublink.startsWith("details?id=")) {
      return "android?p=" + sublink.substring("details?id=".length());
    }
    return "";
  }

  /**
   * Returns the link an alternate store opens for a "details?id=PACKAGE" sublink; alternate
   * stores answer market links themselves. Other sublinks give null.
   */
  static String getStoreLink(Context context, String sublink) {
    if (sublink.startsWith("details?id=")) {
      return "market://" + sublink;
    }
    return null;
  }

  // Views the app uri, or the web url if no activity handles the app uri.
  static void openLink(Context context, String appUri, String webUrl) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
    } catch (ActivityNotFoundException e) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
    }
  }
}
