/*
 * Loads every detection setting from a java.util.Properties file in the constructor, trimming each
 * value before parsing it. A missing key therefore fails with NullPointerException and a malformed
 * number with NumberFormatException. Most settings are public fields. The surface limits, the
 * grouping size and S1..S3 sit behind accessors. Of these, only S1 and S2 have no setter, so the
 * others can be changed after loading.
 */
package parameters;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * The detection parameters, read from a plain "name = value" file. Lists are separated by
 * spaces.
 */
public class detection_arguments {
	public int pyramid_levels;
	/**
	 * "itowns" keeps S3 as the file gives it; any other name lets each pyramid level set it.
	 */
	public String dataset;
	/**
	 * Fourier, then the two given in DetectionThread, then their combination.
	 */
	public boolean[] descriptors = new boolean[4];
	/**
	 * Side of the square window of the toggle mapping.
	 */
	public int mask_size;
	/**
	 * Local contrasts under these are unknown, for the strong and the weak segmentation.
	 */
	public int high_threshold, low_threshold;
	/**
	 * true: the classification.SVM models; false: the SVM_DATA classifiers.
	 */
	public boolean svm_option;
	public int fourier_size, polar_angle, polar_radius, zernike_first_order, zernike_last_order;
	public String fourier_normalization, polar_normalization, zernike_normalization, all_normalization;
	/**
	 * Fourier, polar, Zernike and combined: ASCII models, serialized classifiers, and the files
	 * of means and deviations that go with the classifiers.
	 */
	public String[] svm_models, svm_classifiers, svm_scales;
	public String hog_classifier, hog_parameters;

	private int minimum_surface, maximum_surface, minimum_grouping_set;
	private double S1, S2, S3;

	public detection_arguments(String file_name) throws IOException {
		// Properties also accepts ':' as a separator, plus comment lines starting with '#' or '!'.
		Properties file = new Properties();
		FileReader reader = new FileReader(file_name);
		file.load(reader);
		reader.close();
		pyramid_levels = Integer.parseInt(file.getProperty("pyramid_levels").trim());
		dataset = file.getProperty("dataset").trim();
		// Only the first four flags are read: fewer than four throws
		// ArrayIndexOutOfBoundsException, and extra ones are ignored.
		String[] flags = file.getProperty("descriptors").trim().split("\\s+");
		for (int i = 0; i < descriptors.length; i++)
			descriptors[i] = Boolean.parseBoolean(flags[i]);
		mask_size = Integer.parseInt(file.getProperty("mask_size").trim());
		high_threshold = Integer.parseInt(file.getProperty("high_threshold").trim());
		low_threshold = Integer.parseInt(file.getProperty("low_threshold").trim());
		// Boolean.parseBoolean gives true only for "true" in any letter case; "yes" or "1" give
		// false.
		svm_option = Boolean.parseBoolean(file.getProperty("svm_option").trim());
		fourier_size = Integer.parseInt(file.getProperty("fourier_size").trim());
		polar_angle = Integer.parseInt(file.getProperty("polar_angle").trim());
		polar_radius = Integer.parseInt(file.getProperty("polar_radius").trim());
		zernike_first_order = Integer.parseInt(file.getProperty("zernike_first_order").trim());
		zernike_last_order = Integer.parseInt(file.getProperty("zernike_last_order").trim());
		fourier_normalization = file.getProperty("fourier_normalization").trim();
		polar_normalization = file.getProperty("polar_normalization").trim();
		zernike_normalization = file.getProperty("zernike_normalization").trim();
		all_normalization = file.getProperty("all_normalization").trim();
		// The lists split on runs of whitespace, so several spaces between names are allowed;
		// TextTracking reads four entries from each.
		svm_models = file.getProperty("svm_models").trim().split("\\s+");
		svm_classifiers = file.getProperty("svm_classifiers").trim().split("\\s+");
		svm_scales = file.getProperty("svm_scales").trim().split("\\s+");
		hog_classifier = file.getProperty("hog_classifier").trim();
		// hog_parameters is kept as a file name; HoG_Classification reads its lines as the HoG
		// setting list.
		hog_parameters = file.getProperty("hog_parameters").trim();
		minimum_surface = Integer.parseInt(file.getProperty("minimum_surface").trim());
		maximum_surface = Integer.parseInt(file.getProperty("maximum_surface").trim());
		minimum_grouping_set = Integer.parseInt(file.getProperty("minimum_grouping_set").trim());
		S1 = Double.parseDouble(file.getProperty("S1").trim());
		S2 = Double.parseDouble(file.getProperty("S2").trim());
		S3 = Double.parseDouble(file.getProperty("S3").trim());
	}

	public int Get_Minimum_Surface() {
		return minimum_surface;
	}

	public void Set_Minimum_Surface(int minimum_surface) {
		this.minimum_surface = minimum_surface;
	}

	public int Get_Maximum_Surface() {
		return maximum_surface;
	}

	public void Set_Maximum_Surface(int maximum_surface) {
		this.maximum_surface = maximum_surface;
	}

	public int Get_Minimum_Grouping_Set() {
		return minimum_grouping_set;
	}

	public void Set_Minimum_Grouping_Set(int minimum_grouping_set) {
		this.minimum_grouping_set = minimum_grouping_set;
	}

	/**
	 * Largest relative height difference of two compatible boxes.
	 */
	public double Get_S1() {
		return S1;
	}

	/**
	 * Largest vertical distance of the centres of two compatible boxes, over the smaller height.
	 */
	public double Get_S2() {
		return S2;
	}

	/**
	 * Largest horizontal gap between two compatible boxes, over the smaller height.
	 */
	public double Get_S3() {
		return S3;
	}

	public void Set_S3(double S3) {
		this.S3 = S3;
	}
}
