/*
 * Static image helpers shared by the pipeline. They convert between BufferedImage and grey int
 * arrays, convert colour to luminance, scale bilinearly, build half-size pyramids, crop with
 * clipping, draw lines, and write PGM and hue/brightness PNG images. New images are TYPE_INT_RGB
 * with each grey value packed into all three channels, and reading back keeps only the low byte. A
 * grey round trip is therefore lossless, while a colour image read through getImageArray keeps
 * only its blue channel.
 */
package preprocessing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

/**
 * Image helpers. Grey images travel as int[] of 0..255 in row-major order (x + y*width), and a
 * grey value v is stored in an image as the pixel 0xFF000000 | v<<16 | v<<8 | v.
 */
public class Util {

	/**
	 * Grey value of each pixel: the blue channel, which equals the others on grey images.
	 */
	public static int[] getImageArray(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		// getRGB returns ARGB in the default sRGB model, converting from other image types.
		int[] array = image.getRGB(0, 0, w, h, null, 0, w);
		for (int i = 0; i < array.length; i++)
			array[i] = array[i] & 0xFF;
		return array;
	}

	public int[] getImageArray2(BufferedImage image) {
		return getImageArray(image);
	}

	/**
	 * In place, each grey value becomes its packed grey pixel.
	 */
	public static void greyToColorImage(int[] array, int w, int h) {
		// Only the first w*h entries are converted, and the array must hold at least that many.
		for (int i = 0; i < w * h; i++)
			array[i] = getPixelFromRGB(array[i], array[i], array[i]);
	}

	public static BufferedImage getImage(int w, int h, int[] grey) {
		// The clone keeps the caller's array in grey values, since greyToColorImage works in
		// place.
		int[] pixels = grey.clone();
		greyToColorImage(pixels, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		return image;
	}

	/**
	 * Luminance (0.299 R + 0.587 G + 0.114 B) as a grey image.
	 */
	public static BufferedImage colorToGreyImage(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// The weights sum to 1, so the result stays within 0..255 and pure white stays 255.
			pixels[i] = (int) Math.round(0.299 * ((p >> 16) & 0xFF) + 0.587 * ((p >> 8) & 0xFF) + 0.114 * (p & 0xFF));
		}
		return getImage(w, h, pixels);
	}

	/**
	 * A new RGB image scaled by factor with bilinear interpolation; factor 1.0 gives a copy.
	 */
	public static BufferedImage imageScale(BufferedImage image, double factor) {
		// Each side is rounded and kept at least 1; 5x3 at factor 0.5 gives 3x2.
		int w = Math.max(1, (int) Math.round(image.getWidth() * factor));
		int h = Math.max(1, (int) Math.round(image.getHeight() * factor));
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Drawing onto a fresh image copies the pixels, so the result never shares data with the
		// source.
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return scaled;
	}

	/**
	 * levels images: [0] the original size, each next one half the previous.
	 */
	public static BufferedImage[] Build_Pyramid(BufferedImage image, int levels) {
		BufferedImage[] pyramid = new BufferedImage[levels];
		// Level 0 is the given image itself, not a copy.
		pyramid[0] = image;
		for (int level = 1; level < levels; level++)
			pyramid[level] = imageScale(pyramid[level - 1], 0.5);
		return pyramid;
	}

	/**
	 * Copy of the rectangle xmin..xmax, ymin..ymax, clipped to the image.
	 */
	public static BufferedImage getSubImage(BufferedImage image, int xmin, int ymin, int xmax, int ymax) {
		xmin = Math.max(0, Math.min(xmin, image.getWidth() - 1));
		ymin = Math.max(0, Math.min(ymin, image.getHeight() - 1));
		// Corners are clamped into the image and each max is kept at least its min, so a box
		// partly or wholly outside still yields at least one pixel.
		xmax = Math.max(xmin, Math.min(xmax, image.getWidth() - 1));
		ymax = Math.max(ymin, Math.min(ymax, image.getHeight() - 1));
		// getSubimage shares the parent's raster; scaling by 1.0 copies it, so later edits to
		// either image stay apart.
		return imageScale(image.getSubimage(xmin, ymin, xmax - xmin + 1, ymax - ymin + 1), 1.0);
	}

	/**
	 * White line from (x1,y1) to (x2,y2); points off the image are skipped.
	 */
	public static void drawLine(BufferedImage image, int x1, int y1, int x2, int y2) {
		// Integer Bresenham line: err tracks the offset from the ideal line, and each step moves
		// in x, in y or in both, by the sign toward the end point.
		int dx = Math.abs(x2 - x1), sx = x1 < x2 ? 1 : -1;
		int dy = -Math.abs(y2 - y1), sy = y1 < y2 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			// The line is walked to its end either way; only the points on the image are written.
			if (x1 >= 0 && y1 >= 0 && x1 < image.getWidth() && y1 < image.getHeight())
				image.setRGB(x1, y1, getPixelFromRGB(255, 255, 255));
			if (x1 == x2 && y1 == y2)
				break;
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y1 += sy;
			}
		}
	}

	public static int getPixelFromRGB(int r, int g, int b) {
		// There is no masking, so components must already lie in 0..255 or they spill into the
		// neighbouring bytes.
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	/**
	 * A decision value shown as an intensity: |score| * 255, at most 255.
	 */
	public static int Value(double score) {
		// Magnitudes of 1 or more saturate at 255; -0.5 gives 127.
		return (int) Math.min(255, Math.abs(score) * 255);
	}

	/**
	 * For example make_name("labels", true, 1, ".png") gives "labels_inverted_level_1.png".
	 */
	public static String make_name(String prefix, boolean inversion, int pyramid_level, String extension) {
		return prefix + (inversion ? "_inverted" : "_positive") + "_level_" + pyramid_level + extension;
	}

	/**
	 * Writes name.pgm with min..max mapped onto 0..255.
	 */
	public static void writeDoubletoPGM(double[] data, int w, int h, double min, double max, String name) {
		double[] grey = new double[w * h];
		for (int i = 0; i < w * h; i++)
			grey[i] = Math.max(0, Math.min(255, 255 * (data[i] - min) / (max - min)));
		write_pgm(grey, w, h, name + ".pgm");
	}

	public static void writePGMImage(BufferedImage image, String file_name) {
		// The image passes through luminance first, so colour images are written as grey.
		int[] array = getImageArray(Util.colorToGreyImage(image));
		double[] grey = new double[array.length];
		for (int i = 0; i < array.length; i++)
			grey[i] = array[i];
		write_pgm(grey, image.getWidth(), image.getHeight(), file_name);
	}

	private static void write_pgm(double[] grey, int w, int h, String file_name) {
		Parser parser = new Parser();
		PrintStream out = parser.Open_Print_Stream(file_name);
		// Nothing is written when the file cannot be opened; Open_Print_Stream has already printed
		// the error.
		if (out == null)
			return;
		// Plain ASCII PGM header: magic P2, width and height, then the maximum value 255.
		out.printf("P2\n%d %d\n%d\n", w, h, 255);
		parser.Write_Double_to_int_Print_Stream(out, grey);
		parser.Close_Print_Stream(out, file_name);
	}

	/**
	 * Writes name.png: the hue shows theta over min_theta..max_theta and the brightness the norm
	 * over 0..max_norm.
	 */
	public static void writePolartoPNG(double[] norm, double[] theta, int w, int h, double max_norm, double min_theta,
			double max_theta, String name) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < w * h; i++) {
			// HSB hue wraps, so hue 0 and hue 1 are both red and the two ends of the theta range
			// share a colour.
			float hue = (float) ((theta[i] - min_theta) / (max_theta - min_theta));
			float brightness = (float) Math.max(0, Math.min(1, norm[i] / max_norm));
			// i % w and i / w recover x and y from the row-major index.
			image.setRGB(i % w, i / w, Color.HSBtoRGB(hue, 1.0f, brightness));
		}
		try {
			ImageIO.write(image, "png", new File(name + ".png"));
		} catch (Exception e) {
			System.err.printf("cannot write image %s.png\n", name);
		}
	}

	public static void Compute_Processing_Time(long start, String what) {
		// start must come from System.currentTimeMillis for the difference to be in milliseconds.
		System.out.printf("%s : %d ms\n", what, System.currentTimeMillis() - start);
	}
}
