/* Stand-in for AdMob's banner AdView (the ad service is not served here): a plain box that reads "Ad" and
 * answers each loadAd with onAdLoaded, later on the main thread as the real SDK does. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
  private AdListener adListener = new AdListener() { };

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setText("Ad");
    setGravity(Gravity.CENTER);
    setTextColor(Color.BLACK);
    setBackgroundColor(Color.LTGRAY);
  }

  public void setAdListener(AdListener listener) {
    adListener = listener;
  }

  /**
   * Always answers onAdLoaded and never calls onAdFailedToLoad, unlike the real view.
   */
  public void loadAd(AdRequest request) {
    post(() -> adListener.onAdLoaded());
  }

  public void resume() {
  }

  public void destroy() {
  }
}
