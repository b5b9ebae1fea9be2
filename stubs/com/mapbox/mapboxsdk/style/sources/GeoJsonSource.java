/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a GeoJSON source keeps its FeatureCollection,
 * parsed with mapbox-sdk-geojson when given as a string. */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
  private final FeatureCollection features;
  private final GeoJsonOptions options;

  public GeoJsonSource(String id, FeatureCollection features) {
    super(id);
    this.features = features;
    this.options = new GeoJsonOptions();
  }

  public GeoJsonSource(String id, String geoJson, GeoJsonOptions options) {
    super(id);
    // Parses eagerly; the real source passes the string to native code.
    this.features = FeatureCollection.fromJson(geoJson);
    this.options = options;
  }
}
