/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): the area the camera shows. */
package com.mapbox.mapboxsdk.geometry;

public class VisibleRegion {
  public final LatLngBounds latLngBounds;

  public VisibleRegion(LatLngBounds latLngBounds) {
    this.latLngBounds = latLngBounds;
  }
}
