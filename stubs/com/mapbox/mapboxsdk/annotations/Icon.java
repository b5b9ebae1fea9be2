/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a marker icon holding its bitmap. */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public class Icon {
  private final Bitmap bitmap;

  Icon(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
