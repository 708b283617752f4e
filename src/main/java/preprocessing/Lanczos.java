/*
 * Resizes an image to a given height with a separable Lanczos filter. weights precomputes the
 * first input index and the normalized weights for each output sample. lanczos applies them along
 * rows and then along columns, on the three colour channels separately. Intermediate values stay
 * in doubles and are rounded and clamped to 0..255 only at the end, so the kernel's overshoot
 * never wraps around.
 */
package preprocessing;

import java.awt.image.BufferedImage;

/**
 * Lanczos resampling, one axis after the other. When shrinking, the kernel is widened by the
 * shrink factor so that it also filters out what the smaller image cannot hold.
 */
public class Lanczos {

	/**
	 * The image resampled to new_height rows, its width in proportion (at least 1), with the
	 * window sinc(x) sinc(x/a) for |x| < a.
	 */
	public BufferedImage lanczos(BufferedImage image, int new_height, int a) {
		int w = image.getWidth();
		int h = image.getHeight();
		// The width keeps the aspect ratio: 200x50 at new_height 25 gives width 100.
		int new_width = Math.max(1, (int) Math.round((double) w * new_height / h));
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		int[] result = new int[new_width * new_height];
		int[] x_first = new int[new_width];
		double[][] x_weight = weights(w, new_width, a, x_first);
		int[] y_first = new int[new_height];
		double[][] y_weight = weights(h, new_height, a, y_first);
		// rows first: w x h -> new_width x h, the three channels side by side
		double[] rows = new double[3 * new_width * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < new_width; x++)
				for (int j = 0; j < x_weight[x].length; j++) {
					// Indices past either edge are clamped, which repeats the border pixels.
					int pixel = pixels[y * w + Math.max(0, Math.min(w - 1, x_first[x] + j))];
					for (int c = 0; c < 3; c++)
						rows[3 * (y * new_width + x) + c] += x_weight[x][j] * ((pixel >> (8 * c)) & 0xFF);
				}
		// then columns: new_width x h -> new_width x new_height
		for (int y = 0; y < new_height; y++)
			for (int x = 0; x < new_width; x++) {
				// Each output pixel starts opaque, and the channels are ORed into their bytes.
				int pixel = 0xFF000000;
				for (int c = 0; c < 3; c++) {
					double v = 0;
					for (int j = 0; j < y_weight[y].length; j++)
						v += y_weight[y][j] * rows[3 * (Math.max(0, Math.min(h - 1, y_first[y] + j)) * new_width + x) + c];
					pixel |= (int) Math.max(0, Math.min(255, Math.round(v))) << (8 * c);
				}
				result[y * new_width + x] = pixel;
			}
		BufferedImage out = new BufferedImage(new_width, new_height, BufferedImage.TYPE_INT_RGB);
		out.setRGB(0, 0, new_width, new_height, result, 0, new_width);
		return out;
	}

	/**
	 * Normalized weights of the input samples that make each of the m output samples; output k
	 * starts at input first[k].
	 */
	private double[][] weights(int n, int m, int a, int[] first) {
		double scale = (double) m / n;
		double widen = Math.max(1.0, 1.0 / scale);
		double[][] weight = new double[m][];
		for (int k = 0; k < m; k++) {
			// Output k's centre in input coordinates, with pixel centres at half-integers; when
			// halving (scale 0.5), output 0 lands at 0.5, between inputs 0 and 1.
			double centre = (k + 0.5) / scale - 0.5;
			// Taps are the inputs strictly inside radius a*widen; with a = 3, widen 2 and centre
			// 0.5, that is inputs -5..6, twelve taps.
			first[k] = (int) Math.floor(centre - a * widen) + 1;
			int last = (int) Math.ceil(centre + a * widen) - 1;
			// At least one weight is kept even when the range is empty.
			weight[k] = new double[Math.max(1, last - first[k] + 1)];
			double sum = 0;
			for (int j = 0; j < weight[k].length; j++) {
				// Dividing by widen maps the wider support back onto the kernel's -a..a.
				weight[k][j] = kernel((first[k] + j - centre) / widen, a);
				sum += weight[k][j];
			}
			for (int j = 0; j < weight[k].length; j++)
				weight[k][j] = (sum != 0) ? weight[k][j] / sum : 1.0 / weight[k].length;
		}
		return weight;
	}

	private double kernel(double x, int a) {
		// The value at 0 is the limit 1, returned directly to avoid 0/0.
		if (x == 0)
			return 1;
		if (Math.abs(x) >= a)
			return 0;
		double px = Math.PI * x;
		// This equals sinc(x)·sinc(x/a) with sinc(t) = sin(πt)/(πt).
		return a * Math.sin(px) * Math.sin(px / a) / (px * px);
	}
}
