/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a raster layer keeps its properties. */
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
  public RasterLayer(String id, String sourceId) {
    super(id, sourceId);
  }

  public RasterLayer withProperties(PropertyValue<?>... properties) {
    setProperties(properties);
    return this;
  }
}
