/*
 * Builds synthetic images (rectangles, an L shape, a disc, a ramp) and checks descriptors against
 * values that can be worked out by hand. The checks cover HoG length and normalisation, Shape
 * measures, Fourier scale invariance, polar and Zernike values of a disc, and bicubic doubling.
 */
package descriptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import preprocessing.BicubicInterpolation;
import preprocessing.Util;

public class DescriptorsTest {

	/**
	 * A white w x h rectangle at (x, y) on a black image.
	 */
	static BufferedImage rectangle(int width, int height, int x, int y, int w, int h) {
		int[] grey = new int[width * height];
		// There are no bounds checks, so the rectangle must fit inside width x height.
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				grey[i + j * width] = 255;
		return Util.getImage(width, height, grey);
	}

	static double[] hog(BufferedImage image, String metric) {
		// Every HoG setting is fixed here, so the calls differ only in image and metric.
		return new HoG().hog_descriptor(false, image, 12, 6, 2, 8, true, "Binomial", 2, "Sobel", metric, "Step", false);
	}

	/**
	 * cells x bins values; L2 gives a unit norm, L1 a unit sum, and a flat image all zeros.
	 */
	@Test
	public void hogDescriptorLengthAndNormalization() {
		BufferedImage image = rectangle(72, 24, 20, 6, 30, 10);
		double[] l2 = hog(image, "L2"), l1 = hog(image, "L1");
		assertEquals(96, l2.length);
		double norm = 0, sum = 0;
		for (int i = 0; i < 96; i++) {
			norm += l2[i] * l2[i];
			sum += l1[i];
		}
		assertEquals(1, norm, 1e-5);
		// L2 makes the squares sum to 1, and L1 makes the values sum to 1.
		assertEquals(1, sum, 1e-5);
		// A zero-size rectangle leaves the image flat. The exact 0 also rules out a NaN from
		// dividing by a zero norm.
		for (double v : hog(rectangle(72, 24, 0, 0, 0, 0), "L2"))
			assertEquals(0, v, 0);
	}

	/**
	 * Perimeter, surface, convex hull and thickness of a rectangle, read through Util.
	 */
	@Test
	public void shapeMeasuresOfARectangle() {
		BufferedImage image = rectangle(30, 20, 5, 5, 12, 5);
		Shape shape = new Shape();
		// The rectangle is 12 x 5 = 60 pixels, and its border ring is 12 + 12 + 3 + 3 = 30 pixels.
		// A rectangle is its own convex hull, so the hull keeps 60.
		assertEquals(60, shape.surface(image));
		assertEquals(30, shape.perim(image));
		assertEquals(6, shape.epaisseur(image));
		assertEquals(60, shape.surface(shape.env_conv(image)));
	}

	/**
	 * The Fourier magnitudes of a contour, divided by the u = 1 one, do not change when the shape
	 * is drawn twice as large.
	 */
	@Test
	public void fourierSignatureIsScaleInvariant() {
		Fourier small = new Fourier(), big = new Fourier();
		int[] grey = new int[40 * 40], grey2 = new int[80 * 80];
		for (int p = 0; p < 80 * 80; p++) {
			int x = p % 80, y = p / 80;
			// An L shape drawn at 80x80, then sampled at even coordinates into 40x40 at half
			// scale.
			boolean inside = (x >= 10 && x < 70 && y >= 10 && y < 30) || (x >= 10 && x < 30 && y >= 10 && y < 70);
			grey2[p] = inside ? 255 : 0;
			if (x % 2 == 0 && y % 2 == 0)
				grey[x / 2 + y / 2 * 40] = grey2[p];
		}
		small.fourier_find_contour(Util.getImage(40, 40, grey));
		big.fourier_find_contour(Util.getImage(80, 80, grey2));
		small.Discretize(16);
		big.Discretize(16);
		// Only the index that Compute_TF_Image returns is left out of the comparison.
		int centre = small.Compute_TF_Image();
		big.Compute_TF_Image();
		for (int i = 0; i < 16; i++)
			if (i != centre) {
				// The 0.05 tolerance absorbs the pixel rounding of the half-size drawing.
				assertEquals(small.getX(i), big.getX(i), 0.05);
				assertEquals(small.getY(i), big.getY(i), 0.05);
			}
	}

	@Test
	public void polarAndZernikeOfADisc() {
		int[] grey = new int[41 * 41];
		for (int p = 0; p < grey.length; p++)
			grey[p] = Math.hypot(p % 41 - 20, p / 41 - 20) <= 15 ? 255 : 0;
		BufferedImage disc = Util.getImage(41, 41, grey);
		Polar polar = new Polar();
		polar.computeGravityCenter(disc);
		int[] tf = Util.getImageArray(polar.Compute_TF_Image(polar.Compute_Polar_Image(disc, 8, 4), 8, 4));
		// A disc looks the same at every angle; its 8x4 transform is asserted to be 255 in column
		// 3 of each radius row and 0 everywhere else.
		for (int r = 0; r < 4; r++)
			for (int u = 0; u < 8; u++)
				assertEquals(u == 3 ? 255 : 0, tf[r * 8 + u]);
		Z z = new Z();
		double rho = z.Computing_Rho_Max(disc);
		assertEquals(15, rho, 0.01);
		z.pseudo_zernike_moment_0(0, disc, rho, z.barycenter_x, z.barycenter_y);
		// 707 approximates the disc area pi * 15^2. The tolerance of 20 covers pixelisation, and
		// the disc's symmetry makes B 0.
		assertEquals(707 / Math.PI, z.getA(), 20);
		assertEquals(0, z.getB(), 1e-9);
	}

	@Test
	public void bicubicDoublesTheImageThroughItsSourcePixels() {
		int[] grey = new int[8 * 6];
		for (int p = 0; p < grey.length; p++)
			grey[p] = 10 * (p % 8) + 3 * (p / 8);
		int[] out = Util.getImageArray(BicubicInterpolation.bicubic_interpolation(Util.getImage(8, 6, grey)));
		assertEquals(16 * 12, out.length);
		// Source pixel (2, 3) lands on output (3, 5), and (4, 5) lies between sources (2, 3) and
		// (3, 3).
		assertEquals(grey[2 + 3 * 8], out[3 + 5 * 16]);
		assertTrue(out[4 + 5 * 16] > grey[2 + 3 * 8] && out[4 + 5 * 16] < grey[3 + 3 * 8]);
		// column width-3, the last that the horizontal pass can take, down to the last row
		assertEquals((grey[5 + 3 * 8] + grey[6 + 3 * 8]) / 2, out[10 + 5 * 16]);
		// Row 6 lies between source rows 3 and 4 in that same column.
		assertTrue(out[10 + 6 * 16] > out[10 + 5 * 16] && out[10 + 6 * 16] < (grey[5 + 4 * 8] + grey[6 + 4 * 8]) / 2);
	}
}
