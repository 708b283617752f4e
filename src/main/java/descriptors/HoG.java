package descriptors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import preprocessing.Lanczos;
import preprocessing.Util;

public class HoG {

	public double[] hog_descriptor(
		// some debug images are produced if this is on
		boolean debug,

		// image you want to use
		BufferedImage image,
		
		// define the height of the image to compute the HoG
		// (a value <= 0 keeps the original size)
		int new_height,
		
		// grid with template patches
		int number_of_cells_x,
		int number_of_cells_y,

		// number of bins per cell
		int bins_per_cell,
	
		// if activated, each pixel is normalized by
		// removing the weighted average and dividing by the weighted deviation
		boolean image_normalization,

		// weights around the central pixel in each side
		// to compute the average and standard deviation
		// allowed weights:
		// 	Gauss
		// 	Binomial 
		String image_normalization_weight,
		
		// size of the weights to normalize the image
		double image_normalization_weight_radius,
		
		// gradient options:
		// 	Simple
		//	Sobel
		String gradient_option,
		
		// histogram normalization
		// "L1" or "D1" or "D2" or "L2"
		String histogram_normalization_metric,
		
		// "Step" or "Dalal" or "Bernstein" or "Core" or "Exp"
		String weight_function,
		
		// if activated, the vertical cell weights follow
		// the text baselines estimated for each column
		boolean deformable_weights
		
	){

		/* default descriptors */
		int[] settings = new int[]{
			/* gradient mode (0 = color gradient of Dalal) */
			1,

			/* binning mode (0 = trilinear interpolation, 1 = linear angle binning) */
			1,

			1,
		};

		/* pixels at the border that won't be used */
		int safe_margin = 1;

		/* HOG needs many epsilons */
		double noise = 0.002;

		/* offset used by the log scale conversion */
		double black_level = 0.02;
		
		/* logscale (use to visualize with many scales) */
		boolean image_logscale = false;
		
		// indicates the number of cells
		int number_of_cells = number_of_cells_x * number_of_cells_y;
		
		// total number of bins = cells x bins/cell
		int number_of_bins = number_of_cells * bins_per_cell;
		
		BufferedImage image_resized = null;
		if(new_height > 0){
			
			Lanczos lanczos = new Lanczos();
			image_resized = lanczos.lanczos(image, new_height, 1);
			assert(image_resized.getHeight() == new_height);

		}else{ // weird case: assume values

			// permit new_height = -1 just as a control,
			// e.g., to enter with an already resized image
			image_resized = Util.imageScale(image, 1.0);

		}

		int rwidth = image_resized.getWidth();
		int rheight = image_resized.getHeight();

		// With assertions enabled, -1 is the only non-positive height accepted.
		assert(rheight == new_height || new_height == -1);

		// per-pixel buffers
		int n = rwidth * rheight;
		double[] grel = new double[n];
		double[] dnorm = new double[n];
		double[] dtheta = new double[n];
			
		double[] cells_histogram = new double[number_of_bins];
		
		// zero the cells_histogram
		for (int i = 0; i < number_of_bins; i++) {
			cells_histogram[i] = 0.0;
		}
		
		// normalization weights
		
		if (rwidth > 2 && rheight > 2) {
			
			// removes the weighted average
			int x_weight_rad = -1;
			int y_weight_rad = -1;

			double x_weight[] = null;
			double y_weight[] = null;
			
			// gaussian normalization
			if (image_normalization_weight.compareTo("Gauss") == 0) {
				
				// The x window scales with rheight times the radius parameter, and the y window
				// with the full rheight. A product of 0 gives rwt = 0, which
				// compute_gaussian_weights cannot take.
				x_weight_rad = choose_gaussian_weight_size(
					image_normalization_weight_radius * rheight);
				
				// radius defines which weights will be thrown away
				y_weight_rad = choose_gaussian_weight_size(1.0 * rheight);

				x_weight = new double[2 * x_weight_rad + 1];
				y_weight = new double[2 * y_weight_rad + 1];

				compute_gaussian_weights(x_weight, x_weight_rad);
				compute_gaussian_weights(y_weight, y_weight_rad);
			
			// binomial normalization: if radius is greater than 1,
			// the vector will be approaching a Gaussian
			}else if (image_normalization_weight.compareTo("Binomial") == 0) {

				// The radius is truncated towards zero. A radius below 1 gives a 1-tap window, so
				// with normalization on each pixel equals its own average and grel becomes 0.5
				// everywhere.
				x_weight_rad = y_weight_rad = (int) image_normalization_weight_radius;
				x_weight = new double[2 * x_weight_rad + 1];
				y_weight = new double[2 * y_weight_rad + 1];

				compute_binomial_weights(x_weight, x_weight_rad);
				compute_binomial_weights(y_weight, y_weight_rad);
			}else {
				System.err.printf("Error: choose a valid weight to the image normalization\n");
				System.exit(1);
			}
			
			// grey proportions
			double grey[] = get_grey_image(image_resized);

			if (debug) {
				Util.writeDoubletoPGM(grey, rwidth, rheight, 0.0, 1.0, "grey");
			}

			// no normalization
			if (!image_normalization) {
				
				for (int i = 0; i < n; i++) {
					grel[i] = grey[i];
				}

			// normalization
			} else if (x_weight != null && y_weight != null) {

				grel = normalize_grey_image(grey, rwidth, rheight, x_weight, x_weight_rad,
						y_weight, y_weight_rad, noise);
			}else{
				System.err.printf("Error: choose a valid image_normalization_weight\n");
				System.exit(1);
			}
			
			if (debug) {
				Util.writeDoubletoPGM(grel, rwidth, rheight, 0.0, 1.0, "norm");
			}
			
			if (image_logscale) {
				convert_to_log_scale(grel, rwidth, rheight, black_level);
			}

			if (debug) {
				Util.writeDoubletoPGM(grel, rwidth, rheight, 0.0, 1.0, "glog");
			}
			
			// baselines for each column
			// shape = (w, 2);
			double[][] baselines = null;

			if(!deformable_weights){
				// without deformable weights, fill baselines with full ranges
				baselines = new double[rwidth][2];

				for (int w = 0; w < rwidth; w++) {
					baselines[w][0] = rheight - safe_margin - 1; // top baseline
					baselines[w][1] = safe_margin;               // bot baseline
				}

			}else{
				// estimate the text baselines from the local variance
				int tmp_rwt = choose_gaussian_weight_size(1 * rheight);

				double dist_weight[] = new double[2 * tmp_rwt + 1];

				compute_gaussian_weights(dist_weight, tmp_rwt);
				
				baselines = text_baselines(rwidth, rheight, dist_weight, tmp_rwt, grel);
			}

			// sub-regions of the dense patch
			double[][] cell_weight_image = new double[number_of_cells][n];
			
			// gradient magnitude and orientation
			if (settings[0] == 0) {
				get_mag_theta_dalal(image_resized, dnorm, dtheta, rwidth, rheight, debug);
			}else {
				if (gradient_option.compareTo("Sobel") == 0) {
					safe_margin = 1;
				}

				get_mag_theta(grel, dnorm, dtheta, rwidth, rheight, safe_margin, noise,
						gradient_option, debug);
			}
			
			// memory for the histograms
			float[][][] hist = new float[number_of_cells_x][number_of_cells_y][bins_per_cell];
			
			// init
			for (int indx = 0; indx < number_of_cells_x; indx++) {
				for (int indy = 0; indy < number_of_cells_y; indy++) {
					for (int k = 0; k < bins_per_cell; k++) {
						hist[indx][indy][k] = 0.0f;
					}
				}
			}
			
			// Border pixels within safe_margin add nothing, since their gradient is never
			// computed. This keeps the 3x3 Sobel reads inside the array.
			for (int x = safe_margin; x < rwidth - safe_margin; x++) {
				for (int y = safe_margin; y < rheight - safe_margin; y++) {

					// pixel position in 1D
					int position = y * rwidth + x;
					
					double xleft = safe_margin;
					// xright is rwidth - safe_margin, so x ranges over [xleft, xright) and z* for
					// x stays below 1.
					double xright = rwidth - safe_margin;

					// vertical limits of the line in this column
					double ybot = baselines[x][0];
					double ytop = baselines[x][1];
					
					// for each cell, add the weighted histogram
					// the pixel must provide a real contribution
					// to the line related to the position of the cell
					for (int cx = 0; cx < number_of_cells_x; cx++) {
						
						// wtx depends only on x and cx, so it is computed once for all cy.
						double wtx = cell_weight(weight_function, number_of_cells_x, cx, x, xright, xleft);

						for (int cy = 0; cy < number_of_cells_y; cy++) {
							
							// Cells are stored row-major (cy outer), and the histogram is laid out
							// as [cell][bin].
							int c_pos = cy * number_of_cells_x + cx;
							
							double wty = cell_weight(weight_function, number_of_cells_y, cy, y, ybot, ytop);
							
							if (weight_function.compareTo("Dalal") == 0) {

								// two-dimensional weight
								wty *= dalal_weight(x, y, 1, 1, rwidth, rheight);
							}

							int bin[] = new int[2];
							double factor[] = new double[2];
							
							// trilinear interpolation (Dalal)
							if (settings[1] == 0) {
								get_bin_pos(hist, (float) (dnorm[position] * wtx * wty),
										x, y, number_of_cells_x, number_of_cells_y,
										rwidth, rheight,
										bins_per_cell, (float) dtheta[position], bin,
										factor);
							// new binning mode
							} else if (settings[1] == 1) {
								get_bin_pos(bins_per_cell, dtheta[position], bin, factor);
							}
							
							// bins
							int bin_pos1 = c_pos * bins_per_cell + bin[0];
							int bin_pos2 = c_pos * bins_per_cell + bin[1];
							
							// increment bins
							cells_histogram[bin_pos1] += dnorm[position] * wtx * wty
									* factor[0];
							cells_histogram[bin_pos2] += dnorm[position] * wtx * wty
									* factor[1];
							
							// Used only by the debug output below.
							cell_weight_image[c_pos][position] = wtx * wty;
						}
					}
				}
			}
			
			// One sum runs over every bin of every cell, so all cells below are divided by the
			// same norm and the relative strength between cells is kept.
			double sum = 0.0;
			
			// get the norm of the histograms
			for (int cy = 0; cy < number_of_cells_y; cy++) {
				for (int cx = 0; cx < number_of_cells_x; cx++) {
					int c_pos = cy * number_of_cells_x + cx;

					for (int bin = 0; bin < bins_per_cell; bin++) {
						int bin_pos = c_pos * bins_per_cell + bin;

						// original hist
						double v = cells_histogram[bin_pos];

						// accumulate according to the metric
						if (histogram_normalization_metric.compareTo("L1") == 0) {
							sum += v;
						} else if (histogram_normalization_metric.compareTo("D1") == 0) {
							sum += v;
						} else if (histogram_normalization_metric.compareTo("D2") == 0) {
							sum += v;
						} else if (histogram_normalization_metric.compareTo("L2") == 0) {
							sum += v * v;
						} else {
							// Any metric other than the four names ends the process with status 1
							// on the first bin.
							System.err.printf("Error: choose a valid normalization option\n");
							System.exit(1);
						}
					}
				}
			}
			
			// normalize histograms
			for (int cy = 0; cy < number_of_cells_y; cy++) {
				for (int cx = 0; cx < number_of_cells_x; cx++) {
					int c_pos = cy * number_of_cells_x + cx;

					double cell_norm = 0.0;

					if (histogram_normalization_metric.compareTo("L1") == 0) {
						// The 1e-100 only prevents a division by zero when every bin is 0, as on a
						// flat image.
						cell_norm = sum + 1e-100;
					} else if (histogram_normalization_metric
							.compareTo("D1") == 0) {
						// D1 adds 1 per bin to the total. With 2x2 cells of 8 bins, 32 is added,
						// which damps descriptors of weak images towards zero.
						cell_norm = sum + 1.0 * bins_per_cell
								* number_of_cells_x * number_of_cells_y;
					} else if (histogram_normalization_metric
							.compareTo("D2") == 0) {
						// D2 leaves the accumulated values unscaled.
						cell_norm = 1.0;
					} else if (histogram_normalization_metric
							.compareTo("L2") == 0) {
						cell_norm = Math.sqrt(sum + 1e-100);
					} else {
						System.err.printf("Error: choose a valid normalization option\n");
						System.exit(1);
					}

					for (int bin = 0; bin < bins_per_cell; bin++) {
						int bin_pos = c_pos * bins_per_cell + bin;
						double v = cells_histogram[bin_pos];
						// The value is rounded to float precision even though the array holds
						// doubles.
						cells_histogram[bin_pos] = (float) (v / cell_norm);
					}
				}
			}

			if (debug) {
				
				try {
					// Fixed file names in the working directory are overwritten on every call.
					ImageIO.write(image, "png", new File("original.png"));
					ImageIO.write(image_resized, "png", new File("resized.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}

				// image_baselines(h)
				double[] tmp = new double[n];
				for (int i = 0; i < n; i++) {
					tmp[i] = grel[i];
				}

				// paint the baselines in grey_image
				for (int x = 1; x < rwidth - 1; x++) {

					// compute the position of the baselines 
					// rounded to the nearest row
					int ytop = (int) (baselines[x][0] + 0.5) * rwidth + x;
					int ybot = (int) (baselines[x][1] + 0.5) * rwidth + x;

					// only paint positions inside the image
					if (ytop > 0 && ytop < rwidth * rheight) {
						// -2.0 is the minimum of the -2..2 display range used below, so the
						// baselines stand out from grel in [0, 1].
						tmp[ytop] = -2.0;
					}
					// only paint positions inside the image
					if (ybot > 0 && ybot < rwidth * rheight) {
						tmp[ybot] = -2.0;
					}
				}

				Util.writeDoubletoPGM(tmp, rwidth, rheight, -2.0, 2.0, "image_baselines");
				
				// maximum power of cardinal direction
				double dnorm_max = 0.5;
				Util.writeDoubletoPGM(dnorm, rwidth, rheight, 0.0, dnorm_max, "dnorm");

				// write the polar image
				Util.writePolartoPNG(dnorm, dtheta, rwidth, rheight, dnorm_max, 0.0,
						Math.PI, "dpolar");

				// write one single coordinate
				Util.writeDoubletoPGM(dtheta, rwidth, rheight, 0.0, Math.PI, "dtheta");
				
				// cell weight images
				for (int nc = 0; nc < number_of_cells; nc++) {
					Util.writeDoubletoPGM(cell_weight_image[nc], rwidth, rheight,
							0.0, 1.0, "cwt_" + String.format("%02d", nc));
				}

				// write the histogram for each square [y][x]
				for (int cy = 0; cy < number_of_cells_y; cy++) {
					for (int cx = 0; cx < number_of_cells_x; cx++) {
						int c_pos = cy * number_of_cells_x + cx;

						double[] histogram = new double[bins_per_cell];

						for (int bin = 0; bin < bins_per_cell; bin++) {
							int bin_pos = c_pos * bins_per_cell + bin;
							histogram[bin] = cells_histogram[bin_pos];
						}

						// write histogram
						// the first and last rows of cells use a larger magnification
						if (cy != 0 && cy != number_of_cells_y - 1) {
							
							print_histogram(image_resized, histogram,
									number_of_cells_x,
									number_of_cells_y, bins_per_cell,
									histogram_normalization_metric, "hog_directions_"
											+ cy + "_" + cx
											+ ".png", 300);
						} else {
							print_histogram(image_resized, histogram,
									number_of_cells_x,
									number_of_cells_y, bins_per_cell,
									histogram_normalization_metric, "hog_directions_"
											+ cy + "_" + cx
											+ ".png", 1000);
						}
					}
				}
			}

			return cells_histogram;

		}

		return cells_histogram;

	}


	public void get_bin_pos(int bins_per_cell, double dtheta, int[] bin, double[] factor){
		
		boolean full_circ = true;
		double period = (full_circ) ? 2 * Math.PI : Math.PI;
		// The +1.0 shifts the angle by one full turn so that a stays non-negative for any dtheta
		// down to -period, and the floor and modulo below never see a negative index. With 8 bins
		// and dtheta = PI/2, a = 8 * (0.25 + 1) = 10, so bin[0] = 2 and bin[1] = 3 with factors 1
		// and 0. Just under 2PI, a is just under 16, so the vote splits between bin 7 and bin 0.
		double a = bins_per_cell * (dtheta / period + 1.0);
		
		int ia = (int)Math.floor(a);
		double frac = a - ia;
		bin[0] = (ia + bins_per_cell) % bins_per_cell;
		bin[1] = (ia + 1) % bins_per_cell;
		
		factor[0] = 1.0 - frac;
		factor[1] = frac;
		
		assert(0 <= bin[0] && bin[0] < bins_per_cell);
		assert(0 <= bin[1] && bin[1] < bins_per_cell);
	}
	

	public void get_bin_pos(float [][][] hist, float weight,
		int x, int y,
		int number_of_cells_x,
		int number_of_cells_y,
		int rwidth,
		int rheight,
		int bins_per_cell,
		float dtheta,
		int[] bin,
		double[] factor
	){
		
		boolean full_circ = true;

		int number_of_blocks_x = 1;
		int number_of_blocks_y = 1;

		// image dimensions
		double extent[] = {
			(double) rwidth / number_of_blocks_x,
			(double) rheight / number_of_blocks_y
		};
	
		// angle in degrees, shifted by 180
		float angle = (float) (dtheta * 180 / Math.PI + 180.0);

		// fold opposite directions together
		if (!full_circ)
			angle = (angle % 180);

		System.out.printf("*********************\n");

		compute_bin(hist, weight,
			rwidth, rheight,
			x % extent[0] + 0.5, y % extent[1] + 0.5, 
			(int) Math.floor(angle),
			number_of_cells_x,
			number_of_cells_y,
			bins_per_cell,
			full_circ);
	}


	// gradient magnitude and orientation of the grey image
	public void get_mag_theta(
		double[] grel,
		double[] dnorm, double[] dtheta,
		int rwidth, int rheight,
		int safe_margin, double noise, 
		String gradient_option, boolean debug
	){
		
		int n = rwidth * rheight;
		double[] dx = new double[n];
		double[] dy = new double[n];
		
		// noise level of the gradient
		double eps = Math.sqrt(2) * noise;
		double eps2 = eps * eps;
		
		for( int x = safe_margin; x < rwidth - safe_margin; x++ ){
			for( int y = safe_margin; y < rheight - safe_margin; y++ ){

				int position = y * rwidth + x;
				
				// Gradient components dx and dy
				double grad[] = new double[2];
				
				// calculate the new derivatives
				if (gradient_option.compareTo("Sobel") == 0) {

					gradient_sobel(grel, rwidth, rheight, x, y, grad);

				} else if (gradient_option.compareTo("Simple") == 0) {

					gradient_simple(grel, rwidth, rheight, x, y, grad);

				} else {

					System.err.printf("Error: choose a valid gradient option\n");
					System.exit(1);

				}

				dx[position] = grad[0];
				dy[position] = grad[1];
				
				// eps2 indicates the deadzone threshold
				double d2 = dx[position] * dx[position] + 
					dy[position] * dy[position];

				// Gradients within the noise level count as zero, and stronger ones lose eps^2
				// from their squared length. With eps^2 of about 8e-6, (0.003, 0.004) gives a
				// magnitude of sqrt(1.7e-5), about 0.0041.
				if(d2 <= eps2){
					// variance within the noise
					dnorm[position] = 0.0;
				}else{
					dnorm[position] = Math.sqrt(d2 - eps2);
				}
					
				// regular coordinates
				dtheta[position] = 
					Math.atan2(dy[position], dx[position]);

				// make the angle in the range [0, 2PI)
				if (dtheta[position] < 0)
				    dtheta[position] += 2* Math.PI;
			}
		}

		if (debug) {
			Util.writeDoubletoPGM(dx, rwidth, rheight, -1.0, 1.0, "dx");
			Util.writeDoubletoPGM(dy, rwidth, rheight, -1.0, 1.0, "dy");
		}

	}


	public void get_mag_theta_dalal(
		BufferedImage image, double[] dnorm, double[] dtheta,
		int rwidth, int rheight, boolean debug
	){

		int n = rwidth * rheight;

		double[] dxx = new double[n];
		double[] dyy = new double[n];

		int w = image.getWidth();
		int h = image.getHeight();

		assert(w == rwidth);
		assert(h == rheight);

		float[][][] rgb = new float[w][h][3];
		float[][][] mag = new float[w][h][3];
		float[][][] theta = new float[w][h][3];
		float[][][] dx = new float[w][h][3];
		float[][][] dy = new float[w][h][3];


		// Extract RGB values from the image and store it in rgb
		for(int x = 0; x < w; x++){
			for(int y = 0; y < h; y++){
				int pixel = image.getRGB(x, y);
				rgb[x][y][0] = (pixel >> 16) & 0xff;
				rgb[x][y][1] = (pixel >> 8) & 0xff;
				rgb[x][y][2] = pixel & 0xff;

				// convert to square root color space
				rgb[x][y][0] = (float) Math.sqrt(rgb[x][y][0]);
				rgb[x][y][1] = (float) Math.sqrt(rgb[x][y][1]);
				rgb[x][y][2] = (float) Math.sqrt(rgb[x][y][2]);
			}
		}

		// calculate the first derivatives, central differences on y

		// central derivative
		for(int x = 0; x < w; x++){
			for(int y = 1; y < h - 1; y++){
				dy[x][y][0] = rgb[x][y + 1][0] - rgb[x][y - 1][0]; 
				dy[x][y][1] = rgb[x][y + 1][1] - rgb[x][y - 1][1];
				dy[x][y][2] = rgb[x][y + 1][2] - rgb[x][y - 1][2];
			}
		}
		
		// replicate the neighbouring derivative at the borders
		for(int x = 0; x < w; x++){
			for(int k = 0; k < 3; k++){
				// Copying needs h >= 3, which the rwidth > 2 && rheight > 2 check guarantees.
				dy[x][0][k] = dy[x][1][k];
				dy[x][h - 1][k] = dy[x][h - 2][k];
			}
		}
		
		// calculate the first derivatives, central differences on x
		
		// central derivative
		for(int x = 1; x < w - 1; x++){
			for(int y = 0; y < h; y++){
				dx[x][y][0] = rgb[x + 1][y][0] - rgb[x - 1][y][0] ;
				dx[x][y][1] = rgb[x + 1][y][1] - rgb[x - 1][y][1] ;
				dx[x][y][2] = rgb[x + 1][y][2] - rgb[x - 1][y][2] ;
			}
		}

		// replicate the neighbouring derivative at the borders
		for(int y = 0; y < h; y++){
			for(int k = 0; k < 3; k++){
				dx[0][y][k] = dx[1][y][k];
				dx[w-1][y][k] = dx[w-2][y][k];
			}
		}

		// calculate magnitude
		for(int x = 0; x < w; x++){
			for(int y = 0; y < h; y++){
				for(int k = 0; k < 3; k++){
					mag[x][y][k] = (float) Math.sqrt(dx[x][y][k] * dx[x][y][k]
							         	+ dy[x][y][k] * dy[x][y][k]);
				}
			}
		}

		// calculate theta
		for(int x = 0; x < w; x++){
			for(int y = 0; y < h; y++){
				for(int k = 0; k < 3; k++){
					theta[x][y][k] = (float) Math.atan2(dy[x][y][k], dx[x][y][k]);
				}
			}
		}

		// keep, for each pixel, the channel with the strongest gradient
		for( int x = 0; x < w; x++ ){
			for( int y = 0; y < h; y++ ){

				int position = y * rwidth + x;

				double imaxMag = -Double.MAX_VALUE;
				double imaxTheta = -Double.MAX_VALUE;

				// look for the maximum amongst 3 channels
				for(int k = 0; k < 3; k++){
					// Strict > keeps the first channel on ties. theta stays in (-PI, PI], which
					// the +1.0 shift in get_bin_pos absorbs.
					if(mag[x][y][k] > imaxMag){
						// update the maximum
						imaxMag = mag[x][y][k];
						imaxTheta = theta[x][y][k];
						
						// update the gradient for PGM output
						dxx[position] = dx[x][y][k];
						dyy[position] = dy[x][y][k];
					}
				}

				// register the new values
				dnorm[position] = imaxMag;
				dtheta[position] = imaxTheta;
			}
		}

		if (debug) {
			Util.writeDoubletoPGM(dxx, rwidth, rheight, -1.0, 1.0, "dx");
			Util.writeDoubletoPGM(dyy, rwidth, rheight, -1.0, 1.0, "dy");
		}

	}


	/** 
		* Computes the gradients using the Sobel filter both in x and y axis
		* @param image - image
		* @param width of the image
		* @param height of the image
		* @param grad output gradient (gx, gy)
		*/
	public void gradient_sobel(double[] image, int width,
		int height, int x, int y, double[] grad){

		int position = y * width + x;
		
		double vmo = image[position - 1];
		double vpo = image[position + 1];
		double vom = image[position - width];
		double vop = image[position + width];
		
		double vmm = image[position - 1 - width];
		double vmp = image[position - 1 + width];
		double vpm = image[position + 1 - width];
		double vpp = image[position + 1 + width];
		
		// gx
		grad[0] = (vpm + 2 * vpo + vpp - vmm - 2 * vmo - vmp) / 8.0;
		
		// gy
		grad[1] = (vmp + 2 * vop + vpp - vmm - 2 * vom - vpm) / 8.0;

	}

	/** 
		* Simple gradient  
		* @param image - image
		* @param width of the image
		* @param height of the image
		* @param grad output gradient (gx, gy)
		*/
	public void gradient_simple(double[] image, int width,
		int height, int x, int y, double[] grad){
 
		int position_x = y * width + x;
		int position_y = y * width + x;

		// At an image edge the difference centred on the neighbouring pixel is reused. With
		// safe_margin = 1 these branches are not reached from get_mag_theta.
		if (x == 0)
			position_x = y * width + (x + 1);

		if (x == width - 1)
			position_x = y * width + (x - 1);

		if (y == 0)
			position_y = (y + 1) * width + x;

		if (y == height - 1)
			position_y = (y - 1) * width + x;
		
		double kxm = image[position_x - 1];
		double kxp = image[position_x + 1];
		
		double kym = image[position_y - width];
		double kyp = image[position_y + width];
		
		// gx
		grad[0] = (kxp - kxm) / 2;
		
		// gy
		grad[1] = (kyp - kym) / 2;
	}

	/** 
		* Weight of a pixel for a given cell along one direction.
		* @param weight_function (Step, Dalal, Bernstein, Core, Exp)
		* @param ncz number of cells in the direction
		* @param cz current cell in the direction
		* @param z the pixel position in the direction
		* @param zmax upper limit of the interval
		* @param zmin lower limit of the interval
		* @return ranged weight
		*/
	public double cell_weight(String weight_function, int ncz, int cz, int z, double zmax, double zmin){

		// With one cell the interval is never used. This also keeps Exp and Bernstein away from
		// their n - 1 = 0 case.
		if(ncz == 1){
			// a single cell takes the whole pixel
			return 1.0;
		}

		// Maps [zmin, zmax] onto [0, 1]. With zmin = 1 and zmax = 38, y = 20 gives 19/37, about
		// 0.51. Values outside are clamped by each weight function.
		double z_star = (z - zmin) / (zmax - zmin);

		if (weight_function.compareTo("Step") == 0) {

			return StepFunc(ncz, cz, z_star);

		} else if(weight_function.compareTo("Dalal") == 0){

			return StepFunc(ncz, cz, z_star);

		} else if(weight_function.compareTo("Bernstein") == 0){

			return Bernstein(ncz - 1, cz, z_star);
		
		} else if(weight_function.compareTo("Core") == 0){

			return EdgeCore(ncz, cz, z_star);

		} else if(weight_function.compareTo("Exp") == 0){

			return Exp(ncz, cz, z_star);
		}

		assert(false);
		System.exit(1);

		return 0; // never reached
	}
	
	// only take effect into z* within interval
	public double StepFunc(int n, int k, double z){
		
		assert(k >= 0 && k < n);
		
		if(z <= 0) // LTE to make no border pixels
			return(k == 0) ? 1 : 0;
		
		if(z >= 1)
			return(k == n - 1) ? 1 : 0;
		
		// Cell k owns z*n in [k, k+1). With n = 3 and z = 0.5, z*n = 1.5 falls in cell 1. Exactly
		// one cell gets 1 for any z, so the weights sum to 1.
		return (k <= z * n && z * n < k + 1) ? 1.0 : 0.0;
	}
	
	// Bernstein weight, scaled to 1 at the cell center
	public double Bernstein(int n, int k, double z){
		
		assert(k >= 0 && k <= n);
		
		if(z <= 0) // LTE to make no border pixels
			return(k == 0) ? 1 : 0;
		
		if(z >= 1)
			return(k == n) ? 1 : 0;
		
		// Dividing by the polynomial's value at its own peak z = k/n scales each cell's weight to
		// 1 there. With n = 2 and k = 1 this gives 4z(1-z).
		double zmax = (double) k / n; // cell center z value
		
		return BernsteinPoly(n, k, z) / BernsteinPoly(n, k, zmax);
	}
	
	// Bernstein basis polynomial
	public double BernsteinPoly(int n, int k, double z){
		
		assert(k >= 0 && k <= n);
		
		double res = 1;
        // Builds C(n,k) * z^k one factor at a time. With n = 4 and k = 2: 4z, then 4z * 3/2 * z =
        // 6z^2, then times (1-z)^2.
        for (int i = 0; i < k; i++) {
            res = res * (n - i) / (i + 1) * z;
        }
        return res * Math.pow(1 - z, n - k);
	}
	
	public double EdgeCore(int n, int k, double z){
		
		assert(n == 2);
		assert(k >= 0 && k < n);
		
		if(z <= 0 || z >= 1) // border pixels belong to the edge cell
			return(k == 0) ? 1 : 0;
		
		// v is 1 at z = 0.5 and 0 at both ends. Cell 0 (edge) and cell 1 (core) always sum to 1.
		// At z = 0.25, v = 0.5625 and the edge weight is 0.4375.
		double v = 4 * z * (1 - z);
		
		v *= v;
		
		return (k == 0) ? 1 - v : v;
	}
	
	private double gaussian(double z, double mu, double sigma) {
	    return Math.exp(-(z - mu)*(z - mu) / (2*sigma*sigma));
	}
		
	public double Exp(int n, int k, double z){
		
		// weight free parameters
		double mu = 0.01;
		double sigma = 0.5;
			
		assert(k >= 0 && k < n);
		
		// avg should be in the center of k-kth cell
		double avg = -mu + (1 + 2 * mu)/(n - 1) * k;
		double dev = sigma / n;
		
		return gaussian(z, avg, dev); 
	}
	
	// radius of the weight window: two deviations
	public int choose_gaussian_weight_size(double dev){
		
		double rwt;
		
		// Radius is two deviations, rounded up. With rheight = 40 and a radius parameter of 0.5,
		// dev is 20, the x radius is 40 and the window is 81 taps.
		rwt = 2 * dev;
		
		return((int)Math.ceil(rwt));

	}

	// Pascal's Triangle
	public void compute_binomial_weights(double[] weight, int rwt){

		// The result is row 2*rwt of Pascal's triangle divided by 2^(2*rwt), so the taps sum to 1.
		// With rwt = 1 they are 0.25, 0.5, 0.25; with rwt = 0 the single tap is 1.
		int nwt = 2 * rwt + 1;

		// normalized to 1
		weight[0] = 1.0;

		for (int i = 1; i < nwt; i++) {

			weight[i] = 0.0;

			// superior index
			for (int j = i; j >= 1; j--) {
				// each row is halved to keep the sum at 1
				weight[j] = (weight[j] + weight[j-1]) / 2;
			}

			weight[0] /= 2;

		}

	}

	public void compute_gaussian_weights(double[] weight, int rwt){

		double eps = 0.01;
		
		double a;
		
		a = -Math.log(eps);

		// size of the weight vector
		int nwt = 2 * rwt + 1;
		
		// compute the cell weight vector
		for(int i = 0; i < nwt; i++){
			// rwt must be at least 1, because rwt = 0 gives 0/0 here. The factor (1 - z^2) makes
			// both end taps exactly 0, and a = ln 100 is about 4.6. With rwt = 2 the taps are 0,
			// 0.237, 1, 0.237, 0.
			double z = (double)(i - rwt) / rwt; // get a symmetric vector
			weight[i] = (1.0 - z * z) * Math.exp( -a * z * z);
		}

	}

	
	
	public void print_histogram(BufferedImage image, double[] histogram,
		int number_of_cells_x, int number_of_cells_y,
		int bins_per_cell,
		String histogram_normalization_metric, String outname,
		int cte){
		
		int width = 600;
		int height = 600;
		double magnify = -1.0;
		
		if (histogram_normalization_metric.compareTo("L1") == 0) {
			magnify = Math.sqrt(bins_per_cell) * cte;
		} else if (histogram_normalization_metric.compareTo("L2") == 0) {
			magnify = (1 *
				cte);
		} else if (histogram_normalization_metric.compareTo("D1") == 0) {
			magnify = Math.sqrt(bins_per_cell) * cte;
		}
			
		// perimeter
		double radius = 90;
		
		double c_x = width / 2;
		double c_y = height / 2;
		
		int n = width * height;

		BufferedImage temp = new BufferedImage(width, height,
		BufferedImage.TYPE_INT_RGB);
		
		float hsbvals[] = new float[3];
		Graphics2D g = temp.createGraphics();

		float thick = 1.0f;

		g.setStroke(new BasicStroke(thick));

		// black
		Color.RGBtoHSB(0, 0, 0, hsbvals);
		g.setColor(Color.getHSBColor(hsbvals[0], hsbvals[1], hsbvals[2]));

		// blank image
		int white = (255 << 16) | (255 << 8) | 255;
		
		for (int i = 0; i < n; i++) {
			int x = i % width;
			int y = i / width;
			temp.setRGB(x, y, white);
		}
		
		// for each bin
		for(int bin = 0; bin < bins_per_cell; bin++){
			
			// limits of the bar, spanning 0.8 of a bin
			double theta_a = (bin + 0.4) * 2.0 * Math.PI
					/ bins_per_cell;
			double theta_b = (bin - 0.4) * 2.0 * Math.PI
					/ bins_per_cell;
			
			Polygon polygon = null;

			for(int k = 0; k < 2; k ++) {
				
				polygon = draw_Polygon(c_x, c_y, radius,
						theta_a + k * 2.0 * Math.PI, theta_b + k * 2.0
								* Math.PI, histogram[bin], magnify);
				
				g.fillPolygon(polygon);
				
			}
		}
			
		g.dispose();
		
		try {
			
			ImageIO.write(temp, "png", new File(outname));
			
		} catch (Exception e) {
			System.err.printf("cannot write image\n");
		}
	}
	
	private Polygon draw_Polygon(double c_x, double c_y, double radius,
		double theta_a, double theta_b, double value, double magnify){
		// builds the bar of one bin between the angles theta_a and theta_b,
		// starting at radius and growing outwards by value * magnify
		
		// coordinates
		double x1, y1, x2, y2, x3, y3, x4, y4;
		
		// (x1, y1): radius
		x1 = c_x + radius * Math.cos(theta_a);
		y1 = c_y + radius * Math.sin(theta_a); // A
		
		// (x2, y2): gradient magnitude
		x2 = c_x + (radius + value * magnify) * Math.cos(theta_a);
		y2 = c_y + (radius + value * magnify) * Math.sin(theta_a); // B
		
		// (x3, y3): second coordinate
		x3 = c_x + radius * Math.cos(theta_b);
		y3 = c_y + radius * Math.sin(theta_b); // C
		
		// (x4, y4): second coordinate
		x4 = c_x + (radius + value * magnify) * Math.cos(theta_b);
		y4 = c_y + (radius + value * magnify) * Math.sin(theta_b); // D
		
		Polygon polygon = new Polygon();
			
		// from A(x1, y1) to B(x2, y2)
		polygon.addPoint((int)x1, (int)y1);
		polygon.addPoint((int)x2, (int)y2);
		
		// from D(x4, y4) to C(x3, y3)
		polygon.addPoint((int)x4, (int)y4);
		polygon.addPoint((int)x3, (int)y3);
		
		// inverting the order of c and d will make
		// a Z-shaped figure
		
		return polygon;

	}

	/**
	 * For each column, s[y] is the weighted variance of grel along row y over the horizontal
	 * window. The baselines come from where that variance mass concentrates.
	 */
	public double[][] text_baselines(int w, int h,
	double[] weight, int rwt, double[] grel){

		// weighted variance of each row
		double[] s = new double[h];

		// future baselines
		double[][] baselines = new double[w][2];

		// find the correct positions of each line, for each width
		for (int x = 0; x < w; x++) {

			// compute the variance for each point (w, h)
			for (int y = 0; y < h; y++) {

				double sum_var = 0.0;
				double sum_avg = 0.0;
				double sum_w = 0.0;

				for (int dx = -rwt; dx <= rwt; dx++) {

					int x1 = x + dx;
					int position = y * w + x1;

					// discard x values out of range
					if (x1 < 0 || x1 >= w)
						continue;

					// position is only read after the range check above.
					sum_avg += weight[rwt + dx] * grel[position];
					sum_w += weight[rwt + dx];
				}

				assert sum_w != 0.0;
				double AVG = sum_avg / sum_w;

				for (int dx = -rwt; dx <= rwt; dx++) {

					int x1 = x + dx;
					int position = y * w + x1;

					// discard x values out of range
					if (x1 < 0 || x1 >= w)
						continue;
					sum_var += weight[rwt + dx] * ((grel[position] - AVG) * (grel[position] - AVG));
				}

				s[y] = sum_var / sum_w;

			}

			// s is fully rewritten for every column before this call.
			double[] tmp = get_baselines_by_percentiles(h, s);

			baselines[x][0] = tmp[0];
			baselines[x][1] = tmp[1];
		}

		return baselines;
	}

	public double[] get_baselines_by_percentiles(int h, double[] s){
		
		double percentile = 0.2;
		double[] baselines = new double[2];
		
		// get sum of all variances
		double sum_s = 0.0;
		for(int y = 0; y < h; y++){
			sum_s += s[y];
		}

		// skip the first 20% of sum_s
		int top = 0;
		double sum_top = 0;

		// Walks down from row 0 while the running sum stays within 20% of the column's variance
		// mass; the step back below keeps the last row that crossed it.
		for ( ;
			top < h && 
			sum_top + s[top] <= percentile * sum_s;
			sum_top += s[top], top++);

		if(top > 0)
			top--;

		// skip the last 20% of sum_s
		int bot = h - 1;
		double sum_bot = 0;
		
		for ( ; bot >= 0 && 
			sum_bot + s[bot] <= percentile * sum_s;
			sum_bot += s[bot], bot--);

		if(bot < h - 1)
			bot++;

		// The band is centred between the two trimmed ends, with a half-width of at least 0.2h,
		// and is clamped to [0, h-1]. With h = 40, top = 10 and bot = 25: y_med = 17.5 and delta =
		// max(7.5, 8) = 8, giving 25.5 and 9.5. If every s is 0, top ends at h-1 and bot at 0, so
		// the band is centred with half-width 0.2h.
		double y_med = 0.5 * (top + bot);
		double y_delta_min = 0.2 * h;
		double y_delta = Math.max(0.5 * (bot - top), y_delta_min);

		// top baseline
		baselines[0] = Math.min(y_med + y_delta, h-1);

		// bot baseline
		baselines[1] = Math.max(y_med - y_delta, 0);

		return baselines;
	}

	public double[] get_baselines_by_med(int h, double[] s){

		double[] baselines = new double[2];
		
		// get sum of all variances
		double sum_s = 0.0;
		double sum_sy = 0.0;
		for(int y = 0; y < h; y++){
			sum_sy += s[y] * y;
			sum_s += s[y];
		}

		// weighted mean
		double y_med = sum_sy / sum_s;
		
		// get sum of squared distances to the mean
		double sum_sdy2 = 0.0;
		for(int y = 0; y < h; y++){
			sum_sdy2 += s[y] * ((y - y_med) * (y - y_med));
		}

		double y_dev = Math.sqrt(sum_sdy2 / sum_s);
		double y_delta_min = 0.2 * h;
		double y_delta = Math.max(3 * y_dev, y_delta_min);

		// top baseline
		baselines[0] = Math.min(y_med + y_delta, h);

		// bot baseline
		baselines[1] = Math.max(y_med - y_delta, 0);

		return baselines;
	}
	
	public double[] get_grey_image(BufferedImage image){
		
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		
		double[] grey = new double[w * h];
		
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {

				int pixel = image.getRGB(x, y);
				int position = y * w + x;
				
				// get the red, green and blue color components in the
				// range [0.0, 255.0]
				double R = (pixel >> 16) & 0xff;
				double G = (pixel >> 8) & 0xff;
				double B = pixel & 0xff;
				
				// convert the RGB values to the range [0.0, 1.0]
				R /= 255.0;
				G /= 255.0;
				B /= 255.0;
				
				// calculate the intensity
				// (r, g, b) weights of CCIR 601
				grey[position] = 0.299 * R + 0.587 * G + 0.114 * B;
			}
		}
		
		return grey;
	}
	
	public void convert_to_log_scale(double[] grey, int w, int h, double eps){
		
		int n = w * h;
		
		for (int position = 0; position < n; position++) {
			
			// log((grey + eps) / eps) / log((1 + eps) / eps)
			grey[position] = (Math.log(grey[position] + eps) - Math.log(eps))
					/ (Math.log(1 + eps) - Math.log(eps));
		}
	}
	
	public double[] normalize_grey_image(double[] grey, int w, int h, double[] x_weight, int x_rwt,
			double[] y_weight, int y_rwt, double noise){
		
		double AVG, DEV;
		double[] grel = new double[w * h];
		
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				
				int position = y * w + x;
				
				AVG = get_grey_avg(grey, w, h, x, y, x_weight, x_rwt, y_weight, y_rwt);
				DEV = get_grey_dev(grey, w, h, x, y, x_weight, x_rwt, y_weight,
						y_rwt, AVG, noise);
				
				// consider 0.5 the average color
				grel[position] = (grey[position] - AVG) / (3 * DEV) + 0.5;
				
				if (grel[position] < 0.0)
					grel[position] = 0.0;
				else if (grel[position] > 1.0)
					grel[position] = 1.0;
			}
		}
		
		return grel;
	}
	
	public double get_grey_avg(double[] grey, int w, int h, int x, int y,
			double[] x_weight, int x_rwt, double[] y_weight, int y_rwt){
		
		int position;
		
		double v, sum_vwt, sum_wt;
		double wt;
		
		sum_vwt = 0.0;
		sum_wt = 0.0;
		
		for (int dy = -y_rwt; dy <= y_rwt; dy++) {
			for (int dx = -x_rwt; dx <= x_rwt; dx++) {
				
				int x1 = x + dx;
				int y1 = y + dy;
				
				// discard x and y out of range
				if (x1 < 0 || x1 >= w || y1 < 0 || y1 >= h)
					continue;
				
				position = y1 * w + x1;
				
				v = grey[position];
				wt = x_weight[x_rwt + dx] * y_weight[y_rwt + dy];
				
				sum_vwt += v * wt;
				sum_wt += wt;
				
			}
		}
		
		// Dividing by the sum of the weights actually used renormalises the window at the borders.
		// The centre tap is always in range and nonzero, so sum_wt > 0.
		return sum_vwt / sum_wt;
	}
	
	public double get_grey_dev(double[] grey, int w, int h, int x, int y,
		double[] x_weight, int x_rwt, double[] y_weight, int y_rwt,
		double AVG, double noise){
		
		int position;
		double v, sum_v2wt, sum_wt;
		double wt;
		
		sum_v2wt = 0.0;
		sum_wt = 0.0;
		
		for (int dy = -y_rwt; dy <= y_rwt; dy++) {
			for (int dx = -x_rwt; dx <= x_rwt; dx++) {

				int x1 = x + dx;
				int y1 = y + dy;

				// discard x and y out of range
				if (x1 < 0 || x1 >= w || y1 < 0 || y1 >= h)
					continue;

				position = y1 * w + x1;

				v = grey[position] - AVG;
				wt = x_weight[x_rwt + dx] * y_weight[y_rwt + dy];

				sum_v2wt += v * v * wt;
				sum_wt += wt;

			}
		}
		
		// Adding noise^2 keeps DEV at least noise (0.002 here), so the division in
		// normalize_grey_image never hits zero on flat areas.
		return Math.sqrt(sum_v2wt / sum_wt + noise * noise);
	}


	public void compute_bin(
		// histograms
		float[][][] hist,

		float weight,

		// image dimensions
		int w, int h,

		// current position on cell
		double x, double y,

		// current orientation in degrees
		int angle,

		// number of cells
		int ncx, int ncy, 

		// direction
		int bins_per_cell,

		// swtich between the representation of gradients with one sign or two signs
		boolean full_circ
	){

		// blocks
		int nbx = 1;
		int nby = 1;

		// gradient orientation
		int orientation = 0; // degrees
		if (full_circ)
			orientation = 360;
		else
			orientation = 180;

		// first two coordinates, plus angle
		int VDim = 3;
		float[] vec = new float[]{(float) x, (float) y, angle};

		// continuous bin index
		float[] pI = toindex(vec, w, h, ncx, ncy,
			nbx, nby, bins_per_cell, orientation, VDim);

		int[] fI = new int[]{
			(int) Math.floor(pI[0]),
			(int) Math.floor(pI[1]),
			(int) Math.floor(pI[2])
		};
		int[] cI = new int[]{
			(int) Math.ceil(pI[0]),
			(int) Math.ceil(pI[1]),
			(int) Math.ceil(pI[2])
		};

		// weighted difference
		float[] d = new float[]{
			pI[0] - fI[0],
			pI[1] - fI[1],
			pI[2] - fI[2]
		};

		// number of bins per dimension
		int[] tvbin_ = new int[]{
			nbx,
			ncy,
			bins_per_cell
		};

		System.out.printf("--------------------\n");

		// setup border handling: only the orientation is cyclic
		boolean[] warp_ = new boolean[VDim];
		warp_[VDim - 1] = true;

		// Index is valid if it is inside the valid index range
		boolean[] lowervalid = new boolean[VDim];
		boolean[] uppervalid = new boolean[VDim];

		for(int i = 0; i < 3; i++){
			lowervalid[i] = true;
			uppervalid[i] = true;
		}

		float onehalf_ = 0.0f;

		// checking...
		for (int i = 0; i < VDim; i++) {

			if (warp_[i]) {

				cI[i] %= tvbin_[i];
				fI[i] %= tvbin_[i];

				if (fI[i] < 0)
					fI[i] += tvbin_[i];
				if (cI[i] < 0)
					cI[i] += tvbin_[i];

			} else {
				// just remove the entries outside the index range
				if (cI[i] >= tvbin_[i] - onehalf_ || cI[i] < -onehalf_) {
					uppervalid[i] = false;
				}
				if (fI[i] < -onehalf_ || fI[i] >= tvbin_[i] - onehalf_) {
					lowervalid[i] = false;
				}

			}
		}

		interpol_linear(hist, weight, d, fI, cI, lowervalid, uppervalid);
	}

	// continuous bin index of a (x, y, angle) value
	float[] toindex(float[] value, int w, int h, int ncx, int ncy,
		int nbx, int nby, int bins_per_cell, int orientation, int VDim){

		float[] r = new float[VDim];

		double onehalf_ = 0.5;

		double[] half_bin = new double[]{
			0.5 * nbx,
			0.5 * ncy,
			0.5 * bins_per_cell
		};

		// different of positions
		double[] bandwidth = new double[]{
			(double) w / ncx,
			(double) h / ncy,
			(double) orientation / bins_per_cell
		};

		// different of centers
		double[] cenBound = new double[]{
			(double) w / ncx / 2.,
			(double) h / nby / 2.,
			(double) orientation / 2.,
		};

		for (int i = 0; i < 3; i++) {
			r[i] = (float) (half_bin[i] - onehalf_ +
				(value[i] - cenBound[i]) / bandwidth[i]);
		}

		return r;
	}
	
	 // sum lower_i and upper_i terms to the relative (d_i, c_i)
	 public void interpol_linear(
	 	float [][][] hist,
	 	float weight,
	 	float[] d,
	 	int[] lowerI, int[] upperI,
		boolean[] lowerValid, boolean[] upperValid
	){

		double[] c = new double[]{
			1 - d[0],
			1 - d[1],
			1 - d[2]
		};

		for(int i = 0; i < 2; i++){
			if(i == 0 && !lowerValid[0] || i != 0 && !upperValid[0])
				continue;
		 	float iwt = (float) ((i != 0) ? d[0] : c[0]);
		 	int ipos = (i != 0) ? upperI[0] : lowerI[0];
			for(int j = 0; j < 2; j++){
				if(j == 0 && !lowerValid[1] || j != 0 && !upperValid[1])
					continue;
			 	double jwt = iwt * ((j != 0) ? d[1] : c[1]);
			 	int jpos = (j != 0) ? upperI[1] : lowerI[1];
				for(int k = 0; k < 2; k++){
					if(k == 0 && !lowerValid[2] || k != 0 && !upperValid[2])
						continue;
				 	double kwt = (float) jwt * ((k != 0) ? d[2] : c[2]);
				 	int kpos = (k != 0) ? upperI[2] : lowerI[2];
			 		hist[ipos][jpos][kpos] += (float) (weight * kwt);
			 		System.out.printf("ipos %d, jpos %d, kpos %d, value : %.14f, kwt %.14f, weight : %.14f, hist : %.14f\n", ipos, jpos, kpos, weight, kwt, weight * kwt, hist[ipos][jpos][kpos]);
				}
			}
		}
	}

	// one-dimensional Gaussian weight centered in the cell
	public double dalal_weight2(int z, int ncz, int size){
		
		assert z >= 0 && z <= size;
		
		if(z <= 0)
			return(z == 0) ? 1 : 0;
		
		if(z >= 1)
			return(z == size) ? 1 : 0;
		
		float wtscale = 1;
		int nb = 1;
		float cellsize = (float) size / ncz;
		float extent = (float) size / ncz;
		float center = extent / 2;
		float numcell = nb;
		
		float var2 = cellsize * numcell / (2.0f * wtscale);
		
		z = (int) (z % extent);
		float sum = (z - center);
		sum *= sum / var2;
		
		return Math.exp(-sum);
	}
	
	public float dalal_weight(int x, int y, int ncx, int ncy, int w, int h){
		
		float wtscale = 1.0f;
		int nbx = 1, nby = 1;
		float var2[] = new float[2];
		
		float[] cellsize = new float[] { (float) w / ncx, (float) h / ncy };
		
		// block size in pixels
		float[] extent = new float[] { (float) w / ncx, (float) h / ncy };
		
		// equal separation
		float[] center = new float[] { extent[0] / 2, extent[1] / 2 };
		
		// number of cells per block
		float[] numcell = new float[] { nbx, nby };
		
		// bandwidth
		for (int k = 0; k < 2; k++) {
			var2[k] = cellsize[k] * numcell[k] / (2.0f * wtscale);
			var2[k] *= var2[k] * 2;
		}
		
		x = (int) (x % extent[0]);
		y = (int) (y % extent[1]);
		
		float[] t = new float[2];
		
		for (int k = 0; k < 2; k++) {
			if (k == 0)
				t[k] = x - center[k];
			else
				t[k] = y - center[k];
			t[k] *= t[k] / var2[k];
		}
		
		float sum = 0;
		
		for (int k = 0; k < 2; k++)
			sum += t[k];
		
		return (float) Math.exp(-sum);
	}
}
