package descriptors;

import java.awt.image.BufferedImage;

import preprocessing.Util;

import regrouping.PointList;

public class Shape {

private int x_min;
private int x_max;
private int y_min_left;
private int y_max_left;
private int y_min_right;
private int y_max_right;


//**********************************************************************************************
	/**
	* <p>Title: Compute the left bounds of an image</p>
	*
	* <p>@param image, the image on which the left bound and ordinate side are studied</p>
	* 
  */
//**********************************************************************************************
	void left_bounds(BufferedImage image){
		
		int w, h, x, y, offset;
		int[] array;
		
		/** We catch the important data concerning the image */
		w = image.getWidth(null);
		h = image.getHeight(null);
		array = Util.getImageArray(image);
		
		
		/** From left to right, we can define if there's a white pixel. */
		offset = 0;
		/** If yes, we place the maxima and minima for the ordinate axis at the pixel ordinate */
		x_min = -1;
		// Only the first column holding white is kept, and its first and last white rows become
		// y_min_left and y_max_left. With no white pixel, x_min stays -1 and the y fields keep
		// their previous values.
		for(x = 0; x < w; x++){
			for(y = 0; y < h; y++){
				if(array[offset] == 255){
					if (x_min == -1) {
						x_min = x;
						y_min_left = y;
						y_max_left = y;
					}
					else
						y_max_left = y;
				}
				// Adding w moves down one row in the same column of the row-major array.
				offset = offset + w;
			}
			/** We stop the research after the first column containing a white pixel. */
			if (x_min != -1)
				return;
			// Points offset at the top of the next column.
			offset = x + 1;
		}
			
	}

//**********************************************************************************************
	/**
	* <p>Title: Compute the right bounds of an image</p>
	*
	* <p>@param inimg, the image on which the right bound and ordinate side are studied</p>
	* 
	*/
//**********************************************************************************************
	void right_bounds(BufferedImage inimg){
		
		int width, height, x, y, offset;
		int[] inarray;
				
		/** We catch the important data concerning the image */
		width  = inimg.getWidth(null);
		height = inimg.getHeight(null);
		inarray = Util.getImageArray(inimg);

		/** From right to left, we can define if there's a white pixel. */
		/** If yes, we place the maxima and the minima for the ordinate axis at the pixel ordinate */
		x_max  = -1;
		for(x = offset = width -1; x >= 0; x--){
			for(y = 0; y < height; y++){
				if(inarray[offset] == 255 ){
					if (x_max == -1) {
						x_max  = x;
						y_min_right = y;
						y_max_right = y;
					}
					else {
						y_max_right = y;
					}				
				}
				offset = offset + width;
			}
			/** We stop the research after the first column containing a white pixel. */
			if (x_max != -1)
				return;
			// x has not been decremented yet, so x - 1 is the top of the column scanned next.
			offset = x - 1;
		}
		
	}
	

//**********************************************************************************************
	/**
	* <p>Title: Compute the convex hull of a region in an image</p>
	*
	* <p>Description: Compute the left and the right hulls of a region,
	* draw their points, join them and fill the inside of the hull.</p>
	*
	* <p>@param inimg, the image on which the left and right hull are studied</p>
	* 
	* <p>@return a new image containing the filled hull</p>
	*/
//**********************************************************************************************
	public BufferedImage env_conv(BufferedImage inimg){

		int width, height, i, l;
		int j, startX, startY, y1, y2;
		int outarray[], inarray[];
		BufferedImage outimg;
		PointList pl, pr;
				
		width = inimg.getWidth(null);
		height = inimg.getHeight(null);
		inarray = Util.getImageArray(inimg);
		outarray = new int [width*height];
		l = width * height;
		pl = new PointList(width);
		pr = new PointList(width);
		
		/** setting to black */
		for (i=0; i<l; i++)
			outarray[i] = 0;
		/** creating the image */
		outimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		startX = startY = 0;
		Util.greyToColorImage(outarray, width, height);
		outimg.setRGB(startX, startY, width, height, outarray, 0, width);

		/** finding the left bounds */
		left_bounds(inimg);
		// With no white pixel there is no hull, and the image stays black.
		if (x_min == -1)
			return outimg;
		/** drawing the bar on the side */
		Util.drawLine(outimg, x_min, y_min_left, x_min, y_max_left);
		/** finding the right bounds */
		right_bounds(inimg);
		Util.drawLine(outimg, x_max, y_min_right, x_max, y_max_right);
		// The image is read back so the hull points are added on top of the two bars just drawn.
		outarray = Util.getImageArray(outimg);
					

		/** Left hull */
		
		pl.push_haut(x_min,y_min_left);
		pl.push_bas(x_min,y_max_left);

		y1 = y_min_left - 1;
		y2 = y_max_left + 1;
	
		// Left hull: y1 and y2 only move outward. A column adds a top point only if it has white
		// above the highest row seen so far, and a bottom point only if it has white below the
		// lowest. The points form a staircase widening from x_min toward x_max.
		for (i=x_min+1; i<=x_max; i++) {
			
			/** scan from top */
			for (j=0; j<=y1; j++)
				if (inarray[i+j*width]==255) {
					pl.push_haut(i,j);
					y1 = j-1;
					break;
				}
				
			/** scan from bottom */
			for (j=height-1; j>=y2; j--)
				if (inarray[i+j*width]==255) {
					pl.push_bas(i,j);
					y2= j+1;
					break;
				}			

		}
		
		for (i=0; i<pl.getNbPointHaut(); i++)
			outarray[pl.getXHaut(i)+pl.getYHaut(i)*width]=255;

		for (i=0; i<pl.getNbPointBas(); i++)
			outarray[pl.getXBas(i)+pl.getYBas(i)*width]=255;


		/** Right hull */
				
		pr.push_haut(x_max, y_min_right);
		pr.push_bas(x_max, y_max_right);

		y1 = y_min_right - 1;
		y2 = y_max_right + 1;
	
		// The right hull mirrors the left one. It walks from x_max back to x_min, with its own y1
		// and y2 starting from the right bar.
		for (i=x_max-1; i>=x_min; i--) {
			
			/** scan from top */
			for (j=0; j<=y1; j++)
				if (inarray[i+j*width]==255) {
					pr.push_haut(i,j);
					y1 = j-1;
					break;
				}
				
			/** scan from bottom */
			for (j=height-1; j>=y2; j--)
				if (inarray[i+j*width]==255) {
					pr.push_bas(i,j);
					y2= j+1;
					break;
				}	

		}
		
		for (i=0; i<pr.getNbPointHaut(); i++)
			outarray[pr.getXHaut(i)+pr.getYHaut(i)*width]=255;

		for (i=0; i<pr.getNbPointBas(); i++)
			outarray[pr.getXBas(i)+pr.getYBas(i)*width]=255;
		
		/* creating the image with the colors */		
		Util.greyToColorImage(outarray, width, height);
		outimg.setRGB(startX, startY, width, height, outarray, 0, width);

		
		/* joining the last points of the left and right hulls */
		Util.drawLine(outimg, pl.getXHaut(pl.getNbPointHaut()-1),pl.getYHaut(pl.getNbPointHaut()-1),
					pr.getXHaut(pr.getNbPointHaut()-1),pl.getYHaut(pl.getNbPointHaut()-1));
		Util.drawLine(outimg, pl.getXBas(pl.getNbPointBas()-1),pl.getYBas(pl.getNbPointBas()-1),
					pr.getXBas(pr.getNbPointBas()-1),pl.getYBas(pl.getNbPointBas()-1));				

		/* curving the points */
		pl.parcours_left(outimg);
		pr.parcours_right(outimg);
		
		// This paints every row between its first and last white pixel, turning the outline into a
		// solid shape.
		fill_in(outimg);
		
		return outimg;
	

	}
	
//**********************************************************************************************
	/**
	* <p>Title: Compute the perimeter of a region in an image</p>
	*
	* <p>Description: counting the white pixels having at least one black neighbour
	* among their four neighbours.</p>
	*
	* <p>@param inimg, the image on which the perimeter will be computed</p>
	* 
	*/
//**********************************************************************************************
	public int perim(BufferedImage inimg){

		int perim, width, height, i, j;
		int offset, offset_1, offset_2;
		int[] inarray;

		/** Getting datas */		
		perim = 0;
		// The corner and edge indexes assume width and height of at least 2.
		width = inimg.getWidth(null);
		height = inimg.getHeight(null);
		inarray = Util.getImageArray(inimg);

		/* a part: inner pixels */
		offset = 1 + width;
		// Interior pixels have all four neighbours, so a white pixel counts when any of them is
		// black (0). After each row, offset += 2 skips this row's last pixel and the next row's
		// first. With width 5, row j ends at j*5+4, and +2 lands on (j+1)*5+1.
		for (j=1; j<height-1; j++) {
			for (i=1; i<width-1; i++){
				if ( (inarray[offset] == 255) && 
				((inarray[offset-1]==0) || (inarray[offset+1]==0) || (inarray[offset-width]==0) || (inarray[offset+width]==0))  )
					perim++;
				offset++;
			}
			/* offset incrementation */
			offset += 2;
		}

		/* b part: top and bottom rows */
		offset_1 = 1; 
		offset_2 = 1 + width*(height-1);
		// Edge pixels test only the neighbours inside the image. The outside is not treated as
		// black, so a region touching the edge adds no perimeter there.
		for (i = 1; i<width-1; i++) {
			if ( (inarray[offset_1] == 255) && ((inarray[offset_1-1]==0) || (inarray[offset_1+1]==0) || (inarray[offset_1+width]==0)) )
				perim++;
			if ( (inarray[offset_2] == 255) && ((inarray[offset_2-1]==0) || (inarray[offset_2+1]==0) || (inarray[offset_2-width]==0)) )
				perim++;

			offset_1++;
			offset_2++;
		}
		
		/* c part: left and right columns */
		offset_1 = width; 
		offset_2 = -1 + 2*width;
		for (j = 1; j<height-1; j++) {
		
			if ( (inarray[offset_1] == 255) && ((inarray[offset_1+1]==0) || (inarray[offset_1-width]==0) || (inarray[offset_1+width]==0)) )
				perim++;
			if ( (inarray[offset_2] == 255) && ((inarray[offset_2-1]==0) || (inarray[offset_2-width]==0) || (inarray[offset_2+width]==0)) )
				perim++;

			offset_1 = offset_1 + width;
			offset_2 = offset_2 + width;
		}
		
		/* d part: corners */
			if ( inarray[0] == 255 && (inarray[1]==0 || inarray[width]==0) )
				perim++;
			if ( inarray[width-1] == 255 && (inarray[width-2]==0 || inarray[2*width-1]==0) )
				perim++;
			if ( inarray[(height-1)*width] == 255 && (inarray[(height-2)*width]==0 || inarray[(height-1)*width+1]==0) )
				perim++;
			if ( inarray[height*width-1] == 255 && (inarray[(height-1)*width-1]==0 || inarray[height*width-2]==0) )
				perim++;

		return perim;

	}

	
//**********************************************************************************************
	/**
	* <p>Title: Compute the surface of a region in an image</p>
	*
	* <p>Description: Pixel by pixel we check if the image is white and count it.</p>
	*
	* <p>@param inimg, the image on which the surface is computed</p>
	* 
	*/
//**********************************************************************************************
	public int surface(BufferedImage inimg){

		int surface, width, height, l, offset;
		int[] inarray;

		/** Getting the data */
		surface = 0;
		width = inimg.getWidth(null);
		height = inimg.getHeight(null);
		l = width * height;
		inarray = Util.getImageArray(inimg);
		offset = 0;
		
		/** Count the white pixels */
		while (offset < l) {
			// 0xFF is the same white value 255 tested elsewhere.
			if (inarray[offset++] == 0xFF)
				surface++;
		}
		return surface;
		}

//**********************************************************************************************
	/**
	* <p>Title: Compute the thickness of an image</p>
	*
	* <p>Description: Erodes the white region step by step, recording for each pixel the step
	* at which it disappears, keeps the local maxima of these steps as skeleton points
	* and returns twice the greatest step found on the skeleton.</p>
	*
	* <p>@param inimg, the image on which the thickness is computed</p>
	* 
	*/
//**********************************************************************************************
	public int epaisseur(BufferedImage inimg) {

		int widthSRC, heightSRC, widthDEST, heightDEST, i, j;
		int mask0, mask1, step;
		int has_change;
		int[] inarray;
		int[][] img_tmp;
		int[] outarray;
		int[] val;
		int offset_val_1, offset_val_2;
		int offset_img;
		int offset_img_1, offset_img_2;
		int offset_img_c1, offset_img_c2;
		int max;
		int nb_point_squel;

		widthSRC = inimg.getWidth(null);
		heightSRC = inimg.getHeight(null);
		widthDEST = inimg.getWidth(null);
		heightDEST = inimg.getHeight(null);
		inarray = Util.getImageArray(inimg);
		img_tmp = new int[2][widthSRC * heightSRC];
		outarray = new int[widthSRC * heightSRC];
		mask0 = 0;
		mask1 = 1;

		/** setting to black */
		for (i = 0; i < widthSRC * heightSRC; i++)
			outarray[i] = 0;

		/** copy the image */
		for (i = 0; i < widthSRC * heightSRC; i++)
			img_tmp[mask0][i] = inarray[i];

		/** erosion step of each pixel */
		val = new int[widthSRC * heightSRC];

		/** top and bottom borders */
		offset_img_1 = 0;
		offset_img_2 = widthSRC * (heightSRC - 1);
		offset_val_1 = 0;
		offset_val_2 = widthSRC * (heightSRC - 1);
		for (i = 0; i < widthSRC; i++) {
			if (inarray[offset_img_1] == 0) {
				val[offset_val_1] = 1;
			}
			if (inarray[offset_img_2] == 0) {
				val[offset_val_2] = 1;
			}
			// Passes never write the outer rows and columns, so the first output buffer gets zero
			// borders here. Border pixels that are black in the input get step 1.
			img_tmp[mask1][offset_img_2++] = 0;
			img_tmp[mask1][offset_img_1++] = 0;
			offset_val_1++;
			offset_val_2++;
		}

		/** left and right borders */
		offset_img_1 = offset_val_1 = 0;
		offset_img_2 = widthSRC - 1;
		offset_val_2 = widthSRC - 1;
		for (j = 0; j < heightSRC; j++) {
			if (inarray[offset_img_1] == 0) {
				val[offset_val_1] = 1;
			}

			if (inarray[offset_img_2] == 0) {
				val[offset_val_2] = 1;
			}
			img_tmp[mask1][offset_img_2] = 0;
			img_tmp[mask1][offset_img_1] = 0;
			offset_img_1 += widthSRC;
			offset_img_2 += widthSRC;
			offset_val_1 += widthSRC;
			offset_val_2 += widthSRC;
		}

		// has_change starts at 2 and drops by one per pass, and any erased pixel sets it back to
		// 1. So the loop runs at least two passes and stops after the first pass that erases
		// nothing.
		has_change = 2;
		step = 1;
		do {
			has_change--;
			for (j = 1; j < heightSRC - 1; j++) {
				for (i = 1; i < widthSRC - 1; i++) {
					offset_img = i + j * widthDEST;
					offset_img_c1 = i + 1 + j * widthDEST;
					offset_img_c2 = i - 1 + j * widthDEST;
					if (img_tmp[mask0][offset_img] == 0)
						img_tmp[mask1][offset_img] = 0;
					else if (img_tmp[mask0][offset_img_c2] > 0 && img_tmp[mask0][offset_img_c1] > 0 &&
									img_tmp[mask0][offset_img + widthDEST] > 0 && img_tmp[mask0][offset_img - widthDEST] > 0)
						img_tmp[mask1][offset_img] = 1;
					else {
						// This pixel has a zero 4-neighbour, so it is erased at this step. val
						// records the step, which grows with the distance to the background.
						val[offset_img] = step;
						img_tmp[mask1][offset_img] = 0;
						has_change = 1;
					}
				}
			}
			// Swapping the two buffers makes this pass's output the next pass's input without
			// copying.
			mask0 ^= 1;
			mask1 ^= 1;
			step++;
		} while (has_change > 0);

		mask0 ^= 1;
		mask1 ^= 1;
		nb_point_squel = 0;
		// A skeleton point has val strictly above both vertical neighbours. The next loop also
		// accepts a two-pixel plateau, which is how an even width peaks.
		for (i = widthDEST; i < widthDEST * (heightDEST - 1); i++) {
			if (val[i] > val[i - widthDEST] && val[i] > val[i + widthDEST]) {
				nb_point_squel++;
				outarray[i] = 255;
			}
		}

		for (i = widthDEST; i < widthDEST * (heightDEST - 2); i++) {
			if (val[i] > val[i - widthDEST] && val[i] == val[i + widthDEST] && val[i] > val[i + 2 * widthDEST]) {
				nb_point_squel++;
				outarray[i] = 255;
			}
		}

		// These are the same tests across rows. j walks column i through every row, and i stays
		// within 1..width-2, so j-1 and j+1 stay in the same row.
		for (i = 1; i < widthDEST - 1; i++)
			for (j = i; j < widthDEST * heightDEST; j += widthDEST) {
				if (val[j] > val[j - 1] && val[j] > val[j + 1]) {
					nb_point_squel++;
					outarray[j] = 255;
				}
			}

		for (i = 1; i < widthDEST - 2; i++)
			for (j = i; j < widthDEST * heightDEST; j += widthDEST) {
				if (val[j] > val[j - 1] && val[j] == val[j + 1] && val[j] > val[j + 2]) {
					nb_point_squel++;
					outarray[j] = 255;
				}
			}

		max = 0;
		for (i = 0; i < widthDEST * heightDEST; i++) {
			if (outarray[i] > 0 && val[i] > max)
				max = val[i];
		}

		// Thickness is twice the deepest skeleton step. A long band 5 pixels high, clear of the
		// image edge, erodes its rows at steps 1, 2, 3, 2, 1; the middle row peaks at 3, and 6 is
		// returned.
		return 2 * max;
	}

//**********************************************************************************************
	/**
	* <p>Title: fill_in</p>
	*
	* <p>Description: modify the image by painting white, on each row, every pixel between
	* the first and the last white pixel.</p>
	*
	*/
//**********************************************************************************************
	void fill_in(BufferedImage inimg) {

		
		int width, height, offset_max, offset_min, offset, i, k, j;
		int[] inarray;
		
		
		/** Getting datas */
		width = inimg.getWidth(null);
		height = inimg.getHeight(null);
		inarray = Util.getImageArray(inimg);
		
		// offset_max starts at 0, but the right scan always finds at least the pixel found from
		// the left, so offset_max >= offset_min. A row with one white pixel paints nothing, and a
		// row with none is left alone.
		for (j=0; j<height; j++) {
			/** scan row by row from left */
			offset_min = -1;
			offset = j*width;
			for (i=0; i<width; i++)
				if (inarray[offset]==255) {
					offset_min= offset;
					break;
				}
				else
					offset++;

			/** scan row by row from right */
			if (offset_min!=-1) {
				offset_max=0;
				offset = (j+1)*width-1;
				for (i=width-1; i>=0; i--)
					if (inarray[offset]==255) {
						offset_max= offset;
						break;
					}
					else
						offset--;
								
			/** painting row by row */
			for (k=offset_min+1; k<offset_max; k++)
				inarray[k]=255;
			}
		}
		
		/** recreating the image */
		int startX, startY;
		startX = startY = 0;
		Util.greyToColorImage(inarray, width, height);
		// The filled array is written back into inimg itself, so the caller's image is modified.
		inimg.setRGB(startX, startY, width, height, inarray, 0, width);
	}
	 
///////////////////////////////////////////////////////////////////////////////
}
////////////////////////////////////////////////////////////////////////////////
