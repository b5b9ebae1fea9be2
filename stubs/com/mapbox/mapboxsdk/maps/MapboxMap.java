/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): the map keeps its camera, style, markers and
 * listeners. Camera moves are immediate; camera idle listeners hear of each one later on the main thread. Like the SDK,
 * the map may be read only on the main thread. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
  private static final float TOUCH_RADIUS = 24;

  private final MapView mapView;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final LocationComponent locationComponent;
  private final List<Marker> markers = new ArrayList<>();
  private final List<OnMapLongClickListener> mapLongClickListeners = new ArrayList<>();
  private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
  private OnMarkerClickListener markerClickListener;
  private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
  private double minZoom;
  private Style style;

  MapboxMap(MapView mapView) {
    this.mapView = mapView;
    this.locationComponent = new LocationComponent(mapView.getContext(), this);
  }

  public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
    handler.post(() -> {
      style = new Style(builder.uri);
      callback.onStyleLoaded(style);
    });
  }

  /**
   * If no style has loaded yet, the callback is dropped, while the SDK keeps it and calls it once
   * the style loads.
   */
  public void getStyle(Style.OnStyleLoaded callback) {
    if (style != null) {
      callback.onStyleLoaded(style);
    }
  }

  public void setMinZoomPreference(double minZoom) {
    this.minZoom = minZoom;
    moveCamera(cameraPosition);
  }

  public void animateCamera(CameraUpdate update) {
    moveCamera(update.getCameraPosition(this));
  }

  /**
   * The duration is ignored and the camera jumps at once.
   */
  public void animateCamera(CameraUpdate update, int durationMs) {
    animateCamera(update);
  }

  private void moveCamera(CameraPosition to) {
    cameraPosition = new CameraPosition(to.target != null ? to.target : cameraPosition.target,
        Math.max(minZoom, to.zoom >= 0 ? to.zoom : cameraPosition.zoom));
    mapView.invalidate();
    handler.post(() -> {
      for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
        listener.onCameraIdle();
      }
    });
  }

  public Projection getProjection() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("The map may only be used on the main thread");
    }
    return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight());
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = options.getMarker();
    markers.add(marker);
    mapView.invalidate();
    return marker;
  }

  public List<Marker> getMarkers() {
    return new ArrayList<>(markers);
  }

  public void clear() {
    markers.clear();
    mapView.invalidate();
  }

  public LocationComponent getLocationComponent() {
    return locationComponent;
  }

  public void addOnMapLongClickListener(OnMapLongClickListener listener) {
    mapLongClickListeners.add(listener);
  }

  public void addOnCameraIdleListener(OnCameraIdleListener listener) {
    cameraIdleListeners.add(listener);
  }

  public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
    cameraIdleListeners.remove(listener);
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerClickListener = listener;
  }

  void onLongPress(PointF point) {
    LatLng latLng = getProjection().fromScreenLocation(point);
    for (OnMapLongClickListener listener : new ArrayList<>(mapLongClickListeners)) {
      if (listener.onMapLongClick(latLng)) {
        return;
      }
    }
  }

  boolean onTap(PointF point) {
    Projection projection = getProjection();
    for (int i = markers.size() - 1; i >= 0; i--) {
      Marker marker = markers.get(i);
      PointF at = projection.toScreenLocation(marker.getPosition());
      if (Math.hypot(at.x - point.x, at.y - point.y) <= TOUCH_RADIUS) {
        if (markerClickListener != null) {
          // The listener's result is ignored, while in the SDK a false result lets the map open
          // the marker's info window.
          markerClickListener.onMarkerClick(marker);
        }
        return true;
      }
    }
    return false;
  }

  public interface OnMapLongClickListener {
    boolean onMapLongClick(LatLng point);
  }

  public interface OnCameraIdleListener {
    void onCameraIdle();
  }

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }
}
