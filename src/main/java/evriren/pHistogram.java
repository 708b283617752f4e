/*
 * Holds a histogram vector whose length is fixed by set_length. copy_vector fills it and needs a
 * source of at least that length. Before set_length is called, the vector is empty and the length
 * is 0.
 */
package evriren;

/**
 * The histogram that describes a region, of length bins.
 */
public class pHistogram
{
  private int length;
  private double[] vector = new double[0];

  /**
   * Sets the length and gives the histogram a zeroed vector of that length.
   */
  public void set_length(int length)
  {
    this.length = length;
    this.vector = new double[length];
  }

  public int get_length() { return length; }

  public double[] get_vector() { return vector; }

  /**
   * Copies the first length values of vector.
   */
  public void copy_vector(double[] vector)
  {
    System.arraycopy(vector, 0, this.vector, 0, length);
  }
}
