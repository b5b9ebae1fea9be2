/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a camera move, given the map it moves. */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
  CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
