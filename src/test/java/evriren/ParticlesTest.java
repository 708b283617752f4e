/*
 * Runs the particle filter's steps on hand-made data: spreading over regions, the motion model,
 * weight normalisation, resampling and drawing, plus the case where every particle becomes
 * invalid.
 */
package evriren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.Test;

import parameters.tracking_arguments;

public class ParticlesTest {

	static pHistogram histogram(double... values) {
		pHistogram h = new pHistogram();
		h.set_length(values.length);
		h.copy_vector(values);
		return h;
	}

	/**
	 * Spread over three regions, moved by the motion model, weighted, normalized, resampled and
	 * drawn.
	 */
	@Test
	public void particlesAreSpreadMovedWeightedResampledAndDrawn() {
		particles filter = new particles();
		pRegion[] regions = { new pRegion(10, 20, 40, 10), new pRegion(100, 50, 21, 30), new pRegion(200, 0, 8, 8) };
		pHistogram[] histograms = { histogram(1, 0), histogram(0, 1), histogram(0.5, 0.5) };
		// Ten particles over three regions split 4, 3, 3, the first region taking the remainder.
		// Each particle sits at its region's x centre: 10 + 40/2 = 30, 100 + 21/2 = 110 and 200 +
		// 8/2 = 204.
		particle[] p = filter.init_distributionAA(regions, histograms, 3, 10);
		int[] per_region = new int[3];
		for (particle q : p) {
			int r = (q.get_x() == 30) ? 0 : (q.get_x() == 110 ? 1 : 2);
			per_region[r]++;
			assertEquals(regions[r].get_y() + regions[r].get_height() / 2, q.get_y(), 0);
			assertEquals(regions[r].get_width(), q.get_width());
			assertArrayEquals(histograms[r].get_vector(), q.histo.get_vector(), 0);
		}
		assertArrayEquals(new int[] { 4, 3, 3 }, per_region);
		particle[] one = filter.init_distribution(regions[1], histograms[1], 5);
		assertEquals(110, one[4].get_x(), 0);
		assertTrue(one[4].valid);

		tracking_arguments motion = new tracking_arguments();
		// B0 = 0 leaves only the deterministic motion.
		motion.B0 = 0;
		p[0].set_x(40);
		p[0].set_xp(35);
		particle moved = filter.transition(p[0], 320, 240, new Random(1), motion);
		// Equal to 2 * 40 - 35 = 45, written as offsets from the start x of 30. The old x and y,
		// 40 and 25, become xp and yp.
		assertEquals(2 * 10 - 5 + 30, moved.get_x(), 1e-9);
		assertEquals(40, moved.get_xp(), 0);
		assertEquals(25, moved.get_yp(), 0);
		assertEquals(1, moved.get_sp(), 0);
		assertArrayEquals(p[0].histo.get_vector(), moved.histo.get_vector(), 0);
		p[0].set_x(319);
		p[0].set_xp(200);
		// 2 * 319 - 200 would leave the 320-wide image, and x is asserted to stay at 319.
		assertEquals(319, filter.transition(p[0], 320, 240, new Random(1), motion).get_x(), 0);
		particle noisy = filter.transition(p[0], 320, 240, new Random(1), new tracking_arguments());
		// Default arguments add noise, so y moves away from 25.
		assertNotEquals(25, noisy.get_y(), 1e-6);

		for (int i = 0; i < 10; i++)
			p[i].set_weight(i < 4 ? 3 : (i == 4 ? 4 : 0));
		filter.normalize_weights(p, 10, 0);
		double sum = 0;
		for (particle q : p)
			sum += q.get_weight();
		assertEquals(1, sum, 1e-6);
		// Copies come out heaviest first. Giving round(w * 10) copies each would make 3 + 4 * 2 =
		// 11, more than the 10 slots, so only the first indices are checked.
		particle[] resampled = filter.resample(p, 10);
		// weight 0.25 of particle 4 gives round(2.5) = 3 copies first, then 2 of each 0.1875
		assertEquals(0.25, resampled[0].get_weight(), 1e-6);
		assertEquals(0.25, resampled[2].get_weight(), 1e-6);
		assertEquals(0.1875, resampled[3].get_weight(), 1e-6);
		// Particle 4 belongs to region 1, the second group of the 4, 3, 3 split.
		assertArrayEquals(histograms[1].get_vector(), resampled[0].histo.get_vector(), 0);

		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		filter.display_particle(image, resampled[0], 0, "A");
		// The top-left corner of the 21x30 box centred on the particle.
		int x0 = (int) Math.round(resampled[0].get_x() - 10.5), y0 = (int) Math.round(resampled[0].get_y() - 15);
		// A pixel two to the left of the box is painted, while one inside it stays black.
		assertNotEquals(0, image.getRGB(x0 - 2, y0 + 10) & 0xFFFFFF);
		assertEquals(0, image.getRGB(x0 + 10, y0 + 10) & 0xFFFFFF);
	}

	@Test
	public void weightsAllAboutZeroMarkEveryParticleInvalid() {
		particles filter = new particles();
		particle[] p = filter.init_distribution(new pRegion(0, 0, 10, 10), histogram(1), 4);
		for (particle q : p)
			q.set_weight(1e-8);
		// Tiny weights on every particle leave none of them valid after normalisation.
		filter.normalize_weights(p, 4, 0);
		for (particle q : p)
			assertFalse(q.valid);
	}
}
