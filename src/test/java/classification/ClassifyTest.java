/*
 * Builds two regions, writes an RBF SVM model whose only support vector is region 1's Fourier
 * descriptor, and checks the scores classify_rbf gives.
 */
package classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parameters.detection_arguments;

import segmentation.Labels;
import segmentation.Regions;
import segmentation.Segmentation;

public class ClassifyTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A model whose one support vector is region 1's Fourier descriptor scores that region
	 * coefficient * exp(0) + bias, and region 2 less.
	 */
	@Test
	public void rbfDecisionOfEachRegionBlock() throws Exception {
		int w = 30, h = 12;
		int[] image = new int[w * h];
		// Columns 2..9 form an 8x8 block, labelled first in raster order. Columns 16..27 on rows
		// 2-3, plus columns 16-17 below them, form an L that is labelled second. Columns 10..15
		// stay empty and keep the two apart.
		for (int y = 2; y < 10; y++)
			for (int x = 2; x < 28; x++)
				if ((x < 10) || (x >= 16 && (y < 4 || x < 18)))
					image[x + y * w] = 255;
		Labels labels = new Labels(w, h);
		labels.setNumberOfRegions(labels.create_labels_from_image(w, h, image));
		Regions[] regions = new Segmentation().Analyze_Regions(w, h, image, labels, 0);
		detection_arguments p = new detection_arguments("inputs/detection_parameters.txt");
		Features features = new Features();
		int size = new SVM(p.svm_models[0]).Get_Sample_Size();
		features.Extracting_Fourier(labels, regions, size, p);

		File model = folder.newFile("model.svm");
		PrintStream out = new PrintStream(model);
		// As the expected scores show, 0.5 is the RBF gamma and 0.1 the bias, followed by one
		// vector of size values with coefficient 2.0 and then the vector itself.
		out.printf("0.5\n0.1\n1 %d\n2.0", size);
		for (int k = 0; k < size; k++)
			out.print(" " + features.Get_Data(k));
		out.println();
		out.close();
		Classify classify = new Classify();
		classify.classify_rbf(new SVM(model.getPath()), features);
		assertEquals(3, classify.Get_Size());
		// Region 1 is the support vector, at distance 0: 2.0 * exp(0) + 0.1 = 2.1.
		assertEquals(2.1, classify.Get_Score_Value(0), 1e-9);
		double d2 = 0;
		for (int k = 0; k < size; k++)
			d2 += Math.pow(features.Get_Data(k) - features.Get_Data(size + k), 2);
		// A non-zero distance keeps region 2's score strictly apart from region 1's.
		assertTrue(d2 > 0);
		assertEquals(2 * Math.exp(-0.5 * d2) + 0.1, classify.Get_Score_Value(1), 1e-9);
	}
}
