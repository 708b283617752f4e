/*
 * Exercises Groupment on boxes built from hand-placed Regions: chaining compatible regions into
 * one text-line Box, mapping boxes found at a pyramid level back to original coordinates, and
 * fusing overlapping boxes across two lists and within one. Thresholds come from
 * inputs/detection_parameters.txt.
 */
package regrouping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.LinkedList;

import org.junit.Test;

import parameters.detection_arguments;

import segmentation.Regions;

public class GroupmentTest {

	static Regions region(int xmin, int ymin, int xmax, int ymax) {
		Regions r = new Regions();
		r.setXmin(xmin);
		r.setYmin(ymin);
		r.setXmax(xmax);
		r.setYmax(ymax);
		// A decision value of -1 leaves the region eligible for grouping; the first test sets 0.5
		// on one region to exclude it.
		r.setDec(-1);
		return r;
	}

	static Box box(int xmin, int ymin, int xmax, int ymax) {
		return new Box(region(xmin, ymin, xmax, ymax), 0);
	}

	static int[] bounds(Box b) {
		return new int[] { b.getXMin(), b.getYMin(), b.getXMax(), b.getYMax() };
	}

	/**
	 * Three neighbours on one line form one box; a far region, one on another line and one
	 * classified as no character stay out, alone under the minimum grouping set of 3.
	 */
	@Test
	public void compatibleRegionsChainIntoOneLineBox() throws Exception {
		detection_arguments p = new detection_arguments("inputs/detection_parameters.txt");
		ArrayList<Regions> regions = new ArrayList<Regions>();
		regions.add(region(32, 10, 43, 29));
		// Regions are added out of x order; the grouping still chains those at x 0, 16 and 32 into
		// one line.
		regions.add(region(0, 10, 11, 29));
		regions.add(region(16, 12, 27, 29));
		regions.add(region(200, 10, 211, 29));
		regions.add(region(16, 80, 27, 99));
		Regions rejected = region(48, 10, 59, 29);
		rejected.setDec(0.5);
		regions.add(rejected);
		LinkedList<Box> lines = new Groupment().Grouping_Regions(regions, p);
		assertEquals(1, lines.size());
		// The line box is the union of the three kept regions: x 0..43 and y 10..29, which covers
		// the lower top at 12.
		assertArrayEquals(new int[] { 0, 10, 43, 29 }, bounds(lines.get(0)));
		assertEquals(3, lines.get(0).getCount());
	}

	@Test
	public void scaleUpdateMapsTheDoubledLevelOntoTheOriginal() {
		LinkedList<Box> level0 = new LinkedList<Box>();
		level0.add(box(10, 20, 29, 39));
		LinkedList<Box> level2 = new LinkedList<Box>();
		level2.add(box(10, 20, 29, 39));
		Groupment g = new Groupment();
		g.Scale_Update(level0, 0);
		g.Scale_Update(level2, 2);
		// Level 0 halves each bound with integer division, 29 to 14 and 39 to 19, giving width 14
		// - 5 + 1 = 10.
		assertArrayEquals(new int[] { 5, 10, 14, 19 }, bounds(level0.get(0)));
		assertEquals(10, level0.get(0).getW());
		// Level 2 doubles the minima and maps each maximum to 2x + 1, so the last pixel covers
		// both doubled pixels: 29 to 59, 39 to 79.
		assertArrayEquals(new int[] { 20, 40, 59, 79 }, bounds(level2.get(0)));
		assertEquals(2, level2.get(0).getPyramidLevel());
	}

	@Test
	public void encompassingBoxesAreFusedAndOthersKept() throws Exception {
		detection_arguments p = new detection_arguments("inputs/detection_parameters.txt");
		Groupment g = new Groupment();
		LinkedList<Box> list = new LinkedList<Box>();
		list.add(box(0, 0, 100, 20));
		LinkedList<Box> found = new LinkedList<Box>();
		found.add(box(10, 2, 110, 22));
		found.add(box(300, 0, 400, 20));
		// The overlapping found box is fused into the existing one as their union with count 2,
		// while the far box at x 300 is appended.
		g.Lists_Fusion(list, found, 1, p);
		assertEquals(2, list.size());
		assertArrayEquals(new int[] { 0, 0, 110, 22 }, bounds(list.get(0)));
		assertEquals(2, list.get(0).getCount());

		list.add(box(290, 1, 395, 19));
		list.add(box(0, 100, 50, 120));
		// The new box overlapping the appended one merges into it, giving 290..400 by 0..20; the
		// box at y 100 overlaps nothing and stays, leaving three.
		g.Auto_Fusion(list, p);
		assertEquals(3, list.size());
		assertArrayEquals(new int[] { 290, 0, 400, 20 }, bounds(list.get(1)));
	}
}
