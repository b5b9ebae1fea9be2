/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): how the location puck looks. */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public final class LocationComponentOptions {
  private final float elevation;
  private final float accuracyAlpha;
  private final int accuracyColor;

  private LocationComponentOptions(Builder builder) {
    elevation = builder.elevation;
    accuracyAlpha = builder.accuracyAlpha;
    accuracyColor = builder.accuracyColor;
  }

  /**
   * The context is ignored, so unset values stay 0, while the SDK fills them from its default
   * location style.
   */
  public static Builder builder(Context context) {
    return new Builder();
  }

  public static final class Builder {
    private float elevation;
    private float accuracyAlpha;
    private int accuracyColor;

    public Builder elevation(float elevation) {
      this.elevation = elevation;
      return this;
    }

    public Builder accuracyAlpha(float accuracyAlpha) {
      this.accuracyAlpha = accuracyAlpha;
      return this;
    }

    public Builder accuracyColor(int accuracyColor) {
      this.accuracyColor = accuracyColor;
      return this;
    }

    public LocationComponentOptions build() {
      return new LocationComponentOptions(this);
    }
  }
}
