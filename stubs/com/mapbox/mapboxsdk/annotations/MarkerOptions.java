/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): what a new marker is made of. */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {
  private LatLng position;
  private Icon icon;
  private String title;

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public MarkerOptions icon(Icon icon) {
    this.icon = icon;
    return this;
  }

  public MarkerOptions title(String title) {
    this.title = title;
    return this;
  }

  /**
   * Unlike the SDK, no exception is thrown when the position is unset.
   */
  public Marker getMarker() {
    return new Marker(position, icon, title);
  }
}
