/*
 * Helpers for both test classes: flat grey grounds, text, bands and a fixed 640x480 scene, PNG
 * writing, capture of standard output, and parsing of the printed detection boxes. The coordinates
 * asserted in the tests come from frame. output and boxes go together: a program's captured text
 * is split into one box list per detections block.
 */
package main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Draws the test pictures (words in a plain font on a plain ground) and reads what the programs
 * print.
 */
public class Pictures {

	public static BufferedImage ground(int w, int h, int grey) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(grey, grey, grey));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return image;
	}

	/**
	 * Draws text with its baseline at y, in SansSerif of the given size.
	 */
	public static void text(BufferedImage image, String text, int x, int y, int size, int grey) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(grey, grey, grey));
		g.setFont(new Font("SansSerif", Font.PLAIN, size));
		g.drawString(text, x, y);
		g.dispose();
	}

	public static void band(BufferedImage image, int y0, int y1, int grey) {
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(grey, grey, grey));
		// y1 is exclusive, so the band covers y0 to y1 - 1.
		g.fillRect(0, y0, image.getWidth(), y1 - y0);
		g.dispose();
	}

	/**
	 * The 640x480 frame k: dark words moving 8 pixels right a frame, light words still on a dark
	 * band, and from frame late on a third line.
	 */
	public static BufferedImage frame(int k, int late) {
		BufferedImage image = ground(640, 480, 230);
		// For k = 4 the dark words start at x = 92; the later checks rely on this 8-pixel step.
		text(image, "Moving words", 60 + 8 * k, 140, 40, 25);
		band(image, 260, 340, 40);
		text(image, "Light Words", 80, 315, 40, 235);
		// With late = 99, as most tests pass it, frames below 99 never show this line.
		if (k >= late)
			text(image, "Late line", 120, 430, 40, 25);
		return image;
	}

	public static void write(BufferedImage image, File file) throws Exception {
		ImageIO.write(image, "png", file);
	}

	public interface Program {
		void run() throws Exception;
	}

	/**
	 * What the program prints on the standard output.
	 */
	public static String output(Program program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush, so every line printed reaches bytes before it is read.
		System.setOut(new PrintStream(bytes, true));
		try {
			program.run();
		} finally {
			// Restored in finally, so an exception thrown by the program still leaves System.out
			// as it was.
			System.setOut(out);
		}
		return bytes.toString();
	}

	/**
	 * The boxes of the XML blocks, {x, y, width, height}, one list per block.
	 */
	public static ArrayList<ArrayList<int[]>> boxes(String output) {
		ArrayList<ArrayList<int[]>> blocks = new ArrayList<ArrayList<int[]>>();
		// A match of the detections tag leaves group 1 null and starts a new block. Later box tags
		// must have x, y, width and height in exactly that order, and a box before any detections
		// tag would fail on get(-1).
		Matcher m = Pattern.compile("<detections>|<box label=\"[^\"]*\" x=\"(\\d+)\" y=\"(\\d+)\" width=\"(\\d+)\" height=\"(\\d+)\"")
				.matcher(output);
		while (m.find()) {
			if (m.group(1) == null)
				blocks.add(new ArrayList<int[]>());
			else
				blocks.get(blocks.size() - 1).add(new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
						Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)) });
		}
		return blocks;
	}
}
