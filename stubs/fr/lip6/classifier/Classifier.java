// Stand-in for the fr.lip6 classifier library, which no registry serves: only the members that
// this project calls.
package fr.lip6.classifier;

public interface Classifier<T> {
	/**
	 * Decision value of the sample; its sign gives the class.
	 */
	public double valueOf(T sample);
}
