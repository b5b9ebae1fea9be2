/*
 * Shared Robolectric setup for the app's tests. Before each test it empties the Radar and Message
 * classes on the local Parse Server through its REST API, then prepares preferences, permissions
 * and a last known GPS location. launch and start bring up MainActivity and wait for its map.
 * Other helpers drive touches on the map view, feed location fixes, read the newest snackbar, and
 * read or write server objects directly. Parse callbacks arrive on the main looper, so waiting is
 * done by await, which keeps idling that looper until a condition holds.
 */
package com.valvirio.radar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Starts MainActivity as its host would, against the local Parse Server, with a GPS fix at LAT, LON. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  static final double LAT = 44.4268;
  static final double LON = 26.1025;

  Application app;
  /**
   * Set by launch; tests use it to pause and resume the activity.
   */
  ActivityController<MainActivity> controller;
  MainActivity activity;
  /**
   * Filled by the getMapAsync callback; launch waits for it to become non-null.
   */
  MapboxMap map;

  @Before
  public void clearServer() throws Exception {
    // Purging both classes gives every test an empty server, so counts such as events().length()
    // start at zero.
    rest("DELETE", "purge/Radar", null);
    rest("DELETE", "purge/Message", null);
  }

  /** The host's part: the server setting, the installed app's permissions and a last GPS fix. */
  @Before
  public void prepareHost() {
    app = RuntimeEnvironment.getApplication();
    // Setting firstStart to false keeps the intro from starting unless a test sets it back. commit
    // writes synchronously, before the activity reads the values.
    prefs().edit().putString("key_server", "http://127.0.0.1:1337/parse/").putBoolean("firstStart", false).commit();
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION);
    // Seeds the location reported as last known before any simulated fix.
    shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LAT, LON));
  }

  SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(app);
  }

  /** Launches MainActivity as its host does and waits for its map. */
  void launch() throws Exception {
    // setup() takes the activity through create, start, resume and visible.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map = m);
    // The map becomes ready through main-looper work, so await both polls and idles the looper.
    await(() -> map != null);
  }

  /** Launches MainActivity, waits for its location component and gives the first GPS fix. */
  void start() throws Exception {
    launch();
    await(() -> map.getLocationComponent().isLocationComponentEnabled());
    // Unpins everything from the Parse local datastore so local copies from earlier work do not
    // leak into a test's counts.
    ParseObject.unpinAll();
    fix(LAT, LON);
  }

  /** A long press on the map view at this screen point, then a tap on the popup menu's item. */
  void longPress(PointF at, int popupItemId) {
    MapView mapView = activity.findViewById(R.id.mapView);
    // The down event goes first. Advancing the looper past the long-press timeout plus 50 ms lets
    // the view's long-press callback fire before the up event.
    long down = SystemClock.uptimeMillis();
    mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
    mapView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0));
    // Casts the latest popup window's content to a ListView whose adapter items are MenuItems.
    ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == popupItemId) {
        // There is no break, so every item with a matching id is clicked.
        items.performItemClick(null, i, 0);
      }
    }
    // Gives the clicked item's action and any animation one second of looper time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  void tap(PointF at) {
    MapView mapView = activity.findViewById(R.id.mapView);
    long down = SystemClock.uptimeMillis();
    mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
    // The up comes 50 ms after the down, well under the long-press timeout, so the map sees a tap.
    mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
  }

  /** The text of the newest snackbar on screen, or null. */
  String snackbar() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Looks only at the last child of the content frame. A null text means that child is not a
    // snackbar, and the method returns null.
    TextView text = content.getChildAt(content.getChildCount() - 1).findViewById(android.support.design.R.id.snackbar_text);
    return text == null ? null : text.getText().toString();
  }

  void fix(double lat, double lon) {
    // Advances the main looper's clock by two seconds before delivering the fix. The idle
    // afterwards runs whatever the fix posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    shadowOf(locationManager()).simulateLocation(location(lat, lon));
    shadowOf(Looper.getMainLooper()).idle();
  }

  LocationManager locationManager() {
    return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
  }

  static Location location(double lat, double lon) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    // A 5 m accuracy with current wall-clock and elapsed-realtime stamps makes each location a
    // fresh, precise fix.
    location.setAccuracy(5);
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    return location;
  }

  /** Saves an event on the server; category 0 is the shared position of the user "ayse". */
  static void event(int category, double lat, double lon, Date reported) throws Exception {
    // Dates and GeoPoints use Parse's REST typed form with __type. Name is the JSON literal null
    // except for category 0, because %s prints null as "null". Locale.ROOT keeps %f using a dot as
    // the decimal separator.
    rest("POST", "classes/Radar", String.format(Locale.ROOT, "{\"Category\": %d, \"Name\": %s, "
        + "\"Location\": {\"__type\": \"GeoPoint\", \"latitude\": %f, \"longitude\": %f}, "
        + "\"Reported\": {\"__type\": \"Date\", \"iso\": \"%s\"}}",
        category, category == 0 ? "\"ayse\"" : null, lat, lon, reported.toInstant()));
  }

  /** The Radar objects on the server. */
  static JSONArray events() throws Exception {
    return rest("GET", "classes/Radar", null).getJSONArray("results");
  }

  /** A call to the local Parse Server's REST API, with the master key of server/config.json. */
  static JSONObject rest(String method, String path, String body) throws Exception {
    // Every path is relative to the same server URL that prepareHost stores in key_server.
    HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
    http.setRequestMethod(method);
    http.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
    http.setRequestProperty("X-Parse-Master-Key", "radar-local-master-key");
    if (body != null) {
      http.setDoOutput(true);
      http.setRequestProperty("Content-Type", "application/json");
      http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }
    // The \A delimiter makes next() return the whole response body at once. A 4xx or 5xx reply
    // makes getInputStream throw, which fails the test.
    try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
      return new JSONObject(in.useDelimiter("\\A").next());
    }
  }

  /** Runs the main looper until the condition holds: Parse answers on it after its network calls. */
  static void await(Callable<Boolean> condition) throws Exception {
    // Twenty-second deadline. Each round runs the queued main-looper work, then sleeps 20 ms so
    // background network threads can post their answers.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }
}
