/*
 * Checks that track labels stay with their lines. Labels are compared through the pixels drawn
 * above each box in the written detection images, measured against the input frames. The other
 * tests call Strategy1.Merge and Extrapolate directly on hand-built Atributes, with
 * Pictures.output hiding what they print. In these tests each Merge call appends one entry to T
 * and one list of pairs to Pi.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tracking.Atributes;
import tracking.Pairs;

public class TrackingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The pixels of the label drawn above a box at (x, y): those where the output differs from the
	 * frame.
	 */
	static boolean[] label(BufferedImage out, BufferedImage in, int[] box) {
		// A 45 x 10 mask from row y - 11 to y - 2 at the box's x. The box must start at least 11
		// rows down and 45 columns from the right edge, or getRGB throws.
		boolean[] mask = new boolean[10 * 45];
		for (int j = 0; j < 10; j++)
			for (int i = 0; i < 45; i++)
				mask[i + 45 * j] = out.getRGB(box[0] + i, box[1] - 11 + j) != in.getRGB(box[0] + i, box[1] - 11 + j);
		return mask;
	}

	/**
	 * Every pixel of the shorter label is in the longer one, which has more: "N:00" and "N:00M".
	 */
	static void assertPrefix(boolean[] shorter, boolean[] longer) {
		int extra = 0;
		for (int i = 0; i < shorter.length; i++) {
			// No label pixel may appear only in the shorter label, and more than 5 must appear
			// only in the longer one.
			assertFalse(shorter[i] && !longer[i]);
			if (longer[i] && !shorter[i])
				extra++;
		}
		assertTrue(extra > 5);
	}

	/**
	 * Frames 0 to 5: the moving and the still line keep their labels, with "M" from frame 1 on; the
	 * line that appears in frame 3 gets a new label there and keeps it; frame 5, with no words,
	 * is written with no box.
	 */
	@Test
	public void labelsStayWithTheirWords() throws Exception {
		File frames = folder.newFolder();
		BufferedImage[] in = new BufferedImage[6];
		for (int k = 0; k < 6; k++) {
			// Frames 0 to 4 show the late line from frame 3. Frame 5 is the bare ground, the same
			// grey as the scene's.
			in[k] = (k < 5) ? Pictures.frame(k, 3) : Pictures.ground(640, 480, 230);
			Pictures.write(in[k], new File(frames, String.format("%06d.png", k)));
		}
		File out = new File(folder.getRoot(), "out");
		ArrayList<ArrayList<int[]>> boxes = Pictures.boxes(Pictures.output(() -> TextTracking.main(new String[] {
				frames + "/", "0", "5", out.getPath(), "inputs/detection_parameters.txt" })));
		assertEquals(6, boxes.size());
		boolean[][][] labels = new boolean[6][][];
		for (int k = 0; k < 6; k++) {
			boxes.get(k).sort(Comparator.comparingInt(b -> b[1]));
			// Two boxes in frames 0 to 2, three in frames 3 and 4, and none in frame 5.
			assertEquals((k == 5) ? 0 : (k < 3 ? 2 : 3), boxes.get(k).size());
			BufferedImage written = ImageIO.read(new File(out, String.format("%06d/detection.png", k)));
			labels[k] = new boolean[boxes.get(k).size()][];
			for (int b = 0; b < boxes.get(k).size(); b++)
				labels[k][b] = label(written, in[k], boxes.get(k).get(b));
			if (k == 5)
				assertArrayEquals(in[5].getRGB(0, 0, 640, 480, null, 0, 640), written.getRGB(0, 0, 640, 480, null, 0, 640));
		}
		// The moving words go 4 frames x 8 pixels = 32 between frame 0 and frame 4.
		assertEquals(32, boxes.get(4).get(0)[0] - boxes.get(0).get(0)[0]);
		for (int line = 0; line < 3; line++) {
			// the boxes are sorted from the top: moving words, band, late line
			int first = (line < 2) ? 0 : 3;
			// The label in a line's first frame is a prefix of the one in its next frame, and
			// every later frame repeats that second label. For the late line, only frames 3 and 4
			// are compared.
			assertPrefix(labels[first][line], labels[first + 1][line]);
			for (int k = first + 2; k < 5; k++)
				assertArrayEquals(labels[first + 1][line], labels[k][line]);
		}
		assertFalse(Arrays.equals(labels[0][0], labels[0][1]));
		// The late line's label differs from both labels seen in frame 0.
		assertFalse(Arrays.equals(labels[3][2], labels[0][0]) || Arrays.equals(labels[3][2], labels[0][1]));
	}

	static Atributes region(double cx, double cy, double w, double h, String label) {
		Atributes a = new Atributes();
		a.set_C(cx, cy);
		// U is set as the vertical half-height vector and V as the horizontal half-width vector
		// about the centre (cx, cy).
		a.set_U(0, h / 2);
		a.set_V(w / 2, 0);
		a.set_label(label);
		return a;
	}

	/**
	 * More extrapolated regions than detections: the matrix is transposed, and each detection
	 * still takes the label of the region at its place; a detection far from all is new, and takes
	 * no label that a matched one carries.
	 */
	@Test
	public void mergeMatchesWhenRegionsOutnumberDetections() throws Exception {
		BufferedImage frame = Pictures.frame(0, 99);
		ArrayList<Atributes> E = new ArrayList<Atributes>();
		E.add(region(195, 129, 270, 38, "N:00"));
		E.add(region(400, 30, 100, 30, "N:05"));
		E.add(region(200, 304, 232, 38, "N:01"));
		ArrayList<Atributes> D = new ArrayList<Atributes>();
		// D[0] sits on E[2], labelled N:01, and D[1] lies one pixel from E[0], labelled N:00; the
		// assertions expect each to take that label.
		D.add(region(200, 304, 232, 38, "N:00"));
		D.add(region(196, 129, 270, 38, "N:01"));
		ArrayList<ArrayList<Atributes>> T = new ArrayList<ArrayList<Atributes>>();
		ArrayList<ArrayList<Pairs>> Pi = new ArrayList<ArrayList<Pairs>>();
		T.add(E);
		Pictures.output(() -> Strategy1.Merge(T, E, frame, D, frame, Pi, "./inputs/hog_fingerprint.txt", 1));
		assertEquals("N:01", D.get(0).get_label());
		assertEquals("N:00", D.get(1).get_label());
		assertEquals(2, Pi.get(0).size());

		ArrayList<Atributes> far = new ArrayList<Atributes>();
		far.add(region(500, 420, 100, 30, "old"));
		// A lone detection far from every region: it gets N:00, and its entry in Pi has no pairs.
		Pictures.output(() -> Strategy1.Merge(T, E, frame, far, frame, Pi, "./inputs/hog_fingerprint.txt", 2));
		assertEquals("N:00", far.get(0).get_label());
		assertEquals(0, Pi.get(1).size());
		assertEquals(3, T.size());
		assertEquals(2, Pi.size());

		ArrayList<Atributes> one_new = new ArrayList<Atributes>();
		one_new.add(region(200, 304, 232, 38, "old"));
		one_new.add(region(500, 420, 100, 30, "old"));
		T.add(E);
		// With one detection matched and one far away, the new one gets N:02, a label unused by
		// the matched one.
		Pictures.output(() -> Strategy1.Merge(T, E, frame, one_new, frame, Pi, "./inputs/hog_fingerprint.txt", 3));
		assertEquals("N:01", one_new.get(0).get_label());
		assertEquals("N:02", one_new.get(1).get_label());
	}

	/**
	 * A line moving 8 pixels a frame, matched each frame: each extrapolation goes on by that
	 * motion, from the matched region of the frame before.
	 */
	@Test
	public void extrapolationFollowsSteadyMotion() throws Exception {
		ArrayList<ArrayList<Atributes>> T = new ArrayList<ArrayList<Atributes>>();
		ArrayList<ArrayList<Pairs>> Pi = new ArrayList<ArrayList<Pairs>>();
		T.add(new ArrayList<Atributes>(Arrays.asList(region(195, 129, 270, 38, "N:00"))));
		ArrayList<Atributes> E = T.get(0);
		for (int k = 1; k < 4; k++) {
			ArrayList<Atributes> D = new ArrayList<Atributes>(Arrays.asList(region(195 + 8 * k, 129, 270, 38, "N:00")));
			// Copies that are effectively final, so the lambda can capture them.
			ArrayList<Atributes> Ek = E;
			int frame = k;
			Pictures.output(() -> Strategy1.Merge(T, Ek, Pictures.frame(frame - 1, 99), D, Pictures.frame(frame, 99), Pi,
					"./inputs/hog_fingerprint.txt", frame));
			// T starts with one entry, so T.get(k) is the entry the k-th Merge appended. For k = 1
			// the detection is at 203 and the extrapolation is expected at 211.
			E = Strategy1.Extrapolate(T.get(k), Pi.get(k - 1));
			assertEquals(195 + 8 * (k + 1), E.get(0).get_C()[0], 1e-9);
		}
	}
}
