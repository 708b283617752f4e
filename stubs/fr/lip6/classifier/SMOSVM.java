// Stand-in for the fr.lip6 classifier library, which no registry serves: a support vector machine
// with a Gaussian (RBF) kernel over double[] samples, read back with ObjectInputStream.
package fr.lip6.classifier;

import java.io.Serializable;
import java.util.ArrayList;

public class SMOSVM<T> implements Classifier<T>, Serializable {
	private static final long serialVersionUID = 1L;

	private double gamma;
	private double bias;
	private ArrayList<T> support_vectors;
	private double[] coefficients;

	/**
	 * A trained model: coefficients[i] is alpha_i * y_i of support_vectors[i].
	 */
	public SMOSVM(double gamma, double bias, ArrayList<T> support_vectors, double[] coefficients) {
		this.gamma = gamma;
		this.bias = bias;
		this.support_vectors = support_vectors;
		this.coefficients = coefficients;
	}

	/**
	 * sum_i coefficients[i] * exp(-gamma * |sv_i - x|^2) + bias
	 */
	public double valueOf(T sample) {
		double[] x = (double[]) sample;
		double value = bias;
		for (int i = 0; i < support_vectors.size(); i++) {
			double[] sv = (double[]) support_vectors.get(i);
			double d2 = 0;
			for (int k = 0; k < x.length; k++)
				d2 += (sv[k] - x[k]) * (sv[k] - x[k]);
			value += coefficients[i] * Math.exp(-gamma * d2);
		}
		return value;
	}
}
