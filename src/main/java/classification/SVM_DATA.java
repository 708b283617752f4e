/*
 * Groups a classifier with its mean and deviation arrays as public fields.
 */
package classification;

import fr.lip6.classifier.Classifier;

public class SVM_DATA {
	public Classifier cls;
	public double []mean;
	public double []deviation;
}
