/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a style layer keeps its properties; it is
 * visible until visibility(NONE) is set. */
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
  private final String id;
  private final String sourceId;
  private final Map<String, PropertyValue<?>> properties = new HashMap<>();

  protected Layer(String id, String sourceId) {
    this.id = id;
    this.sourceId = sourceId;
  }

  public String getId() {
    return id;
  }

  public void setProperties(PropertyValue<?>... values) {
    for (PropertyValue<?> value : values) {
      properties.put(value.name, value);
    }
  }

  @SuppressWarnings("unchecked")
  public PropertyValue<String> getVisibility() {
    PropertyValue<?> visibility = properties.get("visibility");
    return visibility != null ? (PropertyValue<String>) visibility : PropertyFactory.visibility(Property.VISIBLE);
  }
}
