/*
 * Plain state of one particle, with getters and setters for position, scale, their previous
 * values, the start point, region size and weight. valid and histo have no accessors and are
 * reachable only from within the evriren package.
 */
package evriren;

/**
 * One hypothesis of the particle filter: position x, y and scale s, their previous values xp, yp,
 * sp, the start point x0, y0, the region size, its weight and its histogram.
 */
public class particle
{
  /**
   * xp, yp and x0, y0 match the terms of the second-order motion model described in
   * tracking_arguments, alongside the current x and y.
   */
  private double x, y, s, xp, yp, sp, x0, y0, weight;
  private int width, height;
  /**
   * Nothing initialises these here: valid starts false and histo null until they are assigned.
   */
  boolean valid;
  pHistogram histo;

  public double get_x() { return x; }
  public void set_x(double x) { this.x = x; }
  public double get_y() { return y; }
  public void set_y(double y) { this.y = y; }
  public double get_s() { return s; }
  public void set_s(double s) { this.s = s; }
  public double get_xp() { return xp; }
  public void set_xp(double xp) { this.xp = xp; }
  public double get_yp() { return yp; }
  public void set_yp(double yp) { this.yp = yp; }
  public double get_sp() { return sp; }
  public void set_sp(double sp) { this.sp = sp; }
  public double get_x0() { return x0; }
  public void set_x0(double x0) { this.x0 = x0; }
  public double get_y0() { return y0; }
  public void set_y0(double y0) { this.y0 = y0; }
  public double get_weight() { return weight; }
  public void set_weight(double weight) { this.weight = weight; }
  public int get_width() { return width; }
  public void set_width(int width) { this.width = width; }
  public int get_height() { return height; }
  public void set_height(int height) { this.height = height; }
}
