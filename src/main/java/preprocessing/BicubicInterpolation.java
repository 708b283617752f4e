package preprocessing;

import java.awt.image.BufferedImage;

public class BicubicInterpolation {

	/**
	 * Value of the cubic through v0..v3 at the midpoint between v1 and v2 (t = 0.5 gives 0.125,
	 * 0.25, 0.5, 1), rounded and clamped to 0..255. For 0, 10, 20, 30 it returns 15.
	 */
	private static int interpolate(int v0, int v1, int v2, int v3) {
		double P, Q, R, S;

		P = v3 - v2 - (v0 - v1);
		Q = v0 - v1 - P;
		R = v2 - v0;
		S = v1;

		double result = Math.round(0.125 * P + 0.25 * Q + 0.5 * R + S);
		result = (result < 0) ? 0 : result;
		result = (result > 255) ? 255 : result;
		return (int) result;
	}

	public static BufferedImage bicubic_interpolation(BufferedImage inimg) {
		int x, y, k, l, r;
		int startX, startY;

		// Image originale de taille width x height
		int width = inimg.getWidth(null);
		int height = inimg.getHeight(null);
		// image double size : rwidth x rheight
		int rwidth = 2 * inimg.getWidth(null);
		int rheight = 2 * inimg.getHeight(null);
		BufferedImage outimg = new BufferedImage(rwidth, rheight, BufferedImage.TYPE_INT_ARGB);

		int[] tmp = new int[width * height];
		int[] out = new int[rwidth * rheight];

		int[] inarray = Util.getImageArray(inimg);

		// Interpolation douce horizontale, entre les colonnes de l'original
		for (x = 1, l = width * height - 2; x < l; x++) {
			// Past column width-3, the last whose x+2 is in the row, the index jumps to column 1 of
			// the next row, so x-1 and x+2 never come from another row.
			if ((x + 2) % width == 0) // Si on arrive en bout de ligne, on saute a la suivante
				x += 3;
			int A = inarray[x - 1] - inarray[x];
			int P = inarray[x + 2] - inarray[x + 1] - A;
			int Q = A - P;
			int R = inarray[x + 1] - inarray[x - 1];
			r = (int) Math.round(0.125 * P + 0.25 * Q + 0.5 * R + inarray[x]);
			r = (r < 0) ? 0 : r;
			r = (r > 255) ? 255 : r;
			tmp[x] = r;
		}
		// Interpolation douce verticale ne prenant pas en compte deux ligne du bas
		// et deux colones a partir de la droite

		// k,l : pos sur image de sortie
		// x,y : pos src inarray
		for (y = 1, l = 1; y < height - 2; y++, l += 2)
			for (x = 1, k = 1; x < width - 2; x++, k += 2) {
				// Source (x, y) lands at output (2x-1, 2y-1). Output borders are never written and
				// stay 0.
				int pos = x + y * width; // position courante

				out[k + l * rwidth] = inarray[pos];
				out[k + 1 + l * rwidth] = tmp[pos];

				// pos-width and pos+2*width need 1 <= y < height-2, which the loop bounds keep.
				out[k + (l + 1) * rwidth] = interpolate(inarray[pos - width], inarray[pos], inarray[pos + width],
						inarray[pos + width + width]);

				out[k + 1 + (l + 1) * rwidth] = interpolate(tmp[pos - width], tmp[pos], tmp[pos + width],
						tmp[pos + width + width]);

			} // for x,y
		startX = startY = 0;
		Util.greyToColorImage(out, rwidth, rheight);
		outimg.setRGB(startX, startY, rwidth, rheight, out, 0, rwidth);

		return outimg;
	}

}
