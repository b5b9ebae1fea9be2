/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a camera target and zoom; a builder leaves
 * unset what the map keeps (target null, zoom -1). */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {
  public final LatLng target;
  public final double zoom;

  public CameraPosition(LatLng target, double zoom) {
    this.target = target;
    this.zoom = zoom;
  }

  public static final class Builder {
    private LatLng target;
    private double zoom = -1;

    public Builder target(LatLng target) {
      this.target = target;
      return this;
    }

    public Builder zoom(double zoom) {
      this.zoom = zoom;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom);
    }
  }
}
