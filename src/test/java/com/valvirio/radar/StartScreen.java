/*
 * Runs in a fixed order: it parses the coordinates, starts the activity, gives the fix only once
 * the location component is on, and reads the map after a set pause, so the markers and the
 * screenshot come after the fix.
 */
package com.valvirio.radar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's launcher (bash server/ctl.sh run LAT LON), not a test: Robolectric hosts MainActivity
 * with location permission, the server setting on the local Parse Server and a GPS fix at -Dlat, -Dlon. It
 * prints the markers on the map and writes a screenshot to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen extends AppTestBase {

  /** The start shows what the server holds. */
  @Override
  public void clearServer() {
  }

  @Test
  public void launch() throws Exception {
    // A missing -Dlat makes parseDouble throw a NullPointerException before anything is launched.
    double lat = Double.parseDouble(System.getProperty("lat"));
    double lon = Double.parseDouble(System.getProperty("lon"));
    super.launch();
    await(() -> map.getLocationComponent().isLocationComponentEnabled());
    fix(lat, lon);
    // The deadline is set once, so the await below is a plain three-second pause in which work
    // posted after the fix can run.
    long end = System.currentTimeMillis() + 3000;
    await(() -> System.currentTimeMillis() > end);

    System.out.println("MainActivity at " + lat + ", " + lon + ": " + map.getMarkers().size() + " markers");
    for (Marker marker : map.getMarkers()) {
      System.out.println("  " + marker.getTitle() + " at " + marker.getPosition().getLatitude() + ", "
          + marker.getPosition().getLongitude());
    }
    View screen = activity.getWindow().getDecorView();
    // createBitmap throws IllegalArgumentException if the decor view has not been laid out to a
    // nonzero size.
    Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(shot));
    // The path is relative to the working directory, and a missing target folder gives a
    // FileNotFoundException.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/screen.png");
  }
}
