package CVS.chart.drawing;

import CVS.charts.primitives.Coordinates;

/**
 * Holds a position on a particular price chart. This position can have two representations. One is the standard measure
 * based on the coordinates of the coordinate system. The other is a ratio of the displayed bounds of the coordinate
 * system.
 */
public class PrimitivePoint {

  /**
   * The primitive's coordinate space.
   */
  private final Coordinates coordinateSystem;

  /**
   * Coordinate system x.
   */
  private double x;

  /**
   * Coordinate system y.
   */
  private double y;

  /**
   * Ratio of x.
   */
  private double xRatio;

  /**
   * Ratio of y.
   */
  private double yRatio;

  /**
   * Creates a point with all values set to Not A Number.
   *
   * @param coordinateSystem The coordinate system of the point.
   */
  public PrimitivePoint(final Coordinates coordinateSystem) {
    this.coordinateSystem = coordinateSystem;
    // NaN marks an unset point. Callers test for it; LineShape.draw maps it to 0.
    x = Double.NaN;
    y = Double.NaN;
    xRatio = Double.NaN;
    yRatio = Double.NaN;
  }

  /**
   * Creates a point with the given x and y values. The ratios are computed from the given coordinate system.
   *
   * @param coordinateSystem The coordinate system the point should be based on.
   */
  public PrimitivePoint(final double x, final double y, final Coordinates coordinateSystem) {
    this.coordinateSystem = coordinateSystem;
    this.x = x;
    this.y = y;
    // The ratios are derived from the given values, so the coordinate system must already map
    // them.
    xRatio = coordinateSystem.valueToWidthRatio(x);
    yRatio = coordinateSystem.valueToRatio(y);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return "PrimitivePoint{x=" + x + ", y=" + y + ", xRatio=" + xRatio + ", yRatio=" + yRatio + '}';
  }

  /**
   * Returns the value of x.
   *
   * @return The internal value of x.
   */
  public double getX() {
    return x;
  }

  /**
   * Sets the value of x and updates the ratio.
   *
   * @param x The value of x.
   */
  public void setX(final double x) {
    final double old = this.x;
    this.x = x;
    // The ratio is recomputed only on a change, so setting the same value keeps a ratio set
    // through setXRatio. NaN never equals itself, so a NaN value always recomputes.
    if (old != x) {
      xRatio = coordinateSystem.valueToWidthRatio(x);
    }
  }

  /**
   * Returns the current value of y.
   *
   * @return The value of y.
   */
  public double getY() {
    return y;
  }

  /**
   * Sets the value of the y point.
   *
   * @param y the new value, overwritting the existing one.
   */
  public void setY(final double y) {
    final double old = this.y;
    this.y = y;
    if (old != y) {
      yRatio = coordinateSystem.valueToRatio(y);
    }
  }

  /**
   * Returns the x ratio.
   *
   * @return The ratio of x.
   */
  public double getXRatio() {
    return xRatio;
  }

  /**
   * Gets the y ratio.
   *
   * @return The ratio of y.
   */
  public double getYRatio() {
    return yRatio;
  }

  /**
   * Sets the x ratio without changing the x value.
   *
   * @param xRatio The ratio value.
   */
  public void setXRatio(final double xRatio) {
    // x is left untouched, so x and its ratio can disagree until the caller sets both.
    this.xRatio = xRatio;
  }

  /**
   * Sets the y ratio without changing the y value.
   *
   * @param yRatio The ratio value.
   */
  public void setYRatio(final double yRatio) {
    this.yRatio = yRatio;
  }

  /**
   * Sets the x value without changing the x ratio.
   *
   * @param x The new value of x.
   */
  public void setXWithoutRatio(final double x) {
    // The ratio is left untouched, so it no longer follows x until updated.
    this.x = x;
  }

  /**
   * Sets the y value without changing the y ratio.
   *
   * @param y The new value of y.
   */
  public void setYWithoutRatio(final double y) {
    this.y = y;
  }
}
