/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a marker on the map. */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
  private LatLng position;
  private final Icon icon;
  private final String title;
  private String snippet;

  Marker(LatLng position, Icon icon, String title) {
    this.position = position;
    this.icon = icon;
    this.title = title;
  }

  public LatLng getPosition() {
    return position;
  }

  public void setPosition(LatLng position) {
    this.position = position;
  }

  public Icon getIcon() {
    return icon;
  }

  public String getTitle() {
    return title;
  }

  public String getSnippet() {
    return snippet;
  }

  public void setSnippet(String snippet) {
    this.snippet = snippet;
  }
}
