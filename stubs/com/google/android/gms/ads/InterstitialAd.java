/* Stand-in for AdMob's InterstitialAd (the ad service is not served here): loadAd answers onAdLoaded later on
 * the main thread, to the listener set by then; show() opens a plain dialog that reads "Ad". */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
  private final Context context;
  private String adUnitId;
  private AdListener adListener = new AdListener() { };
  private boolean loaded;

  public InterstitialAd(Context context) {
    this.context = context;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener listener) {
    adListener = listener;
  }

  public void loadAd(AdRequest request) {
    new Handler(Looper.getMainLooper()).post(() -> {
      loaded = true;
      adListener.onAdLoaded();
    });
  }

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Opens the dialog even when nothing has loaded, while the real InterstitialAd shows only a
   * loaded ad.
   */
  public void show() {
    loaded = false;
    new AlertDialog.Builder(context).setMessage("Ad").setOnDismissListener(d -> adListener.onAdClosed()).show();
    adListener.onAdOpened();
  }
}
