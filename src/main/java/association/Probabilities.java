/*
 * Turns differences between two regions into similarity scores in (0,1], each computed on its own:
 * size from the half-axis vectors of Atributes, position from the centres, and appearance from HoG
 * descriptors of two crops computed through HoG_Score. Each returns exp(-d² / (2 sigma²)), so a
 * distance equal to sigma scores about 0.61.
 */
package association;

import hypothesis_validation.HoG_Score;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import tracking.Atributes;

/**
 * Likelihoods that two regions are the same text: 1 when they are equal, falling as a Gaussian of
 * their difference, of deviation sigma.
 */
public class Probabilities {

	/**
	 * Size: the difference of the logarithms of the widths and of the heights (2 V[0], 2 U[1]).
	 */
	public double prob_s(Atributes R1, Atributes R2, double sigma) {
		// The log ratio makes the score depend on relative size only: widths 20 and 10 give ln 2 ≈
		// 0.69, as do 40 and 20.
		double dw = Math.log(R1.get_V()[0] / R2.get_V()[0]);
		double dh = Math.log(R1.get_U()[1] / R2.get_U()[1]);
		return Math.exp(-(dw * dw + dh * dh) / (2 * sigma * sigma));
	}

	/**
	 * Position: the distance of the centres, in pixels.
	 */
	public double prob_p(Atributes R1, Atributes R2, double sigma) {
		double dx = R1.get_C()[0] - R2.get_C()[0];
		double dy = R1.get_C()[1] - R2.get_C()[1];
		return Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
	}

	/**
	 * Appearance: the distance of the HoG descriptors of the two crops.
	 */
	public double prob_a(BufferedImage V1, BufferedImage V2, double sigma, ArrayList<String> hog_parameters) {
		// Both descriptors are computed from scratch with the same parameter list, and the squared
		// Euclidean distance runs over d1's length.
		HoG_Score hog = new HoG_Score();
		double[] d1 = hog.get_descriptor(V1, hog_parameters);
		double[] d2 = hog.get_descriptor(V2, hog_parameters);
		double distance = 0;
		for (int i = 0; i < d1.length; i++)
			distance += (d1[i] - d2[i]) * (d1[i] - d2[i]);
		return Math.exp(-distance / (2 * sigma * sigma));
	}
}
