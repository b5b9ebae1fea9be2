/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): hears camera tracking change. */
package com.mapbox.mapboxsdk.location;

public interface OnCameraTrackingChangedListener {
  void onCameraTrackingDismissed();

  void onCameraTrackingChanged(int currentMode);
}
