package descriptors;

import java.awt.image.BufferedImage;

import preprocessing.Util;

import segmentation.Labels;
import segmentation.Regions;

/**
 * Traces the outer contour of one shape, resamples it to a fixed number of points, and keeps the
 * DFT magnitudes of the x and y coordinate sequences in fourX and fourY.
 */
public class Fourier {

	/**
	 * Capacity of the contour buffers. A contour with more points throws
	 * ArrayIndexOutOfBoundsException during tracing.
	 */
	private final int MAX_FOUR_PILE = 50000;

	int size; // size of the future discrete fourier array 
	int fourier_p_pile=0;
	int[] px, py;
	int[] vectX, vectY;
	double[] fourX, fourY;

	int[] fourier_pileX, fourier_pileY;

	/**
	 * Gets the x coordinate of the contour's fourier decomposition
	 * @param pos The position in the fourier decomposition
	 * @return x coordinate 
	 */
	public double getX(int pos)
	{
		return fourX[pos];
	}

	/**
	 * Gets the y coordinate of the contour's fourier decomposition
	 * @param pos The position in the fourier decomposition
	 * @return y coordinate
	 */
	public double getY(int pos)
	{
		return fourY[pos];
	}


	/**
	 * Creates a new instance of Fourier
	 */
	public Fourier() {

		// array for direction of contour search 
		px = new int[8];
		py = new int[8];
		// Direction p moves by (px[p], py[p]). 0 is up, and the directions turn clockwise with y
		// pointing down, so 2 is right, 4 is down and 6 is left. Direction p+4 (mod 8) is always
		// the reverse of p.
		px[0] = px[4] = py[2] = py[6] = 0;
		px[1] = px[2] = px[3] = py[3] = py[4] = py[5] = 1;
		px[5] = px[6] = px[7] = py[0] = py[1] = py[7] = -1;

		fourier_pileX = new int[MAX_FOUR_PILE];
		fourier_pileY = new int[MAX_FOUR_PILE];

	}

	/**
	 * Computes the contour signature
	 * @param img Image representing labelled regions
	 * @param regions array of regions
	 * @param studied_region Studied region number
	 */
	public void fourier_find_contour(Labels img, Regions[] regions, int studied_region) {
		fourier_p_pile = 0;
		int startX=0,startY=0, currX, currY;
		int p, p_old, origine_find;

		Regions reg = regions[studied_region];
		int x_min = reg.getXmin();
		int x_max = reg.getXmax();
		int y_min = reg.getYmin();
		int y_max = reg.getYmax();
		int width = img.getWidth();
		int height = img.getHeight();	

		// Get the lowest left pixel
		for (currY = y_min; currY <= y_max; currY++) {
			for (currX = x_min; currX <= x_max; currX++) {
				// The first hit in row-major order inside the bounding box is the pixel with the
				// smallest y, then the smallest x.
				if (img.getValue(currX + (currY*width))== studied_region) {
					startX = currX;
					startY = currY;
					// Setting currY beyond y_max ends the outer loop as well as the inner one.
					currY=height;
					break;
				} 

			}
		}  
		currX = startX;
		currY = startY;
		p_old = 0;
		// The loop stops on returning to the start pixel, so that pixel is stored only once. A
		// pixel with no neighbour in the region fails all 8 tries and stays put, which gives a
		// one-point contour.
		do {
			fourier_pileX[fourier_p_pile] = currX;
			fourier_pileY[fourier_p_pile] = currY;
			fourier_p_pile++;
			origine_find = 0;
			// p_old points back to the previous pixel, so the search starts one step clockwise
			// past it. p_old can be as large as 11, which is why p is reduced mod 8.
			p = (p_old + 1) % 8;

			while ((origine_find < 8)) {
				p = p % 8;
				int X_test = currX + px[p];
				int Y_test = currY + py[p];
				// The bounds are tested first, so getValue is never called with an index off the
				// image edge.
				if (X_test < 0 || Y_test < 0 || X_test >= width ||
						Y_test >= height  ||
						(img.getValue(X_test + (Y_test*width))!= studied_region)) {
					origine_find = origine_find + 1;
					p = p + 1;
				} else {
					p_old = p + 4;
					currX = X_test;
					currY = Y_test;
					break;
				}
			}
		} while ((currX != startX) || (currY != startY));
	}

	/**
	 * Computes the contour signature
	 * @param image Image representing region
	 */
	public void fourier_find_contour(BufferedImage image)
	{
		fourier_p_pile = 0;
		int startX=0,startY=0, currX, currY;
		int p, p_old, origine_find;

		int[] array = Util.getImageArray(image);
		int width = image.getWidth();
		int height = image.getHeight();	

		// Get the lowest left pixel
		for (currY = 0; currY < height; currY++) {
			for (currX = 0; currX < width; currX++) {
				// Only pixels equal to 255 count as the shape. If none match, tracing starts from
				// (0,0).
				if (array[currX + (currY*width)] == 255) {
					startX = currX;
					startY = currY;
					currY=height;
					break;
				}
			}
		}  

		currX = startX;
		currY = startY;
		p_old = 0;
		do {
			fourier_pileX[fourier_p_pile] = currX;
			fourier_pileY[fourier_p_pile] = currY;
			fourier_p_pile++;
			origine_find = 0;
			p = (p_old + 1) % 8;

			while ((origine_find < 8)) {
				p = p % 8;
				int X_test = currX + px[p];
				int Y_test = currY + py[p];
				if (X_test < 0 || Y_test < 0 || X_test >= width ||
						Y_test >= height  ||
						(array[X_test + (Y_test*width)]!= 255)) {
					origine_find = origine_find + 1;
					p = p + 1;
				} else {
					p_old = p + 4;
					currX = X_test;
					currY = Y_test;
					break;
				}
			}
		} while ((currX != startX) || (currY != startY));
	}


	/****************************** Discretisation ******************************************/
	/**
	 * Computes the discretization of the contour signature
	 * @param size Size of the discretized array
	 */
	public void Discretize(int size)
	{
		this.size = size;

		vectX = new int[size];
		fourX = new double[size];
		vectY = new int[size];
		fourY = new double[size];

		// Example: 100 traced points with size 32 give pas = 3.125, so sample 31 reads point
		// round(96.875) = 97. When size exceeds the point count, points repeat.
		double pas = (double)fourier_p_pile / (double)this.size;

		for (int i = 0 ; i < size ; i++)
			{
			// The index stays below fourier_p_pile as long as fourier_p_pile is at least size/2.
			vectX[i] = fourier_pileX[(int)Math.round(i*pas)];
			vectY[i] = fourier_pileY[(int)Math.round(i*pas)];
			}
		}


	/**************************** Fourier TranForm **************************************/	

	/**
	 * Computes the matrix size
	 * @param fourier_size Size of matrix
	 * @return Size of matrix
	 */
	public int matrix_size(int fourier_size)
		{
		int size=0;

		// Always returns fourier_size squared, which is the length the sin and cos arrays need.
		for (int u = (-fourier_size/2)+1, i = 0 ; i < fourier_size ; i++, u++)
			for (int k = 0 ; k < fourier_size; k++)
				size++;

		return size;
		}


	/**
	 * Computes the matrices for sin and cos 
	 * @param sin Array for sinus
	 * @param cos Array for cosinus
	 * @param fourier_size Size of matrices 
	 */
	public void cos_sin_matrices(double[] sin, double[] cos, int fourier_size)
	{
		double angle;
		int indice = 0;

		// Row i holds frequency u = i - fourier_size/2 + 1, and entry (u, k) is stored at
		// i*fourier_size + k. For fourier_size 8, u runs from -3 to 4.
		for (int u = (-fourier_size/2)+1, i = 0 ; i < fourier_size ; i++, u++)
			for (int k = 0 ; k < fourier_size; k++){
				angle = ((-2.0 * Math.PI * u * k) / (double)fourier_size);
				cos[indice] = Math.cos(angle);
				sin[indice] = Math.sin(angle);
				indice ++;
			}
	}

	/**
	 * Computes the fourier transform on image
	 * @return Position of the centralizing point
	 */
	public int Compute_TF_Image()
	{ 
		int centre = size/2; // default centre index
		double angle, cos, sin;
		double R_X1=0;
		double I_X1=0;
		double R_Y1=0;
		double I_Y1=0;


		for (int u = (-size/2)+1, i = 0 ; i < size ; i++, u++)
		{ 
			R_X1=0;
			I_X1=0;
			R_Y1=0;
			I_Y1=0;
			for (int k = 0 ; k < size; k++){
				// centre is the row of frequency 0: for size 8 it is 3. The default size/2 remains
				// only when size is 1.
				if (u==0) {centre = i;}
				angle = ((-2.0 * Math.PI * u * k) / (double)size);
				cos = Math.cos(angle);
				sin = Math.sin(angle);
				R_X1 = R_X1 + (vectX[k] * cos);
				I_X1 = I_X1 + (vectX[k] * sin);
				R_Y1 = R_Y1 + (vectY[k] * cos);
				I_Y1 = I_Y1 + (vectY[k] * sin);
			}
			R_X1 = R_X1/(double)size;
			I_X1 = I_X1/(double)size;
			R_Y1 = R_Y1/(double)size;
			I_Y1 = I_Y1/(double)size;

			// Using the magnitude drops the phase, so a circular shift of the samples (a different
			// start pixel) leaves these values unchanged.
			fourX[i] = Math.sqrt((R_X1*R_X1)+(I_X1*I_X1));
			fourY[i] = Math.sqrt((R_Y1*R_Y1)+(I_Y1*I_Y1));
		}
		// The divisor is the entry at centre+1, frequency u = 1, read before the loop overwrites it.
		// It is used only when it is at least 1E-6.
		double normX = fourX[centre+1], normY = fourY[centre+1];
		for (int i = 0 ; i < size ; i++) // normalize signature
		{
			if(normX>=1E-6)
			{fourX[i] = fourX[i]/normX;}
			if(Double.isNaN(fourX[i]))
			{System.err.println("Warning : centerX "+(i+1)+" is 0");
			fourX[i] = 0;
			}
			if(normY>=1E-6)
			{fourY[i] = fourY[i]/normY;}
			if(Double.isNaN(fourY[i]))
			{System.err.println("Warning : centerY "+(i+1)+" is 0");
			fourY[i] = 0;
			}
		}
		// The caller needs centre to find the zero-frequency term, which holds the mean
		// coordinate.
		return centre;
	} // Compute_TF_Image


	/**
	 * Compute fourier transform on image thanks to precomputed matrices
	 * @param sin Array for sinus
	 * @param cos Array for cosinus
	 * @return Position of the centralizing point
	 */
	public int Compute_TF_Image(double[] sin, double[] cos)
	{ 
		int centre = size/2; // default centre index
		double R_X1=0;
		double I_X1=0;
		double R_Y1=0;
		double I_Y1=0;


		// indice runs as i*size + k, so sin and cos must come from cos_sin_matrices with
		// fourier_size equal to size.
		int indice = 0;
		for (int u = (-size/2)+1, i = 0 ; i < size ; i++, u++)
			{ 
			R_X1=0;
			I_X1=0;
			R_Y1=0;
			I_Y1=0;
			for (int k = 0 ; k < size; k++){
				if (u==0) {centre = i;}
				R_X1 = R_X1 + (vectX[k] * cos[indice]);
				I_X1 = I_X1 + (vectX[k] * sin[indice]);
				R_Y1 = R_Y1 + (vectY[k] * cos[indice]);
				I_Y1 = I_Y1 + (vectY[k] * sin[indice]);
				indice ++;
				}
			R_X1 = R_X1/(double)size;
			I_X1 = I_X1/(double)size;
			R_Y1 = R_Y1/(double)size;
			I_Y1 = I_Y1/(double)size;

			fourX[i] = Math.sqrt((R_X1*R_X1)+(I_X1*I_X1));
			fourY[i] = Math.sqrt((R_Y1*R_Y1)+(I_Y1*I_Y1));
			}

		double normX = fourX[centre+1], normY = fourY[centre+1];
		for (int i = 0 ; i < size ; i++) // normalize signature
			{
			if(normX>=1E-6)
				{fourX[i] = fourX[i]/normX;}
			if(Double.isNaN(fourX[i]))
				{System.err.println("Warning : centerX "+(i+1)+" is 0");
				fourX[i] = 0;
				}
			if(normY>=1E-6)
				{fourY[i] = fourY[i]/normY;}
			if(Double.isNaN(fourY[i]))
				{System.err.println("Warning : centerY "+(i+1)+" is 0");
				fourY[i] = 0;
				}
			}
		return centre;
		} // Compute_TF_Image


      }
