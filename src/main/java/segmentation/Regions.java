package segmentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import preprocessing.Util;

public class Regions
{
	/**
	 * Sentinel meaning no pyramid level has been set; level keeps this value until setLevel is
	 * called.
	 */
	public final int NOLEVEL = -1;
	/*
	 * Regions and features such as the number of the level, perimeter, extent,
	 * bounding box, centre of gravity, equivalent diameter, and mask are defined.
	 */
	// bounding box
	private int x_min = 0;
	private int y_min = 0;
	private int x_max = 0;
	private int y_max = 0;

	// centre of gravity
	private int xg = 0;
	private int yg = 0;

	// IW
	private int low_valued_neighbour = 0;
	private int high_valued_neighbour = 0;
	
	// surface of the region
	private int surface = 0;

	// equivalent diameter
	private double dec = 0.0;

	// level of the region
	private int level = NOLEVEL;

	// perimeter
	private double perimeter;

	// average complexity
	private double moyenne_comp;

	// average surface
	private double moyenne_surf;

	// average perimeter
	private double moyenne_perim;

	// average maximum thickness
	private double moyenne_epais_max;
	
	// average of surface ratio
	private double moyenne_surf_surfconv;
	
	// variance of surface ratio
	private double variance_surf_surfconv;

	// height
	private int h;

	// width
	private int w;

	/*
	 * @return height
	 * 
	 * Get the height of the rectangle circumscribed on the cell.
	 */
	public int getH()
	{
		return h;
	}

	/*
	 * @param h
	 * 
	 * Set the height of the rectangle circumscribed on the cell.
	 */
	public void setH(int h)
	{
		this.h = h;
	}

	/*
	 * @return width
	 * 
	 * Get the width of the rectangle circumscribed on the cell.
	 */
	public int getW()
	{
		return w;
	}

	/*
	 * @param w
	 * 
	 * Set the width of the rectangle circumscribed on the cell.
	 */
	public void setW(int w)
	{
		this.w = w;
	}

	/*
	 * @return average complexity
	 * 
	 * Get the average complexity of the region.
	 */
	public double getMoyenneComp()
	{
		return moyenne_comp;
	}

	/*
	 * @return average surface
	 * 
	 * Get the average surface of the region.
	 */
	public double getMoyenneSurf()
	{
		return moyenne_surf;
	}

	/*
	 * @return average perimeter
	 * 
	 * Get the average perimeter of the region.
	 */
	public double getMoyennePerim()
	{
		return moyenne_perim;
	}

	/*
	 * @return average maximum thickness
	 * 
	 * Get the average maximum thickness of the region.
	 */
	public double getMoyenneEpaisMax()
	{
		return moyenne_epais_max;
	}
	
	/*
	 * @return average moyenne_surf_surfconv
	 * 
	 * Get the average of the surface ratio.
	 */
	public double getMoyenneSurfConv()
	{
		return moyenne_surf_surfconv;
	}
	
	/*
	 * @return variance_surf_surfconv
	 * 
	 * Get the variance of the surface ratio.
	 */
	public double getVarianceSurfConv()
	{
		return variance_surf_surfconv;
	}

	/*
	 * @param moyenne_comp
	 *                     
	 * Set the average complexity of the region.
	 */
	public void setMoyenneComp(double moyenne_comp)
	{
		this.moyenne_comp = moyenne_comp;
	}

	/*
	 * @param moyenne_surf
	 *                     
	 * Set the average surface of the region.
	 */
	public void setMoyenneSurf(double moyenne_surf)
	{
		this.moyenne_surf = moyenne_surf;
	}

	/*
	 * @param moyenne_perim
	 * 
	 * Set the average perimeter of the region.
	 */
	public void setMoyennePerim(double moyenne_perim)
	{
		this.moyenne_perim = moyenne_perim;
	}

	/*
	 * @param moyenne_epais_max
	 * 
	 * Set the average maximum thickness of the region.
	 */
	public void setMoyenneEpaisMax(double moyenne_epais_max)
	{
		this.moyenne_epais_max = moyenne_epais_max;
	}
	
	/*
	 * @param moyenne_surf_surfconv
	 * 
	 * Set the average of the surface ratio.
	 */
	public void setMoyenneSurfConv(double moyenne_surf_surfconv)
	{
		this.moyenne_surf_surfconv = moyenne_surf_surfconv;
	}
	
	/*
	 * @param variance_surf_surfconv
	 * 
	 * Set the variance of the surface ratio.
	 */
	public void setVarianceSurfConv(double variance_surf_surfconv)
	{
		this.variance_surf_surfconv = variance_surf_surfconv;
	}

	/*
	 * @param x
	 *          minimum x (smallest abscissa)
	 * 
	 * Set the bounding box's superior-left point's x corner.
	 */
	public void setXmin(int x)
	{
		this.x_min = x;
	}

	/*
	 * @return minimum x (smallest abscissa)
	 * 
	 * Get the bounding box's superior-left point's x corner.
	 */
	public int getXmin()
	{
		return x_min;
	}

	/*
	 * @param y 
	 *          minimum y (smallest ordinate)
	 * 
	 * Set the bounding box's superior-left point's y corner.
	 */
	public void setYmin(int y)
	{
		this.y_min = y;
	}

	/*
	 * @return minimum y (smallest ordinate)
	 * 
	 * Get the bounding box's superior-left point's y corner.
	 */
	public int getYmin()
	{
		return y_min;
	}

	/*
	 * @param l
	 *          pyramid level
	 * 
	 * Set the pyramid level.
	 */
	public void setLevel(int l)
	{
		this.level = l;
	}

	/*
	 * @return pyramid level
	 * 
	 * Get the pyramid level.
	 */
	public int getLevel()
	{
		return this.level;
	}

	/*
	 * @param x 
	 *          maximum x (largest abscissa)
	 * 
	 * Set the bounding box's inferior-right point's x corner.
	 */
	public void setXmax(int x)
	{
		this.x_max = x;
	}

	/*
	 * @return maximum x (largest abscissa)
	 * 
	 * Get the bounding box's inferior-right point's x corner.
	 */
	public int getXmax()
	{
		return x_max;
	}

	/*
	 * @param y
	 *          maximum y (largest ordinate)
	 * 
	 * Set the bounding box's inferior-right point's y corner.
	 */
	public void setYmax(int y)
	{
		this.y_max = y;
	}

	/*
	 * @return maximum y (largest ordinate)
	 * 
	 * Get the bounding box's inferior-right point's y corner.
	 */
	public int getYmax()
	{
		return y_max;
	}

	/*
	 * @param P
	 *          Set the perimeter of the region
	 * 
	 * Set the perimeter of the region
	 */
	public void setPerimeter(double P)
	{
		this.perimeter = P;
	}

	/*
	 * @return perimeter
	 * 
	 * Get the perimeter of the region
	 */
	public double getPerimeter()
	{
		return perimeter;
	}

	/*
	 * @param LVN
	 * 
	 * IW
	 */
	public void setLowValueNeighbour(int LVN)
	{
		this.low_valued_neighbour = LVN;
	}

	/*
	 * @return lowValuedNeighbour
	 * 
	 * 
	 * IW
	 */
	public int getLowValuedNeighbour()
	{
		return low_valued_neighbour;
	}

	/*
	 * @param HVN
	 * 
	 * IW
	 */
	public void setHighValueNeighbour(int HVN)
	{
		this.high_valued_neighbour = HVN;
	}

	/*
	 * @return highValuedNeighbour
	 * 
	 * 
	 * IW
	 */
	public int getHighValuedNeighbour()
	{
		return high_valued_neighbour;
	}

	/*
	 * @return xg
	 * 
	 * Get the x coordinate of the centre of gravity.
	 */
	public int getXg()
	{
		return xg;
	}

	/*
	 * @param xg
	 * 
	 * Set the x coordinate of the centre of gravity.
	 */
	public void setXg(int xg)
	{
		this.xg = xg;
	}

	/*
	 * @return yg
	 * 
	 * Get the y coordinate of the centre of gravity.
	 */
	public int getYg()
	{
		return yg;
	}

	/*
	 * @param yg
	 * 
	 * Set the y coordinate of the centre of gravity.
	 */
	public void setYg(int yg)
	{
		this.yg = yg;
	}

	/*
	 * @return surface
	 * 
	 * Get the surface of the region.
	 */
	public int getSurface()
	{
		return surface;
	}

	/*
	 * @param surf
	 * 
	 * Set the surface of the region.
	 */
	public void setSurface(int surf)
	{
		surface = surf;
	}

	/*
	 * @param d
	 * 
	 * Set the equivalent diameter of the region.
	 */
	public void setDec(double d)
	{
		this.dec = d;
	}

	/*
	 * @return equivalent diameter
	 * 
	 * Get the equivalent diameter of the region.
	 */
	public double getDec()
	{
		return dec;
	}

	/**
	 * Add a point to the region, updating all of its components.
	 *
	 * @param x
	 * @param y
	 */
	public void add_point_to_region(int x, int y)
	{
		// Update both xmin and xmax (resp. ymin, ymax)
		x_min = Math.min(x_min, x);
		// The box only ever grows: each point can lower the min corners and raise the max corners,
		// never the reverse, so the corners must be seeded before the first point.
		x_max = Math.max(x_max, x);
		y_min = Math.min(y_min, y);
		y_max = Math.max(y_max, y);

		// For the center of gravity, add point value
		xg = xg + x;
		// xg and yg hold running sums of coordinates here, not the centre itself; dividing them by
		// surface gives the mean point. The sums are plain ints and wrap on very large regions.
		yg = yg + y;

		// Increase the surface value by one
		surface = surface + 1;
	}
	
	/**
	 * Rescale a region defined on resolution <code>scale_old</code> to a
	 * resolution <code>scale_new</code> (note: we must always have
	 * <code>scale_old >= scale_new</code>).
	 * 
	 * @param reg       original region, defined on a larger image.
	 * @param scale_old original scale of the region (may be different than
	 *                  <code>reg.level</code>).
	 * @param scale_new target scale.
	 */
	public static void rescale_size(Regions reg, int scale_old, int scale_new)
	{
		// Only checked when assertions are enabled; otherwise a negative difference makes 2^-1 =
		// 0.5, which truncates mag to 0 and collapses the box to a point.
		assert scale_old >= scale_new;

		// One step between scales doubles each axis, e.g. scale 3 to scale 1 gives mag = 4.
		int mag = (int) Math.pow(2, scale_old - scale_new);

		reg.setXmin(reg.getXmin() * mag);
		reg.setYmin(reg.getYmin() * mag);
		// Max corners are inclusive, so the last coarse pixel expands to its far edge: with mag 4,
		// xmax 5 becomes (6 * 4) - 1 = 23, covering 20..23, while xmin 3 becomes 12.
		reg.setXmax(((reg.getXmax() + 1) * mag) - 1);
		reg.setYmax(((reg.getYmax() + 1) * mag) - 1);
		reg.setXg(reg.getXg() * mag);
		reg.setYg(reg.getYg() * mag);
		// Area grows with both axes, so 10 pixels at mag 4 become 160.
		reg.setSurface((reg.getSurface()) * (mag * mag));
		reg.setDec(reg.getDec());
		reg.setLowValueNeighbour(reg.getLowValuedNeighbour());
		reg.setHighValueNeighbour(reg.getHighValuedNeighbour());
	}

	/**
	 * Determines if region <code>regi</code> strictly dominates region
	 * <code>regj</code>, i.e. has a smaller equivalent diameter.
	 *
	 * @param regi first region.
	 * @param regj second region.
	 * 
	 * @return <code>true</code> if <code>regi</code> dominates
	 *         <code>regj</code>, <code>false</code> otherwise.
	 */
	public static boolean dominates(Regions regi, Regions regj)
	{
		// Strict comparison: two regions with equal diameters never dominate each other.
		if (regi.getDec() < regj.getDec())
			return true;
		else
			return false;
	}

	/**
	 * Calculate the normalized overlap between bounding boxes of two regions. This
	 * is done by dividing the surface of the intersection by the surface of the
	 * smaller of the two regions.
	 *
	 * @param regi the first region.
	 * @param regj the second region.
	 * 
	 * @return the normalized overlap between bounding boxes of two regions.
	 */
	public static double overlap(Regions regi, Regions regj)
	{
		int regi_xmin = regi.getXmin();
		int regi_xmax = regi.getXmax();
		int regi_ymin = regi.getYmin();
		int regi_ymax = regi.getYmax();
		int regj_xmin = regj.getXmin();
		int regj_xmax = regj.getXmax();
		int regj_ymin = regj.getYmin();
		int regj_ymax = regj.getYmax();

		// Intersection of the two inclusive boxes; it is empty when a min exceeds its max.
		int ov_xmin = Math.max(regi_xmin, regj_xmin);
		int ov_xmax = Math.min(regi_xmax, regj_xmax);
		int ov_ymin = Math.max(regi_ymin, regj_ymin);
		int ov_ymax = Math.min(regi_ymax, regj_ymax);

		// Boxes that only share one row or column still count, with an overlap width of 1.
		if (ov_xmin <= ov_xmax && ov_ymin <= ov_ymax)
		// If the regions do overlap,
		{
			// Calculate the surfaces of the three rectangles
			int regi_area = (regi_xmax - regi_xmin + 1) * (regi_ymax - regi_ymin + 1);
			int regj_area = (regj_xmax - regj_xmin + 1) * (regj_ymax - regj_ymin + 1);
			int ov_area = (ov_xmax - ov_xmin + 1) * (ov_ymax - ov_ymin + 1);

			// Dividing by the smaller box keeps the result in [0, 1], and gives 1.0 when one box
			// lies wholly inside the other.
			int min_area = Math.min(regi_area, regj_area);

			return (double) ov_area / min_area;
		} else
			// Otherwise,
			return 0.0;
	}

	/**
	 * Draw a list of regions, at half their coordinates, onto a copy of an image.
	 *
	 * @param L          the list of regions.
	 * @param img        the image associated to the list of regions.
	 * @param image_name the name of the output file.
	 */
	public static void show_list(ArrayList<Regions> L, BufferedImage img, String image_name)
	{
		BufferedImage outimg = Util.imageScale(img, 1.0);
		Graphics2D g = outimg.createGraphics();

		// Set stroke properties
		g.setStroke(new BasicStroke(1.0f));
		g.setColor(Color.red);

		// Add regions one by one
		for (int l = 0; l < L.size(); l++)
		{
			Regions r = L.get(l);
			// Integer halving, e.g. xmin 7 and xmax 12 draw at x = 3 with width 6 / 2 = 3.
			int x = (r.getXmin()) / 2;
			int y = (r.getYmin()) / 2;
			int w = (r.getXmax() - r.getXmin() + 1) / 2;
			int h = (r.getYmax() - r.getYmin() + 1) / 2;
			g.drawRect(x, y, w, h);
		}

		// Drawing is finished before the image is written, so the file holds every rectangle.
		g.dispose();

		// Save output image
		try
		{
			ImageIO.write(outimg, "png", new File(image_name));
		} catch (Exception e)
		{
			// Write failures are only reported; the method returns normally and no file may exist.
			System.err.printf("cannot write image %s\n", image_name);
		}
	}

	/**
	 * Regions are initially defined at resolution <code>i</code>. This method
	 * redefines them at resolution <code>i - 1</code>.
	 *
	 * @param L
	 */
	public static void redefine_regions(ArrayList<Regions> L)
	{
		for (int l = 0; l < L.size(); l++)
		{
			Regions r = L.get(l);

			// Change the dimensions of the region
			r.setXmin((r.getXmin()) / 2);
			r.setYmin((r.getYmin()) / 2);
			// Halving with + 1 keeps the inclusive max corner past the halved box, e.g. xmax 9
			// becomes 5.
			r.setXmax((r.getXmax()) / 2 + 1);
			r.setYmax((r.getYmax()) / 2 + 1);

			// Change the coordinate of the center
			r.setXg((r.getXg()) / 2);
			r.setYg((r.getYg()) / 2);

			// Set the height and the width
			r.setH((r.getH()) / 2);
			r.setW((r.getW()) / 2);
			// Surface is recomputed from h and w, not from the corners, so it must follow their
			// update; h 6 and w 8 become 3 and 4, giving 12.
			r.setSurface((r.getH()) * (r.getW()));
		}
	}
}
