/*
 * End-to-end tests of how MainActivity turns Radar objects on the local server into markers,
 * warnings and saves. Each test calls start() to get a launched activity with a first fix. It then
 * seeds or reads server objects through the REST helpers and drives the activity with
 * onCameraIdle, button clicks or map gestures. Finally it polls with await, because results come
 * back on the main looper after network calls.
 */
package com.valvirio.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.format.DateUtils;

import com.github.clans.fab.FloatingActionMenu;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The data jobs, through MainActivity against the local Parse Server. */
public class EventsTest extends AppTestBase {

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void eventsOfTheVisibleAreaShowAsMarkersByCategory() throws Exception {
    start();
    Date now = new Date();
    // Categories 0 to 4 are placed 0.0005 degrees of latitude apart, so each one gets its own
    // marker.
    for (int category = 0; category <= 4; category++) {
      event(category, LAT + 0.0005 * category, LON, now);
    }
    // This event is four hours old and is expected to be left out. Of the 7 events saved, only 5
    // markers are expected.
    event(1, LAT, LON + 0.001, new Date(now.getTime() - 4 * 3600 * 1000));
    // A category -1 event is also not expected among the markers.
    event(-1, LAT, LON - 0.001, now);
    // Invoked directly, as if the camera had just settled over the fix.
    activity.onCameraIdle();
    await(() -> map.getMarkers().size() == 5);
    // Each title is expected to be the label, a dash and the report time, formatted with both date
    // and time in the device locale.
    String when = " - " + DateUtils.formatDateTime(activity, now.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
    Map<String, Integer> expected = new HashMap<>();
    expected.put("ayse" + when, Color.rgb(0x00, 0xA3, 0xA3));
    expected.put(activity.getString(R.string.fab_title_radar) + when, Color.rgb(0xE0, 0x20, 0x20));
    expected.put(activity.getString(R.string.fab_title_police) + when, Color.rgb(0x1E, 0x63, 0xD6));
    expected.put(activity.getString(R.string.fab_title_accident) + when, Color.rgb(0x8E, 0x24, 0xAA));
    expected.put(activity.getString(R.string.fab_title_sd) + when, Color.rgb(0xF2, 0xC2, 0x00));
    Map<String, Integer> shown = new HashMap<>();
    for (Marker marker : map.getMarkers()) {
      // One pixel of each icon is compared, so the colour at (16, 16) must be that category's
      // colour.
      shown.put(marker.getTitle(), marker.getIcon().getBitmap().getPixel(16, 16));
    }
    assertEquals(expected, shown);
  }

  @Test
  public void eachRefreshTickShowsTheNewEventsUntilTheScreenPauses() throws Exception {
    // The refresh preference is stored as a string. The test relies on a refresh tick arriving
    // within the await timeout once it is set to "1".
    prefs().edit().putString("key_Refresh", "1").commit();
    // Records the timer threads that already exist, so the final check can tell whether every
    // timer the activity started has ended.
    Set<Thread> before = timers();
    start();
    // A real sleep lets timer threads run, and the idle that follows delivers whatever they posted
    // to the main looper.
    Thread.sleep(1000);
    shadowOf(Looper.getMainLooper()).idle();
    event(2, LAT, LON, new Date());
    await(() -> map.getMarkers().size() == 1);
    controller.pause();
    // After pause, this passes only once no Timer- thread remains that was not already there
    // before start.
    await(() -> before.containsAll(timers()));
  }

  private static Set<Thread> timers() {
    Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
    // Keeps only threads named the way java.util.Timer names its default threads: Timer-0, Timer-1
    // and so on.
    timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
    return timers;
  }

  @Test
  public void offlineTheEventsComeFromTheLocalDatastore() throws Exception {
    start();
    // A null active network puts the app offline. The event saved by the button is then expected
    // to show as a marker from the local datastore.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    activity.findViewById(R.id.fab_radar).performClick();
    String radar = activity.getString(R.string.fab_title_radar) + " - ";
    // Titles are matched by prefix because the time part varies; null titles are skipped.
    await(() -> map.getMarkers().stream().anyMatch(m -> m.getTitle() != null && m.getTitle().startsWith(radar)));
  }

  @Test
  public void eachReportButtonSavesItsEventAtMyPosition() throws Exception {
    start();
    for (int fab : new int[] {R.id.fab_radar, R.id.fab_police, R.id.fab_accident, R.id.fab_sd}) {
      activity.findViewById(fab).performClick();
    }
    await(() -> events().length() == 4);
    Set<Integer> categories = new HashSet<>();
    for (int i = 0; i < 4; i++) {
      JSONObject event = events().getJSONObject(i);
      categories.add(event.getInt("Category"));
      // A report made without a pressed point is expected at the last fix, exactly LAT and LON.
      assertEquals(LAT, event.getJSONObject("Location").getDouble("latitude"), 1e-9);
      assertEquals(LON, event.getJSONObject("Location").getDouble("longitude"), 1e-9);
    }
    assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), categories);
    // Each saved report is also expected to be pinned locally. start() unpinned everything
    // beforehand, so the count is exactly 4.
    assertEquals(4, ParseQuery.getQuery("Radar").fromLocalDatastore().count());
  }

  @Test
  public void aReportFromThePopupLandsAtThePressedPoint() throws Exception {
    start();
    PointF at = new PointF(60, 80);
    LatLng pressed = map.getProjection().fromScreenLocation(at);
    // The report item is expected to open the report menu rather than save at once; the save
    // happens on the next button click.
    longPress(at, R.id.report);
    assertTrue(((FloatingActionMenu) activity.findViewById(R.id.multiple_actions_parent_fab)).isOpened());
    activity.findViewById(R.id.fab_police).performClick();
    await(() -> events().length() == 1);
    JSONObject event = events().getJSONObject(0);
    // The police button is expected to save category 2, the same category whose marker title is
    // the police label.
    assertEquals(2, event.getInt("Category"));
    assertEquals(pressed.getLatitude(), event.getJSONObject("Location").getDouble("latitude"), 1e-9);
    assertEquals(pressed.getLongitude(), event.getJSONObject("Location").getDouble("longitude"), 1e-9);
  }

  @Test
  public void deleteRemovesTheEventsNearThePressedPoint() throws Exception {
    start();
    PointF at = new PointF(10, 10);
    LatLng p = map.getProjection().fromScreenLocation(at);
    Date now = new Date();
    event(1, p.getLatitude(), p.getLongitude(), now);
    event(2, p.getLatitude() + 0.0005, p.getLongitude(), now);
    // Events 0 and 0.0005 degrees from the pressed point are expected to be deleted. The one 0.003
    // degrees away, about 333 m of latitude, is expected to stay, and so is the category -1 event
    // at the very point.
    event(3, p.getLatitude() + 0.003, p.getLongitude(), now);
    event(-1, p.getLatitude(), p.getLongitude(), now);
    longPress(at, R.id.delete);
    await(() -> events().length() == 2);
    JSONArray left = events();
    assertEquals(new HashSet<>(Arrays.asList(3, -1)),
        new HashSet<>(Arrays.asList(left.getJSONObject(0).getInt("Category"), left.getJSONObject(1).getInt("Category"))));
    await(() -> activity.getString(R.string.deleted).equals(snackbar()));
  }

  @Test
  public void anEventWithinTheDistanceSettingWarns() throws Exception {
    start();
    Date now = new Date();
    // 0.0033 degrees north is about 367 m, beyond the 300 m in the expected warning, so no
    // snackbar should appear yet.
    event(1, LAT + 0.0033, LON, now);
    activity.onCameraIdle();
    await(() -> map.getMarkers().size() == 1);
    assertNull(snackbar());

    // The warning ends with the distance setting; the preferences set up here are expected to give
    // 300 m.
    String within = " " + activity.getString(R.string.event_radius) + " 300 m!";
    // About 111 m away, inside 300 m. A category -1 event is expected to be announced with the
    // msg_sc text.
    event(-1, LAT + 0.001, LON, now);
    activity.onCameraIdle();
    await(() -> (activity.getString(R.string.msg_sc) + within).equals(snackbar()));
    // Lets the first snackbar settle before the next warning is triggered.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    // Purging leaves only the next event, so the second warning can only be about it.
    rest("DELETE", "purge/Radar", null);
    event(3, LAT + 0.001, LON, now);
    activity.onCameraIdle();
    await(() -> (activity.getString(R.string.fab_title_accident) + within).equals(snackbar()));
  }

  @Test
  public void mySharedPositionIsSavedMovedWithNewFixesAndDeletedWhenSharingStops() throws Exception {
    prefs().edit().putBoolean("key_share_my_location", true).putString("key_username", "ayse").commit();
    start();
    // With sharing on and a username set, the first fix is expected to save a single category 0
    // object under that name.
    await(() -> events().length() == 1);
    assertEquals("ayse", events().getJSONObject(0).getString("Name"));
    assertEquals(0, events().getJSONObject(0).getInt("Category"));

    fix(LAT + 0.002, LON);
    // A fix 0.002 degrees further north is expected to move the same object rather than add a new
    // one; its latitude is compared within 1e-9.
    await(() -> Math.abs(events().getJSONObject(0).getJSONObject("Location").getDouble("latitude") - LAT - 0.002) < 1e-9);

    prefs().edit().putBoolean("key_share_my_location", false).commit();
    // Pause and resume make the activity read the changed preference. With sharing off, the object
    // is expected to be deleted.
    controller.pause().resume();
    await(() -> events().length() == 0);
  }

  @Test
  public void tappingAMarkerFillsItsSnippetWithTheAddress() throws Exception {
    start();
    event(1, LAT, LON, new Date());
    activity.onCameraIdle();
    await(() -> map.getMarkers().size() == 1);
    Marker marker = map.getMarkers().get(0);
    // Converts the marker's position back to screen pixels so the tap lands on it.
    tap(map.getProjection().toScreenLocation(marker.getPosition()));
    await(() -> marker.getSnippet() != null);
    // The snippet is expected to be filled asynchronously with the address of the first fix.
    assertEquals("Bucharest, Romania", marker.getSnippet());
  }
}
