/*
 * Scores image crops with a HoG descriptor and a serialized SMOSVM classifier and turns the
 * positive ones into Atributes. HoG_Classification loads the parameter list and the classifier.
 * Then, for each box, it crops the image, gets a score through get_score and get_descriptor, and
 * keeps the boxes scoring above 0, printing an XML record for each. get_descriptor parses the
 * string list by position on every call, so the list must keep the order given in the class
 * comment.
 */
package hypothesis_validation;

import descriptors.HoG;

import fr.lip6.classifier.SMOSVM;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import parameters.detection_arguments;

import preprocessing.Parser;
import preprocessing.Util;

import regrouping.Box;

import tracking.Atributes;

/**
 * Scores image patches with the HoG descriptor and a HoG SVM, text scoring above 0. The HoG
 * parameter list holds, one a line: debug, new height, cells in x, cells in y, bins per cell,
 * image normalization, its weight (Gauss or Binomial) and radius, gradient (Simple or Sobel),
 * histogram normalization (L1, D1, D2 or L2), cell weight function (Step, Dalal, Bernstein, Core
 * or Exp) and deformable weights.
 */
public class HoG_Score {

	public double[] get_descriptor(BufferedImage patch, ArrayList<String> hog_parameters) {
		HoG hog = new HoG();
		// The list is read by index: a list shorter than twelve entries throws
		// IndexOutOfBoundsException, and a non-number where a number is expected throws
		// NumberFormatException.
		return hog.hog_descriptor(Boolean.parseBoolean(hog_parameters.get(0)), patch,
				Integer.parseInt(hog_parameters.get(1)), Integer.parseInt(hog_parameters.get(2)),
				Integer.parseInt(hog_parameters.get(3)), Integer.parseInt(hog_parameters.get(4)),
				Boolean.parseBoolean(hog_parameters.get(5)), hog_parameters.get(6),
				Double.parseDouble(hog_parameters.get(7)), hog_parameters.get(8), hog_parameters.get(9),
				hog_parameters.get(10), Boolean.parseBoolean(hog_parameters.get(11)));
	}

	public double get_score(BufferedImage patch, SMOSVM<double[]> cls, ArrayList<String> hog_parameters) {
		return cls.valueOf(get_descriptor(patch, hog_parameters));
	}

	/**
	 * Prints the descriptor, the bins of one cell a line.
	 */
	public void print_descriptor(BufferedImage image, ArrayList<String> hog_parameters) {
		double[] descriptor = get_descriptor(image, hog_parameters);
		int bins_per_cell = Integer.parseInt(hog_parameters.get(4));
		for (int i = 0; i < descriptor.length; i++)
			System.out.printf("%.6f%s", descriptor[i], (i % bins_per_cell == bins_per_cell - 1) ? "\n" : " ");
	}

	/**
	 * Keeps the boxes whose crop of the image the HoG classifier scores above 0, prints them as an
	 * XML block opened by xml_header and returns them labelled "N:00", "N:01", ...
	 */
	public ArrayList<Atributes> HoG_Classification(BufferedImage image, LinkedList<Box> list,
			detection_arguments detection_parameters, String xml_header) {
		ArrayList<Atributes> set = new ArrayList<Atributes>();
		Parser parser = new Parser();
		// hog_parameters names a file, and its non-empty trimmed lines become the list.
		ArrayList<String> hog_parameters = parser.Get_Array_List(detection_parameters.hog_parameters);
		SMOSVM<double[]> cls = null;
		try {
			ObjectInputStream obj = new ObjectInputStream(new FileInputStream(detection_parameters.hog_classifier));
			// The cast is unchecked. A failed load prints the trace and ends the process, so cls
			// is never null after this block.
			cls = (SMOSVM<double[]>) obj.readObject();
			obj.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		// The header and the opening tag are printed even when no box passes.
		System.out.println(xml_header);
		System.out.println("<detections>");
		for (Box box : list) {
			BufferedImage patch = Util.getSubImage(image, box.getXMin(), box.getYMin(), box.getXMax(), box.getYMax());
			double score = get_score(patch, cls, hog_parameters);
			// A score of exactly 0 is rejected along with the negatives.
			if (score <= 0)
				continue;
			Atributes region = new Atributes();
			// The centre is the box's minimum corner plus half its size; U and V hold the
			// half-height and half-width as vectors, the form that Probabilities.prob_s compares.
			region.set_C(box.getXMin() + box.getW() / 2.0, box.getYMin() + box.getH() / 2.0);
			region.set_U(0, box.getH() / 2.0);
			region.set_V(box.getW() / 2.0, 0);
			region.set_x(box.getXMin());
			region.set_y(box.getYMin());
			region.set_width(box.getW());
			region.set_height(box.getH());
			// Labels count only kept boxes, so they stay consecutive: the third kept box is N:02
			// wherever it stood in the list.
			region.set_label(String.format("N:%02d", set.size()));
			set.add(region);
			System.out.printf("  <box label=\"%s\" x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" score=\"%.4f\"/>\n",
					region.get_label(), box.getXMin(), box.getYMin(), box.getW(), box.getH(), score);
		}
		System.out.println("</detections>");
		return set;
	}
}
