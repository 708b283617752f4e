/*
 * Runs TextTracking.main on a folder holding one frame, with start and end both 0, and checks the
 * printed boxes against the geometry of Pictures.frame. Other cases swap svm_option in a copy of
 * the parameter file, point a normalization path at a missing file, and pass frames with no text.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import preprocessing.Util;

/**
 * Detection of one frame, run as the README runs it: the start, with bframe = eframe.
 */
public class TextDetectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ArrayList<int[]> detect(BufferedImage frame, String parameters) throws Exception {
		File frames = folder.newFolder();
		Pictures.write(frame, new File(frames, "000000.png"));
		File out = new File(folder.getRoot(), "out");
		// The two "0" arguments are the first and last frame, so only 000000.png is read.
		String printed = Pictures.output(() -> TextTracking.main(new String[] { frames + "/", "0", "0", out.getPath(), parameters }));
		assertTrue(new File(out, "000000/detection.png").exists());
		ArrayList<ArrayList<int[]>> blocks = Pictures.boxes(printed);
		// One frame must give exactly one detections block.
		assertEquals(1, blocks.size());
		return blocks.get(0);
	}

	static boolean covers(int[] box, int x0, int y0, int x1, int y1) {
		// box is {x, y, width, height}; true when it contains the rectangle from (x0, y0) to (x1,
		// y1).
		return box[0] <= x0 && box[1] <= y0 && box[0] + box[2] >= x1 && box[1] + box[3] >= y1;
	}

	/**
	 * One box over the dark words (positive pass) and one over the light words on the band
	 * (inverted pass), each no taller than a line.
	 */
	void assertTwoLines(ArrayList<int[]> boxes) {
		assertEquals(2, boxes.size());
		// The upper box, by its y, is taken as the dark line near baseline 140; the other is the
		// band line near baseline 315.
		int[] dark = boxes.get(0)[1] < boxes.get(1)[1] ? boxes.get(0) : boxes.get(1);
		int[] light = (dark == boxes.get(0)) ? boxes.get(1) : boxes.get(0);
		assertTrue(covers(dark, 70, 115, 320, 140) && dark[1] > 95 && dark[1] + dark[3] < 160);
		assertTrue(covers(light, 90, 290, 300, 315) && light[1] > 260 && light[1] + light[3] < 340);
	}

	@Test
	public void eachLineOfWordsGetsOneBox() throws Exception {
		assertTwoLines(detect(Pictures.frame(0, 99), "inputs/detection_parameters.txt"));
	}

	@Test
	public void theSerializedClassifiersFindTheSameLines() throws Exception {
		File parameters = folder.newFile("parameters.txt");
		String text = new String(Files.readAllBytes(new File("inputs/detection_parameters.txt").toPath()));
		// String.replace changes nothing when the exact text is absent, so the file must contain
		// "svm_option = true" for this test to use the other path.
		Files.write(parameters.toPath(), text.replace("svm_option = true", "svm_option = false").getBytes());
		assertTwoLines(detect(Pictures.frame(0, 99), parameters.getPath()));
	}

	/**
	 * A normalization file that cannot be read ends the run with an error, in its own JVM since
	 * the run exits.
	 */
	@Test
	public void aMissingNormalizationFileEndsTheRun() throws Exception {
		File frames = folder.newFolder();
		Pictures.write(Pictures.frame(0, 99), new File(frames, "000000.png"));
		File parameters = folder.newFile("parameters.txt");
		String text = new String(Files.readAllBytes(new File("inputs/detection_parameters.txt").toPath()));
		Files.write(parameters.toPath(), text.replace("inputs/fourier_normalization.txt", "inputs/missing.txt").getBytes());
		// Same java binary and classpath as the test. Output and errors go to a log file, so the
		// child never blocks on a full pipe.
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"main.TextTracking", frames + "/", "0", "0", folder.getRoot() + "/out/", parameters.getPath())
				.redirectErrorStream(true).redirectOutput(folder.newFile("log")).start();
		boolean ended = run.waitFor(60, TimeUnit.SECONDS);
		// Also kills a child still running after the 60-second wait, so no process outlives the
		// test.
		run.destroyForcibly();
		assertTrue(ended);
		assertEquals(1, run.exitValue());
	}

	@Test
	public void noTextGivesNoBox() throws Exception {
		// A flat grey 180 frame, then a horizontal ramp from 40 to 199; each must still give one
		// detections block, with no box in it.
		assertEquals(0, detect(Pictures.ground(640, 480, 180), "inputs/detection_parameters.txt").size());
		BufferedImage gradient = Pictures.ground(640, 480, 0);
		for (int x = 0; x < 640; x++)
			for (int y = 0; y < 480; y++)
				gradient.setRGB(x, y, Util.getPixelFromRGB(40 + x / 4, 40 + x / 4, 40 + x / 4));
		assertEquals(0, detect(gradient, "inputs/detection_parameters.txt").size());
	}
}
