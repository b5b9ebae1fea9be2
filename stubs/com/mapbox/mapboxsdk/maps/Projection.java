/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a plain linear projection of the camera's
 * target and zoom over the view's size. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {
  private final CameraPosition camera;
  private final float width;
  private final float height;
  private final double degreesPerPixel;

  Projection(CameraPosition camera, float width, float height) {
    this.camera = camera;
    this.width = width;
    this.height = height;
    // Latitude uses the same scale as longitude, with none of the Mercator stretching toward the
    // poles that the SDK applies.
    this.degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
  }

  public VisibleRegion getVisibleRegion() {
    LatLng northEast = fromScreenLocation(new PointF(width, 0));
    LatLng southWest = fromScreenLocation(new PointF(0, height));
    return new VisibleRegion(LatLngBounds.from(Math.min(90, northEast.getLatitude()),
        Math.min(180, northEast.getLongitude()), Math.max(-90, southWest.getLatitude()),
        Math.max(-180, southWest.getLongitude())));
  }

  public LatLng fromScreenLocation(PointF point) {
    return new LatLng(camera.target.getLatitude() - (point.y - height / 2) * degreesPerPixel,
        camera.target.getLongitude() + (point.x - width / 2) * degreesPerPixel);
  }

  public PointF toScreenLocation(LatLng location) {
    return new PointF((float) (width / 2 + (location.getLongitude() - camera.target.getLongitude()) / degreesPerPixel),
        (float) (height / 2 - (location.getLatitude() - camera.target.getLatitude()) / degreesPerPixel));
  }
}
