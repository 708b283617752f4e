/*
 * Tests the segmentation steps in pipeline order on tiny arrays: local minimum and maximum, double
 * toggle mapping into a strong and a weak map, hysteresis between them, connected-component
 * labelling, filling of unknown areas, the surface check, region analysis and rescaling of a
 * region to a coarser level.
 */
package segmentation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import parameters.detection_arguments;

public class SegmentationTest {
	/**
	 * Marks a pixel that the toggle mapping left undecided.
	 */
	static final int U = Segmentation.UNKNOWN_VALUE;

	static detection_arguments parameters() throws Exception {
		return new detection_arguments("inputs/detection_parameters.txt");
	}

	/**
	 * A dark bar across a light row: its pixels are foreground, the light pixels beside it
	 * background, and the flat far end unknown; the weak mapping keeps a fainter step that the
	 * strong one leaves unknown.
	 */
	@Test
	public void toggleMappingSplitsByContrastAndNearestExtremum() throws Exception {
		detection_arguments p = parameters(); // mask 11, thresholds 60 and 30
		int w = 40;
		int[] image = new int[w];
		for (int x = 0; x < w; x++)
			image[x] = (x >= 5 && x < 8) ? 20 : (x >= 25 && x < 28 ? 160 : 200);
		int[] min = new int[w], max = new int[w], hsf = new int[w], lsf = new int[w];
		Segmentation s = new Segmentation();
		s.Min_Max(w, 1, image, min, max, p.mask_size);
		// The window is 11 wide around the pixel: at x 10 it spans 5..15 and reaches the bar,
		// while at x 17 it spans 12..22, which is all 200.
		assertEquals(20, min[10]);
		assertEquals(200, max[10]);
		assertEquals(200, min[17]);
		s.Double_Toggle_Mapping(w, 1, image, min, max, hsf, lsf, p);
		// 255 marks the dark foreground and 0 the light background near it; at x 17 the contrast
		// is 0, below 60, so that pixel stays unknown.
		assertEquals(255, hsf[6]);
		assertEquals(0, hsf[9]);
		assertEquals(U, hsf[17]);
		assertEquals(U, hsf[26]); // contrast 40: unknown for the strong threshold,
		assertEquals(255, lsf[26]); // a dark pixel for the weak one
	}

	@Test
	public void hysteresisAddsOnlyWeakForegroundConnectedToStrong() {
		int[] hsf = { 255, U, U, U, U, U };
		int[] lsf = { 255, 255, 255, 0, 255, 255 };
		// Strong foreground at 0 spreads through weak foreground at 1 and 2; the weak background
		// at 3 breaks the chain, so 4 and 5 stay unknown.
		new Segmentation().Fast_Histeresis(6, 1, hsf, lsf, 0);
		assertArrayEquals(new int[] { 255, 255, 255, U, U, U }, hsf);
	}

	@Test
	public void labelsJoinDiagonalNeighboursOfTheSameValueOnly() {
		int[] image = { 255, 0, 0, 128,
				0, 255, 0, 128,
				0, 0, 0, 255 };
		Labels labels = new Labels(4, 3);
		// Pixels join in 8-connectivity only with equal values: 0 and 5 meet diagonally, the zeros
		// form one region, 3 and 7 another, and 11 touches no other 255, giving four.
		assertEquals(4, labels.create_labels_from_image(4, 3, image));
		assertEquals(labels.getValue(0), labels.getValue(5));
		assertEquals(labels.getValue(3), labels.getValue(7));
		assertEquals(0, labels.getValue(1));
		assertEquals(3, labels.getValue(11));
	}

	/**
	 * An unknown hole inside a foreground ring becomes foreground, an unknown area bordered by
	 * background becomes background; then regions outside the surface interval are erased.
	 */
	@Test
	public void unknownRegionsTakeTheirBorderMajorityAndSizeCheckErases() throws Exception {
		int w = 7, h = 5;
		int[] image = { 0, 0, 0, 0, 0, U, U,
				255, 255, 255, 0, 0, U, U,
				255, U, 255, 0, 0, 0, 0,
				255, 255, 255, 0, 0, 0, 255,
				0, 0, 0, 0, 0, 0, 0 };
		Labels labels = new Labels(w, h);
		labels.setNumberOfRegions(labels.create_labels_from_image(w, h, image));
		detection_arguments p = parameters();
		Segmentation s = new Segmentation();
		s.Remove_Unknown_Value(w, h, image, labels, 0, p);
		// The unknown hole at index 15 is ringed by 255 and becomes foreground; the unknown block
		// at 5, 6, 12 and 13 borders only 0 and becomes background.
		assertEquals(255, image[8 + 7]);
		assertEquals(0, image[5]);
		assertEquals(0, image[13]);
		labels = new Labels(w, h);
		labels.setNumberOfRegions(labels.create_labels_from_image(w, h, image));
		p.Set_Minimum_Surface(2);
		p.Set_Maximum_Surface(9);
		// With surfaces allowed from 2 to 9, the 9-pixel ring stays and the single pixel at index
		// 27 is erased to 0.
		s.Size_Check(w, h, image, labels, 0, p);
		assertEquals(255, image[7]);
		assertEquals(0, image[27]);

		labels = new Labels(w, h);
		labels.setNumberOfRegions(labels.create_labels_from_image(w, h, image));
		Regions[] regions = s.Analyze_Regions(w, h, image, labels, 1);
		assertEquals(2, regions.length);
		Regions ring = regions[1];
		// The ring is 3 by 3 pixels with centre (1,2), the mean of columns 0..2 and rows 1..3; its
		// level equals the last argument passed.
		assertEquals(9, ring.getSurface());
		assertArrayEquals(new int[] { 0, 1, 2, 3, 1, 2, 1 }, new int[] { ring.getXmin(), ring.getYmin(), ring.getXmax(),
				ring.getYmax(), ring.getXg(), ring.getYg(), ring.getLevel() });

		// at the next coarser resolution the size shrinks with the corners and the centre
		ring.setH(3);
		ring.setW(3);
		Regions.redefine_regions(new ArrayList<Regions>(Arrays.asList(ring)));
		// Centre, height and width halve by integer division: xg 1 to 0, yg 2 to 1, and 3 to 1;
		// the surface becomes 1.
		assertArrayEquals(new int[] { 0, 0, 2, 2, 0, 1, 1, 1, 1 }, new int[] { ring.getXmin(), ring.getYmin(), ring.getXmax(),
				ring.getYmax(), ring.getXg(), ring.getYg(), ring.getH(), ring.getW(), ring.getSurface() });
	}
}
