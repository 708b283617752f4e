/*
 * Turns a grey image into a map of foreground, background and UNKNOWN_VALUE pixels, and measures
 * its regions. The methods feed one another: Min_Max gives the local extremes
 * Double_Toggle_Mapping reads, and that method's hsf and lsf maps are what Fast_Histeresis merges.
 * The later methods need a Labels computed on the very image they change.
 */
package segmentation;

import parameters.detection_arguments;

/**
 * Toggle mapping segmentation. A pixel with enough local contrast is foreground (255) when it is
 * closer to the local minimum than to the local maximum, background (0) otherwise; a pixel with
 * too little contrast gets UNKNOWN_VALUE until its region is settled by its neighbours. Only dark
 * shapes become foreground, so the inverted image is segmented too.
 */
public class Segmentation {
	public static final int UNKNOWN_VALUE = 128;

	/**
	 * Grey erosion (minimum) and dilation (maximum) over a square window of side mask_size.
	 */
	public void Min_Max(int w, int h, int[] image, int[] minimum, int[] maximum, int mask_size) {
		// The window side is 2r+1: a mask of 3 gives 3x3, and an even mask of 4 gives 5x5.
		int r = mask_size / 2;
		int[] row_min = new int[w * h];
		int[] row_max = new int[w * h];
		// Separable pass: first the min and max along each row, then along each column of those
		// results. This equals the square window at 2r+1 reads per pass instead of (2r+1)^2.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// Starting at 255 and 0 assumes 8-bit grey values. The window is clipped at the
				// borders, so edge pixels use a smaller one.
				int min = 255, max = 0;
				for (int xx = Math.max(0, x - r); xx <= Math.min(w - 1, x + r); xx++) {
					min = Math.min(min, image[xx + y * w]);
					max = Math.max(max, image[xx + y * w]);
				}
				row_min[x + y * w] = min;
				row_max[x + y * w] = max;
			}
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int min = 255, max = 0;
				for (int yy = Math.max(0, y - r); yy <= Math.min(h - 1, y + r); yy++) {
					min = Math.min(min, row_min[x + yy * w]);
					max = Math.max(max, row_max[x + yy * w]);
				}
				minimum[x + y * w] = min;
				maximum[x + y * w] = max;
			}
	}

	/**
	 * hsf with the strong contrast threshold, lsf with the weak one.
	 */
	public void Double_Toggle_Mapping(int w, int h, int[] image, int[] minimum, int[] maximum, int[] hsf, int[] lsf,
			detection_arguments detection_parameters) {
		for (int i = 0; i < w * h; i++) {
			int contrast = maximum[i] - minimum[i];
			// Ties go to background. Example: min 20, max 200, pixel 80 gives 60 < 120, so the
			// value is 255 with a contrast of 180.
			int value = (image[i] - minimum[i] < maximum[i] - image[i]) ? 255 : 0;
			// With a low threshold below the high one, a pixel whose contrast lies between the two
			// is UNKNOWN_VALUE in hsf but decided in lsf; Fast_Histeresis works on exactly these
			// pixels.
			hsf[i] = (contrast < detection_parameters.high_threshold) ? UNKNOWN_VALUE : value;
			lsf[i] = (contrast < detection_parameters.low_threshold) ? UNKNOWN_VALUE : value;
		}
	}

	/**
	 * Foreground of lsf that is connected, through lsf foreground, to foreground of hsf joins hsf.
	 */
	public void Fast_Histeresis(int w, int h, int[] hsf, int[] lsf, int pyramid_level) {
		int[] stack = new int[w * h];
		int top = 0;
		// Every hsf foreground pixel seeds the stack. A pixel is set to 255 as it is pushed, so
		// none is pushed twice and w*h slots suffice.
		for (int i = 0; i < w * h; i++)
			if (hsf[i] == 255)
				stack[top++] = i;
		while (top > 0) {
			int p = stack[--top];
			int x = p % w, y = p / w;
			for (int dy = -1; dy <= 1; dy++)
				for (int dx = -1; dx <= 1; dx++) {
					int xx = x + dx, yy = y + dy;
					int q = xx + yy * w;
					if (xx >= 0 && yy >= 0 && xx < w && yy < h && lsf[q] == 255 && hsf[q] != 255) {
						hsf[q] = 255;
						stack[top++] = q;
					}
				}
		}
	}

	/**
	 * Each region of UNKNOWN_VALUE takes the value, 255 or 0, that most of its neighbouring pixels
	 * carry; with no majority it becomes background.
	 */
	public void Remove_Unknown_Value(int w, int h, int[] image, Labels labels, int pyramid_level,
			detection_arguments detection_parameters) {
		// labels must come from this same image, so that each connected run of UNKNOWN_VALUE
		// pixels is one label; each label gets one pair of vote counters.
		Regions[] regions = new Regions[labels.getNumberOfRegions()];
		for (int i = 0; i < regions.length; i++)
			regions[i] = new Regions();
		for (int p = 0; p < w * h; p++) {
			if (image[p] != UNKNOWN_VALUE)
				continue;
			Regions region = regions[labels.getValue(p)];
			int x = p % w, y = p / w;
			// A known neighbour that touches several unknown pixels is counted once per contact,
			// so longer borders weigh more. The centre pixel is UNKNOWN_VALUE itself and never
			// votes.
			for (int dy = -1; dy <= 1; dy++)
				for (int dx = -1; dx <= 1; dx++) {
					int xx = x + dx, yy = y + dy;
					if (xx < 0 || yy < 0 || xx >= w || yy >= h)
						continue;
					if (image[xx + yy * w] == 0)
						region.setLowValueNeighbour(region.getLowValuedNeighbour() + 1);
					else if (image[xx + yy * w] == 255)
						region.setHighValueNeighbour(region.getHighValuedNeighbour() + 1);
				}
		}
		// All votes are tallied before any pixel is rewritten, so new values cannot sway other
		// regions. Ties, and regions with no known neighbour, become 0.
		for (int p = 0; p < w * h; p++) {
			if (image[p] != UNKNOWN_VALUE)
				continue;
			Regions region = regions[labels.getValue(p)];
			image[p] = (region.getHighValuedNeighbour() > region.getLowValuedNeighbour()) ? 255 : 0;
		}
	}

	/**
	 * Erases the regions whose surface is outside Get_Minimum_Surface..Get_Maximum_Surface.
	 */
	public void Size_Check(int w, int h, int[] image, Labels labels, int pyramid_level,
			detection_arguments detection_parameters) {
		int[] surface = new int[labels.getNumberOfRegions()];
		// Surfaces are counted for every label, the background included; label 0 is never erased
		// below.
		for (int p = 0; p < w * h; p++)
			surface[labels.getValue(p)]++;
		for (int p = 0; p < w * h; p++) {
			int s = surface[labels.getValue(p)];
			if (labels.getValue(p) != 0 && (s < detection_parameters.Get_Minimum_Surface()
					|| s > detection_parameters.Get_Maximum_Surface()))
				image[p] = 0;
		}
	}

	/**
	 * One Regions per label, indexed by label: bounding box, surface, barycentre and level.
	 */
	public Regions[] Analyze_Regions(int w, int h, int[] image, Labels labels, int pyramid_level) {
		Regions[] regions = new Regions[labels.getNumberOfRegions()];
		for (int i = 0; i < regions.length; i++) {
			regions[i] = new Regions();
			// add_point_to_region only widens the box, so it starts empty
			regions[i].setXmin(w);
			regions[i].setYmin(h);
			regions[i].setXmax(-1);
			regions[i].setYmax(-1);
			regions[i].setLevel(pyramid_level);
		}
		// Each pixel goes to its label's Regions, the background's included.
		for (int p = 0; p < w * h; p++)
			regions[labels.getValue(p)].add_point_to_region(p % w, p / w);
		for (Regions region : regions) {
			// Empty labels are skipped to avoid dividing by zero; the division turns the
			// coordinate sums in Xg and Yg into means.
			if (region.getSurface() > 0) {
				region.setXg(region.getXg() / region.getSurface());
				region.setYg(region.getYg() / region.getSurface());
			}
		}
		return regions;
	}
}
