/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): the location component keeps its state and
 * listeners, hands out the served location engine, and answers the device's last GPS fix from Android's
 * LocationManager. */
package com.mapbox.mapboxsdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public final class LocationComponent {
  private final Context context;
  private final MapboxMap mapboxMap;
  private final List<OnLocationClickListener> onLocationClickListeners = new ArrayList<>();
  private final List<OnCameraTrackingChangedListener> onCameraTrackingChangedListeners = new ArrayList<>();
  private LocationComponentActivationOptions options;
  private LocationEngine locationEngine;
  private boolean enabled;
  private int cameraMode = CameraMode.NONE;
  private int renderMode = RenderMode.NORMAL;

  public LocationComponent(Context context, MapboxMap mapboxMap) {
    this.context = context;
    this.mapboxMap = mapboxMap;
  }

  public void activateLocationComponent(LocationComponentActivationOptions options) {
    this.options = options;
    locationEngine = LocationEngineProvider.getBestLocationEngine(context);
  }

  public LocationEngine getLocationEngine() {
    return locationEngine;
  }

  /**
   * Sets the flag even before activation, while the SDK throws
   * LocationComponentNotInitializedException then.
   */
  public void setLocationComponentEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isLocationComponentEnabled() {
    return enabled;
  }

  /**
   * Only stores the mode and tells listeners, so the camera does not start following the location
   * as it would in the SDK.
   */
  public void setCameraMode(int cameraMode) {
    this.cameraMode = cameraMode;
    for (OnCameraTrackingChangedListener listener : new ArrayList<>(onCameraTrackingChangedListeners)) {
      listener.onCameraTrackingChanged(cameraMode);
    }
  }

  public int getCameraMode() {
    return cameraMode;
  }

  public void setRenderMode(int renderMode) {
    this.renderMode = renderMode;
  }

  /**
   * Zooms in any camera mode, while the SDK ignores this call in mode NONE.
   */
  public void zoomWhileTracking(double zoomLevel) {
    mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(zoomLevel).build()));
  }

  public void addOnLocationClickListener(OnLocationClickListener listener) {
    onLocationClickListeners.add(listener);
  }

  public void addOnCameraTrackingChangedListener(OnCameraTrackingChangedListener listener) {
    onCameraTrackingChangedListeners.add(listener);
  }

  @SuppressLint("MissingPermission")
  public Location getLastKnownLocation() {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
  }
}
