/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): hears a tap on the location puck. */
package com.mapbox.mapboxsdk.location;

public interface OnLocationClickListener {
  void onLocationComponentClick();
}
