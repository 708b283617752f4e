package regrouping;

import java.awt.image.BufferedImage;

import preprocessing.Util;

/*!
Liste de points d'une enveloppe: une suite de points en haut et une suite
de points en bas.
*/
public class PointList {
	/**
	 * The arrays have a fixed capacity of listeSize, and a push past it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] x_haut;
	private int[] y_haut;
	private int[] x_bas;
	private int[] y_bas;
	private int nb_point_haut;
	int nb_point_bas;

	public PointList(int listeSize) {
		this.x_haut = new int[listeSize];
		this.y_haut = new int[listeSize];
		this.x_bas = new int[listeSize];
		this.y_bas = new int[listeSize];
		this.nb_point_bas = 0;
		this.nb_point_haut = 0;
	}

	public int getNbPointBas() {
		return nb_point_bas;
	}

	public int getNbPointHaut() {
		return nb_point_haut;
	}

	public int getXHaut(int pos) {
		return x_haut[pos];
	}

	public int getYHaut(int pos) {
		return y_haut[pos];
	}

	public int getXBas(int pos) {
		return x_bas[pos];
	}

	public int getYBas(int pos) {
		return y_bas[pos];
	}

	// extend existing lists of points
	public void push_haut(int x, int y) {
		// A point extending a 45° upward run replaces the run's last point, so only the run's ends
		// remain. (0,0), (1,-1), then (2,-2) leaves (0,0), (2,-2).
		if (nb_point_haut >= 2) {
			int k = x_haut[nb_point_haut - 1] - x_haut[nb_point_haut - 2];
			k = -Math.abs(k);

			if (((y_haut[nb_point_haut - 1] - y_haut[nb_point_haut - 2]) == k) && (-Math.abs((x - x_haut[nb_point_haut - 2])) == (k - 1)) && ((y - y_haut[nb_point_haut - 2]) == (k - 1)))
				nb_point_haut--;
		}
		x_haut[nb_point_haut] = x;
		y_haut[nb_point_haut++] = y;
	}

	public void push_bas(int x, int y) {

		// Same collapse as push_haut, for a 45° downward run: (0,0), (1,1), then (2,2) leaves
		// (0,0), (2,2).
		if (nb_point_bas >= 2) {
			int k = x_bas[nb_point_bas - 1] - x_bas[nb_point_bas - 2];
			k = Math.abs(k);

			if (((y_bas[nb_point_bas - 1] - y_bas[nb_point_bas - 2]) == k) && (Math.abs((x - x_bas[nb_point_bas - 2])) == (k + 1)) && ((y - y_bas[nb_point_bas - 2]) == (k + 1)))
				nb_point_bas--;
		}
		x_bas[nb_point_bas] = x;
		y_bas[nb_point_bas++] = y;
	}

	/**
	 * From each point, joins the later point of extreme slope and continues from it. The <= and >=
	 * tests favour the farthest point on ties. Equal x gives an infinite or NaN slope, and fewer
	 * than two points draws nothing.
	 */
	public void parcours_left(BufferedImage img) {
		int pos, k;
		int bas, haut;
		double alpha, alpha_m;

		//  parcourt les points de haut pour creation jointure
		for (pos = 0; pos < nb_point_haut - 1; pos = haut) {
			// creation droite avec premier point	
			alpha_m = (double) (y_haut[pos + 1] - y_haut[pos]) / (x_haut[pos + 1] - x_haut[pos]);
			// recherche point minimisant pente
			for (k = pos + 1, haut = k, k++; k < nb_point_haut; k++) {
				alpha = (double) (y_haut[k] - y_haut[pos]) / (x_haut[k] - x_haut[pos]);
				if (alpha <= alpha_m) {
					alpha_m = alpha;
					haut = k;
				}
			}
			Util.drawLine(img, x_haut[pos], y_haut[pos], x_haut[haut], y_haut[haut]);
		}

		//  parcourt les points de bas pour calcul jointure
		for (pos = 0; pos < nb_point_bas - 1; pos = bas) {
			// creation droite avec premier point	
			alpha_m = (double) (y_bas[pos + 1] - y_bas[pos]) / (x_bas[pos + 1] - x_bas[pos]);
			// recherche point maximisant pente
			for (k = pos + 1, bas = k, k++; k < nb_point_bas; k++) {
				alpha = (double) (y_bas[k] - y_bas[pos]) / (x_bas[k] - x_bas[pos]);
				if (alpha >= alpha_m) {
					alpha_m = alpha;
					bas = k;
				}
			}
			// Above slope 1 the endpoints are passed to drawLine in reverse order.
			if (alpha_m <= 1)// pente
				Util.drawLine(img, x_bas[pos], y_bas[pos], x_bas[bas], y_bas[bas]);
			else Util.drawLine(img, x_bas[bas], y_bas[bas], x_bas[pos], y_bas[pos]);
		}
	}

	public void parcours_right(BufferedImage img) {
		int pos, k;
		int bas, haut;
		double alpha, alpha_m;

		for (pos = 0; pos < nb_point_haut - 1; pos = haut) {
			// creation droite avec premier point	
			alpha_m = (double) (y_haut[pos + 1] - y_haut[pos]) / (x_haut[pos + 1] - x_haut[pos]);
			// recherche point maximisant pente
			for (k = pos + 1, haut = k, k++; k < nb_point_haut; k++) {
				alpha = (double) (y_haut[k] - y_haut[pos]) / (x_haut[k] - x_haut[pos]);
				if (alpha >= alpha_m) {
					alpha_m = alpha;
					haut = k;
				}
			}
			if (alpha_m <= 1)
				Util.drawLine(img, x_haut[haut], y_haut[haut], x_haut[pos], y_haut[pos]);
			else
				Util.drawLine(img, x_haut[pos], y_haut[pos], x_haut[haut], y_haut[haut]);
		}

		//  parcourt les points de bas pour calcul jointure
		for (pos = 0; pos < nb_point_bas - 1; pos = bas) {
			// creation droite avec premier point	
			alpha_m = (double) (y_bas[pos + 1] - y_bas[pos]) / (x_bas[pos + 1] - x_bas[pos]);
			// recherche point minimisant pente
			for (k = pos + 1, bas = k, k++; k < nb_point_bas; k++) {
				alpha = (double) (y_bas[k] - y_bas[pos]) / (x_bas[k] - x_bas[pos]);
				if (alpha <= alpha_m) {
					alpha_m = alpha;
					bas = k;
				}
			}
			Util.drawLine(img, x_bas[bas], y_bas[bas], x_bas[pos], y_bas[pos]);
		}
	}
}
