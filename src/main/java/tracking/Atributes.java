/*
 * Holds tracking attributes: three two-element vectors, a mean position, a size and a label.
 * Vector setters copy into arrays created once, and getters return those same arrays, so callers
 * share them.
 */
package tracking;

public class Atributes
{
	/**
	 * Each vector starts at (0, 0) and keeps length two; setters overwrite its elements rather
	 * than replacing the array.
	 */
	private double[] C = { 0, 0 };
	private double[] U = { 0, 0 };
	private double[] V = { 0, 0 };
	private double x;//moyenne_x
	private double y;//moyenne_y
	private int width;
	private int height;
	private String label;

	/******************************************************************************
	 * 
	 * Methods to set/get all data as a vector
	 * 
	 ******************************************************************************/
	public void set_C(double[] C)
	{
		// Checked only with assertions enabled; otherwise a one-element array throws on C[1], and
		// any extra elements are ignored.
		assert C.length == 2;
		this.C[0] = C[0];
		this.C[1] = C[1];
	}

	public void set_C(double x, double y)
	{
		this.C[0] = x;
		this.C[1] = y;
	} 

	public double[] get_C()
	{
		// Returns the internal array, so writing to it changes this object's C.
		return this.C;
	}

	public void set_U(double[] U)
	{
		assert U.length == 2;
		this.U[0] = U[0];
		this.U[1] = U[1];
	}

	public void set_U(double x, double y)
	{
		this.U[0] = x;
		this.U[1] = y;
	}

	public double[] get_U()
	{
		return this.U;
	}

	public void set_V(double[] V)
	{
		assert V.length == 2;
		this.V[0] = V[0];
		this.V[1] = V[1];
	}

	public void set_V(double x, double y)
	{
		this.V[0] = x;
		this.V[1] = y;
	}

	public double[] get_V()
	{
		return this.V;
	}

	public void set_x(double x) {
		this.x = x;
	}
	
	public double get_x() {
		return x;
	}

	public void set_y(double y) {
		this.y = y;
	}
	
	public double get_y() {
		return y;
	}
	
	public void set_width(int width){
		this.width=width;
	}
	
	public int get_width() {
		return width;
	}
	
	public void set_height(int height) {
		this.height=height;

	}
	public int get_height() {
		return height;
	}
	
	public void set_label(String label) {
		this.label=label;
	}

	public String get_label() {
		return label;
	}

}
