/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a loaded style keeps its images, sources and
 * layers. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
  private final String uri;
  private final Map<String, Bitmap> images = new HashMap<>();
  private final Map<String, Source> sources = new HashMap<>();
  private final Map<String, Layer> layers = new LinkedHashMap<>();

  Style(String uri) {
    this.uri = uri;
  }

  public void addImage(String name, Bitmap image) {
    images.put(name, image);
  }

  public void addSource(Source source) {
    sources.put(source.getId(), source);
  }

  /**
   * A repeated id replaces the old layer, while the SDK throws CannotAddLayerException instead.
   */
  public void addLayer(Layer layer) {
    layers.put(layer.getId(), layer);
  }

  public Layer getLayer(String id) {
    return layers.get(id);
  }

  public boolean removeLayer(String id) {
    return layers.remove(id) != null;
  }

  public interface OnStyleLoaded {
    void onStyleLoaded(Style style);
  }

  public static class Builder {
    String uri;

    public Builder fromUrl(String url) {
      uri = url;
      return this;
    }
  }
}
