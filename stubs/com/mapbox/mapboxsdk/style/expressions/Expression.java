/* Stand-in for the Mapbox maps SDK (its native renderer cannot load here): an expression is a plain value that keeps its
 * operator and arguments. */
package com.mapbox.mapboxsdk.style.expressions;

public class Expression {
  private final String operator;
  private final Object[] arguments;

  public Expression(String operator, Object... arguments) {
    this.operator = operator;
    this.arguments = arguments;
  }

  public static Expression literal(Object value) {
    return new Expression("literal", value);
  }

  public static Expression get(String key) {
    return new Expression("get", key);
  }

  public static Expression has(String key) {
    return new Expression("has", key);
  }

  public static Expression all(Expression... input) {
    return new Expression("all", (Object[]) input);
  }

  public static Expression gt(Expression left, Expression right) {
    return new Expression(">", left, right);
  }

  public static Expression gte(Expression left, Expression right) {
    return new Expression(">=", left, right);
  }

  public static Expression lt(Expression left, Expression right) {
    return new Expression("<", left, right);
  }

  public static Expression division(Expression left, Expression right) {
    return new Expression("/", left, right);
  }

  public static Expression toNumber(Expression input) {
    return new Expression("to-number", input);
  }

  public static Expression toString(Expression input) {
    return new Expression("to-string", input);
  }

  public static Expression zoom() {
    return new Expression("zoom");
  }

  public static Expression linear() {
    return new Expression("linear");
  }

  public static Expression stop(Object input, Object output) {
    return new Expression("stop", input, output);
  }

  /**
   * Stops stay one nested array argument here, while the real SDK flattens each stop's input and
   * output into the expression.
   */
  public static Expression interpolate(Expression interpolation, Expression number, Expression... stops) {
    return new Expression("interpolate", interpolation, number, stops);
  }
}
