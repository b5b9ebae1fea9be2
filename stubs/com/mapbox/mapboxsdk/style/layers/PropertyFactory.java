/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): builds layer property values. */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class PropertyFactory {
  public static PropertyValue<String> visibility(String value) {
    return new PropertyValue<>("visibility", value);
  }

  public static PropertyValue<String> iconImage(String value) {
    return new PropertyValue<>("icon-image", value);
  }

  public static PropertyValue<Expression> iconSize(Expression value) {
    return new PropertyValue<>("icon-size", value);
  }

  public static PropertyValue<Float[]> iconOffset(Float[] value) {
    return new PropertyValue<>("icon-offset", value);
  }

  public static PropertyValue<Float[]> iconTranslate(Float[] value) {
    return new PropertyValue<>("icon-translate", value);
  }

  public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
    return new PropertyValue<>("icon-allow-overlap", value);
  }

  public static PropertyValue<Expression> textField(Expression value) {
    return new PropertyValue<>("text-field", value);
  }

  public static PropertyValue<Float> textSize(Float value) {
    return new PropertyValue<>("text-size", value);
  }

  /**
   * Keeps the raw int, while the real SDK converts the colour int into an rgba string value.
   */
  public static PropertyValue<Integer> textColor(int value) {
    return new PropertyValue<>("text-color", value);
  }

  public static PropertyValue<Boolean> textIgnorePlacement(Boolean value) {
    return new PropertyValue<>("text-ignore-placement", value);
  }

  public static PropertyValue<Boolean> textAllowOverlap(Boolean value) {
    return new PropertyValue<>("text-allow-overlap", value);
  }

  public static PropertyValue<Expression> rasterOpacity(Expression value) {
    return new PropertyValue<>("raster-opacity", value);
  }
}
