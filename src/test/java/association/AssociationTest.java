/*
 * Checks HungarianAlgorithm assignments on small matrices, and the Probabilities likelihoods for
 * the size, position and appearance of text regions.
 */
package association;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import main.Pictures;

import org.junit.Test;

import preprocessing.Parser;

import tracking.Atributes;

public class AssociationTest {

	/**
	 * The greedy choice (0.9) is not the best sum: 0.8 + 0.7 + 0.6 beats 0.9 + ...
	 */
	@Test
	public void hungarianMaximisesTheSum() {
		// For max, 0.8 + 0.7 + 0.6 = 2.1 beats the greedy 0.9 + 0.1 + 0.1 = 1.1. For min, three
		// zeros sum to 0. Each result row is {row, column}.
		double[][] P = { { 0.9, 0.8, 0.0 }, { 0.7, 0.0, 0.1 }, { 0.0, 0.1, 0.6 } };
		assertArrayEquals(new int[][] { { 0, 1 }, { 1, 0 }, { 2, 2 } }, new HungarianAlgorithm().hgAlgorithm(P, "max"));
		assertArrayEquals(new int[][] { { 0, 2 }, { 1, 1 }, { 2, 0 } }, new HungarianAlgorithm().hgAlgorithm(P, "min"));
	}

	@Test
	public void hungarianWithMoreColumnsThanRows() {
		double[][] P = { { 0.1, 0.2, 0.9, 0.3 }, { 0.8, 0.1, 0.7, 0.0 } };
		HungarianAlgorithm ha = new HungarianAlgorithm();
		// Rows 0 and 1 take columns 2 and 0 for 0.9 + 0.8 = 1.7; the two spare columns are left
		// out.
		assertArrayEquals(new int[][] { { 0, 2 }, { 1, 0 } }, ha.hgAlgorithm(P, "max"));
		double[][] T = ha.transpose(P);
		assertEquals(4, T.length);
		// T[2][1] is P[1][2].
		assertEquals(0.7, T[2][1], 0);
	}

	static Atributes region(double cx, double cy, double w, double h) {
		// C is the centre, U the half-height vector and V the half-width vector.
		Atributes a = new Atributes();
		a.set_C(cx, cy);
		a.set_U(0, h / 2);
		a.set_V(w / 2, 0);
		return a;
	}

	/**
	 * Equal regions score 1, and each likelihood falls as the difference grows.
	 */
	@Test
	public void probabilitiesFallWithTheDifference() {
		Probabilities p = new Probabilities();
		Atributes a = region(100, 50, 200, 40);
		// The same size at another place scores 1 in prob_s, and the same centre with another size
		// scores 1 in prob_p, so each likelihood reads only its own attribute.
		assertEquals(1, p.prob_s(a, region(300, 90, 200, 40), 1.0), 1e-12);
		assertEquals(1, p.prob_p(a, region(100, 50, 10, 10), 16), 1e-12);
		double s1 = p.prob_s(a, region(100, 50, 220, 44), 1.0), s2 = p.prob_s(a, region(100, 50, 400, 80), 1.0);
		assertTrue(1 > s1 && s1 > s2 && s2 > 0);
		assertEquals(p.prob_s(a, region(0, 0, 400, 80), 1.0), p.prob_s(region(0, 0, 400, 80), a, 1.0), 1e-12);
		double p1 = p.prob_p(a, region(108, 50, 200, 40), 16), p2 = p.prob_p(a, region(130, 90, 200, 40), 16);
		// An 8-pixel shift with 16 gives exp(-8^2 / (2 * 16^2)) = exp(-64/512).
		assertEquals(Math.exp(-64.0 / 512), p1, 1e-12);
		assertTrue(p1 > p2 && p2 > 0);

		ArrayList<String> fingerprint = new Parser().Get_Array_List("inputs/hog_fingerprint.txt");
		BufferedImage words = Pictures.ground(200, 40, 230), other = Pictures.ground(200, 40, 230);
		Pictures.text(words, "Moving", 5, 32, 30, 20);
		Pictures.text(other, "Still", 5, 32, 30, 20);
		// An image compared with itself scores 1; a different word drawn the same way scores under
		// 0.5.
		assertEquals(1, p.prob_a(words, words, 20, fingerprint), 1e-12);
		assertTrue(p.prob_a(words, other, 20, fingerprint) < 0.5);
	}
}
