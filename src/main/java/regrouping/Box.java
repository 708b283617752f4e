/*
 * Builds a bounding rectangle for one labelled region, stores averaged shape descriptors for it,
 * and lets boxes be tested against each other and merged. The three-argument constructor crops a
 * binary mask of the region with extract_region, measures it with Shape, and writes the measures
 * back into the Regions object; the two-argument constructor only copies those stored values, so
 * it reuses what the first one computed without rebuilding the mask. Compatible and Encompass
 * compare two boxes, and Fusion grows this box to cover another while summing its descriptors and
 * region count.
 */
package regrouping;

import descriptors.Shape;

import java.awt.image.BufferedImage;

import parameters.detection_arguments;

import preprocessing.Util;

import segmentation.Labels;
import segmentation.Regions;

public class Box {
	/**
	 * Boite rectangulaire englobante avec quelques info supplementaires:
	 * flag pour savoir si rectangle deja apparie (merged) (cas hyp multi motif)
	 * borne x et y
	 * nombre de regions rassemblees
	 * et quelques statistiques globales sur la boite (moyenne des autres caracs)
	 */
	private int cx, cy; // centre de la boite
	/**
	 * Bounds are inclusive pixel coordinates, which is why h and w add 1 to the difference.
	 */
	private int x_min, x_max, y_min, y_max;
	private int h; // hauteur du rectangles
	private int w; // largeur du rectangle
	private double dec; // decalage en Y
	private int pyr_level;
	private double valid;
	/**
	 * Number of regions gathered in this box: 1 from the region constructors, increased by the
	 * other box's count in Fusion, and Integer.MAX_VALUE in the empty constructor.
	 */
	private int count;

	private boolean flag; // true si merged

	/*!
	  Valeurs moyennes de descripteurs
	 */
	private double moyenne_comp, moyenne_surf,
			moyenne_perim, moyenne_epais_max,
			moyenne_surf_surfconv, variance_surf_surfconv;

	/////////manipulation flags
	public int getCount() {
		return count;
	}

	public void setValid(double valid) {
		this.valid = valid;
	}

	public double getValid() {
		return valid;
	}

	public void set_flag(boolean flag) {
		this.flag = flag;
	} // fixe flags

	public boolean get_flag() {
		return flag;
	} //fourni etat flag

	/////////stat globales
	public double getMoyenneComp() {
		return moyenne_comp;
	}

	public double getMoyenneSurf() {
		return moyenne_surf;
	}

	public double getMoyennePerim() {
		return moyenne_perim;
	}

	public double getMoyenneEpaisMax() {
		return moyenne_epais_max;
	}

	public double getMoyenneSurfConv() {
		return moyenne_surf_surfconv;
	}

	public double getVarianceSurfConv() {
		return variance_surf_surfconv;
	}

	/////////globales rectangle
	public int getH() {
		return h;
	} //hauteur

	public void setH(int h) {
		this.h = h;
	}

	public int getW() {
		return w;
	} //largeur

	public void setW(int w) {
		this.w = w;
	}

	public int getCx() {
		return cx;
	}

	public int getCy() {
		return this.cy;
	}

	public int getXMin() {
		return this.x_min;
	}

	public void setXMin(int x_min) {
		this.x_min = x_min;
	}

	public int getXMax() {
		return this.x_max;
	}

	public void setXMax(int x_max) {
		this.x_max = x_max;
	}

	public int getYMin() {
		return this.y_min;
	}

	public void setYMin(int y_min) {
		this.y_min = y_min;
	}

	public int getYMax() {
		return this.y_max;
	}

	public void setYMax(int y_max) {
		this.y_max = y_max;
	}

	public double getDec() {
		return this.dec;
	}

	public int getPyramidLevel() {
		return this.pyr_level;
	}

	public void setPyramidLevel(int pyr_level) {
		this.pyr_level = pyr_level;
	}

	public void Box_Dump() {
		System.err.println("Box < " + this.x_min + " " + this.y_min + " " + this.x_max + " " + this.y_max + " >");
		System.err.println("H : " + this.h + " W : " + this.w);
	} // box auxiliary dump

	public Box(Labels lab_contour, Regions reg, int num_reg) {

		Shape d = new Shape();
		BufferedImage motif = extract_region(lab_contour, reg, num_reg);
		BufferedImage env_c = d.env_conv(motif);
		////// parametre globaux
		this.x_min = reg.getXmin();
		this.x_max = reg.getXmax();
		this.y_min = reg.getYmin();
		this.y_max = reg.getYmax();
		// Integer division truncates the centre, e.g. x_min 3 and x_max 8 give cx 5.
		this.cx = (this.x_max + this.x_min) / 2;
		this.cy = (this.y_max + this.y_min) / 2;
		// Inclusive bounds, e.g. y_min 10 and y_max 19 give h 10.
		this.h = this.y_max - this.y_min + 1;
		this.w = this.x_max - this.x_min + 1;
		this.dec = reg.getDec();
		////// && IMPORTANT
		this.pyr_level = -1; //invalidation
		////// compteur de regions initial
		this.count = 1;

		//////	caracteristiques moyennes
		this.moyenne_surf = reg.getSurface();
		this.moyenne_perim = d.perim(motif);
		// Compactness is surface over perimeter squared, e.g. surface 100 and perimeter 40 give
		// 0.0625; a zero perimeter gives an infinite or NaN double rather than an exception.
		this.moyenne_comp = (this.moyenne_surf / this.moyenne_perim) / this.moyenne_perim;
		this.moyenne_epais_max = d.epaisseur(motif);
		// Ratio of the region surface to the surface of its convex envelope, computed on the
		// cropped mask.
		this.moyenne_surf_surfconv = this.moyenne_surf / d.surface(env_c);
		// Holds the squared ratio, so after Fusion adds boxes together the field is a sum of
		// squares alongside a sum of ratios.
		this.variance_surf_surfconv = this.moyenne_surf_surfconv * this.moyenne_surf_surfconv;

		// Stores the measures on the region so that the two-argument constructor can read them
		// back later.
		reg.setH(this.h);
		reg.setW(this.w);
		reg.setPerimeter(this.moyenne_perim);
		reg.setMoyenneComp(this.moyenne_comp);
		reg.setMoyenneEpaisMax(this.moyenne_epais_max);
		reg.setMoyenneSurfConv(this.moyenne_surf_surfconv);
		reg.setVarianceSurfConv(this.variance_surf_surfconv);
	}

	public Box(Regions reg, int num_reg) {

		this.x_min = reg.getXmin();
		this.x_max = reg.getXmax();
		this.y_min = reg.getYmin();
		this.y_max = reg.getYmax();
		this.cx = (this.x_max + this.x_min) / 2;
		this.cy = (this.y_max + this.y_min) / 2;
		this.h = this.y_max - this.y_min + 1;
		this.w = this.x_max - this.x_min + 1;
		this.dec = reg.getDec();
		this.pyr_level = -1; //invalidation

		this.count = 1;

		//////	caracteristiques moyennes
		this.moyenne_surf = reg.getSurface();
		this.moyenne_perim = reg.getPerimeter();
		this.moyenne_comp = reg.getMoyenneComp();
		this.moyenne_epais_max = reg.getMoyenneEpaisMax();
		this.moyenne_surf_surfconv = reg.getMoyenneSurfConv();
		this.variance_surf_surfconv = reg.getVarianceSurfConv();

	}

	// creation box sans donnees de regions
	public Box() {
		// All fields get -1 as a marker that no region data has been loaded.
		this.x_min = -1;
		this.x_max = -1;
		this.y_min = -1;
		this.y_max = -1;
		this.cx = -1;
		this.cy = -1;
		this.h = -1;
		this.w = -1;
		this.dec = -1.0;
		this.pyr_level = -1;
		this.count = Integer.MAX_VALUE;
		this.moyenne_surf = -1;
		this.moyenne_perim = -1;
		this.moyenne_comp = -1;
		this.moyenne_epais_max = -1;
		this.moyenne_surf_surfconv = -1;
		this.variance_surf_surfconv = -1;
	}

	///////////// REGROUPEMENT BASIQUE
	/////////distances basiques
	public boolean Compatible(Box ibox, detection_arguments detection_parameters) {

		double deltaH, Cy, d;
		double d1, d2;
		int h_min;

		// Each of the three tests below is scaled by the smaller height of the two boxes.
		h_min = Math.min(this.h, ibox.getH());

		//  compatibilite en H
		deltaH = this.h - ibox.getH();
		if (deltaH < 0) deltaH *= -1;
		// E.g. heights 20 and 25 give deltaH 5 and ratio 5/20 = 0.25, which must stay under S1.
		if ((deltaH / h_min) >= detection_parameters.Get_S1()) return false;

		// compatibilite en Y
		Cy = this.cy - ibox.getCy();
		if (Cy < 0) Cy *= -1;
		if ((Cy / h_min) >= detection_parameters.Get_S2()) return false;

		//  compatibilite en X
		d1 = this.x_min - ibox.getXMax();
		// Exactly one of d1 and d2 is the horizontal gap when the boxes are apart, so the maximum
		// is that gap; e.g. this 0..10 and other 15..20 give d1 -20, d2 5, d 5. A negative d means
		// the boxes overlap in X.
		d2 = ibox.getXMin() - this.x_max;
		d = Math.max(d1, d2);
		//  boites qui se chevauchent en X
		if (d < 0) return true;
		// test de compatibilite en distance X

		if ((d / h_min) >= detection_parameters.Get_S3()) return false;

		return true;
	}

	boolean EncompassORIG(Box box) {
		return false;
	}

	boolean Encompass(Box box) {
		int x1 = this.x_min;
		int y1 = this.y_min;
		int x2 = this.x_max;
		int y2 = this.y_max;
		int x3 = box.getXMin();
		int y3 = box.getYMin();
		int x4 = box.getXMax();
		int y4 = box.getYMax();

		int xMin = Math.max(x1, x3);
		int xMax = Math.min(x2, x4);
		int yMin = Math.max(y1, y3);
		int yMax = Math.min(y2, y4);

		// These areas use the plain difference of the bounds, without the +1 used for h and w.
		double areaA = (x2 - x1) * (y2 - y1);
		double areaB = (x4 - x3) * (y4 - y3);
		double overlap = (yMin <= yMax && xMin <= xMax) ? ((xMax - xMin) * (yMax - yMin)) : 0.0;
		// The boxes match when the overlap covers at least 70% of either one; e.g. 0..10 by 0..10
		// against 5..15 by 0..10 gives overlap 50 over areas 100 and 100, a ratio of 0.5 for each,
		// so false.
		if ((overlap / areaA) < 0.7 && (overlap / areaB) < 0.7)
			return false;
		return true;
	}

	// fusion de deux boites
	public void Fusion(Box ibox) {
		// The result is the union rectangle, and the centre and size are recomputed from the new
		// bounds.
		this.x_min = Math.min(this.x_min, ibox.getXMin());
		this.x_max = Math.max(this.x_max, ibox.getXMax());
		this.y_min = Math.min(this.y_min, ibox.getYMin());
		this.y_max = Math.max(this.y_max, ibox.getYMax());
		this.cx = (this.x_max + this.x_min) / 2;
		this.cy = (this.y_max + this.y_min) / 2;
		this.h = this.y_max - this.y_min + 1;
		this.w = this.x_max - this.x_min + 1;
		//  les caracteristiques sont cumulees, pas moyennees
		this.moyenne_comp += ibox.getMoyenneComp();
		this.moyenne_surf += ibox.getMoyenneSurf();
		this.moyenne_perim += ibox.getMoyennePerim();
		this.moyenne_epais_max += ibox.getMoyenneEpaisMax();
		this.moyenne_surf_surfconv += ibox.getMoyenneSurfConv();
		this.variance_surf_surfconv += ibox.getVarianceSurfConv();
		// Sums and count grow together, so each summed field divided by count gives the mean over
		// the gathered regions.
		this.count += ibox.getCount();
	}

	/**
	 * Crops the label array to the region bounds and returns a mask where pixels carrying label
	 * num_reg are 255 and all others are 0, so other regions that fall inside the rectangle are
	 * left out.
	 */
	public BufferedImage extract_region(Labels lab_contour, Regions reg, int num_reg) {
		int i, j;
		int regx_min, regx_max, regy_min, regy_max;
		int width, height;
		regx_min = reg.getXmin();
		regx_max = reg.getXmax();
		regy_min = reg.getYmin();
		regy_max = reg.getYmax();
		width = regx_max - regx_min + 1;
		height = regy_max - regy_min + 1;
		int[] outarray = new int[width * height];
		int offset_dest, offset_src;
		int startX, startY;

		// The label array is read row by row with the label image width as stride, so offset_src
		// is recomputed at each new row; the inner loop only advances it across the box width.
		for (i = regy_min, offset_dest = 0, offset_src = (lab_contour.getWidth() * regy_min + regx_min); i <= regy_max; i++, offset_src = (lab_contour.getWidth() * i + regx_min)) {
			for (j = regx_min; j <= regx_max; offset_src++, j++) {
				if (lab_contour.getValue(offset_src) == num_reg)
					outarray[offset_dest++] = 255;
				else
					outarray[offset_dest++] = 0;
			}
		}

		BufferedImage outimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		startX = startY = 0;
		// Converts the grey values in outarray before they are written into the image by setRGB.
		Util.greyToColorImage(outarray, width, height);
		outimg.setRGB(startX, startY, width, height, outarray, 0, width);

		return outimg;
	}
}
