/*
 * Runs HoG_Shape and HoG_Convolution through their main methods on text images drawn with
 * Pictures. It captures standard output and reads back the files they write.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HoG_Shape and HoG_Convolution, run through their main as the README runs them.
 */
public class HoG_ToolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String shape(BufferedImage image) throws Exception {
		File file = folder.newFile();
		Pictures.write(image, file);
		// HoG_Shape takes the image path and the parameter file as arguments; its printed text is
		// returned.
		return Pictures.output(() -> HoG_Shape.main(new String[] { file.getPath(), "inputs/hog_parameters.txt" }));
	}

	@Test
	public void hogShapePrintsTheBinsOfEachCell() throws Exception {
		List<String> parameters = Files.readAllLines(new File("inputs/hog_parameters.txt").toPath());
		// Zero-based entries 2 and 3 of the parameter file multiply to the cell count, and entry 4
		// gives the bins. The output is checked for one line per cell with one value per bin.
		int cells = Integer.parseInt(parameters.get(2)) * Integer.parseInt(parameters.get(3));
		int bins = Integer.parseInt(parameters.get(4));
		BufferedImage words = Pictures.ground(200, 50, 220);
		Pictures.text(words, "Hello", 10, 40, 36, 20);
		String printed = shape(words);
		String[] lines = printed.trim().split("\n");
		assertEquals(cells, lines.length);
		for (String line : lines)
			assertEquals(bins, line.trim().split(" ").length);
		// The regex matches output that repeats a single number, so rejecting it shows the bins
		// vary.
		assertTrue(printed.trim().split("\\s+").length > 1 && !printed.matches("(?s)\\s*([0-9.]+)(\\s+\\1)*\\s*"));
		BufferedImage other = Pictures.ground(200, 50, 220);
		Pictures.text(other, "o o o", 10, 40, 36, 20);
		// Different text must give different output.
		assertNotEquals(printed, shape(other));
	}

	/**
	 * Every level writes its two score maps and three ranking images, and the best window of
	 * level 0 is centred on the words. Every window that fits is scored, the last one ending on
	 * the image's edge; the last levels have fewer windows than the ranking holds, or none.
	 */
	@Test
	public void hogConvolutionScoresHighestOnTheWords() throws Exception {
		BufferedImage image = Pictures.ground(400, 160, 225);
		Pictures.text(image, "Word here", 100, 90, 30, 20);
		File input = folder.newFile("in.png");
		Pictures.write(image, input);
		String map = folder.getRoot() + "/map", rank = folder.getRoot() + "/rank";
		String printed = Pictures.output(() -> HoG_Convolution.main(new String[] { input.getPath(), map, rank,
				"inputs/hog_classifier.ser", "inputs/hog_parameters.txt" }));
		for (int level = 0; level < 4; level++) {
			for (String name : new String[] { map + "_level_" + level + ".pgm", map + "_weights_" + level + ".pgm",
					rank + "_A_level_" + level + ".png", rank + "_B_level_" + level + ".png", rank + "_C_level_" + level + ".png" })
				assertTrue(name, new File(name).length() > 0);
		}
		// Level 0 scores every 72x24 window that fits the 400x160 image, 329 x 137 positions.
		assertTrue(printed.startsWith("Classifications : " + (400 - 72 + 1) * (160 - 24 + 1) + ", positives : "));
		// A level whose image is 100x40, a quarter of the size each way, has 29 x 17 windows.
		assertTrue(printed.contains("Classifications : " + (100 - 72 + 1) * (40 - 24 + 1) + ", positives : "));
		Scanner pgm = new Scanner(new File(map + "_level_0.pgm"));
		// Skips the PGM magic word, reads the width and height, skips the maximum value, then
		// scans for the highest score in raster order.
		pgm.next();
		int w = pgm.nextInt(), h = pgm.nextInt();
		pgm.nextInt();
		int best = -1, position = 0;
		for (int i = 0; i < w * h; i++) {
			int v = pgm.nextInt();
			if (v > best) {
				best = v;
				position = i;
			}
		}
		// The best position must fall around the drawn text, which starts at x 100 with its
		// baseline at y 90.
		assertTrue(position % w > 100 && position % w < 230 && position / w > 65 && position / w < 95);
	}
}
