/*
 * Checks Z2's order-2, repetition-2 pseudo-Zernike pair against the sum computed directly over the
 * region's pixels.
 */
package descriptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import segmentation.Labels;
import segmentation.Regions;
import segmentation.Segmentation;

public class Z2Test {

	/**
	 * Order 2, repetition 2: R = r^2, so the moments are 3/pi sum (xc -/+ i yc)^2 over the region,
	 * with coordinates from the barycentre over rho_max.
	 */
	@Test
	public void pseudoZernikePairOfOrderTwo() {
		int w = 12, h = 10;
		int[] image = new int[w * h];
		// An L shape, one component: columns 1..3 on rows 1..8, plus rows 7..8 across columns
		// 1..10.
		for (int y = 1; y < 9; y++)
			for (int x = 1; x < 11; x++)
				if (x < 4 || y > 6)
					image[x + y * w] = 255;
		Labels labels = new Labels(w, h);
		labels.setNumberOfRegions(labels.create_labels_from_image(w, h, image));
		Regions[] regions = new Segmentation().Analyze_Regions(w, h, image, labels, 0);
		double rho_max = new Z().Computing_Rho_Max(labels, regions)[1];
		double re = 0, im = 0;
		for (int p = 0; p < w * h; p++)
			if (image[p] == 255) {
				// These are the real and imaginary parts of (xc + i yc)^2, namely xc^2 - yc^2 and
				// 2 xc yc.
				double xc = (p % w - regions[1].getXg()) / rho_max, yc = (p / w - regions[1].getYg()) / rho_max;
				re += xc * xc - yc * yc;
				im += 2 * xc * yc;
			}
		Z2 z = new Z2();
		z.pseudo_zernike_moment(2, 2, labels, regions, rho_max, 1);
		assertEquals(3 / Math.PI * re, z.getNum1().getA(), 1e-9);
		assertEquals(3 / Math.PI * im, z.getNum1().getB(), 1e-9);
		assertEquals(3 / Math.PI * re, z.getNum2().getA(), 1e-9);
		// Num2 is the conjugate of Num1.
		assertEquals(-3 / Math.PI * im, z.getNum2().getB(), 1e-9);
		// An L is not symmetric about the axes through its barycentre, so the imaginary part is
		// large enough for the sign check to mean something.
		assertTrue(Math.abs(im) > 1e-3);
	}
}
