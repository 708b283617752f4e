/*
 * An immutable rectangle given by its top-left corner and its size, read only through getters.
 */
package evriren;

/**
 * A region to track: its top-left corner and its size.
 */
public class pRegion
{
  private int x, y, width, height;

  public pRegion(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int get_x() { return x; }
  public int get_y() { return y; }
  public int get_width() { return width; }
  public int get_height() { return height; }
}
