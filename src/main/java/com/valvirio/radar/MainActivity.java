/*
 * Runs the app's main map screen, where users see recent road-event reports around them and report
 * new ones. Once the map style loads, enableLocationComponent starts location updates, and each
 * fix, camera stop or timer tick calls fetchData. fetchData either queries the Parse server or
 * falls back to the local datastore, then redraws every marker and checks for a nearby event to
 * announce. Reports go through two paths: pinData pins a copy locally and draws it, and setData
 * queues the server save. The shared state includes the map, the location component, the
 * nongps/destination pair set by a long press, and settings loaded in getSettings.
 */
package com.valvirio.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import com.valvirio.radar.intro.CustomBackgroundIntro;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.OnLocationClickListener;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.traffic.TrafficPlugin;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static com.mapbox.mapboxsdk.style.expressions.Expression.all;
import static com.mapbox.mapboxsdk.style.expressions.Expression.division;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.gt;
import static com.mapbox.mapboxsdk.style.expressions.Expression.gte;
import static com.mapbox.mapboxsdk.style.expressions.Expression.has;
import static com.mapbox.mapboxsdk.style.expressions.Expression.interpolate;
import static com.mapbox.mapboxsdk.style.expressions.Expression.linear;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.lt;
import static com.mapbox.mapboxsdk.style.expressions.Expression.stop;
import static com.mapbox.mapboxsdk.style.expressions.Expression.toNumber;
import static com.mapbox.mapboxsdk.style.expressions.Expression.zoom;
import static com.mapbox.mapboxsdk.style.layers.Property.NONE;
import static com.mapbox.mapboxsdk.style.layers.Property.VISIBLE;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconTranslate;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

/**
 * Main map screen: shows reported road events around the user and lets the user report new ones.
 */
public class MainActivity extends AppCompatActivity
  implements
  OnMapReadyCallback,
  com.mapbox.android.core.permissions.PermissionsListener,
  MapboxMap.OnMapLongClickListener,
  MapboxMap.OnCameraIdleListener,
  OnCameraTrackingChangedListener,
  OnLocationClickListener,
  NavigationView.OnNavigationItemSelectedListener {

  /**
   * Request code reserved for an autocomplete result; nothing in this class reads it back.
   */
  private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
  /**
   * The ID triple below links the style source, symbol layer and icon image that initMarkerIcons
   * registers, so each value must match across those calls.
   */
  private static final String SOURCE_ID = "SOURCE_ID";
  private static final String LAYER_ID = "LAYER_ID";
  private static final String SYMBOL_ICON_ID = "SYMBOL_ICON_ID";
  private static final int INITIAL_CAMERA_ZOOM = 16;
  /**
   * Passed to setImageAlpha, which takes 0–255, so 75 shows the logo at about 29% opacity.
   */
  private static final int MAPBOX_LOGO_OPACITY = 75;
  /**
   * Milliseconds used by animateCamera; DEFAULT_CAMERA_ZOOM also sets the zoom that tracking
   * returns to when the tracking button is pressed.
   */
  private static final int CAMERA_ANIMATION_DURATION = 1000;
  private static final int DEFAULT_CAMERA_ZOOM = 16;
  /**
   * Stops the proximity ringtone from replaying on every refresh. It becomes true once a sound is
   * scheduled, and only a failed near-event query sets it back to false.
   */
  boolean alreadyExecuted = false;

  /**
   * Report menu whose child buttons (radar, police, accident, fab_sd) each submit a report with
   * categories 1 to 4.
   */
  @BindView(R.id.multiple_actions_parent_fab)
  com.github.clans.fab.FloatingActionMenu fab_navigate;
  @BindView(R.id.fab_radar)
  com.github.clans.fab.FloatingActionButton fab_radar;
  @BindView(R.id.fab_police)
  com.github.clans.fab.FloatingActionButton fab_police;
  @BindView(R.id.fab_accident)
  com.github.clans.fab.FloatingActionButton fab_accident;
  @BindView(R.id.fab_sd)
  com.github.clans.fab.FloatingActionButton fab_sd;
  @BindView(R.id.fab_sc)
  com.github.clans.fab.FloatingActionButton fab_sc;
  @BindView(R.id.fab_location)
  com.github.clans.fab.FloatingActionButton fab_location;
  @BindView(R.id.fab_message)
  com.github.clans.fab.FloatingActionButton fab_message;
  /**
   * Secondary menu holding the speed-camera, traffic, message-board and tracking toggles; every
   * toggle also advances the interstitial-ad counter.
   */
  @BindView(R.id.fab_other)
  com.github.clans.fab.FloatingActionMenu fab_other;
  @BindView(R.id.mapView)
  MapView mapView;

  /**
   * Null until onMapReady runs, which is why most map-touching methods check it first.
   */
  private MapboxMap mapboxMap;
  /**
   * Filled lazily by getCoordinates and read by initFeatureCollection to build point features.
   */
  private List<LatLng> coordinates;
  private FeatureCollection featureCollection;
  /**
   * Cleared on every refresh, together with the map and fetched_data.
   */
  private List<Feature> markerCoordinates;
  /**
   * True while the camera follows the user. The tracking button sets it, and
   * onCameraTrackingDismissed clears it when the user pans the map.
   */
  private boolean isInTrackingMode;
  /**
   * Toggled by the popup's full-screen item; when true the action bar is hidden.
   */
  private boolean isInFSMode;
  /**
   * True after a long press picks a point, so the next report or deletion uses destination instead
   * of the GPS fix. Submitting a report or deleting clears it.
   */
  private boolean nongps;
  /**
   * Makes the first location fix move the camera just once; later fixes leave the camera where it
   * is.
   */
  private boolean locationFound;
  private Toolbar toolbar;

  // Variables needed to add the location engine
  private LocationComponent locationComponent;
  /**
   * Created only when permissions are missing, so that onRequestPermissionsResult can forward the
   * answer to it.
   */
  private com.mapbox.android.core.permissions.PermissionsManager permissionsManager;

  // Variables needed for ads
  private InterstitialAd mInterstitialAd;
  /**
   * A new request is built each time loadInterstitialAd runs.
   */
  private AdRequest mInterstitialAdRequest;

  /**
   * Built once the style loads. It is shown by default, and the traffic button flips its
   * visibility.
   */
  private TrafficPlugin trafficPlugin;

  private String username;
  /**
   * Maps a Parse objectId to the marker drawn for it in the latest refresh.
   */
  private Map<String, Marker> markers;
  /**
   * The plain marker left at a long-press point. setCurrentMarkerPosition re-adds it if a refresh
   * has cleared it from the map.
   */
  private Marker currentMarker;
  /**
   * A new Timer is made on each resume and cancelled on pause. A cancelled Timer cannot be reused,
   * so it is never restarted.
   */
  private Timer timer;

  private Point currentLocation;
  private Point destination, currentPoint;
  /**
   * Holds one {lat, lng} pair per query result, in result order. The marker code reads entry i for
   * result i.
   */
  private List<double[]> fetched_data;
  private AdView adView;

  private String mapStyle = "0";
  private String Unit = "Metric";
  /**
   * Preference index for how old reports may be. getSettings turns it into valTTL hours.
   */
  private String TTL = "1";
  /**
   * Age limit in hours used by every report query. 3 matches the default TTL index "1".
   */
  private int valTTL = 3;
  /**
   * Refresh period in seconds, kept as text; RunTimer parses it.
   */
  private String Refresh = "30";
  /**
   * Ringtone URI text passed to RingtoneManager. The default "Silent" goes through the same parse
   * path as a real URI.
   */
  private String Ringtone = "Silent";
  /**
   * Preference index for the alert radius. getSettings turns it into valDistance and NDistance.
   */
  private String distanceNot = "1";
  /**
   * Alert radius in kilometres given to whereWithinKilometers. 0.3 matches the default index "1".
   */
  private double valDistance = 0.3;
  /**
   * Readable label for the radius, added to the proximity snackbar. It stays null until
   * getSettings matches a known index.
   */
  private String NDistance;
  /**
   * When true, the user's position is stored as a category-0 "Radar" row under their username.
   */
  private boolean shareMyLocation = false;
  private boolean useSound = true;

  /**
   * Marker icons by category: P police (2), R radar (1), A accident (3), S fab_sd (4), U shared
   * user location (0).
   */
  private Icon iconP, iconR, iconA, iconS, iconU;

  private final String GPS_STATUS = "gps_status";
  /**
   * Cached copy of the persisted counter that decides when an interstitial ad loads.
   */
  private int mAdCounter = 0;
  /**
   * SharedPreferences key for the ad counter. Both menus read and write it, so their toggles count
   * together.
   */
  private final String COUNTER_INTERSTITIAL_ADS = "ad_counter";

  /**
   * Sent to the Nominatim geocoder as the User-Agent for reverse lookups.
   */
  private final String userAgent = "example.radar/1.0";

  /**
   * Builds the speed-camera overlay from a bundled GeoJSON asset. It adds a clustered source, a
   * layer for single points, a layer for cluster icons and a text layer with the cluster count.
   * onMapReady hides these three layers at once, and fab_sc toggles them by their IDs "speedcams",
   * "cluster-0" and "count", so those IDs must stay in step with that code.
   */
  private void addClusteredGeoJsonSource(@NonNull Style loadedMapStyle) {
    String geoJsonString = loadJsonFromAsset("world.geojson");
    // Points merge into clusters within a 50-pixel radius up to zoom 14. Above that zoom every
    // point is drawn on its own.
    GeoJsonOptions geoJsonOptions = new GeoJsonOptions()
            .withCluster(true)
            .withClusterMaxZoom(14)
            .withClusterRadius(50);
    GeoJsonSource source = new GeoJsonSource("speedcams", geoJsonString, geoJsonOptions);
    loadedMapStyle.addSource(source);

    // Thresholds for cluster layers, one layer per entry. With the single entry 0 the loop below
    // runs once and makes only "cluster-0".
    int[] clusterColors = {0};

    SymbolLayer unclusteredSymbolLayer = new SymbolLayer("speedcams", "speedcams");
    // Icon scale comes from each feature's "mag" property divided by 4. For example, mag 2 draws
    // the icon at half size and mag 4 at full size.
    unclusteredSymbolLayer.setProperties(iconImage("single-speedcam-icon-id"),
            iconSize(division(get("mag"), literal(4.0f))));

    loadedMapStyle.addLayer(unclusteredSymbolLayer);

    // The icon IDs used here are the ones registered in initLayerIcons, which onMapReady calls
    // first.
    for (int i = 0; i < clusterColors.length; i++) {
      String layerId = "cluster-" + i;
      SymbolLayer clusterSymbolLayer = new SymbolLayer(layerId, "speedcams");

      clusterSymbolLayer.setProperties(
              iconImage("speedcam-triangle-icon-id"),
              iconTranslate(new Float[] {0f, -9f})
      );

      // point_count is a property that clustering adds only to cluster features. Converting it to
      // a number lets it be compared with the thresholds.
      Expression pointCount = toNumber(get("point_count"));

      // The first layer takes every cluster whose count is at least its threshold. Later layers
      // would take counts strictly between their own threshold and the previous one. With {0},
      // "cluster-0" matches every cluster.
      clusterSymbolLayer.setFilter(
          i == 0
              ? all(has("point_count"),
              gte(pointCount, literal(clusterColors[i])))
              : all(has("point_count"),
                  gt(pointCount, literal(clusterColors[i])),
                  lt(pointCount, literal(clusterColors[i - 1])))
      );
      loadedMapStyle.addLayer(clusterSymbolLayer);
    }

    // Draws each cluster's point count in black text. Placement checks are off so that the number
    // always shows on top of its icon.
    SymbolLayer pointCountSymbolLayer = new SymbolLayer("count", "speedcams");
    pointCountSymbolLayer.setProperties(
            textField(Expression.toString(get("point_count"))),
            textSize(12f),
        textColor(Color.BLACK),
        textIgnorePlacement(true),
        textAllowOverlap(true)
    );
    loadedMapStyle.addLayer(pointCountSymbolLayer);
  }

  /**
   * Reads a whole asset as one UTF-8 string. It returns null if opening or reading throws
   * IOException.
   */
  private String loadJsonFromAsset(String filename) {
    // Using this method to load in GeoJSON files from the assets folder.

    try {
      InputStream is = getAssets().open(filename);

      // The buffer size comes from available(), and a single read call fills it.
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      return new String(buffer, "UTF-8");
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }

  }

  /**
   * Silently does nothing before onMapReady has set mapboxMap.
   */
  private void animateCamera(LatLng point) {
    if (mapboxMap != null) {
      mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, DEFAULT_CAMERA_ZOOM),
        CAMERA_ANIMATION_DURATION);
    }
  }

  /**
   * Queries the "Radar" class for rows inside the visible map area and newer than valTTL hours. It
   * then clears the map and appends each result to coordinates and fetched_data, but draws no
   * markers.
   */
  private void getCoordinates() {
    if (coordinates == null) {
      coordinates = new ArrayList<>();
    }

    if (mapboxMap != null) {
      // Southwest and northeast corners of the visible region form the geo box for the query.
      final LatLngBounds bounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
      final ParseGeoPoint southwest = new ParseGeoPoint(bounds.getLatSouth(), bounds.getLonWest());
      final ParseGeoPoint northeast = new ParseGeoPoint(bounds.getLatNorth(), bounds.getLonEast());

      // Cutoff time: with valTTL = 3, a query made at 15:00 returns only rows reported at or after
      // 12:00.
      final Date reportedSince = DateTime.now().minusHours(valTTL).toDate();
      ParseQuery<ParseObject> query = ParseQuery.getQuery("Radar");
      query.whereWithinGeoBox("Location", southwest, northeast);
      query.whereGreaterThanOrEqualTo("Reported", reportedSince);
      query.findInBackground(new FindCallback<ParseObject>() {
        public void done(List<ParseObject> data, ParseException e) {
          if (e == null) {

            // The reset runs only on success, so a failed query leaves the previous markers and
            // lists in place.
            fetched_data.clear();
            mapboxMap.clear();
            markerCoordinates.clear();

            if (data != null) {
              for (int i = 0; i < data.size(); i++) {
                String key = data.get(i).getObjectId();
                markers.remove(key);
                Integer cat = data.get(i).getInt("Category");
                Date date = data.get(i).getDate("Reported");
                String user = data.get(i).getString("Name");

                DateTimeZone.getDefault();
                long time = new DateTime(date).toDate().getTime();
                String zaman = DateUtils.formatDateTime(MainActivity.this, time,
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);

                LatLng latlng;
                latlng = new LatLng(data.get(i).getParseGeoPoint("Location").getLatitude(), data.get(i).getParseGeoPoint("Location").getLongitude());
                double lat = data.get(i).getParseGeoPoint("Location").getLatitude();
                double lng = data.get(i).getParseGeoPoint("Location").getLongitude();
                Log.d("GPS", "Lat :" + lat + " Lng :" + lng);
                double[] temp1 = {lat, lng};
                // coordinates is never cleared here, so repeated calls keep adding to it.
                coordinates.add(new LatLng(lat, lng));
                fetched_data.add(temp1);
              }
            }
          }
        }
      });
    }
  }

  private void getInformationFromDirectionsApi(double latitude, double longitude, boolean isFav, Integer pos) {
  }

  /**
   * Starts the intro screen on the very first launch, then records in default preferences that the
   * intro has been shown.
   */
  private void loadIntro() {
    // Preferences are read off the main thread. Starting the activity must happen on the UI
    // thread, hence runOnUiThread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        SharedPreferences sp3 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // A missing key counts as a first start.
        if(sp3.getBoolean("firstStart", true)) {

          final Intent intro;
          intro = new Intent(MainActivity.this, CustomBackgroundIntro.class);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              startActivity(intro);
            }
          });

          // The flag is written once the intro has been queued, so the intro never shows again
          // unless the preference is cleared. The navigation drawer can still open it on demand.
          SharedPreferences.Editor e3 = sp3.edit();
          e3.putBoolean("firstStart", false);
          e3.apply();
        }
      }
    }).start();
  }

  /**
   * Reloads the user's choices from default preferences and turns the index strings into working
   * values. onCreate and onResume call it, so edits made in SettingsActivity take effect when the
   * user returns.
   */
  private void getSettings() {
    SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    mapStyle = sp1.getString("key_Map", "0");
    TTL = sp1.getString("key_TTL", "1");
    Unit = sp1.getString("key_Unit", "Metric");
    Refresh = sp1.getString("key_Refresh", "30");
    Ringtone = sp1.getString("key_notifications_new_event_ringtone", "Silent");

    // TTL index to hours: 0→1, 1→3, 2→6, 3→12, 4→24. An unknown index keeps the previous valTTL.
    switch (TTL){
      case "0": valTTL = 1; break;
      case "1": valTTL = 3; break;
      case "2": valTTL = 6; break;
      case "3": valTTL = 12; break;
      case "4": valTTL = 24; break;
    }

    // Radius index to kilometres: 0→0.1, 1→0.3, 2→0.5, 3→1.0, 4→5.0. The label is taken from the
    // same index in R.array.pref_Near, so that array needs at least five entries.
    distanceNot = sp1.getString("key_Near", "1");
    String[] Distnaces = getResources().getStringArray(R.array.pref_Near);
    switch (distanceNot){
      case "0": {valDistance = 0.1; NDistance = Distnaces[0];} break;
      case "1": {valDistance = 0.3; NDistance = Distnaces[1];} break;
      case "2": {valDistance = 0.5; NDistance = Distnaces[2];} break;
      case "3": {valDistance = 1.0; NDistance = Distnaces[3];} break;
      case "4": {valDistance = 5.0; NDistance = Distnaces[4];} break;
    }

    // username identifies the shared-location row used by initMyLocation, updateMyLocation and
    // deleteMyLocation.
    shareMyLocation = sp1.getBoolean("key_share_my_location", false);
    username = sp1.getString("key_username", "");
  }

  /**
   * Deletes every report within 0.1 km of the given point, except category -1 rows. Each
   * successful delete triggers a refresh, and one more refresh runs after the deletes are started.
   */
  public void deleteNearData(Point pont) {
    ParseGeoPoint peri = new ParseGeoPoint(pont.latitude(), pont.longitude());

    ParseQuery<ParseObject> query = ParseQuery.getQuery("Radar");
    // 0.1 km means a 100 m radius around the long-pressed point.
    query.whereWithinKilometers("Location", peri,0.1);
    query.whereNotEqualTo("Category", -1);
    query.findInBackground(new FindCallback<ParseObject>() {
      public void done(List<ParseObject> sonuc, ParseException e) {
        if (e == null) {
          if (sonuc != null) {
            for (int i = 0; i < sonuc.size(); i++) {
              // Deletes run in parallel and each calls fetchData on success, so n matches can
              // cause n+1 refreshes.
              sonuc.get(i).deleteInBackground(new DeleteCallback() {
                public void done(ParseException e) {
                  if (e == null) {
                    fetchData();
                  }
                }
              });
            }
            // Shown whenever the query succeeds, even if it matched nothing.
            Snackbar snackbar = Snackbar
                    .make(MainActivity.this.findViewById(android.R.id.content), getString(R.string.deleted), Snackbar.LENGTH_LONG);
            snackbar.setDuration(1000);
            snackbar.show();
            // Ends the long-press mode, so later reports fall back to the GPS position.
            nongps = false;
          }
          fetchData();
        }
      }
    });
  }

  /**
   * Removes every "Radar" row stored under the current username, which takes the user's shared
   * position off the map. onResume calls it when sharing is off and onDestroy calls it on exit.
   */
  public void deleteMyLocation() {
    ParseQuery<ParseObject> query = ParseQuery.getQuery("Radar");
    // With an empty username this matches rows whose Name equals the empty string.
    query.whereEqualTo("Name", username);
    query.findInBackground(new FindCallback<ParseObject>() {
      public void done(List<ParseObject> sonuc, ParseException e) {
        if (e == null) {
          if (sonuc != null) {
            for (int i = 0; i < sonuc.size(); i++) {
              sonuc.get(i).deleteInBackground(new DeleteCallback() {
                public void done(ParseException e) {
                  if (e == null) {
                    if (deviceHasInternetConnection()) getData();
                  }
                }
              });
            }
          }
          // Redraws at once, so the map may still show the rows until each delete callback
          // triggers another redraw.
          if (deviceHasInternetConnection())
            getData();
        }
      }
    });
  }

  /**
   * Green with report buttons shown means reporting is possible. Red with buttons hidden means it
   * is not. The long-press "report" item calls this with true.
   */
  private void initFABStates(Boolean state) {
    if (state) {
      fab_location.setColorNormal(getResources().getColor(R.color.mapboxGreen));
      fab_location.setImageResource(R.drawable.ic_my_location);
      fab_accident.setVisibility(View.VISIBLE);
      fab_radar.setVisibility(View.VISIBLE);
      fab_police.setVisibility(View.VISIBLE);
      fab_sd.setVisibility(View.VISIBLE);
    } else {
      fab_location.setColorNormal(getResources().getColor(R.color.mapboxRed));
      fab_location.setImageResource(R.drawable.ic_location_disabled_24dp);
      fab_accident.setVisibility(View.GONE);
      fab_radar.setVisibility(View.GONE);
      fab_police.setVisibility(View.GONE);
      fab_sd.setVisibility(View.GONE);
    }
  }

  /**
   * Turns coordinates into a FeatureCollection of points for initMarkerIcons. coordinates must
   * already be non-null, or the loop throws.
   */
  private void initFeatureCollection() {
    featureCollection = FeatureCollection.fromFeatures(new Feature[]{});
    List<Feature> features = new ArrayList<>();
    Feature singleFeature;
    if (featureCollection != null) {
      for (LatLng coord: coordinates) {
        // GeoJSON points take longitude first, so the order is swapped from LatLng.
        singleFeature = Feature.fromGeometry(
                Point.fromLngLat(coord.getLongitude(), coord.getLatitude()));
        features.add(singleFeature);
      }
      featureCollection = FeatureCollection.fromFeatures(features);
    }
  }

  /**
   * Registers the green icon and then the source built from featureCollection, and adds a symbol
   * layer that draws every point with that icon. initFeatureCollection must run first so
   * featureCollection is set.
   */
  private void initMarkerIcons(@NonNull Style loadedMapStyle) {
    loadedMapStyle.addImage(SYMBOL_ICON_ID,
            BitmapFactory.decodeResource(this.getResources(), R.drawable.green_marker));
    loadedMapStyle.addSource(new GeoJsonSource(SOURCE_ID, featureCollection));
    // Overlap is allowed so that no point is hidden by its neighbours. The -4 offset shifts the
    // icon up so that its tip sits on the point.
    loadedMapStyle.addLayer(new SymbolLayer(LAYER_ID, SOURCE_ID)
            .withProperties(
                    iconImage(SYMBOL_ICON_ID),
                    iconAllowOverlap(true),
                    iconOffset(new Float[] {0f, -4f})
            ));
  }

  /**
   * Registers the two speed-camera images under the IDs that addClusteredGeoJsonSource refers to.
   * It has to run on the same style before those layers are drawn.
   */
  private void initLayerIcons(@NonNull Style loadedMapStyle) {
    Drawable ikon_sc = getResources().getDrawable(R.drawable.speedcam);
    loadedMapStyle.addImage("single-speedcam-icon-id", BitmapUtils.getBitmapFromDrawable(ikon_sc));
    Drawable ikon_sct = getResources().getDrawable(R.drawable.speedcam_triangle);
    loadedMapStyle.addImage("speedcam-triangle-icon-id", BitmapUtils.getBitmapFromDrawable(ikon_sct));
  }

  private void refreshMarkerIcons(@NonNull Style loadedMapStyle) {
    loadedMapStyle.removeLayer(SOURCE_ID);
    initMarkerIcons(loadedMapStyle);
  }

  /**
   * Sets up the toolbar as the action bar and links the navigation drawer to it. Drawer item
   * clicks go to onNavigationItemSelected.
   */
  private void initUI(Bundle savedInstanceState) {
    toolbar = findViewById(R.id.toolbar);
    if (savedInstanceState == null) {
      setSupportActionBar(toolbar);
    }
    DrawerLayout drawer = findViewById(R.id.drawer_layout);

    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close);

    if (drawer != null) {
      drawer.addDrawerListener(toggle);
    }
    // syncState sets the hamburger icon to match the drawer's current open or closed state.
    toggle.syncState();
    NavigationView navigationView = findViewById(R.id.nav_view);
    if (navigationView != null) {
      navigationView.setNavigationItemSelectedListener(this);
    }
  }

  /**
   * Gives fabTracking a plain refresh action. enableLocationComponent later replaces this listener
   * with the tracking toggle once location permission is granted.
   */
  private void initUserLocationFAB() {
    FloatingActionButton userLocationFAB = findViewById(R.id.fabTracking);
    userLocationFAB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        fetchData();
      }
    });
  }

  /**
   * Plays the notification ringtone at most once per alert cycle, after a 100 ms delay on the main
   * thread.
   */
  private void startRingtone() {
    // The flag is checked when the sound is scheduled, not when it plays, so callers that set the
    // flag right after calling this still get the sound.
    if (!alreadyExecuted) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          doRingtone();
          alreadyExecuted = true;
        }
      }, 100);
    }
  }

  /**
   * Turns the stored ringtone text into a URI. getRingtone returns null when the URI cannot be
   * resolved, so the null check skips playback in that case.
   */
  private void doRingtone() {
    Uri someRingtoneUri = Uri.parse(Ringtone);
    Ringtone someRingtone = RingtoneManager.getRingtone(getApplicationContext(), someRingtoneUri );
    if (someRingtone != null)
      someRingtone.play();
  }

  /**
   * Refreshes the map every Refresh seconds, starting immediately. The "30" default gives a period
   * of 30 × 1000 = 30000 ms. onResume calls it and onPause cancels the timer.
   */
  public void RunTimer() {
    // Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
    final int refresh = Integer.parseInt(Refresh);
    timer = new Timer();
    TimerTask t = new TimerTask() {
      @Override
      public void run() {
        try {

            // TimerTask runs on the timer's own thread, while fetchData touches the map and views,
            // so the work is posted to the UI thread.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                fetchData();
              }
            });

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    timer.scheduleAtFixedRate(t, 0, refresh * 1000);
  }

  /**
   * Central refresh: it redraws the visible reports and runs the proximity check. It uses the
   * Parse server when a network is connected and the local datastore otherwise.
   */
  private void fetchData() {
    if (deviceHasInternetConnection()) {
      getData();
      getNearNotificationData();
    } else {
      getDataFromLocalDatastore();
      getNearNotificationDataFromLocalDataStore();
    }
  }

  /**
   * Reached through PermissionsManager after onRequestPermissionsResult. If permission is granted
   * it retries the setup that enableLocationComponent skipped. If refused, the activity closes,
   * since the map depends on location.
   */
  @Override
  @SuppressWarnings( {"MissingPermission"})
  public void onPermissionResult(boolean granted) {
    if (granted) {
      // getStyle waits for the style to finish loading before the location component is activated
      // on it.
      mapboxMap.getStyle(new Style.OnStyleLoaded() {
        @Override
        public void onStyleLoaded(@NonNull Style style) {
          enableLocationComponent(style);
        }
      });
    } else {
      Toast.makeText(this, R.string.user_location_permission_not_granted, Toast.LENGTH_LONG).show();
      finish();
    }
  }

  /**
   * Called by PermissionsManager before the system dialog when the user has refused before. A
   * toast explains why location is needed.
   */
  @Override
  public void onExplanationNeeded(List<String> permissionsToExplain) {
    Toast.makeText(this, R.string.user_location_permission_explanation, Toast.LENGTH_LONG).show();
  }

  /**
   * Runs when a user gesture breaks camera tracking. The location button turns red so that the
   * next press restores tracking.
   */
  @Override
  public void onCameraTrackingDismissed() {
    isInTrackingMode = false;
    fab_location.setColorNormal(getResources().getColor(R.color.mapboxRed));
    fab_location.setImageResource(R.drawable.ic_location_disabled_24dp);
  }

  @Override
  public void onCameraTrackingChanged(int currentMode) {
  }

  /**
   * Flips a style layer between shown and hidden; an unknown layer ID does nothing. onMapReady
   * hides the speed-camera layers first, so the first press shows them.
   */
  private void setLayerVisible(@NonNull String layer, @NonNull Style loadedStyle) {
    Layer selectedLayer = loadedStyle.getLayer(layer);
    if (selectedLayer == null) {
      return;
    }

    // The current visibility is compared as the string "visible", which is the value the VISIBLE
    // constant sets.
    if ("visible".equals(selectedLayer.getVisibility().getValue())) {
      selectedLayer.setProperties(visibility(NONE));
    } else {
      selectedLayer.setProperties(visibility(VISIBLE));
    }
  }

  /**
   * Hides a layer unconditionally. Missing layer IDs are ignored.
   */
  private void setLayersInvisible(@NonNull String layer, @NonNull Style loadedStyle) {
    Layer selectedLayer = loadedStyle.getLayer(layer);
    if (selectedLayer == null) {
      return;
    }

    selectedLayer.setProperties(visibility(NONE));
  }

  /**
   * Shows the interstitial only when a network is connected and the ad has finished loading.
   * Otherwise the call does nothing.
   */
  private void showInterstitial() {
    // Show the ad if it's ready.
    if (deviceHasInternetConnection()) {
      if (mInterstitialAd.isLoaded()) {
        mInterstitialAd.show();
      }
    }
  }

  /**
   * Replaces mInterstitialAd with a new ad and starts loading it. The load is asynchronous, so
   * callers that want to show the ad have to wait for onAdLoaded.
   */
  private void loadInterstitialAd() {
    mInterstitialAdRequest = new AdRequest.Builder().build();
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
    mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){

      @Override
      public void onAdLoaded() {
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        // Any load failure shows its numeric error code to the user in a toast.
        Toast.makeText(MainActivity.this, "onAdFailedToLoad() with error code: " + errorCode, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onAdClosed() {
      }

    });
    mInterstitialAd.loadAd(mInterstitialAdRequest);
  }

  /**
   * Passes the system permission answer to the Mapbox PermissionsManager. That manager then calls
   * onPermissionResult or onExplanationNeeded.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
  }

  /**
   * Reports whether the device has an active network that is connected. It does not check whether
   * the server can be reached.
   */
  private boolean deviceHasInternetConnection(){
    ConnectivityManager cm =
      (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    return activeNetwork != null &&
      activeNetwork.isConnected();
  }

  /**
   * Sets up the Parse client with a server address taken from the "key_server" preference, falling
   * back to a built-in address. It must run before any query, which is why onCreate calls it
   * early.
   */
  private void setupParse() {
    Parse.Configuration.Builder builder = new Parse.Configuration.Builder(this);
    builder.applicationId("YOUR_PARSE_APPLICATION_ID");
    builder.server(PreferenceManager.getDefaultSharedPreferences(this).getString("key_server", "https://parse.radar-server.example/parse"));
    // Turns on the local datastore. pinInBackground and the fromLocalDatastore queries need it for
    // offline reports and offline display.
    builder.enableLocalDataStore();
    Parse.initialize(builder.build());
    Parse.setLogLevel(Log.VERBOSE);

    // fetched_data is created here rather than at its declaration, so query callbacks must not run
    // before setupParse.
    fetched_data = new ArrayList<>();

  }

  /**
   * Handles each location-engine update, which is requested about every 1000 ms. It centres the
   * camera only on the first fix, updates the shared position when sharing is on and a network is
   * connected, then refreshes the map.
   */
  private void onLocationFound(Location location) {
    if (!locationFound) {
      animateCamera(new LatLng(location.getLatitude(), location.getLongitude()));
      locationFound = true;
    }
    if (shareMyLocation && deviceHasInternetConnection()) {
      updateMyLocation(location);
    }
    // Runs on every update, so map queries repeat about once a second while location updates keep
    // arriving.
    fetchData();
  }

  /**
   * Sets up the screen in a fixed order: Mapbox token, layout, view binding, settings, lists, UI,
   * Parse, ads and intro, then an asynchronous map request that leads to onMapReady.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The Mapbox instance has to exist before setContentView inflates the MapView.
    Mapbox.getInstance(this, getString(R.string.access_token));
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);
    // Overwrites the ButterKnife-bound mapView with the same view found by ID. The MapView must
    // get onCreate before any other lifecycle call.
    mapView = findViewById(R.id.mapView);
    mapView.onCreate(savedInstanceState);
    isInFSMode = false;
    nongps = false;

    // Settings are loaded before the map so that valTTL, valDistance and shareMyLocation are ready
    // for the first queries.
    getSettings();

    // These collections must exist before any query callback runs, because getData clears and
    // fills them without null checks.
    markers = new HashMap<>();
    markerCoordinates = new ArrayList<>();

    initUI(savedInstanceState);
    initUserLocationFAB();

    // Parse is set up before the map is requested because the first queries run from onMapReady.
    setupParse();
    loadInterstitialAd();
    loadIntro();

    // Starts the Mobile Ads SDK with the app ID before the banner below is loaded.
    MobileAds.initialize(this, getString(R.string.admob_app_id));

    adView = findViewById(R.id.ad_view);
    AdRequest adRequest = new AdRequest.Builder().build();

    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
      @Override
      public void onAdLoaded() {

      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        Toast.makeText(MainActivity.this, "Ad failed to load! error code: " + errorCode, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onAdOpened() {

      }

      @Override
      public void onAdClicked() {

      }

      @Override
      public void onAdLeftApplication() {

      }

      @Override
      public void onAdClosed() {

      }
    });
    // The banner loads once here; onResume and onDestroy pass lifecycle calls to adView.
    adView.loadAd(adRequest);

    // Map work goes on in onMapReady once the map object is ready.
    mapView.getMapAsync(this);
  }

  /**
   * Wires everything that needs the map: it loads the style and then sets up location, overlays
   * and buttons. Map listeners, marker icons, the first query and the report buttons are set right
   * away without waiting for the style.
   */
  @SuppressWarnings( {"MissingPermission"})
  @Override
  public void onMapReady(MapboxMap mapboxMap) {
    this.mapboxMap = mapboxMap;
    mapboxMap.setMinZoomPreference(4f);
    mapboxMap.setStyle(new Style.Builder().fromUrl("mapbox://styles/mapbox/streets-v11"),
      new Style.OnStyleLoaded() {
        @Override
        public void onStyleLoaded(@NonNull Style style) {
          // Runs first so that locationComponent exists before the shareMyLocation check below,
          // which reads its last known location.
          enableLocationComponent(style);

          // Raster layer whose opacity fades in between zoom 15 and 18
          style.addLayer(new RasterLayer("SATELLITE_RASTER_LAYER_ID", "SATELLITE_RASTER_SOURCE_ID")
              .withProperties(PropertyFactory.rasterOpacity(interpolate(linear(), zoom(),
                      stop(15, 0), stop(18, 1)))));

          // A 9000 ms zoom to 19 around the current target. Tracking mode may also move the camera
          // while this animation runs.
          mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                  new CameraPosition.Builder()
                          .zoom(19)
                          .build()),9000);

          // Images must be registered before the clustered layers that reference their IDs.
          initLayerIcons(style);
          addClusteredGeoJsonSource(style);

          // Creates the user's shared-location row when sharing is on. If there is no last known
          // location yet, initMyLocation does nothing.
          if (shareMyLocation && mapboxMap != null && locationComponent != null) {
            initMyLocation(locationComponent.getLastKnownLocation());
          }

          // fab_sc toggles the three speed-camera layers together and closes the secondary menu.
          fab_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){

              setLayerVisible("speedcams", style);
              setLayerVisible("cluster-0", style);
              setLayerVisible("count", style);
              fab_other.close(true);
            }

          });

          // All speed-camera layers start hidden, so fab_sc works as a show/hide switch starting
          // from hidden.
          setLayersInvisible("speedcams", style);
          setLayersInvisible("cluster-0", style);
          setLayersInvisible("count", style);

          // The traffic plugin is created on the loaded style and turned on at once. Its button
          // only inverts the current visibility.
          trafficPlugin = new TrafficPlugin(mapView, mapboxMap, style);
          trafficPlugin.setVisibility(true);
          FloatingActionButton trafficToggleFab = findViewById(R.id.traffic_toggle_fab);
          trafficToggleFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (mapboxMap != null) {
                trafficPlugin.setVisibility(!trafficPlugin.isVisible());
              }
              fab_other.close(true);
            }
          });
        }
      });

    // Long press opens the report/delete popup. Every camera stop triggers fetchData through
    // onCameraIdle.
    mapboxMap.addOnMapLongClickListener(this);
    mapboxMap.addOnCameraIdleListener(this);

    ImageView mapBoxlogoImageView = mapView.findViewById(R.id.logoView);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // setImageAlpha exists only from API 16 (JELLY_BEAN), hence the version check.
      mapBoxlogoImageView.setImageAlpha(MAPBOX_LOGO_OPACITY);
    }

    // Create the marker icon
    iconP = IconFactory.getInstance(MainActivity.this).fromResource(R.drawable.blue_marker);
    iconR = IconFactory.getInstance(MainActivity.this).fromResource(R.drawable.red_marker);
    iconA = IconFactory.getInstance(MainActivity.this).fromResource(R.drawable.purple_marker);
    iconS = IconFactory.getInstance(MainActivity.this).fromResource(R.drawable.yellow_marker);
    iconU = IconFactory.getInstance(MainActivity.this).fromResource(R.drawable.placeholder);

    // Icons must be created before getData, because its callback draws markers with them.
    if (deviceHasInternetConnection())
      getData();

    // Clicking a marker starts a background reverse geocode that fills the marker's snippet.
    // Returning false keeps the default marker-click behaviour.
    mapboxMap.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(@NonNull Marker marker) {
        if (deviceHasInternetConnection()) {
          ReverseGeocodingTask task = new ReverseGeocodingTask();
          task.execute(marker);
        }
        return false;
      }
    });

    // Each open or close of the secondary menu moves the shared ad counter forward. When the
    // stored count reads 9, an interstitial is requested and the count resets to 0. Starting from
    // 0, the toggle that reads 9 is the tenth, so one ad is requested every ten toggles, with both
    // menus counting together.
    fab_other.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
      @Override
      public void onMenuToggle(boolean b) {

        SharedPreferences mCounterInterstitialAds;
        mCounterInterstitialAds = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = mCounterInterstitialAds.edit();

        mAdCounter = mCounterInterstitialAds.getInt(COUNTER_INTERSTITIAL_ADS, 0);
        if (mAdCounter == 9) {
          loadInterstitialAd();
          // Replaces the listener set in loadInterstitialAd, so the ad is shown as soon as it
          // finishes loading.
          mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
              showInterstitial();
            }
          });
          mAdCounter = 0;
        } else {
          mAdCounter++;
        }
        editor.putInt(COUNTER_INTERSTITIAL_ADS, mAdCounter);
        // commit writes synchronously, so the next toggle always reads the updated count.
        editor.commit();

      }
    });

    // Same counting logic as the secondary menu, on the same preference key.
    fab_navigate.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
      @Override
      public void onMenuToggle(boolean b) {

        SharedPreferences mCounterInterstitialAds;
        mCounterInterstitialAds = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = mCounterInterstitialAds.edit();

        mAdCounter = mCounterInterstitialAds.getInt(COUNTER_INTERSTITIAL_ADS, 0);
        if (mAdCounter == 9) {
          loadInterstitialAd();
          mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
              showInterstitial();
            }
          });
          mAdCounter = 0;
        } else {
          mAdCounter++;
        }
        editor.putInt(COUNTER_INTERSTITIAL_ADS, mAdCounter);
        editor.commit();

      }
    });

    // Category 1 report. After a long press it goes to the chosen point and ends long-press mode;
    // otherwise it uses the last GPS fix. pinData stores it locally and draws it, setData queues
    // the server save, and fetchNearData then checks whether a nearby alert is due.
    fab_radar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View view){
        if (nongps) {
          pinData(destination,1);
          setData(destination,1);
          nongps = false;
        } else {
          pinData(1);
          setData(1);
        }
        fetchNearData();
        fab_navigate.close(true);
      }
    });

    // Category 2 report, handled the same way as the radar button.
    fab_police.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View view){
          if (nongps) {
            pinData(destination,2);
            setData(destination,2);
            nongps = false;
          } else {
            pinData(2);
            setData(2);
          }
          fetchNearData();
          fab_navigate.close(true);
        }
      });
    // Category 3 report, handled the same way as the radar button.
    fab_accident.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View view){
        if (nongps) {
          pinData(destination,3);
          setData(destination,3);
          nongps = false;
        } else {
          pinData(3);
          setData(3);
        }
        fetchNearData();
        fab_navigate.close(true);
        }
      });
    // Category 4 report, handled the same way as the radar button.
    fab_sd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View view){
          if (nongps) {
            pinData(destination,4);
            setData(destination,4);
            nongps = false;
          } else {
            pinData(4);
            setData(4);
          }
          fetchNearData();
          fab_navigate.close(true);
        }
      });
    // Opens the message board and closes the secondary menu.
    fab_message.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View view){
        Intent intent = new Intent(MainActivity.this, MessageBoardActivity.class);
        startActivity(intent);
        fab_other.close(true);
      }
    });
  }

  /**
   * Runs only the proximity alert, using the server when online and the local datastore otherwise.
   * Markers are not redrawn.
   */
  private void fetchNearData() {
    if (deviceHasInternetConnection()) {
      getNearNotificationData();
    } else {
      getNearNotificationDataFromLocalDataStore();
    }
  }

  /**
   * Runs reverse geocoding off the UI thread and puts the address text into the clicked marker's
   * snippet.
   */
  private class ReverseGeocodingTask extends AsyncTask<Object, Void, String> {

    Marker marker;

    @Override
    protected String doInBackground(Object... params) {
      // The marker is stored in a field so that onPostExecute, which runs on the UI thread, can
      // update it.
      marker = (Marker) params[0];
      return getAddress(marker.getPosition());
    }

    @Override
    protected void onPostExecute(String stringUrl) {
      // getAddress never returns null, so the snippet is set to an empty string when no address is
      // found.
      marker.setSnippet(stringUrl);
    }
  }
  /**
   * Reverse-geocodes one point with Nominatim and joins the first result's address lines with ",
   * ". For example, lines "Main St 5" and "Springfield" give "Main St 5, Springfield". It returns
   * an empty string when there is no result or an IOException occurs. It blocks on the network, so
   * callers must stay off the UI thread.
   */
  public String getAddress(LatLng location) {
    org.osmdroid.bonuspack.location.GeocoderNominatim geocoder = new org.osmdroid.bonuspack.location.GeocoderNominatim(userAgent);
    String addressText = null;
    try {
      // Asks for at most one result.
      List<Address> address = geocoder.getFromLocation(
        location.getLatitude(), location.getLongitude(), 1);
      StringBuilder sb = new StringBuilder();
      if (address.size() > 0) {
        Address add = address.get(0);
        // The loop runs from 0 to getMaxAddressLineIndex inclusive. A value of -1 means no lines,
        // which gives an empty string.
        int it = add.getMaxAddressLineIndex();
        for (int i = 0; i <= it; i++) {
          if (i != 0)
            sb.append(", ");
          sb.append(add.getAddressLine(i));
        }
        addressText = sb.toString();
      }
    } catch (IOException e) {
    }
    return addressText != null ? addressText : "";
  }

  /**
   * Creates a "Radar" row for the given category at the last known GPS position, pins it to the
   * local datastore and draws its marker at once. It does nothing when there is no fix yet.
   * Categories outside 1–4 are pinned but get no marker.
   */
  public void pinData(@NonNull Integer position) {
    // A null locationComponent means permission has not been granted yet.
    Location firstLocation = locationComponent != null ? locationComponent.getLastKnownLocation() : null;
    if (firstLocation!=null) {
      ParseGeoPoint masina = new ParseGeoPoint(firstLocation.getLatitude(), firstLocation.getLongitude());
      ParseObject eventObject = new ParseObject("Radar");
      eventObject.put("Location", masina);
      eventObject.put("Category", position);
      eventObject.put("Reported", DateTime.now().toDate());
      // Pinning keeps the report on the device, so the offline queries can show it. Success
      // refreshes the map, and that refresh clears the marker added below and redraws from query
      // results.
      eventObject.pinInBackground(new SaveCallback() {
        public void done(ParseException e) {
          if (e == null) {
            fetchData();
          }
        }
      });
      switch (position) {
        case 1:
          mapboxMap.addMarker(new MarkerOptions()
                  .position(new LatLng(firstLocation))
                  .icon(iconR)
                  .title(getString(R.string.fab_title_radar)));
          break;
        case 2:
          mapboxMap.addMarker(new MarkerOptions()
                  .position(new LatLng(firstLocation))
                  .icon(iconP)
                  .title(getString(R.string.fab_title_police)));
          break;
        case 3:
          mapboxMap.addMarker(new MarkerOptions()
                  .position(new LatLng(firstLocation))
                  .icon(iconA)
                  .title(getString(R.string.fab_title_accident)));
          break;
        case 4:
          mapboxMap.addMarker(new MarkerOptions()
                  .position(new LatLng(firstLocation))
                  .icon(iconS)
                  .title(getString(R.string.fab_title_sd)));
          break;
      }
    }
  }

  /**
   * Same as the GPS version but at an explicit point, used after a long press. A null point does
   * nothing.
   */
  public void pinData(Point pont, @NonNull Integer position) {
    if (pont!=null) {
      ParseGeoPoint masina = new ParseGeoPoint(pont.latitude(), pont.longitude());
      ParseObject eventObject = new ParseObject("Radar");
      eventObject.put("Location", masina);
      eventObject.put("Category", position);
      eventObject.put("Reported", DateTime.now().toDate());
      eventObject.pinInBackground(new SaveCallback() {
        public void done(ParseException e) {
          if (e == null) {
            fetchData();
          }
        }
      });
      switch (position) {
        case 1:
          mapboxMap.addMarker(new MarkerOptions()
                  .position(new LatLng(pont.latitude(),pont.longitude()))
                  .icon(iconR)
                  .title(getString(R.string.fab_title_radar)));
          break;
        case 2:
          mapboxMap.addMarker(new MarkerOptions()
                  .position(new LatLng(pont.latitude(),pont.longitude()))
                  .icon(iconP)
                  .title(getString(R.string.fab_title_police)));
          break;
        case 3:
          mapboxMap.addMarker(new MarkerOptions()
                  .position(new LatLng(pont.latitude(),pont.longitude()))
                  .icon(iconA)
                  .title(getString(R.string.fab_title_accident)));
          break;
        case 4:
          mapboxMap.addMarker(new MarkerOptions()
                  .position(new LatLng(pont.latitude(),pont.longitude()))
                  .icon(iconS)
                  .title(getString(R.string.fab_title_sd)));
          break;
      }
    }
  }

  /**
   * Queues the GPS-position report for the server with saveEventually, which also covers a missing
   * connection. It writes a separate object from the one pinData pins, so local and server copies
   * are independent.
   */
  public void setData(@NonNull Integer position) {
    Location firstLocation = locationComponent != null ? locationComponent.getLastKnownLocation() : null;
    if (firstLocation!=null) {
      ParseGeoPoint masina = new ParseGeoPoint(firstLocation.getLatitude(), firstLocation.getLongitude());
      ParseObject eventObject = new ParseObject("Radar");

      eventObject.put("Location", masina);
      eventObject.put("Category", position);
      eventObject.put("Reported", DateTime.now().toDate());
      // The callback runs once the save finally succeeds, which may be long after the call.
      eventObject.saveEventually(new SaveCallback() {
        public void done(ParseException e) {
          if (e == null) {
            fetchData();
          }
        }
      });
    }
  }

  /**
   * Server-side counterpart of pinData(Point, Integer) for a long-pressed point.
   */
  public void setData(Point pont, @NonNull Integer position) {
    if (pont!=null) {
      ParseGeoPoint masina = new ParseGeoPoint(pont.latitude(), pont.longitude());
      ParseObject eventObject = new ParseObject("Radar");

      eventObject.put("Location", masina);
      eventObject.put("Category", position);
      eventObject.put("Reported", DateTime.now().toDate());
      eventObject.saveEventually(new SaveCallback() {
        public void done(ParseException e) {
          if (e == null) {
            fetchData();
          }
        }
      });
    }
  }

  /**
   * Stores the user's position as a category-0 row tagged with username. getData draws it with the
   * user icon, and the proximity check leaves it out because it filters out category 0.
   */
  public void initMyLocation(Location position) {
    if (position!=null) {
      ParseGeoPoint masina = new ParseGeoPoint(position.getLatitude(), position.getLongitude());
      ParseObject eventObject = new ParseObject("Radar");
      eventObject.put("Location", masina);
      eventObject.put("Name", username);
      eventObject.put("Category", 0);
      eventObject.put("Reported", DateTime.now().toDate());
      // saveInBackground does not retry later; a failed save is dropped and no redraw follows.
      eventObject.saveInBackground(new SaveCallback() {
        public void done(ParseException e) {
          if (e == null) {
            if (deviceHasInternetConnection())
              getData();
          }
        }
      });
    }
  }

  /**
   * Moves the user's existing shared-location row to the new position and refreshes its time. It
   * matches the first row with this username, so if initMyLocation created several, only one of
   * them is updated.
   */
  public void updateMyLocation(Location position) {
    final ParseGeoPoint masina = new ParseGeoPoint(position.getLatitude(), position.getLongitude());
    ParseQuery<ParseObject> query = ParseQuery.getQuery("Radar");
    query.whereEqualTo("Name", username);
    // getFirstInBackground gives one object or an error. When no row matches, nothing is updated
    // and the refresh below does not run.
    query.getFirstInBackground(new GetCallback<ParseObject>() {
      public void done(ParseObject object, ParseException e) {
        if (e == null) {
          if (object != null) {
            object.put("Location", masina);
            object.put("Name", username);
            object.put("Category", 0);
            object.put("Reported", DateTime.now().toDate());
            object.saveInBackground(new SaveCallback() {
              public void done(ParseException e) {
                if (e == null) {
                  fetchData();
                }
              }
            });
          }
          // Redraws right away with the old position. The save callback redraws again once the new
          // position is stored.
          fetchData();
        }
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    mapView.onStart();
  }

  /**
   * Rereads settings, restarts the refresh timer and clears the shared row if sharing is off, all
   * in this order. The timer therefore uses the latest Refresh value, and a position the user
   * stopped sharing disappears on return.
   */
  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
    getSettings();
    RunTimer();
    if (!shareMyLocation)
      deleteMyLocation();
    if (adView != null)
      adView.resume();
  }

  /**
   * Stops periodic refresh while the screen is in the background. onResume starts a new timer
   * because a cancelled one cannot be reused.
   */
  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
    timer.cancel();
  }

  @Override
  public void onStop() {
    super.onStop();
    mapView.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mapView.onLowMemory();
  }

  /**
   * Refreshes whenever the camera stops moving, so panning or zooming loads reports for the new
   * visible area. Exceptions thrown while starting the fetch are swallowed.
   */
  @Override
  public void onCameraIdle() {
    try {
      fetchData();
    } catch (Exception ex) {
    }
  }

  /**
   * Queries every report newer than valTTL hours with no area limit, clears the map and lists, and
   * reads each row's fields.
   */
  public void getD1() {
    if (mapboxMap != null) {
      final LatLngBounds bounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;

      final Date reportedSince = DateTime.now().minusHours(valTTL).toDate();
      final ParseGeoPoint southwest = new ParseGeoPoint(bounds.getLatSouth(), bounds.getLonWest());
      final ParseGeoPoint northeast = new ParseGeoPoint(bounds.getLatNorth(), bounds.getLonEast());

      ParseQuery<ParseObject> query = ParseQuery.getQuery("Radar");
      query.whereGreaterThanOrEqualTo("Reported", reportedSince);
      query.findInBackground(new FindCallback<ParseObject>() {
        public void done(List<ParseObject> sonuc, ParseException e) {
          if (e == null) {

            fetched_data.clear();
            mapboxMap.clear();
            markerCoordinates.clear();
            if (sonuc != null) {
              for (int i = 0; i < sonuc.size(); i++) {
                String key = sonuc.get(i).getObjectId();
                markers.remove(key);
                Integer cat = sonuc.get(i).getInt("Category");
                Date date = sonuc.get(i).getDate("Reported");
                String user = sonuc.get(i).getString("Name");

                DateTimeZone.getDefault();
                long time = new DateTime(date).toDate().getTime();
                String zaman = "";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                  zaman = DateUtils.formatDateTime(MainActivity.this, time,
                          DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
                }

                LatLng latlng;
                latlng = new LatLng(sonuc.get(i).getParseGeoPoint("Location").getLatitude(), sonuc.get(i).getParseGeoPoint("Location").getLongitude());
                double lat = sonuc.get(i).getParseGeoPoint("Location").getLatitude();
                double lng = sonuc.get(i).getParseGeoPoint("Location").getLongitude();
                Log.d("GPS", "Lat :" + lat + " Lng :" + lng);
                double[] temp1 = {lat, lng};
              }
            }
          }
        }
      });
    }
  }

  /**
   * Main online redraw. It fetches reports in the visible area that are newer than valTTL hours
   * and not category -1, clears all map annotations, and draws one marker per row by category. The
   * map, fetched_data and markers always reflect the latest successful query.
   */
  public void getData() {
    if (mapboxMap != null) {
      final LatLngBounds bounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
      final ParseGeoPoint southwest = new ParseGeoPoint(bounds.getLatSouth(), bounds.getLonWest());
      final ParseGeoPoint northeast = new ParseGeoPoint(bounds.getLatNorth(), bounds.getLonEast());

      final Date reportedSince = DateTime.now().minusHours(valTTL).toDate();
      ParseQuery<ParseObject> query = ParseQuery.getQuery("Radar");
      query.whereWithinGeoBox("Location", southwest, northeast);
      query.whereGreaterThanOrEqualTo("Reported", reportedSince);
      // Rows with category -1 are left out of the map.
      query.whereNotEqualTo("Category", -1);
      query.findInBackground(new FindCallback<ParseObject>() {
        public void done(List<ParseObject> sonuc, ParseException e) {
          if (e == null) {

            fetched_data.clear();
            // clear removes every annotation, including the long-press marker;
            // setCurrentMarkerPosition handles that by re-adding it.
            mapboxMap.clear();
            markerCoordinates.clear();
            if (sonuc != null) {
              for (int i = 0; i < sonuc.size(); i++) {
                String key = sonuc.get(i).getObjectId();
                markers.remove(key);
                Integer cat = sonuc.get(i).getInt("Category");
                Date date = sonuc.get(i).getDate("Reported");
                String user = sonuc.get(i).getString("Name");

                DateTimeZone.getDefault();
                long time = new DateTime(date).toDate().getTime();
                String zaman = DateUtils.formatDateTime(MainActivity.this, time,
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);

                LatLng latlng;
                latlng = new LatLng(sonuc.get(i).getParseGeoPoint("Location").getLatitude(), sonuc.get(i).getParseGeoPoint("Location").getLongitude());
                double lat = sonuc.get(i).getParseGeoPoint("Location").getLatitude();
                double lng = sonuc.get(i).getParseGeoPoint("Location").getLongitude();
                Log.d("GPS", "Lat :" + lat + " Lng :" + lng);
                double[] temp1 = {lat, lng};
                // Added before the switch, including for unknown categories, so fetched_data index
                // i always belongs to result i, which the marker positions below rely on.
                fetched_data.add(temp1);
                Marker m;
                // Category sets icon and title. 0 shows the sharing user's name, 1–4 show a type
                // label, and each title ends with the localised report time, e.g. "<radar label> -
                // <date, time>".
                switch (cat) {
                  case 0:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconU)
                            .title(user + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  case 1:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconR)
                            .title(getString(R.string.fab_title_radar) + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  case 2:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconP)
                            .title(getString(R.string.fab_title_police) + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  case 3:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconA)
                            .title(getString(R.string.fab_title_accident) + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  case 4:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconS)
                            .title(getString(R.string.fab_title_sd) + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  default:
                    // Unknown categories get no marker
                    continue;
                }

                // Indexed by objectId; rows skipped by the default branch leave no entry.
                markers.put(key, m);
                getInformationFromDirectionsApi(latlng.getLatitude(), latlng.getLongitude(), false, i);

              }
            }
          }
        }
      });
    }
  }

  public void getData1() {
  }

  /**
   * Offline version of getData. It reads the same area and age window from the local datastore,
   * which holds only objects pinned on this device. Unlike getData it does not filter out category
   * -1.
   */
  public void getDataFromLocalDatastore() {

    if (mapboxMap != null) {
      final LatLngBounds bounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
      final ParseGeoPoint southwest = new ParseGeoPoint(bounds.getLatSouth(), bounds.getLonWest());
      final ParseGeoPoint northeast = new ParseGeoPoint(bounds.getLatNorth(), bounds.getLonEast());

      final Date reportedSince = DateTime.now().minusHours(valTTL).toDate();
      ParseQuery<ParseObject> query = ParseQuery.getQuery("Radar");
      query.fromLocalDatastore();
      query.whereWithinGeoBox("Location", southwest, northeast);
      query.whereGreaterThanOrEqualTo("Reported", reportedSince);
      query.findInBackground(new FindCallback<ParseObject>() {
        public void done(List<ParseObject> sonuc, ParseException e) {
          if (e == null) {

            fetched_data.clear();
            mapboxMap.clear();
            markerCoordinates.clear();
            if (sonuc != null) {
              for (int i = 0; i < sonuc.size(); i++) {
                String key = sonuc.get(i).getObjectId();
                markers.remove(key);
                Integer cat = sonuc.get(i).getInt("Category");
                Date date = sonuc.get(i).getDate("Reported");
                String user = sonuc.get(i).getString("Name");

                DateTimeZone.getDefault();
                long time = new DateTime(date).toDate().getTime();
                String zaman = DateUtils.formatDateTime(MainActivity.this, time,
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);

                LatLng latlng;
                latlng = new LatLng(sonuc.get(i).getParseGeoPoint("Location").getLatitude(), sonuc.get(i).getParseGeoPoint("Location").getLongitude());
                double lat = sonuc.get(i).getParseGeoPoint("Location").getLatitude();
                double lng = sonuc.get(i).getParseGeoPoint("Location").getLongitude();
                Log.d("GPS", "Lat :" + lat + " Lng :" + lng);
                double[] temp1 = {lat, lng};
                fetched_data.add(temp1);
                Marker m;
                switch (cat) {
                  case 0:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconU)
                            .title(user + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  case 1:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconR)
                            .title(getString(R.string.fab_title_radar) + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  case 2:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconP)
                            .title(getString(R.string.fab_title_police) + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  case 3:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconA)
                            .title(getString(R.string.fab_title_accident) + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  case 4:
                    m = mapboxMap.addMarker(new MarkerOptions()
                            .icon(iconS)
                            .title(getString(R.string.fab_title_sd) + " - " + zaman)
                            .position(new LatLng(fetched_data.get(i)[0], fetched_data.get(i)[1])));
                    break;
                  default:
                    // Unknown categories get no marker
                    continue;
                }

                markers.put(key, m);
                getInformationFromDirectionsApi(latlng.getLatitude(), latlng.getLongitude(), false, i);

              }
            }
          }
        }
      });
    }
  }

  /**
   * Proximity alert. It finds the first report newer than valTTL hours within valDistance km of
   * the last known location, shows a snackbar with its type and the radius label, and plays the
   * ringtone once per alert cycle. With the 0.3 km default, a radar report 250 m away triggers and
   * one 400 m away does not.
   */
  public void getNearNotificationData() {
    if (mapboxMap != null && locationComponent != null) {
      Location lastLoc = locationComponent.getLastKnownLocation();
      if (lastLoc != null) {
        final Date reportedSince = DateTime.now().minusHours(valTTL).toDate();
        ParseGeoPoint masina = new ParseGeoPoint(lastLoc.getLatitude(), lastLoc.getLongitude());
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Radar");
        query.whereWithinKilometers("Location", masina, valDistance);
        query.whereGreaterThanOrEqualTo("Reported", reportedSince);
        // Category 0 rows are shared user positions, so they never cause an alert.
        query.whereNotEqualTo("Category", 0);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
          public void done(ParseObject messageObject, ParseException e) {
            if (e == null) {
              if (messageObject != null) {
                String id = messageObject.getObjectId();
                Integer cat = messageObject.getInt("Category");

                String mesaj = new String();
                // Category -1 rows get the R.string.msg_sc message instead of a type label.
                if (cat != -1) {
                  switch (cat) {
                    case 0: mesaj = ""; break;
                    case 1: mesaj = getString(R.string.fab_title_radar); break;
                    case 2: mesaj = getString(R.string.fab_title_police); break;
                    case 3: mesaj = getString(R.string.fab_title_accident); break;
                    case 4: mesaj = getString(R.string.fab_title_sd); break;
                  }
                }
                else {
                  mesaj = getString(R.string.msg_sc);
                }
                if (mesaj != "") {
                  Snackbar snackbar = Snackbar
                    .make(MainActivity.this.findViewById(android.R.id.content),
                      mesaj + " " + getString(R.string.event_radius) + " " + NDistance + "!", Snackbar.LENGTH_LONG);
                  snackbar.setDuration(3000);
                  snackbar.show();
                }
                if (useSound)
                  startRingtone();
                // Set here as well as in startRingtone, so the sound stays quiet even when
                // useSound is off.
                alreadyExecuted = true;
              }
            }
            else {
              // Any query error resets the flag, so the next match plays the sound again.
              alreadyExecuted = false;
            }
          }
        });
      }
    }
  }

  /**
   * Offline version of the proximity alert, reading from the local datastore. It has no category
   * -1 message, so such rows give an empty message and no snackbar.
   */
  public void getNearNotificationDataFromLocalDataStore() {
    if (mapboxMap != null && locationComponent != null) {
      Location lastLoc = locationComponent.getLastKnownLocation();
      if (lastLoc != null) {
        final Date reportedSince = DateTime.now().minusHours(valTTL).toDate();
        ParseGeoPoint masina = new ParseGeoPoint(lastLoc.getLatitude(), lastLoc.getLongitude());
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Radar");
        query.fromLocalDatastore();
        query.whereWithinKilometers("Location", masina, valDistance);
        query.whereGreaterThanOrEqualTo("Reported", reportedSince);
        query.whereNotEqualTo("Category", 0);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
          public void done(ParseObject messageObject, ParseException e) {
            if (e == null) {
              if (messageObject != null) {
                String id = messageObject.getObjectId();
                Integer cat = messageObject.getInt("Category");

                String mesaj = new String();
                switch (cat) {
                  case 0: mesaj = ""; break;
                  case 1: mesaj = getString(R.string.fab_title_radar); break;
                  case 2: mesaj = getString(R.string.fab_title_police); break;
                  case 3: mesaj = getString(R.string.fab_title_accident); break;
                  case 4: mesaj = getString(R.string.fab_title_sd); break;
                }
                if (mesaj != "") {
                  Snackbar snackbar = Snackbar
                    .make(MainActivity.this.findViewById(android.R.id.content),
                      mesaj + " " + getString(R.string.event_radius) + " " + NDistance + "!", Snackbar.LENGTH_LONG);
                  snackbar.setDuration(3000);
                  snackbar.show();
                }
                if (useSound)
                  startRingtone();
                alreadyExecuted = true;
              }
            }
            else {
              alreadyExecuted = false;
            }
          }
        });
      }
    }
  }

  /**
   * Long press marks a point and opens a menu to delete nearby reports, toggle full-screen, or
   * start a report at that point. Returning true consumes the press.
   */
  @Override
  public boolean onMapLongClick(@NonNull LatLng point) {
    // Point takes longitude first, unlike LatLng.
    destination = Point.fromLngLat(point.getLongitude(), point.getLatitude());
    setCurrentMarkerPosition(point);
    // Switches the report buttons and deleteNearData to this point until a report is sent or a
    // delete finishes.
    nongps = true;

    // The popup is anchored to the message-board button.
    PopupMenu popup = new PopupMenu(MainActivity.this, fab_message);
    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.delete:
            // Removes reports within 100 m of the long-pressed point.
            deleteNearData(destination);
            return true;
          case R.id.fs:
            isInFSMode = !isInFSMode;
            if (isInFSMode) {
              getSupportActionBar().hide();
            } else {
              getSupportActionBar().show();
            }
            return true;
          case R.id.report:
            // Shows the report buttons, which may have been hidden, and opens the report menu.
            // Each category button then sends its report to destination.
            if (nongps)
              initFABStates(true);
            FloatingActionMenu tagMenu = findViewById(R.id.multiple_actions_parent_fab);
            tagMenu.open(true);
            return true;
          default:
            return true;
        }
      }
    });

    popup.show();
    return true;
  }

  /**
   * If location permission is granted, it styles and activates the location component, requests
   * location updates every 1000 ms delivered to onLocationFound, turns on tracking with compass
   * rendering and rewires fabTracking. If not, it asks for permission, and the answer comes back
   * to onPermissionResult.
   */
  @SuppressWarnings( {"MissingPermission"})
  private void enableLocationComponent(@NonNull Style loadedMapStyle) {
    // Check if permissions are enabled and if not request
    if (com.mapbox.android.core.permissions.PermissionsManager.areLocationPermissionsGranted(this)) {
      // Elevation 5 and a faint red accuracy circle at alpha 0.1.
      LocationComponentOptions customLocationComponentOptions = LocationComponentOptions.builder(this)
              .elevation(5)
              .accuracyAlpha(.1f)
              .accuracyColor(Color.RED)
              .build();

      // Get an instance of the component
      locationComponent = mapboxMap.getLocationComponent();

      LocationComponentActivationOptions locationComponentActivationOptions =
              LocationComponentActivationOptions.builder(this, loadedMapStyle)
                      .locationComponentOptions(customLocationComponentOptions)
                      .build();

      // Activate with options
      locationComponent.activateLocationComponent(locationComponentActivationOptions);
      // Updates are delivered on the main looper, so onLocationFound can touch the map and views
      // directly. Failures are ignored.
      locationComponent.getLocationEngine().requestLocationUpdates(new LocationEngineRequest.Builder(1000).build(),
        new LocationEngineCallback<LocationEngineResult>() {
          @Override
          public void onSuccess(LocationEngineResult result) {
            onLocationFound(result.getLastLocation());
          }

          @Override
          public void onFailure(@NonNull Exception exception) {
          }
        }, getMainLooper());

      // Enable to make component visible
      locationComponent.setLocationComponentEnabled(true);

      // Set the component's camera mode
      locationComponent.setCameraMode(CameraMode.TRACKING);


      // Set the component's render mode
      locationComponent.setRenderMode(RenderMode.COMPASS);

      // Location-puck clicks go to onLocationComponentClick. Tracking changes, including a pan
      // that dismisses tracking, go to onCameraTrackingChanged and onCameraTrackingDismissed.
      locationComponent.addOnLocationClickListener(this);
      locationComponent.addOnCameraTrackingChangedListener(this);
      // Tracking FAB turns camera tracking back on

      findViewById(R.id.fabTracking).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Turns tracking back on and zooms to DEFAULT_CAMERA_ZOOM. If tracking is already on, it
          // only shows a message; the button turns red and isInTrackingMode stays true.
          if (!isInTrackingMode) {
            isInTrackingMode = true;
            fab_location.setColorNormal(getResources().getColor(R.color.mapboxGreen));
            fab_location.setImageResource(R.drawable.ic_my_location);
            locationComponent.setCameraMode(CameraMode.TRACKING);
            locationComponent.zoomWhileTracking(DEFAULT_CAMERA_ZOOM);
            Toast.makeText(
                    MainActivity.this,
                    getString(R.string.tracking_enabled),
                    Toast.LENGTH_SHORT).show();
          } else {
            fab_location.setColorNormal(getResources().getColor(R.color.mapboxRed));
            fab_location.setImageResource(R.drawable.ic_location_disabled_24dp);
            Toast.makeText(
                    MainActivity.this,
                    getString(R.string.tracking_already_enabled),
                    Toast.LENGTH_SHORT).show();
          }
          fab_other.close(true);
        }
      });

    } else {
      // Kept in a field so that onRequestPermissionsResult can pass the system answer back to it.
      permissionsManager = new com.mapbox.android.core.permissions.PermissionsManager(this);
      permissionsManager.requestLocationPermissions(this);
    }
  }

  /**
   * Shows the current coordinates in a toast when the location puck is tapped. Nothing happens
   * without a known location.
   */
  @Override
  @SuppressLint("StringFormatInvalid")
  public void onLocationComponentClick() {
    if (locationComponent.getLastKnownLocation() != null) {
      Toast.makeText(this,
              String.format(getString(R.string.current_location),
                      locationComponent.getLastKnownLocation().getLatitude(),
                      locationComponent.getLastKnownLocation().getLongitude()), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_activity_main, menu);
    return true;
  }

  /**
   * Moves the long-press marker to a new position. It creates the marker again when none exists
   * yet or when a refresh's mapboxMap.clear has removed it. A null position is ignored.
   */
  private void setCurrentMarkerPosition(LatLng position) {
    if (position!=null) {
      if (currentMarker == null || !mapboxMap.getMarkers().contains(currentMarker)) {
        MarkerOptions markerOptions = new MarkerOptions().position(position);
        currentMarker = mapboxMap.addMarker(markerOptions);
      } else {
        currentMarker.setPosition(position);
      }
    }
  }

  /**
   * Releases the banner, detaches the camera-idle listener, removes the user's shared position
   * from the server, and destroys the MapView. The delete query is asynchronous and may still be
   * running as the activity ends.
   */
  @Override
  protected void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
    if (mapboxMap != null) {
      mapboxMap.removeOnCameraIdleListener(this);
    }

    deleteMyLocation();
    mapView.onDestroy();
  }

  /**
   * Opens settings, sharing or the intro for the chosen drawer item, then always closes the drawer
   * and reports the click as handled.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    int id = item.getItemId();

    Intent intent;
    if (id == R.id.settings_in_nav_drawer) {
      intent = new Intent(getBaseContext(), SettingsActivity.class);
      startActivity(intent);
    } else if (id == R.id.share_app_in_nav_drawer) {
      shareApp();
    } else if (id == R.id.intro_in_nav_drawer) {
      intent = new Intent(getBaseContext(), CustomBackgroundIntro.class);
      startActivity(intent);
    }

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer != null) {
      drawer.closeDrawer(Gravity.START);
    }
    return true;
  }

  /**
   * Opens the system share chooser with a plain-text subject and message. Any exception while
   * starting it is logged instead of crashing.
   */
  private void shareApp() {
    try {
      Intent i = new Intent(Intent.ACTION_SEND);
      i.setType("text/plain");
      i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject));
      String sAux = getString(R.string.share_app_text);
      i.putExtra(Intent.EXTRA_TEXT, sAux);
      startActivity(Intent.createChooser(i, getString(R.string.share_app_choose_one_instruction)));
    } catch (Exception e) {
      Log.d("MainActivity", "shareApp: exception = " + e);
    }
  }

  /**
   * The info item opens a styled dialog whose positive button opens a web page through
   * ACTION_VIEW. Other items go to the default handling.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_info:
        com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder infoDialog = new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(this);
        infoDialog.setTitle(getString(R.string.info_dialog_title));
        infoDialog.setDescription(getString(R.string.info_dialog_description));
        infoDialog.setHeaderColor(R.color.colorPrimaryDark);
        infoDialog.withDialogAnimation(true);
        infoDialog.setPositiveText(getString(R.string.info_dialog_positive_button_text));
        infoDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
            Intent infoIntent = new Intent(Intent.ACTION_VIEW);
            infoIntent.setData(Uri.parse("http://www.radar-maker.example"));
            startActivity(infoIntent);
          }
        });
        infoDialog.setNegativeText(getString(R.string.info_dialog_negative_button_text));
        infoDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
          }
        });
        infoDialog.show();

        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
