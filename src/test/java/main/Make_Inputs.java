/*
 * Builds the classifier files that the detection reads. It renders sheets of characters and of
 * random shapes, segments them through DetectionThread, and takes three descriptor sets from each
 * region. For each descriptor it trains two RBF SVMs with the local SMO trainer: one on z-scored
 * values, written as text, and one on raw values, serialized. It then trains combined classifiers
 * on their three scores, and finally a HoG classifier on word patches against background patches.
 * Every drawing and shuffle takes from one seeded Random, so the sequence of draws is fixed by the
 * order of calls. Mean_Deviation, Keep and Write_Scale must agree on which entries have zero
 * deviation, because those entries are dropped from every vector.
 */
package main;

import classification.Features;

import fr.lip6.classifier.SMOSVM;
import fr.lip6.type.TrainingSample;

import hypothesis_validation.HoG_Score;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import parameters.detection_arguments;

import preprocessing.HistogramCorrection;
import preprocessing.Parser;
import preprocessing.Util;

import segmentation.Labels;

/**
 * Makes the models under inputs/ (not a test): draws sheets of characters and of non-character
 * shapes, segments them as the detection does, computes their Fourier, polar and Zernike
 * descriptors with classification.Features, and trains the SVMs on them with SMO; then draws word
 * and non-word patches and trains the HoG classifier on their HoG descriptors. Run from the
 * project folder, after mvn package: java -cp target/classes:target/test-classes main.Make_Inputs
 */
public class Make_Inputs {
	/**
	 * Shared by Draw_Shape, Shuffled, Word_Patch and Background_Patch, so one added draw anywhere
	 * changes every later shape, sample choice and patch.
	 */
	static Random random = new Random(7);
	static String[] fonts = { "SansSerif", "Serif", "Monospaced" };
	/**
	 * 62 characters, which Sheet lays out in 16 columns, so (62 + 15) / 16 = 4 rows.
	 */
	static String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	static String[] words = { "Hello", "World", "Light", "Words", "text", "frame", "Moving", "Still", "video",
			"Tracking", "NEWS", "2026", "Line", "open", "Exit", "price", "CITY", "street", "Quiet", "jump", "box" };

	public static void main(String[] args) throws Exception {
		// Add_Regions resets the surface bounds of this object for each sheet; the descriptor
		// sizes and the normalization and HoG output paths come from it.
		detection_arguments parameters = new detection_arguments("inputs/detection_parameters.txt");
		// raw descriptors of the character (label 1) and non-character (label -1) regions
		ArrayList<double[][]> samples = new ArrayList<double[][]>(); // {fourier, polar, zernike}
		ArrayList<Integer> labels = new ArrayList<Integer>();
		// 3 fonts, 2 styles and 3 sizes make 18 character sheets; the 12 shape sheets below cycle
		// their size through 20, 25, 30, 35, 40.
		for (String font : fonts)
			for (int style = 0; style <= 1; style++)
				for (int size : new int[] { 20, 30, 40 })
					Add_Regions(Sheet(font, style, size, true), parameters, 1, samples, labels);
		for (int sheet = 0; sheet < 12; sheet++)
			Add_Regions(Sheet(null, 0, 20 + 5 * (sheet % 5), false), parameters, -1, samples, labels);

		// a random part of each class keeps the models small
		ArrayList<double[][]> kept_samples = new ArrayList<double[][]>();
		ArrayList<Integer> kept_labels = new ArrayList<Integer>();
		int[] count = new int[3];
		// count is indexed by label + 1, so label -1 uses slot 0 and label 1 uses slot 2. At most
		// 100 regions of each class are kept, which bounds n by 200 and the kernel matrix in Train
		// by 200 x 200.
		for (int i : Shuffled(samples.size()))
			if (count[labels.get(i) + 1]++ < 100) {
				kept_samples.add(samples.get(i));
				kept_labels.add(labels.get(i));
			}
		samples = kept_samples;
		int n = samples.size();
		int[] y = new int[n];
		for (int i = 0; i < n; i++)
			y[i] = kept_labels.get(i);
		String[] names = { "fourier", "polar", "zernike" };
		String[] normalization = { parameters.fourier_normalization, parameters.polar_normalization,
				parameters.zernike_normalization };
		// combined scores: Fourier, Zernike, polar for the SVM path; Fourier, polar, Zernike for the other
		double[][] scores_svm = new double[n][3];
		double[][] scores_data = new double[n][3];
		for (int d = 0; d < 3; d++) {
			double[][] raw = new double[n][];
			for (int i = 0; i < n; i++)
				raw[i] = samples.get(i)[d];
			double[][] scale = Mean_Deviation(raw);
			// The same mean and deviation go to two files: the normalization file read on the SVM
			// path, with a leading unused entry, and a plain copy.
			Write_Scale(normalization[d], scale, true);
			Write_Scale("inputs/" + names[d] + "_scale.txt", scale, false);
			double[][] normalized = new double[n][];
			double[][] kept = new double[n][];
			for (int i = 0; i < n; i++) {
				// Both calls drop the same zero-deviation entries, so normalized[i] and kept[i]
				// have the same length for every i.
				normalized[i] = Keep(raw[i], scale, true);
				kept[i] = Keep(raw[i], scale, false);
			}
			// the SVM path calls text negative, the SVM_DATA path negates, so its text is positive
			double[] model = Train(normalized, y, 1.0 / normalized[0].length);
			Write_Ascii_Model("inputs/" + names[d] + ".svm", normalized, model, 1.0 / normalized[0].length);
			SMOSVM<double[]> svm = Classifier(normalized, model, 1.0 / normalized[0].length);
			double[] cls_model = Train(kept, y, 1.0 / Total_Variance(kept));
			SMOSVM<double[]> cls = Classifier(kept, cls_model, 1.0 / Total_Variance(kept));
			Serialize("inputs/" + names[d] + ".ser", cls);
			// d = 0, 1, 2 (Fourier, polar, Zernike) go to columns 0, 2, 1, so each row of
			// scores_svm reads Fourier, Zernike, polar.
			int column = (d == 0) ? 0 : (d == 1 ? 2 : 1);
			for (int i = 0; i < n; i++) {
				scores_svm[i][column] = -svm.valueOf(normalized[i]);
				scores_data[i][d] = cls.valueOf(kept[i]);
			}
			// Both accuracies are measured on the training samples themselves.
			System.out.printf("%s: %d values, %d kept, training accuracy %.3f / %.3f, %d / %d support vectors\n",
					names[d], raw[0].length, kept[0].length, Accuracy(svm, normalized, y), Accuracy(cls, kept, y),
					Support_Vectors(model), Support_Vectors(cls_model));
		}
		// Second stage: the three negated scores are standardized, and gamma 1/3 matches three
		// unit-variance columns.
		double[][] scale = Mean_Deviation(scores_svm);
		Write_Scale(parameters.all_normalization, scale, true);
		double[][] normalized = new double[n][];
		for (int i = 0; i < n; i++)
			normalized[i] = Keep(scores_svm[i], scale, true);
		double[] model = Train(normalized, y, 1.0 / 3);
		Write_Ascii_Model("inputs/all.svm", normalized, model, 1.0 / 3);
		SMOSVM<double[]> all = Classifier(normalized, model, 1.0 / 3);
		// The file holds the mean and deviation of the raw scores, while all_data is trained on
		// scores_data unscaled.
		Write_Scale("inputs/all_scale.txt", Mean_Deviation(scores_data), false);
		double gamma = 1.0 / Total_Variance(scores_data);
		SMOSVM<double[]> all_data = Classifier(scores_data, Train(scores_data, y, gamma), gamma);
		Serialize("inputs/all.ser", all_data);
		System.out.printf("combined: training accuracy %.3f / %.3f\n", Accuracy(all, normalized, y),
				Accuracy(all_data, scores_data, y));

		// Runs last, so its patches depend on every random draw made above.
		Make_HoG_Classifier(parameters);
	}

	/**
	 * A light sheet with one dark character, or one dark non-character shape, per cell.
	 */
	static BufferedImage Sheet(String font, int style, int size, boolean text) {
		// Each glyph or shape starts size pixels into a cell of 3 * size. For size 20 the cell is
		// 60 and the sheet is 960 x 240.
		int cell = 3 * size, columns = 16;
		int rows = (characters.length() + columns - 1) / columns;
		BufferedImage image = new BufferedImage(columns * cell, rows * cell, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(220, 220, 220));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(30, 30, 30));
		for (int k = 0; k < characters.length(); k++) {
			int x = (k % columns) * cell + size, y = (k / columns) * cell + size;
			if (text) {
				g.setFont(new Font(font, style == 0 ? Font.PLAIN : Font.BOLD, size));
				// drawString takes a baseline, so y + size puts the glyph's base two sizes down
				// the cell.
				g.drawString(characters.substring(k, k + 1), x, y + size);
			} else
				Draw_Shape(g, x, y, size);
		}
		g.dispose();
		return image;
	}

	/**
	 * A filled disc or square, a heavy irregular polygon, a long thin stroke or a speckled blob.
	 */
	static void Draw_Shape(Graphics2D g, int x, int y, int size) {
		// s runs from size / 2 to size / 2 + size - 1; for size 20 that is 10 to 29.
		int s = size / 2 + random.nextInt(size);
		switch (random.nextInt(5)) {
		case 0:
			g.fillOval(x, y, s, s);
			break;
		case 1:
			g.fillRect(x, y, s, s);
			break;
		case 2:
			Polygon polygon = new Polygon();
			// The bound is drawn again at each test. Since 3 + nextInt(3) is at least 3, the
			// polygon always gets 3 points and at most 5.
			for (int k = 0; k < 3 + random.nextInt(3); k++)
				polygon.addPoint(x + random.nextInt(s), y + random.nextInt(s));
			g.fillPolygon(polygon);
			break;
		case 3:
			// The stroke stays set on g, but only later drawLine calls use it; the fills ignore
			// it.
			g.setStroke(new BasicStroke(1 + random.nextInt(3)));
			// The line spans 2 * size from x = cell + size, so it ends at the right edge of its
			// cell.
			g.drawLine(x, y + random.nextInt(s), x + 2 * size, y + random.nextInt(s));
			break;
		default:
			for (int k = 0; k < 40; k++)
				g.fillOval(x + random.nextInt(s), y + random.nextInt(s), 1 + random.nextInt(4), 1 + random.nextInt(4));
		}
	}

	/**
	 * Segments the sheet as the detection does at level 0 and adds the descriptors of every region.
	 */
	static void Add_Regions(BufferedImage sheet, detection_arguments parameters, int label, ArrayList<double[][]> samples,
			ArrayList<Integer> labels) {
		BufferedImage grey = Util.colorToGreyImage(sheet);
		HistogramCorrection.Image_Stretch(grey);
		// The surface bounds below apply to this scaled image. The maximum is a fiftieth of its
		// area, so no single region can cover most of a sheet.
		BufferedImage big = Util.imageScale(grey, 2);
		parameters.Set_Minimum_Surface(40);
		parameters.Set_Maximum_Surface(big.getWidth() * big.getHeight() / 50);
		DetectionThread thread = new DetectionThread(big, false, 0, null, null, parameters);
		// Labels the level-0 segmentation. thread.regions, filled by these calls, is then read by
		// the three extractions.
		Labels regions_labels = thread.Refining_and_Labeling(thread.Segmentation(big, false, 0, parameters), 0, parameters);
		Features features = new Features();
		// Descriptor lengths from the parameters, used only to size the zero and one arrays passed
		// as the scale. The scaling used later is computed by Mean_Deviation over all collected
		// values.
		int fourier = 2 * parameters.fourier_size - 4;
		int polar = parameters.polar_angle * parameters.polar_radius;
		int zernike = (parameters.zernike_last_order + 1) * (parameters.zernike_last_order + 1)
				- parameters.zernike_first_order * parameters.zernike_first_order;
		ArrayList<TrainingSample<double[]>> f = features.Extracting_Fourier2(regions_labels, thread.regions,
				new double[fourier], Ones(fourier), false, parameters);
		ArrayList<TrainingSample<double[]>> p = features.Extracting_Polar(regions_labels, thread.regions,
				new double[polar], Ones(polar), false, parameters);
		ArrayList<TrainingSample<double[]>> z = features.Extracting_Zernike(regions_labels, thread.regions,
				new double[zernike], Ones(zernike), false, parameters);
		// Index i pairs the three lists, so they must come back with the same size and region
		// order.
		for (int i = 0; i < f.size(); i++) {
			samples.add(new double[][] { f.get(i).sample, p.get(i).sample, z.get(i).sample });
			labels.add(label);
		}
	}

	static ArrayList<Integer> Shuffled(int n) {
		// A permutation of 0..n-1 drawn from the shared generator; main uses it to pick which
		// samples are kept.
		ArrayList<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < n; i++)
			order.add(i);
		Collections.shuffle(order, random);
		return order;
	}

	static double[] Ones(int size) {
		double[] ones = new double[size];
		Arrays.fill(ones, 1);
		return ones;
	}

	static double[][] Mean_Deviation(double[][] x) {
		// Population mean and deviation per column, dividing by n and not n - 1. x must have at
		// least one row, since x[0] sets the width.
		int d = x[0].length;
		double[][] scale = new double[2][d];
		for (double[] v : x)
			for (int k = 0; k < d; k++)
				scale[0][k] += v[k] / x.length;
		for (double[] v : x)
			for (int k = 0; k < d; k++)
				scale[1][k] += (v[k] - scale[0][k]) * (v[k] - scale[0][k]) / x.length;
		for (int k = 0; k < d; k++)
			scale[1][k] = (scale[1][k] < 1e-12) ? 0 : Math.sqrt(scale[1][k]);
		return scale;
	}

	static double Total_Variance(double[][] x) {
		double total = 0;
		// Sum of the column variances. Deviations of 2 and 1 give 5, so gamma = 1 / 5 = 0.2 in the
		// callers.
		for (double deviation : Mean_Deviation(x)[1])
			total += deviation * deviation;
		return total;
	}

	/**
	 * The entries of nonzero deviation, normalized or raw.
	 */
	static double[] Keep(double[] v, double[][] scale, boolean normalize) {
		// With v = {3, 7, 9}, means {1, 7, 5} and deviations {2, 0, 4}, the normalized result is
		// {1, 1} and the raw result is {3, 9}.
		double[] kept = new double[v.length];
		int size = 0;
		for (int k = 0; k < v.length; k++)
			if (scale[1][k] != 0)
				kept[size++] = normalize ? (v[k] - scale[0][k]) / scale[1][k] : v[k];
		return Arrays.copyOf(kept, size);
	}

	/**
	 * A count, then the means, then the deviations; the normalization files of the SVM path start
	 * with an unused entry.
	 */
	static void Write_Scale(String file_name, double[][] scale, boolean unused_first) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(file_name));
		int first = unused_first ? 1 : 0;
		// With two columns and unused_first, the file reads 3, then 0 m1 m2, then 0 d1 d2; without
		// it, 2, then m1 m2, then d1 d2.
		out.println(scale[0].length + first);
		for (int row = 0; row < 2; row++) {
			StringBuilder line = new StringBuilder(unused_first ? "0" : "");
			for (double v : scale[row])
				line.append(line.length() > 0 ? " " : "").append((float) v);
			out.println(line);
		}
		out.close();
	}

	/**
	 * The SVM file of classification.SVM, with the decision negated so that text is negative.
	 */
	static void Write_Ascii_Model(String file_name, double[][] x, double[] model, double gamma) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(file_name));
		int count = 0;
		for (int i = 0; i < x.length; i++)
			if (model[i] != 0)
				count++;
		// The layout is gamma, the bias, the support-vector count and width, then one line per
		// vector with its coefficient first. Negating the bias and every coefficient alpha_i * y_i
		// negates the whole decision.
		out.println(gamma);
		out.println(-model[x.length]);
		out.println(count + " " + x[0].length);
		for (int i = 0; i < x.length; i++) {
			if (model[i] == 0)
				continue;
			StringBuilder line = new StringBuilder(String.format("%.5g", -model[i]));
			for (double v : x[i])
				line.append(String.format(" %.4g", v));
			out.println(line);
		}
		out.close();
	}

	/**
	 * The classifier of the samples whose coefficient is not 0.
	 */
	static SMOSVM<double[]> Classifier(double[][] x, double[] model, double gamma) {
		// The coefficients are packed in the same order as the vectors, and the bias is the last
		// entry of model, model[x.length].
		ArrayList<double[]> support_vectors = new ArrayList<double[]>();
		double[] coefficients = new double[x.length];
		for (int i = 0; i < x.length; i++)
			if (model[i] != 0) {
				coefficients[support_vectors.size()] = model[i];
				support_vectors.add(x[i]);
			}
		return new SMOSVM<double[]>(gamma, model[x.length], support_vectors,
				Arrays.copyOf(coefficients, support_vectors.size()));
	}

	static int Support_Vectors(double[] model) {
		int count = 0;
		// Stops before the last entry, which is the bias.
		for (int i = 0; i < model.length - 1; i++)
			if (model[i] != 0)
				count++;
		return count;
	}

	static void Serialize(String file_name, Object object) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file_name));
		out.writeObject(object);
		out.close();
	}

	static double Accuracy(SMOSVM<double[]> svm, double[][] x, int[] y) {
		int right = 0;
		for (int i = 0; i < x.length; i++)
			if (svm.valueOf(x[i]) * y[i] > 0)
				right++;
		return (double) right / x.length;
	}

	/**
	 * Sequential minimal optimization of an RBF SVM (C = 10), with a random second index.
	 *
	 * @return alpha_i * y_i of each sample, then the bias.
	 */
	static double[] Train(double[][] x, int[] y, double gamma) {
		int n = x.length;
		double C = 10, tolerance = 1e-3;
		// The full symmetric RBF kernel is computed once; with 500 HoG samples that is 250000
		// doubles.
		double[][] K = new double[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j <= i; j++) {
				double d2 = 0;
				for (int k = 0; k < x[i].length; k++)
					d2 += (x[i][k] - x[j][k]) * (x[i][k] - x[j][k]);
				K[i][j] = K[j][i] = Math.exp(-gamma * d2);
			}
		double[] alpha = new double[n];
		// f is updated incrementally on every alpha change, so each error costs f[i] + b - y[i]
		// and needs no kernel sum.
		double[] f = new double[n]; // decision without the bias
		double b = 0;
		Random rng = new Random(1);
		// Training ends after 5 consecutive sweeps with no change, or after 2000 sweeps in all.
		for (int passes = 0, rounds = 0; passes < 5 && rounds < 2000; rounds++) {
			int changed = 0;
			for (int i = 0; i < n; i++) {
				double Ei = f[i] + b - y[i];
				// Only samples that break the KKT conditions by more than the tolerance are
				// optimized; the rest are skipped.
				if (!((y[i] * Ei < -tolerance && alpha[i] < C) || (y[i] * Ei > tolerance && alpha[i] > 0)))
					continue;
				// Draws from n - 1 values and shifts past i, so j is uniform over the others and
				// never equals i. This needs n >= 2.
				int j = rng.nextInt(n - 1);
				if (j >= i)
					j++;
				double Ej = f[j] + b - y[j];
				// Box bounds for the new alpha_j. For y_i != y_j, alpha_i = 3 and alpha_j = 5, L =
				// 2 and H = 10.
				double L = (y[i] != y[j]) ? Math.max(0, alpha[j] - alpha[i]) : Math.max(0, alpha[i] + alpha[j] - C);
				double H = (y[i] != y[j]) ? Math.min(C, C + alpha[j] - alpha[i]) : Math.min(C, alpha[i] + alpha[j]);
				double eta = 2 * K[i][j] - K[i][i] - K[j][j];
				// A flat interval, or a non-negative eta (no curvature along the pair), gives no
				// step to take.
				if (L == H || eta >= 0)
					continue;
				double aj = Math.max(L, Math.min(H, alpha[j] - y[j] * (Ei - Ej) / eta));
				if (Math.abs(aj - alpha[j]) < 1e-5)
					continue;
				// Moves alpha_i opposite to alpha_j, so the sum of alpha * y stays constant.
				double ai = alpha[i] + y[i] * y[j] * (alpha[j] - aj);
				double b1 = b - Ei - y[i] * (ai - alpha[i]) * K[i][i] - y[j] * (aj - alpha[j]) * K[i][j];
				double b2 = b - Ej - y[i] * (ai - alpha[i]) * K[i][j] - y[j] * (aj - alpha[j]) * K[j][j];
				for (int k = 0; k < n; k++)
					f[k] += y[i] * (ai - alpha[i]) * K[i][k] + y[j] * (aj - alpha[j]) * K[j][k];
				// The bias is taken from whichever updated alpha lies strictly inside (0, C), or
				// the mean of both when neither does.
				b = (ai > 0 && ai < C) ? b1 : ((aj > 0 && aj < C) ? b2 : (b1 + b2) / 2);
				alpha[i] = ai;
				alpha[j] = aj;
				changed++;
			}
			passes = (changed == 0) ? passes + 1 : 0;
		}
		double[] model = new double[n + 1];
		for (int i = 0; i < n; i++)
			model[i] = alpha[i] * y[i];
		model[n] = b;
		return model;
	}

	/**
	 * HoG descriptors of word crops (tight boxes and 72x24 windows, dark on light and light on
	 * dark) against plain, gradient, noisy, edged and shape patches.
	 */
	static void Make_HoG_Classifier(detection_arguments parameters) throws Exception {
		ArrayList<String> hog_parameters = new Parser().Get_Array_List(parameters.hog_parameters);
		HoG_Score hog = new HoG_Score();
		ArrayList<double[]> x = new ArrayList<double[]>();
		ArrayList<Integer> y = new ArrayList<Integer>();
		for (int k = 0; k < 500; k++) {
			// Even k gives text, so there are 250 patches of each class.
			boolean text = k % 2 == 0;
			BufferedImage patch = text ? Word_Patch() : Background_Patch();
			x.add(hog.get_descriptor(patch, hog_parameters));
			y.add(text ? 1 : -1);
		}
		int[] labels = new int[y.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = y.get(i);
		double[][] data = x.toArray(new double[0][]);
		double gamma = 1.0 / Total_Variance(data);
		SMOSVM<double[]> cls = Classifier(data, Train(data, labels, gamma), gamma);
		Serialize(parameters.hog_classifier, cls);
		System.out.printf("HoG: %d values, training accuracy %.3f\n", data[0].length, Accuracy(cls, data, labels));
	}

	static BufferedImage Word_Patch() {
		// size runs from 14 to 53.
		int size = 14 + random.nextInt(40);
		int background = random.nextInt(256);
		// Keeps at least 80 grey levels of contrast within 0..255. Background 200 gives a
		// foreground of 0..119, and background 100 gives 180..255.
		int foreground = (background > 127) ? random.nextInt(background - 80) : background + 80 + random.nextInt(176 - background);
		String text = words[random.nextInt(words.length)];
		if (random.nextBoolean())
			text += " " + words[random.nextInt(words.length)];
		// The width leaves a margin of one size on each side of the text, and the height is three
		// sizes with the baseline at 2 * size.
		BufferedImage image = new BufferedImage(size * text.length() + 2 * size, 3 * size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(background, background, background));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(foreground, foreground, foreground));
		g.setFont(new Font(fonts[random.nextInt(3)], random.nextInt(2), size));
		g.drawString(text, size, 2 * size);
		g.dispose();
		// the ink box, then either a margin around it or a 3:1 window inside it
		int[] grey = Util.getImageArray(image);
		int xmin = image.getWidth(), xmax = 0, ymin = image.getHeight(), ymax = 0;
		for (int i = 0; i < grey.length; i++)
			if (Math.abs(grey[i] - background) > 40) {
				xmin = Math.min(xmin, i % image.getWidth());
				xmax = Math.max(xmax, i % image.getWidth());
				ymin = Math.min(ymin, i / image.getWidth());
				ymax = Math.max(ymax, i / image.getWidth());
			}
		int h = ymax - ymin + 1;
		// Half the time, when the ink is more than three heights wide, a random 3h-wide window is
		// taken inside it. For h = 30 and ink 200 wide, x runs from xmin to xmin + 109.
		if (random.nextBoolean() && xmax - xmin > 3 * h) {
			int x = xmin + random.nextInt(xmax - xmin - 3 * h);
			return Util.getSubImage(image, x, ymin, x + 3 * h - 1, ymax);
		}
		// Otherwise the ink box is cropped with a margin of 0 to h / 4 on every side.
		int margin = random.nextInt(h / 4 + 1);
		return Util.getSubImage(image, xmin - margin, ymin - margin, xmax + margin, ymax + margin);
	}

	static BufferedImage Background_Patch() {
		int h = 12 + random.nextInt(50);
		// h is 12 to 61, and the width is 1 to 8 heights.
		int w = h * (1 + random.nextInt(8));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int v = random.nextInt(256);
		g.setColor(new Color(v, v, v));
		g.fillRect(0, 0, w, h);
		// Kinds: 0 plain, 1 a diagonal ramp from 0 toward 255, 2 Gaussian noise of deviation 30
		// around v, 3 a contrasting band from a random row down, 4 a Draw_Shape in the contrasting
		// grey.
		int kind = random.nextInt(5);
		// For kind 2, each pixel draws a Gaussian from the shared generator, so w * h draws shift
		// every later random value.
		for (int i = 0; i < w * h; i++) {
			int px = i % w, py = i / w;
			double value = v;
			if (kind == 1)
				value = 255.0 * (px + py) / (w + h);
			else if (kind == 2)
				value = v + random.nextGaussian() * 30;
			if (kind == 1 || kind == 2)
				image.setRGB(px, py, Util.getPixelFromRGB(Clip(value), Clip(value), Clip(value)));
		}
		// Half the grey scale away, circularly: v = 50 gives 178, and v = 200 gives 72.
		int u = (v + 128) % 256;
		g.setColor(new Color(u, u, u));
		if (kind == 3)
			g.fillRect(0, random.nextInt(h), w, h);
		else if (kind == 4)
			Draw_Shape(g, random.nextInt(w / 2 + 1), 0, h);
		g.dispose();
		return image;
	}

	static int Clip(double v) {
		// Clamps to 0..255, then truncates toward zero.
		return (int) Math.max(0, Math.min(255, v));
	}
}
