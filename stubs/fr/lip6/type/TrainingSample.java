// Stand-in for the fr.lip6 classifier library, which no registry serves: only the members that
// this project calls.
package fr.lip6.type;

import java.io.Serializable;

/**
 * A sample with its class label.
 */
public class TrainingSample<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public T sample;
	public int label;

	public TrainingSample(T sample, int label) {
		this.sample = sample;
		this.label = label;
	}
}
