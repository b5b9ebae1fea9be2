/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): what the location component is activated with. */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {
  private final Context context;
  private final Style style;
  private final LocationComponentOptions locationComponentOptions;

  private LocationComponentActivationOptions(Builder builder) {
    context = builder.context;
    style = builder.style;
    locationComponentOptions = builder.locationComponentOptions;
  }

  public static Builder builder(Context context, Style style) {
    return new Builder(context, style);
  }

  public static final class Builder {
    private final Context context;
    private final Style style;
    private LocationComponentOptions locationComponentOptions;

    Builder(Context context, Style style) {
      this.context = context;
      this.style = style;
    }

    public Builder locationComponentOptions(LocationComponentOptions options) {
      locationComponentOptions = options;
      return this;
    }

    /**
     * Here build() accepts a null or not fully loaded style without complaint, unlike the Mapbox
     * SDK, whose build() throws in either case.
     */
    public LocationComponentActivationOptions build() {
      return new LocationComponentActivationOptions(this);
    }
  }
}
