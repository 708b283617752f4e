/*
 * Default constants of the particle motion model, public and mutable so callers can change them.
 * With A1 = 2 and A2 = -1 the model reduces to 2x - xp plus noise, continuing the last step.
 */
package parameters;

/**
 * The second-order motion model of the particles: x' = A1 (x - x0) + A2 (xp - x0) + B0 noise + x0,
 * with Gaussian noise of the given deviations on x, y and the scale.
 */
public class tracking_arguments {
	public double A1 = 2.0;
	public double A2 = -1.0;
	public double B0 = 1.0;
	public double TRANS_X_STD = 1.0;
	public double TRANS_Y_STD = 0.5;
	public double TRANS_S_STD = 0.001;
}
