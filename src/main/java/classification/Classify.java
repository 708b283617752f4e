/*
 * Computes one RBF SVM decision value per region from a flat Features buffer and keeps the values
 * for reading by index; classify_rbf must run first, or Get_Size is 0.
 */
package classification;

/**
 * RBF decision values of the blocks of a Features object, one block per region.
 */
public class Classify {
	private double[] scores = new double[0];

	public void classify_rbf(SVM svm, Features features) {
		int size = features.Get_Descriptor_Size();
		scores = new double[features.Get_Number_of_Regions()];
		for (int i = 0; i < scores.length; i++) {
			double value = svm.bias;
			for (int j = 0; j < svm.coefficients.length; j++) {
				double d2 = 0;
				for (int k = 0; k < size; k++) {
					// Region i occupies entries i*size to i*size+size-1 of the flat data; for
					// example, size 10 puts region 2 at 20..29.
					double d = svm.support_vectors[j][k] - features.Get_Data(i * size + k);
					d2 += d * d;
				}
				value += svm.coefficients[j] * Math.exp(-svm.gamma * d2);
			}
			scores[i] = value;
		}
	}

	public double Get_Score_Value(int i) {
		return scores[i];
	}

	public int Get_Size() {
		return scores.length;
	}
}
