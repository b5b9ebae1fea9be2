/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): render modes of the location component. */
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
  public static final int NORMAL = 0;
  public static final int COMPASS = 1;
}
