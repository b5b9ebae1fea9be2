package com.valvirio.radar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
  @Test
  public void startShowsTheScreen() throws Exception {
    start();
    assertEquals(0, map.getMarkers().size());
  }
}
