/*
 * Checks the image helpers of this package against small hand-built images: grey arrays going
 * through Util to an ARGB image and back, contrast stretch and inversion in HistogramCorrection,
 * pyramid levels, clipped sub-images, a scaled copy, clipped line drawing, Lanczos resampling, and
 * Parser reading text files. Every expected value is an exact integer worked out from the input.
 */
package preprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreprocessingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a grey ramp that wraps every 256 pixels so each value fits one byte; 320 pixels give
	 * 0..255 then 0..63.
	 */
	static int[] ramp(int n) {
		int[] grey = new int[n];
		for (int i = 0; i < n; i++)
			grey[i] = i % 256;
		return grey;
	}

	/**
	 * Grey values come back unchanged through getImage, and through greyToColorImage written into
	 * an ARGB image as Box and Shape write them.
	 */
	@Test
	public void greyValuesSurviveTheImageRoundTrips() {
		int[] grey = ramp(16 * 20);
		assertArrayEquals(grey, Util.getImageArray(Util.getImage(16, 20, grey)));
		// Works on a clone because the next lines use the array that greyToColorImage rewrites as
		// ARGB data, while grey stays the expected values.
		int[] pixels = grey.clone();
		Util.greyToColorImage(pixels, 16, 20);
		BufferedImage argb = new BufferedImage(16, 20, BufferedImage.TYPE_INT_ARGB);
		argb.setRGB(0, 0, 16, 20, pixels, 0, 16);
		assertArrayEquals(grey, new Util().getImageArray2(argb));
		BufferedImage stretched = Util.getImage(4, 1, new int[] { 100, 110, 120, 150 });
		HistogramCorrection.Image_Stretch(stretched);
		// The stretch maps the minimum 100 to 0 and the maximum 150 to 255, so 110 becomes 10 *
		// 255 / 50 = 51 and 120 becomes 102.
		assertArrayEquals(new int[] { 0, 51, 102, 255 }, Util.getImageArray(stretched));
		// Inversion takes 255 minus each value of the stretched image: 0 becomes 255 and 51
		// becomes 204.
		assertArrayEquals(new int[] { 255, 204, 153, 0 },
				Util.getImageArray(HistogramCorrection.Image_Inversion(stretched)));
	}

	@Test
	public void pyramidHalvesAndSubImagesClipToTheImage() {
		BufferedImage image = Util.getImage(64, 48, ramp(64 * 48));
		BufferedImage[] pyramid = Util.Build_Pyramid(image, 3);
		// Level 0 is the very input object, since BufferedImage compares by identity; each further
		// level halves both sides, 64x48 to 32x24 to 16x12.
		assertEquals(image, pyramid[0]);
		assertEquals(32, pyramid[1].getWidth());
		assertEquals(12, pyramid[2].getHeight());
		// The corners are inclusive and clipped to the image: x from -5 becomes 0..9, 10 wide, and
		// y 40..60 stops at row 47, 8 high.
		BufferedImage sub = Util.getSubImage(image, -5, 40, 9, 60);
		assertEquals(10, sub.getWidth());
		assertEquals(8, sub.getHeight());
		assertEquals(Util.getImageArray(image)[40 * 64], Util.getImageArray(sub)[0]);
		BufferedImage copy = Util.imageScale(image, 1.0);
		// Scaling by 1.0 still returns a separate image, so painting it white leaves the source
		// pixel at 0.
		copy.setRGB(0, 0, 0xFFFFFFFF);
		assertEquals(0, Util.getImageArray(image)[0]);
		BufferedImage line = Util.getImage(5, 5, new int[25]);
		// Only the part of the diagonal inside the image is drawn, at (0,0), (1,1) and (2,2),
		// indices 0, 6 and 12, in white; index 13 beside it stays 0.
		Util.drawLine(line, -2, -2, 2, 2);
		assertArrayEquals(new int[] { 255, 255, 255, 0 }, new int[] { Util.getImageArray(line)[0],
				Util.getImageArray(line)[6], Util.getImageArray(line)[12], Util.getImageArray(line)[13] });
	}

	/**
	 * Lanczos gives the asked height, the width in proportion, and keeps a flat image flat.
	 */
	@Test
	public void lanczosResamplesToTheHeight() {
		int[] flat = new int[90 * 30];
		Arrays.fill(flat, 100);
		BufferedImage small = new Lanczos().lanczos(Util.getImage(90, 30, flat), 12, 1);
		assertEquals(12, small.getHeight());
		// The width follows the height ratio: 90 * 12 / 30 = 36.
		assertEquals(36, small.getWidth());
		for (int v : Util.getImageArray(small))
			assertEquals(100, v);
		// Enlarging works the same way: 10 * 20 / 5 = 40.
		assertEquals(40, new Lanczos().lanczos(Util.getImage(10, 5, new int[50]), 20, 3).getWidth());
	}

	@Test
	public void parserReadsListsFieldsAndNumbersAcrossLines() throws Exception {
		File file = folder.newFile();
		// Get_Array_List trims each line and skips the blank one.
		Files.write(file.toPath(), " true \n\n12\nSobel\n".getBytes());
		assertEquals(Arrays.asList("true", "12", "Sobel"), new Parser().Get_Array_List(file.getPath()));
		Files.write(file.toPath(), "3\n0.5 1\n2\n4 5 6\n".getBytes());
		LineNumberReader reader = new LineNumberReader(new FileReader(file));
		Parser parser = new Parser();
		int size = Integer.parseInt(parser.getLineParameter(reader, "\n", 0));
		// Get_Data reads size numbers regardless of line breaks, 0.5 and 1 then 2, and the next
		// call continues where the reader stopped.
		assertArrayEquals(new double[] { 0.5, 1, 2 }, parser.Get_Data(size, reader), 0);
		assertArrayEquals(new double[] { 4, 5, 6 }, parser.Get_Data(size, reader), 0);
		reader.close();
	}
}
