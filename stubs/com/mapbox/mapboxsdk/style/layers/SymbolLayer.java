/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a symbol layer keeps its properties and filter. */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class SymbolLayer extends Layer {
  private Expression filter;

  public SymbolLayer(String id, String sourceId) {
    super(id, sourceId);
  }

  public SymbolLayer withProperties(PropertyValue<?>... properties) {
    setProperties(properties);
    return this;
  }

  public void setFilter(Expression filter) {
    this.filter = filter;
  }
}
