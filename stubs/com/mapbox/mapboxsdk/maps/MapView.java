/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): the map view holds the logo view, hands out
 * its MapboxMap once it is up, turns a long press or a tap into the map's listener calls, and draws each
 * marker's icon and the user's location over a plain background. */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

public class MapView extends FrameLayout {
  private final MapboxMap mapboxMap;
  private final GestureDetector gestureDetector;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    setBackgroundColor(Color.rgb(232, 236, 224));
    ImageView logo = new ImageView(context);
    logo.setId(getResources().getIdentifier("logoView", "id", context.getPackageName()));
    addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    mapboxMap = new MapboxMap(this);
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent event) {
        return true;
      }

      @Override
      public void onLongPress(MotionEvent event) {
        mapboxMap.onLongPress(new PointF(event.getX(), event.getY()));
      }

      @Override
      public boolean onSingleTapUp(MotionEvent event) {
        return mapboxMap.onTap(new PointF(event.getX(), event.getY()));
      }
    });
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    post(() -> callback.onMapReady(mapboxMap));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only taps and long presses are handled, so dragging or pinching does not move the camera as
    // it would in the SDK.
    return gestureDetector.onTouchEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Projection projection = mapboxMap.getProjection();
    LocationComponent locationComponent = mapboxMap.getLocationComponent();
    Location location = locationComponent.isLocationComponentEnabled() ? locationComponent.getLastKnownLocation() : null;
    if (location != null) {
      PointF at = projection.toScreenLocation(new LatLng(location));
      paint.setColor(Color.rgb(33, 150, 243));
      canvas.drawCircle(at.x, at.y, 10, paint);
    }
    for (Marker marker : mapboxMap.getMarkers()) {
      PointF at = projection.toScreenLocation(marker.getPosition());
      Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
      if (icon != null) {
        canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight() / 2f, null);
      } else {
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(at.x, at.y, 8, paint);
      }
    }
  }

  /**
   * These lifecycle calls do nothing here, while the SDK's MapView starts, pauses and frees its
   * renderer through them.
   */
  public void onCreate(Bundle savedInstanceState) {
  }

  public void onStart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onSaveInstanceState(Bundle outState) {
  }

  public void onLowMemory() {
  }

  public void onDestroy() {
  }
}
