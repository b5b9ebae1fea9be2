/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): camera modes of the location component. */
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
  public static final int NONE = 0;
  public static final int TRACKING = 1;
}
