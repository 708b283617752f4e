/*
 * Computes two pseudo-Zernike moments of one labelled region in a single pass, summing the
 * conjugated basis values of Z over the region's pixels inside its bounding box. Coordinates are
 * taken relative to the region's centroid (getXg, getYg) and divided by rho_max. The results are
 * read through getNum1 and getNum2 after pseudo_zernike_moment has run.
 */
package descriptors;

import segmentation.Labels;
import segmentation.Regions;

/**
 * The pair of pseudo-Zernike moments of order n and repetitions -m and +m of a region, computed
 * as Z.pseudo_zernike_moment_0 computes repetition 0.
 */
public class Z2 {
	private Z num1 = new Z(); // repetition -m
	private Z num2 = new Z(); // repetition +m

	public Z getNum1() {
		return num1;
	}

	public Z getNum2() {
		return num2;
	}

	public void pseudo_zernike_moment(int n, int m, Labels img, Regions[] regions, double rho_max,
			int studied_region) {
		int width = img.getWidth();
		Regions reg = regions[studied_region];
		Z v = new Z();
		double a1 = 0, b1 = 0, a2 = 0, b2 = 0;
		for (int y = reg.getYmin(); y <= reg.getYmax(); y++)
			for (int x = reg.getXmin(); x <= reg.getXmax(); x++) {
				// Only pixels carrying this region's label count, so other regions inside the same
				// bounding box are ignored.
				if (img.getValue(x + y * width) != studied_region)
					continue;
				double xc = (x - reg.getXg()) / rho_max;
				double yc = (y - reg.getYg()) / rho_max;
				double rho = Math.sqrt(xc * xc + yc * yc);
				double theta = Math.atan2(yc, xc);
				// V(n,-m) at theta is V(n,m) at -theta; the moment sums their conjugates
				v.V(n, m, rho, -theta);
				v.conjugue();
				a1 += v.getA();
				b1 += v.getB();
				v.V(n, m, rho, theta);
				v.conjugue();
				a2 += v.getA();
				b2 += v.getB();
			}
		// (n+1)/pi is the usual pseudo-Zernike normalization, applied once to the finished sums.
		double factor = (n + 1) / Math.PI;
		num1.setA(a1 * factor);
		num1.setB(b1 * factor);
		num2.setA(a2 * factor);
		num2.setB(b2 * factor);
	}
}
