/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): makes marker icons from drawables. */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class IconFactory {
  private final Context context;

  private IconFactory(Context context) {
    this.context = context;
  }

  public static synchronized IconFactory getInstance(Context context) {
    return new IconFactory(context.getApplicationContext());
  }

  public Icon fromResource(int resourceId) {
    return new Icon(BitmapFactory.decodeResource(context.getResources(), resourceId));
  }
}
