/*
 * Tests of MainActivity's screen-level behaviour: the intro on first start, the popup and button
 * toggles of the action bar and map layers, location tracking, permission handling, drawer and
 * menu actions, and the interstitial counter. Each test launches through AppTestBase and acts
 * through views, the options menu or the activity's callbacks. It then checks view state, map
 * style layers, preferences, or Robolectric's record of started activities, toasts and dialogs.
 */
package com.valvirio.radar;

import static com.mapbox.mapboxsdk.style.layers.Property.NONE;
import static com.mapbox.mapboxsdk.style.layers.Property.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.maps.Style;
import com.valvirio.radar.intro.CustomBackgroundIntro;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The map screen's own jobs, through MainActivity. */
public class MainActivityTest extends AppTestBase {

  @Test
  public void startShowsTheMapScreenAndTheIntroOnlyOnTheFirstStart() throws Exception {
    // Overrides the false that prepareHost wrote, so this launch counts as the first start.
    prefs().edit().putBoolean("firstStart", true).commit();
    start();
    assertTrue(activity.getSupportActionBar().isShowing());
    for (int id : new int[] {R.id.drawer_layout, R.id.nav_view, R.id.multiple_actions_parent_fab, R.id.fab_other}) {
      assertNotNull(activity.findViewById(id));
    }
    // The ad view is expected to be a TextView showing the plain text "Ad".
    assertEquals("Ad", ((TextView) activity.findViewById(R.id.ad_view)).getText().toString());
    // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
    // consumes it.
    await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertEquals(CustomBackgroundIntro.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // The flag is expected to be cleared once the intro has started, so the relaunch below must
    // not start the intro again.
    assertFalse(prefs().getBoolean("firstStart", true));

    // A second launch replaces activity, so the check below looks at the new instance. After 300
    // ms of real time and an idle, nothing should have been started.
    launch();
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void fullScreenFromThePopupHidesAndShowsTheActionBar() throws Exception {
    start();
    // The same point is pressed both times, and the second press is expected to undo the first.
    longPress(new PointF(100, 100), R.id.fs);
    assertFalse(activity.getSupportActionBar().isShowing());
    longPress(new PointF(100, 100), R.id.fs);
    assertTrue(activity.getSupportActionBar().isShowing());
  }

  @Test
  public void speedCamFabTogglesTheSpeedCamLayers() throws Exception {
    start();
    // The speed-cam layers start hidden; by contrast, the traffic layer starts visible.
    assertLayers(NONE, "speedcams", "cluster-0", "count");
    activity.findViewById(R.id.fab_sc).performClick();
    assertLayers(VISIBLE, "speedcams", "cluster-0", "count");
    activity.findViewById(R.id.fab_sc).performClick();
    assertLayers(NONE, "speedcams", "cluster-0", "count");
  }

  @Test
  public void trafficFabTogglesTheTrafficLayer() throws Exception {
    start();
    assertLayers(VISIBLE, "traffic");
    activity.findViewById(R.id.traffic_toggle_fab).performClick();
    assertLayers(NONE, "traffic");
    activity.findViewById(R.id.traffic_toggle_fab).performClick();
    assertLayers(VISIBLE, "traffic");
  }

  private void assertLayers(String visibility, String... layers) {
    map.getStyle(style -> {
      for (String layer : layers) {
        // Visibility is read as a property value and compared with the NONE or VISIBLE string; the
        // layer name serves as the assertion message.
        assertEquals(layer, visibility, style.getLayer(layer).getVisibility().getValue());
      }
    });
  }

  @Test
  public void trackingFabTurnsTrackingOnUntilThePanDismissesIt() throws Exception {
    start();
    FloatingActionButton location = activity.findViewById(R.id.fab_location);
    activity.findViewById(R.id.fabTracking).performClick();
    assertEquals(activity.getString(R.string.tracking_enabled), ShadowToast.getTextOfLatestToast());
    assertEquals(CameraMode.TRACKING, map.getLocationComponent().getCameraMode());
    assertEquals(activity.getResources().getColor(R.color.mapboxGreen), location.getColorNormal());
    activity.findViewById(R.id.fabTracking).performClick();
    // A second click while tracking gives a different toast and is not expected to change the
    // mode.
    assertEquals(activity.getString(R.string.tracking_already_enabled), ShadowToast.getTextOfLatestToast());

    // Called directly, as if a pan had dismissed tracking. The location button is then expected to
    // turn red, and the next click turns tracking on again.
    activity.onCameraTrackingDismissed();
    assertEquals(activity.getResources().getColor(R.color.mapboxRed), location.getColorNormal());
    activity.findViewById(R.id.fabTracking).performClick();
    assertEquals(activity.getString(R.string.tracking_enabled), ShadowToast.getTextOfLatestToast());

    activity.onLocationComponentClick();
    // The toast formats the coordinates of the first fix with the current_location pattern.
    assertEquals(String.format(activity.getString(R.string.current_location), LAT, LON), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withoutLocationPermissionTheAppAsksAndActsOnTheAnswer() throws Exception {
    // Denies only fine location; the other permissions granted in prepareHost stay granted.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    prefs().edit().putBoolean("key_share_my_location", true).commit();
    launch();
    // The launch itself is expected to request the permission; await polls until Robolectric has
    // recorded the request.
    await(() -> shadowOf(activity).getLastRequestedPermission() != null);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertFalse(map.getLocationComponent().isLocationComponentEnabled());

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // The answer is delivered by calling the callback directly with the recorded request code and
    // permissions.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    assertTrue(map.getLocationComponent().isLocationComponentEnabled());

    // The same request, answered with a denial, is expected to show a toast and finish the
    // activity.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(activity.getString(R.string.user_location_permission_not_granted), ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void drawerItemsOpenSettingsShareAndIntroAndCloseTheDrawer() throws Exception {
    start();
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    // Opened without animation, so the drawer is open at once.
    drawer.openDrawer(Gravity.START, false);
    menu.performIdentifierAction(R.id.settings_in_nav_drawer, 0);
    // getNextStartedActivity consumes each intent, so each item's check sees only its own start.
    assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    menu.performIdentifierAction(R.id.share_app_in_nav_drawer, 0);
    Intent chooser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The share intent is wrapped in a chooser and read back from EXTRA_INTENT.
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(activity.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));
    menu.performIdentifierAction(R.id.intro_in_nav_drawer, 0);
    assertEquals(CustomBackgroundIntro.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // After a second of looper time, computeScroll steps the drawer's close so isDrawerVisible
    // reflects it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    drawer.computeScroll();
    assertFalse(drawer.isDrawerVisible(Gravity.START));
  }

  @Test
  public void infoItemShowsTheInfoDialogWhoseButtonsOpenTheWebPageOrClose() throws Exception {
    start();
    shadowOf(activity).clickMenuItem(R.id.action_info);
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.info_dialog_title), dialog.getTitleView().getText().toString());
    // The positive button is expected to start a VIEW intent for the web page.
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    Intent web = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("http://www.radar-maker.example", web.getDataString());

    shadowOf(activity).clickMenuItem(R.id.action_info);
    dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    // The negative button only dismisses the dialog. A null next started activity shows that
    // nothing was launched.
    dialog.getActionButton(DialogAction.NEGATIVE).performClick();
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void everyTenthToggleOfEitherMenuShowsAnInterstitial() throws Exception {
    start();
    FloatingActionMenu reports = activity.findViewById(R.id.multiple_actions_parent_fab);
    FloatingActionMenu other = activity.findViewById(R.id.fab_other);
    // Alternates between the two menus, with odd toggles on the other menu, so both count toward
    // the one ad_counter preference.
    for (int toggle = 1; toggle <= 9; toggle++) {
      (toggle % 2 == 0 ? reports : other).toggle(false);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    // After 9 toggles the counter reads 9 and no dialog has appeared. The 10th toggle is expected
    // to reset it to 0 and show the interstitial.
    assertEquals(9, prefs().getInt("ad_counter", -1));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    reports.toggle(false);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(0, prefs().getInt("ad_counter", -1));
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }
}
