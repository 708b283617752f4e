/*
 * Turns labeled image regions into feature vectors and combines three per-region scores. The
 * vectors come from Fourier contour coefficients, pseudo-Zernike moment modules and polar-image
 * transform values. The void methods load a mean and standard deviation vector from a text file
 * named in detection_arguments into instance state, then fill the flat data array that the getters
 * read, so they must run before Get_Data. The methods that return lists take mean and deviation
 * arrays from the caller, optionally z-score each value, and wrap each region's vector as a
 * TrainingSample labeled 2. The extraction methods start at label 1 and drop every feature whose
 * deviation is zero.
 */
package classification;

import descriptors.Fourier;
import descriptors.Polar;
import descriptors.Z;
import descriptors.Z2;

import fr.lip6.type.TrainingSample;

import java.awt.image.BufferedImage;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import parameters.detection_arguments;

import preprocessing.Parser;
import preprocessing.Util;

import segmentation.Labels;
import segmentation.Regions;

public class Features {
	/**
	 * Count of means and of standard deviations read from the normalization file; each load sets
	 * it, and nothing else in this class reads it.
	 */
	private int size;
	/**
	 * Slots per region used to size data; the extraction methods take it from their argument, and
	 * the per-region Combining_All sets it to 3.
	 */
	private int descriptor_size;
	/**
	 * Taken from labels.getNumberOfRegions() or the score count; extraction loops start at label
	 * 1, so they write fewer vectors than this count.
	 */
	private int number_of_regions;
	/**
	 * Replaced by each load; the void methods read it from index 1 upward, so entry 0 is never
	 * used there.
	 */
	private double[] mean;
	private double[] standard_deviation;
	/**
	 * Flat output of the last void method, reallocated on each call.
	 */
	private double[] data;

	public int Get_Descriptor_Size() {
		return descriptor_size;
	}

	public int Get_Number_of_Regions() {
		return number_of_regions;
	}

	/**
	 * After the per-region Combining_All, region r's Fourier, Zernike and polar values sit at 3r,
	 * 3r+1 and 3r+2.
	 */
	public double Get_Data(int pos) {
		return data[pos];
	}

	/**
	 * The file holds a count on its first line, then that many means, then that many standard
	 * deviations. On any failure the error is printed and the run ends.
	 */
	public void Reads_Scale_Parameters_Model_From_Ascii_File(String file_name) {
		Parser parser = new Parser();
		// try-with-resources closes the reader even when parsing throws.
		try (LineNumberReader file = new LineNumberReader(new FileReader(
					file_name))) {
			// Recuperation des caracteristiques
			size = Integer.parseInt(parser.getLineParameter(file, "\n", 0));
			// mean
			mean = parser.Get_Data(size, file);
			// standard deviation
			standard_deviation = parser.Get_Data(size, file);
		} catch (Exception e) {
			System.err.println("Error: file \"" + file_name
					+ "\" can not be loaded. ");
			e.printStackTrace();
			System.exit(1);
		}
	}

	public void Combining_All(Classify fourier, Classify zernike,
			Classify polar, detection_arguments parameters) {
		// Reads the normalization file
		Reads_Scale_Parameters_Model_From_Ascii_File(parameters.all_normalization);
		// One score per descriptor for each region.
		descriptor_size = 3;
		number_of_regions = fourier.Get_Size();
		// Some verification
		assert ((fourier.Get_Size() == polar.Get_Size()) && (polar.Get_Size() == zernike
				.Get_Size()));
		// Init the data
		data = new double[number_of_regions * descriptor_size];
		int pos = 0;
		// Normalized vector
		for (int i = 0; i < number_of_regions; i++) {
			// Fast Fourier
			double vfourier = fourier.Get_Score_Value(i);
			// Entries 1, 2 and 3 of the loaded vectors serve Fourier, Zernike and polar. Example:
			// score 5 with mean[1]=3 and standard_deviation[1]=2 stores 1.0; a zero deviation
			// gives Infinity or NaN, since this is double division.
			data[pos++] = (vfourier - mean[1]) / standard_deviation[1];
			// Zernike
			double vzernike = zernike.Get_Score_Value(i);
			data[pos++] = (vzernike - mean[2]) / standard_deviation[2];
			// Polar
			double vpolar = polar.Get_Score_Value(i);
			data[pos++] = (vpolar - mean[3]) / standard_deviation[3];
		}
	}

	public ArrayList<TrainingSample<double[]>> Combining_All(double[] fourier,
			double[] polar, double[] zernike, double[] mean,
			double[] deviation, boolean normalization,
			detection_arguments parameters) {
		ArrayList<TrainingSample<double[]>> samples = new ArrayList<TrainingSample<double[]>>();
		int new_size = 0;
		// Counts nonzero deviations; the assert below requires exactly three, and it is checked
		// only when assertions are enabled.
		for (int i = 0; i < deviation.length; i++) {
			if (deviation[i] != 0)
				new_size++;
		}
		// Some verification
		assert ((fourier.length == polar.length) && (polar.length == zernike.length));
		assert (new_size == 3);
		// Normalized vector
		int number_of_regions = fourier.length;
		for (int i = 0; i < number_of_regions; i++) {
			// Init the data
			double[] data = new double[new_size];
			// Normalization
			if (normalization) {
				// Unlike the per-region overload, entries 0..2 are used here, in Fourier, polar,
				// Zernike order.
				data[0] = (fourier[i] - mean[0]) / deviation[0];
				data[1] = (polar[i] - mean[1]) / deviation[1];
				data[2] = (zernike[i] - mean[2]) / deviation[2];
			} else {
				data[0] = fourier[i];
				data[1] = polar[i];
				data[2] = zernike[i];
			}
			// UNKNOW = 2
			int unknow = 2;
			// Add to samples
			samples.add(new TrainingSample<double[]>(data, unknow));
		}
		return samples;
	}

	/**
	 * v is a cursor pair that the caller reuses across calls: v[0] is the next write slot in data,
	 * v[1] the next mean/deviation entry. Example: v = {0, 1}, range 0..3 and
	 * standard_deviation[1..3] = {1, 0, 2} writes two values, leaving v = {2, 4}.
	 */
	private void Composing_Fourier_Vector(int[] v, int begin, int end,
			boolean variable, Fourier fourier) {
		for (int i = begin; i < end; i++) {
			// A zero deviation drops the coefficient: v[0] stays put, while v[1] still advances,
			// so later coefficients keep their own entries.
			if (standard_deviation[v[1]] != 0) {
				if (variable)
					data[v[0]++] = (fourier.getX(i) - mean[v[1]])
							/ standard_deviation[v[1]];
				else
					data[v[0]++] = (fourier.getY(i) - mean[v[1]])
							/ standard_deviation[v[1]];
			}
			v[1]++;
		}
	}

	/**
	 * Kept coefficients for labels 1 to n-1 are packed back to back, since v[0] is never reset
	 * between regions. data must hold (regions-1) times the kept count per region.
	 */
	public void Extracting_Fourier(Labels labels, Regions[] regions,
			int descriptor_size, detection_arguments parameters) {
		// Fourier
		int fourier_size = parameters.fourier_size;
		int number_of_regions = labels.getNumberOfRegions();
		this.number_of_regions = number_of_regions;
		this.descriptor_size = descriptor_size;
		Reads_Scale_Parameters_Model_From_Ascii_File(parameters.fourier_normalization);
		data = new double[number_of_regions * descriptor_size];
		// v[0]: position in data, v[1]: index in the normalization vectors
		int[] v = new int[2];
		for (int i = 1; i < number_of_regions; i++) {
			Fourier fourier = new Fourier();
			fourier.fourier_find_contour(labels, regions, i);
			fourier.Discretize(fourier_size);
			// The returned center splits the spectrum, and coefficients center and center+1 are
			// left out. Example: fourier_size 8 and center 3 keep X 0..2, Y 0..2, X 5..7 and Y
			// 5..7, 12 values.
			int center = fourier.Compute_TF_Image();
			// Normalization entries restart at 1 for each region, in X, Y, X, Y order.
			v[1] = 1;
			Composing_Fourier_Vector(v, 0, center, true, fourier);
			Composing_Fourier_Vector(v, 0, center, false, fourier);
			Composing_Fourier_Vector(v, center + 2, fourier_size, true, fourier);
			Composing_Fourier_Vector(v, center + 2, fourier_size, false,
					fourier);
		}
	}

	/**
	 * Same packing as Extracting_Fourier, but the sine and cosine tables are built once before the
	 * loop and shared by every region's transform.
	 */
	public void Extracting_Fourier2(Labels labels, Regions[] regions,
			int descriptor_size, detection_arguments parameters) {
		// Fourier
		int fourier_size = parameters.fourier_size;
		int number_of_regions = labels.getNumberOfRegions();
		this.number_of_regions = number_of_regions;
		this.descriptor_size = descriptor_size;
		Reads_Scale_Parameters_Model_From_Ascii_File(parameters.fourier_normalization);
		data = new double[number_of_regions * descriptor_size];
		int[] v = new int[2];
		Fourier fou = new Fourier();
		int matrix_size = fou.matrix_size(fourier_size);
		double[] sin = new double[matrix_size];
		double[] cos = new double[matrix_size];
		fou.cos_sin_matrices(sin, cos, fourier_size);
		for (int i = 1; i < number_of_regions; i++) {
			Fourier fourier = new Fourier();
			fourier.fourier_find_contour(labels, regions, i);
			fourier.Discretize(fourier_size);
			int center = fourier.Compute_TF_Image(sin, cos);
			v[1] = 1;
			Composing_Fourier_Vector(v, 0, center, true, fourier);
			Composing_Fourier_Vector(v, 0, center, false, fourier);
			Composing_Fourier_Vector(v, center + 2, fourier_size, true, fourier);
			Composing_Fourier_Vector(v, center + 2, fourier_size, false,
					fourier);
		}
	}

	/**
	 * Returns one sample per label from 1 to n-1; only number_of_regions is set on the instance.
	 */
	public ArrayList<TrainingSample<double[]>> Extracting_Fourier2(
			Labels labels, Regions[] regions, double[] mean, double[] deviation,
			boolean normalization, detection_arguments parameters) {
		ArrayList<TrainingSample<double[]>> samples = new ArrayList<TrainingSample<double[]>>();
		// Fourier
		int fourier_size = parameters.fourier_size;
		int number_of_regions = labels.getNumberOfRegions();
		this.number_of_regions = number_of_regions;
		// compute the new size
		int new_size = 0;
		// new_size counts the kept features, so each vector has no gaps.
		for (int i = 0; i < deviation.length; i++) {
			if (deviation[i] != 0)
				new_size++;
		}
		for (int i = 1; i < number_of_regions; i++) {
			Fourier fourier = new Fourier();
			fourier.fourier_find_contour(labels, regions, i);
			fourier.Discretize(fourier_size);
			int center = fourier.Compute_TF_Image();
			// Init the data
			double[] data = new double[new_size];
			// pos indexes mean and deviation from 0 and advances for every coefficient; pos_array
			// advances only for kept ones. Example: deviation {1, 0, 2} stores coefficients 0 and
			// 2 in slots 0 and 1.
			int pos = 0;
			int pos_array = 0;
			// X component
			for (int j = 0; j < center; j++) {
				if (deviation[pos] != 0) {
					// Normalization
					if (normalization) {
						data[pos_array] = (fourier.getX(j) - mean[pos])
								/ deviation[pos];
					} else {
						data[pos_array] = fourier.getX(j);
					}
					pos_array++;
				}
				pos++;
			}
			// Y component
			for (int j = 0; j < center; j++) {
				if (deviation[pos] != 0) {
					// Normalization
					if (normalization) {
						data[pos_array] = (fourier.getY(j) - mean[pos])
								/ deviation[pos];
					} else {
						data[pos_array] = fourier.getY(j);
					}
					pos_array++;
				}
				pos++;
			}
			// X component
			for (int j = center + 2; j < fourier_size; j++) {
				if (deviation[pos] != 0) {
					// Normalization
					if (normalization) {
						data[pos_array] = (fourier.getX(j) - mean[pos])
								/ deviation[pos];
					} else {
						data[pos_array] = fourier.getX(j);
					}
					pos_array++;
				}
				pos++;
			}
			// Y component
			for (int j = center + 2; j < fourier_size; j++) {
				if (deviation[pos] != 0) {
					// Normalization
					if (normalization) {
						data[pos_array] = (fourier.getY(j) - mean[pos])
								/ deviation[pos];
					} else {
						data[pos_array] = fourier.getY(j);
					}
					pos_array++;
				}
				pos++;
			}
			// UNKNOW = 2
			int unknow = 2;
			// Add to samples
			samples.add(new TrainingSample<double[]>(data, unknow));
		}
		return samples;
	}

	/**
	 * For each label from 1, computes pseudo-Zernike moments for orders first..last and every m in
	 * -n..n and stores each module normalized. pos never resets, so kept values pack across
	 * regions in data.
	 */
	public void Extracting_Zernike(Labels labels, Regions[] regions,
			int descriptor_size, detection_arguments parameters) {
		// Zernike
		int zernike_first_order = parameters.zernike_first_order;
		int zernike_last_order = parameters.zernike_last_order;
		int number_of_regions = labels.getNumberOfRegions();
		this.number_of_regions = number_of_regions;
		this.descriptor_size = descriptor_size;
		Reads_Scale_Parameters_Model_From_Ascii_File(parameters.zernike_normalization);
		data = new double[number_of_regions * descriptor_size];
		// Zernike Moments
		// Init "pzm" object
		Z[][] pzm = new Z[zernike_last_order + 1][2 * zernike_last_order + 1];
		Z onM = new Z();
		// Computer of maximal rho for each object
		double[] rho_max = onM.Computing_Rho_Max(labels, regions);
		int pos = 0;
		for (int i = 1; i < number_of_regions; i++) {
			// Starts the index for the feature vector
			int index = 1;
			for (int n = zernike_first_order; n <= zernike_last_order; n++) {
				Z Zo = new Z();
				// m = 0 is computed alone; each Z2 call yields both the -m and +m moments.
				Zo.pseudo_zernike_moment_0(n, labels, regions, rho_max[i], i);
				pzm[n][zernike_last_order] = Zo;
				for (int m = 1; m <= n; m++) {
					Z2 Zt = new Z2();
					Zt.pseudo_zernike_moment(n, m, labels, regions,
							rho_max[i], i);
					pzm[n][-m + zernike_last_order] = Zt.getNum1();
					pzm[n][m + zernike_last_order] = Zt.getNum2();
				}
				// Order n gives 2n+1 values. Example: orders 1 to 3 give 3+5+7 = 15, read from
				// entries 1 to 15.
				for (int m = -n; m <= n; m++) {
					if (standard_deviation[index] != 0)
						data[pos++] = (pzm[n][m + zernike_last_order].module() - mean[index])
								/ standard_deviation[index];
					index++;
				}
			}
		}
	}

	public ArrayList<TrainingSample<double[]>> Extracting_Zernike(
			Labels labels, Regions[] regions, double[] mean,
			double[] deviation, boolean normalization,
			detection_arguments parameters) {
		ArrayList<TrainingSample<double[]>> samples = new ArrayList<TrainingSample<double[]>>();
		// Zernike
		int zernike_first_order = parameters.zernike_first_order;
		int zernike_last_order = parameters.zernike_last_order;
		int number_of_regions = labels.getNumberOfRegions();
		this.number_of_regions = number_of_regions;
		// compute the new size
		int new_size = 0;
		for (int i = 0; i < deviation.length; i++) {
			if (deviation[i] != 0)
				new_size++;
		}
		// Zernike Moments
		// Init "pzm" object
		Z[][] pzm = new Z[zernike_last_order + 1][2 * zernike_last_order + 1];
		Z onM = new Z();
		// Computer of maximal rho for each object
		double[] rho_max = onM.Computing_Rho_Max(labels, regions);
		for (int i = 1; i < number_of_regions; i++) {
			// Starts the index for the feature vector
			int index = 0;
			int pos_array = 0;
			// Init the data
			double[] data = new double[new_size];
			for (int n = zernike_first_order; n <= zernike_last_order; n++) {
				Z Zo = new Z();
				Zo.pseudo_zernike_moment_0(n, labels, regions, rho_max[i], i);
				pzm[n][zernike_last_order] = Zo;
				for (int m = 1; m <= n; m++) {
					Z2 Zt = new Z2();
					Zt.pseudo_zernike_moment(n, m, labels, regions,
							rho_max[i], i);
					pzm[n][-m + zernike_last_order] = Zt.getNum1();
					pzm[n][m + zernike_last_order] = Zt.getNum2();
				}
				for (int m = -n; m <= n; m++) {
					if (deviation[index] != 0) {
						// Normalization
						if (normalization) {
							data[pos_array] = (pzm[n][m + zernike_last_order]
									.module() - mean[index])
									/ deviation[index];
						} else {
							data[pos_array] = (pzm[n][m + zernike_last_order]
									.module());
						}
						pos_array++;
					}
					index++;
				}
			}
			// UNKNOW = 2
			int unknow = 2;
			// Add to samples
			samples.add(new TrainingSample<double[]>(data, unknow));
		}
		return samples;
	}

	/**
	 * Builds two sine/cosine table pairs once, sized by the Polar helpers, and gets each region's
	 * transform directly as an int array. It then normalizes angle*radius values per region from
	 * entry 1.
	 */
	public void Extracting_Polar2(Labels labels, Regions[] regions,
			int descriptor_size, detection_arguments parameters) {
		// Polar
		int angle = parameters.polar_angle;
		int radius = parameters.polar_radius;
		int number_of_regions = labels.getNumberOfRegions();
		this.number_of_regions = number_of_regions;
		this.descriptor_size = descriptor_size;
		Reads_Scale_Parameters_Model_From_Ascii_File(parameters.polar_normalization);
		data = new double[number_of_regions * descriptor_size];
		// Instantiates polar object
		Polar polar1 = new Polar();
		int matrix_size = polar1.matrix_size1(angle, radius);
		double[] sin = new double[matrix_size];
		double[] cos = new double[matrix_size];
		polar1.cos_sin_matrices1(angle, radius, sin, cos);
		int matrixSize_2 = polar1.matrix_size2(angle);
		double[] sin2 = new double[matrixSize_2];
		double[] cos2 = new double[matrixSize_2];
		polar1.cos_sin_matrices2(angle, sin2, cos2);
		int pos = 0;
		for (int i = 1; i < number_of_regions; i++) {
			Polar polar = new Polar();
			int[] image_polaire = polar.Compute_Polar_Image(labels, regions,
					sin, cos, i, angle, radius);
			int[] v = polar.Compute_TF_Image(image_polaire, sin2, cos2, angle,
					radius);
			int index = 1;
			for (int n = 0; n < angle * radius; n++) {
				if (standard_deviation[index] != 0) {
					data[pos++] = (v[n] - mean[index])
							/ standard_deviation[index];
				}
				index++;
			}
		}
	}

	/**
	 * For each label from 1, builds a polar image and its transform image, flattens it and
	 * normalizes the first angle*radius values. Kept values pack across regions through pos.
	 */
	public void Extracting_Polar(Labels labels, Regions[] regions,
			int descriptor_size, detection_arguments parameters) {
		// Polar
		int angle = parameters.polar_angle;
		int radius = parameters.polar_radius;
		int number_of_regions = labels.getNumberOfRegions();
		this.number_of_regions = number_of_regions;
		this.descriptor_size = descriptor_size;
		Reads_Scale_Parameters_Model_From_Ascii_File(parameters.polar_normalization);
		data = new double[number_of_regions * descriptor_size];
		BufferedImage image_polaire = null;
		BufferedImage image_polar_tf = null;
		int pos = 0;
		for (int i = 1; i < number_of_regions; i++) {
			Polar polar = new Polar();
			image_polaire = polar.Compute_Polar_Image(labels, regions, i, angle,
					radius);
			image_polar_tf = polar.Compute_TF_Image(image_polaire, angle,
					radius);
			// Converts the BufferedImage to one-dimension data
			int[] v = Util.getImageArray(image_polar_tf);
			int index = 1;
			for (int n = 0; n < angle * radius; n++) {
				if (standard_deviation[index] != 0)
					data[pos++] = (v[n] - mean[index])
							/ standard_deviation[index];
				index++;
			}
		}
	}

	public ArrayList<TrainingSample<double[]>> Extracting_Polar(Labels labels,
			Regions[] regions, double[] mean, double[] deviation,
			boolean normalization, detection_arguments parameters) {
		ArrayList<TrainingSample<double[]>> samples = new ArrayList<TrainingSample<double[]>>();
		// Polar
		int angle = parameters.polar_angle;
		int radius = parameters.polar_radius;
		int number_of_regions = labels.getNumberOfRegions();
		this.number_of_regions = number_of_regions;
		// compute the new size
		int new_size = 0;
		for (int i = 0; i < deviation.length; i++) {
			if (deviation[i] != 0)
				new_size++;
		}
		BufferedImage image_polaire = null;
		BufferedImage image_polar_tf = null;
		for (int i = 1; i < number_of_regions; i++) {
			// Init the data
			double[] data = new double[new_size];
			Polar polar = new Polar();
			image_polaire = polar.Compute_Polar_Image(labels, regions, i, angle,
					radius);
			image_polar_tf = polar.Compute_TF_Image(image_polaire, angle,
					radius);
			// Converts the BufferedImage to one-dimension data
			int[] v = Util.getImageArray(image_polar_tf);
			int pos_array = 0;
			for (int n = 0; n < angle * radius; n++) {
				// mean and deviation are indexed directly by n, from 0.
				if (deviation[n] != 0) {
					// Normalization
					if (normalization) {
						data[pos_array] = (v[n] - mean[n]) / deviation[n];
					} else {
						data[pos_array] = v[n];
					}
					pos_array++;
				}
			}
			// UNKNOW = 2
			int unknow = 2;
			// Add to samples
			samples.add(new TrainingSample<double[]>(data, unknow));
		}
		return samples;
	}

}
