/*
 * Finds a one-to-one assignment of rows to columns that minimises, or maximises, the summed
 * entries, using the shortest-augmenting-path form of the Hungarian method. hgAlgorithm first
 * builds a non-negative cost matrix. It then adds rows one at a time, raising the potentials u and
 * v until each new row reaches a free column. Finally it reads the pairs from the column-to-row
 * table. transpose is a separate helper that turns a matrix with more rows than columns into one
 * that meets the row limit.
 */
package association;

import java.util.Arrays;

/**
 * Optimal assignment of the rows of a matrix to distinct columns (Hungarian method with row and
 * column potentials). The matrix must have no more rows than columns.
 */
public class HungarianAlgorithm {

	public double[][] transpose(double[][] P) {
		double[][] T = new double[P[0].length][P.length];
		for (int i = 0; i < P.length; i++)
			for (int j = 0; j < P[0].length; j++)
				T[j][i] = P[i][j];
		return T;
	}

	/**
	 * @param sum_type "max" maximises the sum of the assigned entries; anything else minimises it.
	 * @return one {row, column} pair per row, in row order.
	 */
	public int[][] hgAlgorithm(double[][] P, String sum_type) {
		int n = P.length, m = P[0].length;
		double[][] cost = new double[n][m];
		// For "max" each entry becomes max - P, so the largest entry costs least and every cost is
		// at least 0; for example, entries 3 and 7 with max 7 give costs 4 and 0.
		double max = -Double.MAX_VALUE;
		for (double[] row : P)
			for (double v : row)
				max = Math.max(max, v);
		for (int i = 0; i < n; i++)
			for (int j = 0; j < m; j++)
				cost[i][j] = sum_type.equals("max") ? max - P[i][j] : P[i][j];

		// row[j] is the row (1..n) assigned to column j (1..m), 0 when none
		double[] u = new double[n + 1], v = new double[m + 1];
		int[] row = new int[m + 1], way = new int[m + 1];
		for (int i = 1; i <= n; i++) {
			// Row i is parked in dummy column 0; minv[j] keeps the smallest reduced cost found so
			// far to column j, and way[j] the column before j on that path.
			row[0] = i;
			int j0 = 0;
			double[] minv = new double[m + 1];
			boolean[] used = new boolean[m + 1];
			Arrays.fill(minv, Double.MAX_VALUE);
			do {
				used[j0] = true;
				int i0 = row[j0], j1 = 0;
				double delta = Double.MAX_VALUE;
				for (int j = 1; j <= m; j++) {
					if (used[j])
						continue;
					// Reduced cost against the current potentials; it is never negative for pairs
					// already reached, which keeps the search a shortest-path search.
					double cur = cost[i0 - 1][j - 1] - u[i0] - v[j];
					if (cur < minv[j]) {
						minv[j] = cur;
						way[j] = j0;
					}
					if (minv[j] < delta) {
						delta = minv[j];
						j1 = j;
					}
				}
				// Raising u and lowering v by delta on visited columns keeps their reduced costs
				// unchanged and lowers the rest, so column j1 becomes reachable at zero cost.
				for (int j = 0; j <= m; j++) {
					if (used[j]) {
						u[row[j]] += delta;
						v[j] -= delta;
					} else
						minv[j] -= delta;
				}
				j0 = j1;
			} while (row[j0] != 0);
			// walk the augmenting path back
			do {
				int j1 = way[j0];
				// Each column on the path takes the row of its predecessor, ending with the new
				// row i taking the column nearest the dummy.
				row[j0] = row[j1];
				j0 = j1;
			} while (j0 != 0);
		}
		int[][] assignment = new int[n][2];
		// Since n <= m every row ends with exactly one column, so each of the n pairs is filled.
		for (int j = 1; j <= m; j++)
			if (row[j] != 0) {
				assignment[row[j] - 1][0] = row[j] - 1;
				assignment[row[j] - 1][1] = j - 1;
			}
		return assignment;
	}
}
