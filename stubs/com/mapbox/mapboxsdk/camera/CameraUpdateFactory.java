/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): builds camera moves. */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraUpdateFactory {
  public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
    return map -> cameraPosition;
  }

  public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
    return map -> new CameraPosition(latLng, zoom);
  }
}
