/* Replacement for the osmdroid bonuspack's GeocoderNominatim, a client of the online Nominatim service that is
 * not served here: it reverse-geocodes against the small place list places.txt beside it, nearest place first. */
package org.osmdroid.bonuspack.location;

import android.location.Address;
import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderNominatim {
  /**
   * Stored but never sent, while the real class puts it in the User-Agent header of its Nominatim
   * requests.
   */
  private final String userAgent;

  public GeocoderNominatim(String userAgent) {
    this.userAgent = userAgent;
  }

  public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
    List<Address> places = new ArrayList<>();
    InputStream in = GeocoderNominatim.class.getResourceAsStream("places.txt");
    if (in == null) {
      throw new IOException("place list places.txt not found");
    }
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
      for (String line; (line = reader.readLine()) != null; ) {
        String[] f = line.split(";");
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, f[0]);
        address.setAddressLine(1, f[1]);
        address.setLocality(f[0]);
        address.setCountryName(f[1]);
        address.setLatitude(Double.parseDouble(f[2]));
        address.setLongitude(Double.parseDouble(f[3]));
        places.add(address);
      }
    }
    places.sort((a, b) -> Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
    return places.subList(0, Math.min(maxResults, places.size()));
  }

  private static float distance(Address address, double latitude, double longitude) {
    float[] result = new float[1];
    Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), result);
    return result[0];
  }
}
