/*
 * Labels an int image into 8-connected components of equal non-zero value, using a flood fill with
 * an explicit stack, and keeps the label map for pixel lookups. create_labels_from_image returns
 * the label count but does not store it, so callers pass it to setNumberOfRegions before
 * getNumberOfRegions is read, as the tests do.
 */
package segmentation;

import java.awt.image.BufferedImage;

/**
 * Connected components (8-neighbourhood) of pixels that share the same non-zero value. Label 0 is
 * the background, the components are labelled 1..n.
 */
public class Labels {
	private int width, height;
	private int[] labels;
	private int number_of_regions;

	public Labels(int w, int h) {
		this.width = w;
		this.height = h;
		this.labels = new int[w * h];
	}

	/**
	 * @return the number of labels, the background included, so at least 1.
	 */
	public int create_labels_from_image(int w, int h, int[] image) {
		// Each pixel is labelled as it is pushed, so it is pushed at most once and w*h slots
		// always suffice.
		int[] stack = new int[w * h];
		int next = 1;
		for (int start = 0; start < w * h; start++) {
			// Assumes labels is still all zero and that w and h match the constructor; a pixel
			// already labelled starts no new component.
			if (image[start] == 0 || labels[start] != 0)
				continue;
			int top = 0;
			stack[top++] = start;
			labels[start] = next;
			while (top > 0) {
				int p = stack[--top];
				int x = p % w, y = p / w;
				for (int dy = -1; dy <= 1; dy++)
					for (int dx = -1; dx <= 1; dx++) {
						int xx = x + dx, yy = y + dy;
						int q = xx + yy * w;
						// Comparing with image[start] keeps touching shapes of different non-zero
						// values in separate components.
						if (xx >= 0 && yy >= 0 && xx < w && yy < h && labels[q] == 0 && image[q] == image[start]) {
							labels[q] = next;
							stack[top++] = q;
						}
					}
			}
			next++;
		}
		return next;
	}

	public void setNumberOfRegions(int number_of_regions) {
		this.number_of_regions = number_of_regions;
	}

	public int getNumberOfRegions() {
		return number_of_regions;
	}

	public int getValue(int pixel_index) {
		return labels[pixel_index];
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Each label in a colour of its own, the background black.
	 */
	public BufferedImage Get_Image_From_Labels() {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < width * height; i++)
			image.setRGB(i % width, i / width, (labels[i] == 0) ? 0 : (labels[i] * 0x9E3779B1) | 0x404040);
		return image;
	}
}
