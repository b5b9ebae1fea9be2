/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a GeoJSON source's cluster settings. */
package com.mapbox.mapboxsdk.style.sources;

public class GeoJsonOptions {
  private boolean cluster;
  private int clusterMaxZoom;
  private int clusterRadius;

  public GeoJsonOptions withCluster(boolean cluster) {
    this.cluster = cluster;
    return this;
  }

  public GeoJsonOptions withClusterMaxZoom(int clusterMaxZoom) {
    this.clusterMaxZoom = clusterMaxZoom;
    return this;
  }

  public GeoJsonOptions withClusterRadius(int clusterRadius) {
    this.clusterRadius = clusterRadius;
    return this;
  }
}
