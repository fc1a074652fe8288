package com.BelvaRix.AghaniMisrya2017;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Runs the intent to the market for 60243.
 */
public class Market60243 {

  /**
   * Run the intent.
   * @param cntx The app's context.
   */
  public void runIntent(Context cntx) {
      Resources resources = cntx.getApplicationContext().getResources();
      String sublink = resources.getString(R.string.Market60243_sublink);

      // Amazon is checked first, so it wins if the alternate store also reports true.
      if (StoreLauncher.isAmazonStore()) {
        // amazon
        // open the appstore page for the app, else the web page for it
        String storeid = StoreLauncher.extractAmazonId(sublink);
        if (0 < storeid.length()) {
          StoreLauncher.openLink(cntx,
                  "amzn://apps/" + storeid,
                  "http://www.amazon.com/gp/mas/dl/" + storeid);
        } else {
          // No id to open, so toast it.
          Toast.makeText(cntx, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
      } else if (StoreLauncher.isAlternateStore()) {
        String storeid = StoreLauncher.getStoreLink(cntx, sublink);
        // A null or empty link opens nothing and, unlike the Amazon branch, shows no toast.
        if ((null != storeid) && (!storeid.equals(""))) {
            // Only one link exists here, so it serves as both the app and the web target.
            StoreLauncher.openLink(cntx, storeid, storeid);
        }
      } else {
        // android: details/developer links live under the apps path on the web
        StoreLauncher.openLink(cntx,
                "market://" + sublink,
                ( (sublink.startsWith("details?")) ||
                    (sublink.startsWith("developer?")) ?
                        "http://play.google.com/store/apps/" + sublink :
                        "http://play.google.com/store/" + sublink
                    )
                );
      }

  }
}
