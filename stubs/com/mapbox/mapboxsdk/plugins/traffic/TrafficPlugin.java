/* Stand-in for the Mapbox traffic plugin (not served here): it adds a "traffic" layer to the style, hidden
 * at first, and shows or hides it. */
package com.mapbox.mapboxsdk.plugins.traffic;

import static com.mapbox.mapboxsdk.style.layers.Property.NONE;
import static com.mapbox.mapboxsdk.style.layers.Property.VISIBLE;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;

public final class TrafficPlugin {
  /**
   * One raster layer and no source; the real plugin adds a traffic vector source and line layers.
   */
  private final Layer layer = new RasterLayer("traffic", "traffic").withProperties(visibility(NONE));

  public TrafficPlugin(MapView mapView, MapboxMap mapboxMap, Style style) {
    style.addLayer(layer);
  }

  public void setVisibility(boolean visible) {
    layer.setProperties(visibility(visible ? VISIBLE : NONE));
  }

  public boolean isVisible() {
    return VISIBLE.equals(layer.getVisibility().getValue());
  }
}
