/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): a box of latitudes and longitudes. */
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
  private final double latNorth;
  private final double lonEast;
  private final double latSouth;
  private final double lonWest;

  LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
    this.latNorth = latNorth;
    this.lonEast = lonEast;
    this.latSouth = latSouth;
    this.lonWest = lonWest;
  }

  public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
    return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
  }

  public double getLatNorth() {
    return latNorth;
  }

  public double getLatSouth() {
    return latSouth;
  }

  public double getLonEast() {
    return lonEast;
  }

  public double getLonWest() {
    return lonWest;
  }
}
