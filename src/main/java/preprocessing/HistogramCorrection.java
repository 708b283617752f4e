/*
 * Two grey-level adjustments built on Util's int arrays: stretching writes back into the given
 * image, while inversion returns a new one.
 */
package preprocessing;

import java.awt.image.BufferedImage;

public class HistogramCorrection {

	/**
	 * Stretches the grey levels of the image itself onto 0..255 and returns it. A flat image is
	 * left as it is.
	 */
	public static BufferedImage Image_Stretch(BufferedImage image) {
		int[] grey = Util.getImageArray(image);
		int min = 255, max = 0;
		for (int v : grey) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		if (max > min) {
			for (int i = 0; i < grey.length; i++)
				grey[i] = (grey[i] - min) * 255 / (max - min);
			// The array is repacked as grey pixels in place before setRGB writes it back, so a
			// colour image is replaced by its stretched blue channel.
			Util.greyToColorImage(grey, image.getWidth(), image.getHeight());
			image.setRGB(0, 0, image.getWidth(), image.getHeight(), grey, 0, image.getWidth());
		}
		return image;
	}

	/**
	 * A new grey image with 255 - v.
	 */
	public static BufferedImage Image_Inversion(BufferedImage image) {
		int[] grey = Util.getImageArray(image);
		for (int i = 0; i < grey.length; i++)
			grey[i] = 255 - grey[i];
		return Util.getImage(image.getWidth(), image.getHeight(), grey);
	}
}
