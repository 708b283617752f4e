package descriptors;

import java.awt.image.BufferedImage;

import preprocessing.Util;

import segmentation.Labels;
import segmentation.Regions;

////////////////////////////////////////////////////////////////////////////////
public class Z {

private double a;				/** The real part of the moment */
private double b;				/** the imaginary part of the moment */
/**
 * Only Computing_Rho_Max(BufferedImage) sets these, as integer means of the white pixel
 * coordinates.
 */
public int barycenter_x, barycenter_y;


////////////////////////////////////////////////////////////////////////////////
//                    GETTERS & SETTERS  & OPERATION FUNCTIONS                //
////////////////////////////////////////////////////////////////////////////////
//**********************************************************************************************
public double getA(){
return a;
}
//**********************************************************************************************
public double getB(){
return b;
}
//**********************************************************************************************
public void setA(double a){
	this.a=a;
}
//**********************************************************************************************
public void setB(double b){
	this.b=b;
}

//**********************************************************************************************
public double module(){

	// This is the magnitude of a + i*b.
	return Math.sqrt(a*a+b*b);

}
////////////////////////////////////////////////////////////////////////////////
//                                   METHODES                                 //
////////////////////////////////////////////////////////////////////////////////

//**********************************************************************************************
	/**
	* <p>Title: Computing the maximum of rho of each region to define the pseudo zernike polynom.</p>
	*
	* <p>Description: rho(x, y) = sqrt( pow(x-x_0, 2) + pow( y-y_0, 2) ), with (x_0, y_0) the
	* barycenter of the region. The maximum is kept for each region.</p>
	*
	* <p>@param labels, the labeled image</p>
	* <p>@param regions, the regions of the labeled image</p>
	* 
	* <p>@return the rho_max of each region.</p>
	* 
  */
//**********************************************************************************************
	public double[] Computing_Rho_Max(Labels labels, Regions[] regions) {

    	int x, y, xg, yg;
        int number_of_regions, width,  height, region_index;
        double[] rho_max;
        double d;

        number_of_regions = labels.getNumberOfRegions();
        width  = labels.getWidth();
        height = labels.getHeight();
        rho_max = new double[number_of_regions];

        // The one-pixel border is skipped. Label 0 is background, and other labels index rho_max
        // and regions, so each must be below getNumberOfRegions. Squared distances are compared
        // and the root is taken once at the end; rho_max[0] stays 0.
        for(y = 1; y < height-1; y++)
          for(x = 1; x < width-1; x++) {
            region_index = labels.getValue(x + y*width);
            if (region_index != 0) {
              xg = regions[region_index].getXg();
              yg = regions[region_index].getYg();
              d  = (x-xg)*(x-xg) + (y-yg)*(y-yg);
              if (d > rho_max[region_index]) rho_max[region_index] = d;
            }
          }

        for (region_index = 1; region_index < number_of_regions; region_index++)
          rho_max[region_index] = Math.sqrt(rho_max[region_index]);

        return rho_max;
	}

//**********************************************************************************************
  /**
   *
   * @param image BufferedImage - image binaire
   * @return double - la racine carrée de la valeur maximum de rho
   */
//**********************************************************************************************
  public double Computing_Rho_Max(BufferedImage image) {

    int x, y;
    int surface, width, height;
    int[] array;
    double max, d;

    width  = image.getWidth();
    height = image.getHeight();
    array = Util.getImageArray(image);

    max = 0;
    surface = 0;
    barycenter_x = barycenter_y = 0;

    for(y = 0; y < height; y++)
      for(x = 0; x < width; x++)
        if (array[x + y*width] == 255) {
          barycenter_x += x;
          barycenter_y += y;
          surface++;
        }
    // Integer division truncates: white pixels at x = 0 and 1 give barycenter_x 0. An image with
    // no white pixel divides by zero and throws ArithmeticException.
    barycenter_x /= surface;
    barycenter_y /= surface;

    for(y = 0; y < height; y++)
      for(x = 0; x < width; x++)
        if (array[x + y*width] == 255) {
          d = (x-barycenter_x)*(x-barycenter_x) + (y-barycenter_y)*(y-barycenter_y);
          if (d > max) max = d;
        }

    max = Math.sqrt(max);
    return max;
  }
////////////////////////////////////////////////////////////////////////////////
//                              METHODES STATIC                               //
////////////////////////////////////////////////////////////////////////////////

//**********************************************************************************************
	/**
	* <p>Title: calculus of pseudo_zernike polynom R(p, 0).</p>
	*
	* <p>Description: Evaluates the radial polynom of order p and repetition 0 at r.</p>
	*
	* <p>@param p, r</p>
	* 
	*/
//**********************************************************************************************
private double Zp0(int p, double r){

	// p = 0 gives 1, and p = 1 gives 3r - 2, the same value the series below would give.
	if (p<2) {
		if (p==0)
			return 1;
		else {
			double rpm1 = expo(r, p-1);
			return ( (2*p+1)*r-2*p)*rpm1;
		}
	}
	else {
		double K0 = p+1;
		if ((p%2)==1) 
			K0=-(K0);
		
		double k1 = p+2;
		double k2 = 2;
		double k3 = p;
		double k4 = 1;
		double Ki = K0;
		double result = K0;

		 // Each term is the previous one times -(k1*k3)/(k2*k4)*r, starting from (-1)^p*(p+1). For
		 // p = 2 the terms are 3, then -12r, then 10r^2, so R(2,0) = 10r^2 - 12r + 3.
		 for (int i = 1; i<=p; i++) {
			  Ki=-Ki*k1*k3/k2/k4*r;
			  result += Ki;
			  k1 = k1+1;
			  k2 = k2+1;
			  k3 = k3-1;
			  k4 = k4+1;
		}
		return result;
	}
}



//**********************************************************************************************
	/**
	* <p>Title: calcul de V(p, 0)</p>
	*
	* <p>Description: sets a to R(p, 0) at rho and b to 0.</p>
	*
	* <p>@param p, rho, theta</p>
	* 
*/
//**********************************************************************************************
public void V0(int p, double rho, double theta) {

	// Repetition 0 has no angular factor, so the imaginary part is 0.
	double rpq = Zp0(p, rho);
	a = rpq;
	b = 0;
}


//**********************************************************************************************
	/**
	* <p>Title: calcul de Vpq</p>
	*
	* <p>Description: Vpq = Rpq*exp(i*q*theta).</p>
	*
	* <p>@param p, q, rho, theta</p>
	* a corresponding to the real part and b to the imaginary part because we use the convention Vpq=a+i*b
*/
//**********************************************************************************************
public void V(int p, int q, double rho, double theta) {

	double rpq = Zpq(p, q, rho);
	a = rpq*Math.cos(q*theta);
	b = rpq*Math.sin(q*theta);
}


//**********************************************************************************************
public double Zpq(int p, int q, double r) {

	// p == q gives r^p, and p - q == 1 gives ((2p+1)r - 2p)r^(p-1). Larger gaps use the series
	// from its lowest term, of power q.
	if (p-q<2) {

	    if (p==q)
	    	return expo(r, p);
	    else {
			double rpm1=expo(r, p-1);
			return ( (2*p+1)*r-2*p)*rpm1;
		}
	}
	else {

		double K0;
	
		if ((q==1) && (p>3)) {
	        // (p+2)(p+1)p is a product of three consecutive integers and so divisible by 6, which
	        // makes the integer divisions by 3 then 2 exact; p = 4 gives 20. For q = 1, p = 2 and
	        // p = 3 are handled by the neighbouring branches.
	        K0= (p+2)*(p+1)*p/3/2;
	                
	        if (p%2==0)
	        	K0=-(K0);
	        K0*=r;
		}
		else
			if(q==p-2) { 
				// (2p-1)!/((2p-3)!*2!) reduces to this; p = 4 gives 3*7 = 21.
				K0 = (p-1)*(2*p-1);
	            K0*=expo(r, q);
			}
			else {
			    /** calcul de la puissance en toute généralité */
			    K0 = function(p+q+1, 2*q+1, p-q);
	            if ((p-q)%2==1)
	            	K0=-(K0);
	            K0*=expo(r, q);
			}

		double k1 = p+q+2;
		double k2 = 2*q+2;
		double k3 = p-q;
		double k4 = 1;
		double Ki = K0;
		double result = K0;

		// This is the same recurrence as in Zp0, with q in the counters. The p-q steps raise the
		// power from r^q to r^p.
		for (int i = 1; i<=(p-q); i++) {
			Ki=-Ki*k1*k3/k2/k4*r;
			result+=Ki;
			k1 = k1+1;
			k2 = k2+1;
			k3 = k3-1;
			k4 = k4+1;
		}
		return result;
	}
}

//**********************************************************************************************
private double expo(double r, int exp){

	double result = 1;

	// Square-and-multiply: r^5 has exponent bits 101, so result is multiplied by r and by r^4. An
	// exponent of 0 or below returns 1.
	while (exp > 0) {
		if (exp%2 != 0) 
		  result *= r;
		r = r*r;
		exp /= 2;
	}
  return result;
}

//**********************************************************************************************
	/**
	* <p>Title: function</p>
	*
	* <p>Description: this function calculates a!/(b!*c!).</p>
	*
	* <p>@param a, b, c</p>
	* 
	* <p>@return the calculus, result of the division</p>
	* 
*/
//**********************************************************************************************
	private double function(int a, int b, int c){

	double i, r=1;
	int max, min;
	if (b>c) {
		max = b;
		min = c;
	}
	else {
		max = c;
		min = b;
	}
	// This multiplies a down to max+1, then divides by min!, which gives a!/(b!c!) when a >= max;
	// function(5, 3, 2) = 5*4/2 = 10. Doubles avoid the wrap an int factorial product would hit.
	for (i=a; i>max; i--) {
		r=r*i;
	}
	
	for (i=2; i<=min; i++) {
		r=r/i;
	}
	
	return r;
	}
    
//**********************************************************************************************
	/**
	* <p>Title: conjugue</p>
	*
	* <p>Description: moment to his conjugated value, the imaginary part is changing his sign.</p>
	*/
//**********************************************************************************************
	public void conjugue(){

		b=-(b);
	
	}

//**********************************************************************************************
/**
 * <p>
 * Title: pseudo Zernike moment
 * </p>
 *
 * <p>
 * Description: Compute the pseudo Zernike moment of a region in a labeled image. It calls the functions
 * V0 and conjugue
 * </p>
 *
 * @param p, the degree we want for the pseudo Zernike moment
 * @param img, an image which is constituted of labels
 * @param regions, the regions of the labeled image
 * @param rho_max, the normalisation radius
 * @param studied_region, a region we'd like to compute
 *
 */
//**********************************************************************************************
  public void pseudo_zernike_moment_0(int p, Labels img, Regions[] regions, double rho_max, int studied_region) {

    int x, y, width;
    int xg, yg, x_min, x_max, y_min, y_max;
    double r_a, r_b;
    double xc, yc, rho, theta;
    Regions reg;

    width = img.getWidth();
    a = 0.0; b = 0.0;
    reg = regions[studied_region];
    r_a = r_b = 0.0;

    x_min = reg.getXmin();
    x_max = reg.getXmax();
    y_min = reg.getYmin();
    y_max = reg.getYmax();

    // Only the region's bounding box is scanned, and only pixels carrying studied_region's label
    // contribute. Coordinates are scaled by rho_max, so pixels within rho_max of the barycenter
    // have rho <= 1.
    for(y = y_min; y <= y_max; y++)
      for(x = x_min; x <= x_max; x++) {
        xg = reg.getXg();
        yg = reg.getYg();
        xc = (x-xg)/rho_max;
        yc = (y-yg)/rho_max;
        rho = Math.sqrt(xc*xc + yc*yc);
        theta = Math.atan2(yc, xc);
        if (img.getValue(x + y*width) == studied_region) {
            // V0 overwrites a and b, so they serve as per-pixel scratch. Running totals live in
            // r_a and r_b, and the result is stored in a and b only at the end.
            V0(p, rho, theta);
            conjugue();
            r_a += a;
            r_b += b;
            a = 0.0; b = 0.0;
        }
      }
    r_a *= ((p+1)/Math.PI);
    r_b *= ((p+1)/Math.PI);

    a = r_a;
    b = r_b;
  }

//**********************************************************************************************
/**
 *
 * @param p int - paramètre pour Zernike
 * @param image BufferedImage - image d'entrée
 * @param rho_max double - rayon de normalisation
 * @param xg int - abscisse du barycentre
 * @param yg int - ordonnée du barycentre
 */
//**********************************************************************************************
  public void pseudo_zernike_moment_0(int p, BufferedImage image, double rho_max, int xg, int yg) {

    int x, y, width, height;
    int[] array;
    double r_a, r_b;
    double xc, yc, rho, theta;

    width = image.getWidth();
    height = image.getHeight();
    array = Util.getImageArray(image);
    a = 0.0; b = 0.0;
    r_a = r_b = 0.0;

    // This computes the same moment over the whole image, counting pixels equal to 255, centred on
    // the given xg and yg.
    for(y = 0; y < height; y++)
      for(x = 0; x < width; x++) {
        xc = (x-xg)/rho_max;
        yc = (y-yg)/rho_max;
        rho = Math.sqrt(xc*xc + yc*yc);
        theta = Math.atan2(yc, xc);
        if (array[x + y*width] == 255) {
            V0(p, rho, theta);
            conjugue();
            r_a += a;
            r_b += b;
            a = 0.0; b = 0.0;
          }
      }
    r_a *= ((p+1)/Math.PI);
    r_b *= ((p+1)/Math.PI);

    a = r_a;
    b = r_b;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////
}
////////////////////////////////////////////////////////////////////////////////////////////////////
