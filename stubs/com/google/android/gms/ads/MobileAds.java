/* Stand-in for AdMob's MobileAds (the ad service is not served here): keeps the app id it is started with. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
  private static String appId;

  public static void initialize(Context context, String applicationId) {
    appId = applicationId;
  }
}
