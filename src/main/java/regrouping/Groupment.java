/*
 * Turns classified regions into text-line boxes. Each Grouping_Regions overload wraps every region
 * with a negative decision value in a Box and hands the list to Chaining. Chaining links
 * Compatible boxes in a union-find array and fuses each linked set into its first box.
 * Scale_Update then maps one level's boxes to original-image coordinates, and Lists_Fusion and
 * Auto_Fusion merge them with boxes from other levels or images; all of these change the Box
 * objects in place. The Dispose methods only draw boxes and barycentres onto a given image.
 */
package regrouping;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;

import parameters.detection_arguments;

import segmentation.Labels;
import segmentation.Regions;

/**
 * Chains the character regions (decision value below 0) into text-line boxes and fuses the boxes
 * found on the two images and the levels of the pyramid.
 */
public class Groupment {

	public LinkedList<Box> Grouping_Regions(Labels labels, Regions[] regions, detection_arguments detection_parameters) {
		ArrayList<Box> boxes = new ArrayList<Box>();
		// Starts at 1 because label 0 is the background; the region's index i goes into the Box.
		for (int i = 1; i < labels.getNumberOfRegions(); i++)
			if (regions[i].getDec() < 0)
				boxes.add(new Box(labels, regions[i], i));
		return Chaining(boxes, detection_parameters);
	}

	public LinkedList<Box> Grouping_Regions(ArrayList<Regions> regions, detection_arguments detection_parameters) {
		ArrayList<Box> boxes = new ArrayList<Box>();
		for (int i = 0; i < regions.size(); i++)
			if (regions.get(i).getDec() < 0)
				boxes.add(new Box(regions.get(i), i));
		return Chaining(boxes, detection_parameters);
	}

	/**
	 * Boxes linked by a path of Compatible pairs form one chain, fused into one box; chains of
	 * fewer boxes than the minimum grouping set are left out.
	 */
	private LinkedList<Box> Chaining(ArrayList<Box> boxes, detection_arguments detection_parameters) {
		int n = boxes.size();
		int[] chain = new int[n];
		for (int i = 0; i < n; i++)
			chain[i] = i;
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++)
				if (boxes.get(i).Compatible(boxes.get(j), detection_parameters)) {
					int ci = Root(chain, i), cj = Root(chain, j);
					// Hanging the larger root under the smaller keeps every root the lowest index
					// of its chain, which the collecting loop below relies on. Example: pairs 0-2
					// and then 2-5 are compatible; chain[2] becomes 0, then Root(2) is 0 and
					// Root(5) is 5, so chain[5] becomes 0.
					chain[Math.max(ci, cj)] = Math.min(ci, cj);
				}
		LinkedList<Box> list = new LinkedList<Box>();
		for (int i = 0; i < n; i++) {
			if (Root(chain, i) != i)
				continue;
			Box line = boxes.get(i);
			// A root is the smallest index of its chain, so scanning only j > i finds every
			// member. The whole chain is fused into the root's own Box object, which is therefore
			// modified.
			for (int j = i + 1; j < n; j++)
				if (Root(chain, j) == i)
					line.Fusion(boxes.get(j));
			// The threshold is tested on the fused box's getCount, after every member of the chain
			// has joined it.
			if (line.getCount() >= detection_parameters.Get_Minimum_Grouping_Set())
				list.add(line);
		}
		return list;
	}

	/**
	 * Follows parent links, with no path compression, until it reaches an index that points to
	 * itself.
	 */
	private int Root(int[] chain, int i) {
		while (chain[i] != i)
			i = chain[i];
		return i;
	}

	/**
	 * Maps boxes found at pyramid level L, on the image doubled before the detection, onto the
	 * original image, and stamps them with L.
	 */
	public void Scale_Update(LinkedList<Box> list, int level) {
		// Level 0 gives 0.5, which undoes the doubling; level 1 gives 1 and level 2 gives 2.
		double factor = Math.pow(2, level) / 2.0;
		for (Box box : list) {
			box.setXMin((int) (box.getXMin() * factor));
			box.setYMin((int) (box.getYMin() * factor));
			// The maximum is scaled as one past the last pixel and then reduced by one, so widths
			// scale exactly. At level 2, xMin 10 becomes 20 and xMax 19 becomes 20 * 2 - 1 = 39,
			// so the width goes from 10 to 20.
			box.setXMax((int) ((box.getXMax() + 1) * factor) - 1);
			box.setYMax((int) ((box.getYMax() + 1) * factor) - 1);
			// Width and height are rebuilt from the new inclusive corners rather than scaled on
			// their own, so they always agree with them.
			box.setW(box.getXMax() - box.getXMin() + 1);
			box.setH(box.getYMax() - box.getYMin() + 1);
			box.setPyramidLevel(level);
		}
	}

	/**
	 * The new boxes join the list; one that encompasses a box already there is fused with it
	 * instead.
	 */
	public void Lists_Fusion(LinkedList<Box> list, LinkedList<Box> new_list, int level, detection_arguments detection_parameters) {
		// Only the first box of list for which new_box.Encompass holds takes the fusion. Boxes
		// appended earlier in this same loop are also candidates for later new boxes, because list
		// grows as it goes.
		for (Box new_box : new_list) {
			Box old_box = null;
			for (Box box : list)
				if (new_box.Encompass(box)) {
					old_box = box;
					break;
				}
			if (old_box != null)
				old_box.Fusion(new_box);
			else
				list.add(new_box);
		}
	}

	/**
	 * Fuses boxes of the list that encompass each other until none do.
	 */
	public void Auto_Fusion(LinkedList<Box> list, detection_arguments detection_parameters) {
		boolean fused = true;
		while (fused) {
			fused = false;
			// After a fusion both loops stop and the scan restarts from the top: remove(j) shifts
			// the later indices, and the grown box may now encompass others. The while ends after
			// a full pass finds no pair. Only list.get(i).Encompass(list.get(j)) with i before j
			// is tested.
			for (int i = 0; i < list.size() && !fused; i++)
				for (int j = i + 1; j < list.size() && !fused; j++)
					if (list.get(i).Encompass(list.get(j))) {
						list.get(i).Fusion(list.remove(j));
						fused = true;
					}
		}
	}

	public static void Dispose_Small_Regions_Agroupments(BufferedImage image, LinkedList<Box> list, detection_arguments detection_parameters) {
		Draw_Boxes(image, list, Color.blue);
	}

	public void Dispose_Big_Regions_Agroupments(BufferedImage image, LinkedList<Box> list, detection_arguments detection_parameters) {
		Draw_Boxes(image, list, Color.red);
	}

	private static void Draw_Boxes(BufferedImage image, LinkedList<Box> list, Color color) {
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		for (Box box : list)
			g.drawRect(box.getXMin(), box.getYMin(), box.getW() - 1, box.getH() - 1);
		g.dispose();
	}

	/**
	 * Draws the box of each region 1..n-1 and a cross on its barycentre.
	 */
	public void Dispose_Region_And_Barycenters(BufferedImage image, Regions[] regions, int n) {
		Graphics2D g = image.createGraphics();
		for (int i = 1; i < n; i++) {
			Regions r = regions[i];
			g.setColor(Color.yellow);
			// Using xmax - xmin as the width puts the outline on the inclusive bounds.
			g.drawRect(r.getXmin(), r.getYmin(), r.getXmax() - r.getXmin(), r.getYmax() - r.getYmin());
			g.setColor(Color.red);
			// Two five-pixel lines centred on (Xg, Yg) form the cross.
			g.drawLine(r.getXg() - 2, r.getYg(), r.getXg() + 2, r.getYg());
			g.drawLine(r.getXg(), r.getYg() - 2, r.getXg(), r.getYg() + 2);
		}
		g.dispose();
	}
}
