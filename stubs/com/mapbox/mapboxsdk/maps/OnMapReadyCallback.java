/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): hears when the map is ready. */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
  void onMapReady(MapboxMap mapboxMap);
}
