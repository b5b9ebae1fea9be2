/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): property values the app names. */
package com.mapbox.mapboxsdk.style.layers;

public final class Property {
  public static final String VISIBLE = "visible";
  public static final String NONE = "none";
}
