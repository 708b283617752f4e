/*
 * Loads an RBF model from a text file through Parser and leaves its fields package-visible for
 * Classify, which evaluates the decision sum. The constructor reads the file strictly in order, so
 * the layout in the class comment must be kept exactly.
 */
package classification;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;

import preprocessing.Parser;

/**
 * An RBF support vector machine read from an ASCII file: gamma, then the bias, then the number of
 * support vectors and the sample size, then one line per support vector holding its coefficient
 * and its values. The decision is sum_i coefficient_i * exp(-gamma * |sv_i - x|^2) + bias.
 */
public class SVM {
	double gamma;
	double bias;
	double[] coefficients;
	double[][] support_vectors;
	private int sample_size;

	public SVM(String file_name) throws IOException {
		Parser parser = new Parser();
		LineNumberReader file = new LineNumberReader(new FileReader(file_name));
		// gamma and bias each take the first whitespace-separated field of their own line.
		gamma = Double.parseDouble(parser.getLineParameter(file, "\\s+", 0));
		bias = Double.parseDouble(parser.getLineParameter(file, "\\s+", 0));
		// Get_Data reads numbers across line breaks, so the count and the sample size may share a
		// line or not.
		double[] sizes = parser.Get_Data(2, file);
		sample_size = (int) sizes[1];
		coefficients = new double[(int) sizes[0]];
		support_vectors = new double[(int) sizes[0]][];
		for (int i = 0; i < coefficients.length; i++) {
			// Each record holds sample_size + 1 numbers; the coefficient comes first, and
			// copyOfRange splits off the remaining vector.
			double[] line = parser.Get_Data(sample_size + 1, file);
			coefficients[i] = line[0];
			support_vectors[i] = Arrays.copyOfRange(line, 1, line.length);
		}
		file.close();
	}

	/**
	 * The length of one descriptor vector.
	 */
	public int Get_Sample_Size() {
		return sample_size;
	}
}
