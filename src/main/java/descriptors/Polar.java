package descriptors;

import java.awt.image.BufferedImage;

import preprocessing.Util;

import segmentation.Labels;
import segmentation.Regions;

/**
 * Samples a shape on a polar grid around its centre (ANGLE columns, RAYON rows) and takes a 1-D
 * DFT magnitude along the angle for each radius row.
 */
public class Polar {

    /**
     * This is the same value as Math.PI.
     */
    final double M_PI=Math.PI;
    int barycenter_x, barycenter_y;


    /**
     * create a new instance of Polar
     */
    public Polar(){
    }

    /**
     * Computes the gravity center of the region
     */
    public void computeGravityCenter(BufferedImage image)
    {
        int i = 0;
        int width = image.getWidth();
        int height = image.getHeight();

        int[] array = Util.getImageArray(image);
        int y,x,surface = 0;

        barycenter_x = 0;
        barycenter_y = 0;

        for (y = 0; y < height; y++)
        {
            for (x = 0; x < width; x++)
            {
                // i walks the pixels in the same row-major order as x + y*width.
                if (array[i++]!=0)
                {
                    barycenter_x += x;
                    barycenter_y += y;
                    surface++;
                }
            }
        }

        // Integer division truncates: an x sum of 15 over 4 pixels gives 3. An image with no
        // nonzero pixel throws ArithmeticException here. Compute_Polar_Image(BufferedImage, ...)
        // reads these fields, so this method must run first.
        barycenter_x /= surface;
        barycenter_y /= surface;
    }



    /************************************ 1) Passage en coordonnes polaires   *************************************/


    /**
     * Computes the matrix size
     * @param ANGLE Discretized angle
     * @param RAYON Discretized radius
     */
    public int matrix_size1(int ANGLE, int RAYON)
    {
        double pas_angulaire;
        double theta;
        int r, size=0;

        // Counts by running the same floating-point theta loop as cos_sin_matrices1 and
        // Compute_Polar_Image, so the length matches the number of samples they write. The 0.00001
        // margin keeps an accumulated theta that lands just under 2π from adding a sample that
        // duplicates theta = 0.
        pas_angulaire = (2*M_PI)/(double)(ANGLE);
        for (r = 0 ; r < RAYON ; r++)
            for (theta = 0 ; theta < ((2*M_PI)-0.000010) ; theta += pas_angulaire)
            {
                size++;
            }

        return size;
    }

    /**
     * Computes arrays for cos and sin
     * @param ANGLE Discretized angle
     * @param RAYON Discretized radius
     * @param sin Array of sinus
     * @param cos Array of cosinus
     */
    public void cos_sin_matrices1(int ANGLE, int RAYON, double[] sin, double[] cos)
    {
        double pas_angulaire;
        double theta;
        int r , i=0;

        // The same angle sequence is repeated for every radius, so entry r*steps + j belongs to
        // ring r and angle j. The parameter order here is sin, cos.
        pas_angulaire = (2*M_PI)/(double)(ANGLE);
        for (r = 0 ; r < RAYON ; r++)
            for (theta = 0 ; theta < ((2*M_PI)-0.000010) ; theta += pas_angulaire)
            {
                cos[i] = Math.cos(theta);
                sin[i] = Math.sin(theta);
                i++;
            }
    }

    /**
     * Computes the polar image from region
     * @param lab Image of labeled regions
     * @param regions Array of regions
     * @param studied_region Studied region
     * @param ANGLE Discretized angle
     * @param RAYON Discretized radius
     * @return Polar image
     */
    public BufferedImage Compute_Polar_Image(Labels lab, Regions[] regions, int studied_region, int ANGLE, int RAYON)
    {
        Regions reg;
        int xg, yg;
        int  x_min, x_max, y_min, y_max;
        int distance, d_max=0,size_polar=0;
        double r_pol, theta, pas_angulaire, pas_largeur;
        int bclX, bclY, X, Y;
        double r1, r2;
        int l = 0;

        // xg and yg come from the region itself. Samples outside the bounding box are written as 0
        // without being read.
        reg = regions[studied_region];
        int width = lab.getWidth();

        BufferedImage outimg = new BufferedImage(ANGLE, RAYON, BufferedImage.TYPE_INT_ARGB);
        int[] outarray = new int[ANGLE*RAYON];

        x_min = reg.getXmin();
        x_max = reg.getXmax();
        y_min = reg.getYmin();
        y_max = reg.getYmax();
        xg = reg.getXg();
        yg = reg.getYg();

        for (bclY = y_min; bclY <= y_max; bclY++)
            for (bclX = x_min; bclX <= x_max; bclX++)
            {
                if (lab.getValue(bclX + bclY*width)==studied_region)
                {
                    // d_max is the ceiling of the largest centre-to-pixel distance.
                    distance = (int)Math.ceil(Math.sqrt((bclX-xg)*(bclX-xg) + (bclY-yg)*(bclY-yg)));
                    d_max = distance>d_max? distance : d_max;
                }
            }

        // passage en polaire
        pas_angulaire = (2*M_PI)/(double)(ANGLE);
        // Row r samples radius r*pas_largeur, so the last row falls one step short of d_max.
        // Example: d_max 40 with RAYON 8 gives radii 0, 5, ..., 35.
        pas_largeur = (double)d_max/(double)RAYON;
        r_pol = 0;

        for (int r = 0 ; r < RAYON ; r++)
        {
            for (theta = 0 ; theta < ((2*M_PI)-0.000010) ; theta += pas_angulaire)
            {
                r1 = r_pol * Math.cos(theta);
                // When r1 lies within 0.00001 of a .5 boundary, it is pulled just below that
                // boundary. Example: 2.5 becomes 2.49999 and rounds to 2 rather than 3, so exact
                // halves round down.
                if ((int) Math.round(r1-0.00001) != (int) Math.round(r1+0.00001))
                    r1 -= 0.00001 ;
                r2 = r_pol * Math.sin(theta);
                if ((int)Math.round(r2-0.00001) != (int)Math.round(r2+0.00001))
                    r2 -= 0.00001;

                size_polar++;
                X = xg + (int)Math.round(r1);
                Y = yg + (int)Math.round(r2);

                if (X>x_max || X<x_min || Y>y_max || Y<y_min)
                    outarray[l++] = 0;
                else
                {
                    if (lab.getValue(X + (Y*width))== studied_region)
                        outarray[l++] = 0xFF;
                    else
                        outarray[l++] = 0;
                }
            }
            r_pol += pas_largeur;
        }

        int startX=0,startY=0;
        Util.greyToColorImage(outarray, ANGLE, RAYON);
        // The scan width is ANGLE, so the output is row-major with one row per radius.
        outimg.setRGB(startX,startY,ANGLE,RAYON,outarray,0,ANGLE);


            
        return outimg;

    } // passage en polaire



    /**
     * Computes the polar image from shape image
     * @param image Image to transform
     * @param ANGLE Discretized angle
     * @param RAYON Discretized radius
     * @return Polar image
     */
    public BufferedImage Compute_Polar_Image(BufferedImage image, int ANGLE, int RAYON)
    {
        int distance, d_max=0;
        double r_pol, theta, pas_angulaire, pas_largeur;
        int bclX, bclY, X, Y;
        double r1, r2;
        int l = 0;

        int width = image.getWidth();
        int height = image.getHeight();

        BufferedImage outimg = new BufferedImage(ANGLE, RAYON, BufferedImage.TYPE_INT_RGB);
        int[] outarray = new int[ANGLE*RAYON];

        int[] array = Util.getImageArray(image);

        for (bclY = 0; bclY < height; bclY++)
            for (bclX = 0; bclX < width; bclX++)
            {
                if (array[bclX + bclY*width]!=0)
                {
                    // Distances are measured from barycenter_x and barycenter_y set by
                    // computeGravityCenter. This overload bounds-checks against the image edges
                    // rather than a bounding box.
                    distance = (int)Math.ceil(Math.sqrt((bclX-barycenter_x)*(bclX-barycenter_x) + (bclY-barycenter_y)*(bclY-barycenter_y)));
                    d_max = distance>d_max? distance : d_max;
                }
            }

        // passage en polaire
        pas_angulaire = (2*M_PI)/(double)(ANGLE);
        pas_largeur = (double)d_max/(double)RAYON;
        r_pol = 0;

        for (int r = 0 ; r < RAYON ; r++)
        {
            for (theta = 0 ; theta < ((2*M_PI)-0.000010) ; theta += pas_angulaire)
            {
                r1 = r_pol * Math.cos(theta);
                if ((int) Math.round(r1-0.00001) != (int) Math.round(r1+0.00001))
                    r1 -= 0.00001 ;
                r2 = r_pol * Math.sin(theta);
                if ((int)Math.round(r2-0.00001) != (int)Math.round(r2+0.00001))
                    r2 -= 0.00001;

                X = barycenter_x + (int)Math.round(r1);
                Y = barycenter_y + (int)Math.round(r2);

                if (X>=width || X<0 || Y>=height || Y<0)
                    outarray[l++] = 0;
                else
                {
                    if (array[X + (Y*width)]!= 0)
                        outarray[l++] = 0xFF;
                    else
                        outarray[l++] = 0;
                }
            }
            r_pol += pas_largeur;
        }

        int startX=0,startY=0;
        Util.greyToColorImage(outarray, ANGLE, RAYON);
        outimg.setRGB(startX,startY,ANGLE,RAYON,outarray,0,ANGLE);


        
        return outimg;
    } // passage en polaire

    /************************************ 2) Fourier 2D pour descripteur de forme  *****************************************************/

    /**
     * Computes the matrix size
     * @param ANGLE Discretized angle
     */
    public int matrix_size2(int ANGLE)
    {
        // Always returns ANGLE squared.
        int size=0;

        for (int u = (-ANGLE/2)+1, i = 0 ; i < ANGLE ; i++, u++)
            for (int k = 0 ; k < ANGLE; k++)
            {
                size++;
            }

        return size;
    }

    /**
     * Computes the arrays for cos and sin
     * @param ANGLE Discretized angle
     * @param sin Array of sinus
     * @param cos Array of cosinus
     */
    public void cos_sin_matrices2(int ANGLE, double[] sin, double[] cos)
    {
        int indice = 0;

        // Row i holds frequency u = i - ANGLE/2 + 1, and entry (u, k) is stored at i*ANGLE + k.
        // The parameter order is sin, cos.
        for (int u = (-ANGLE/2)+1, i = 0 ; i < ANGLE ; i++, u++)
            for (int k = 0 ; k < ANGLE; k++)
            {
                cos[indice] = Math.cos((-2.0 * M_PI * u * k) / (double)ANGLE);
                sin[indice] = Math.sin((-2.0 * M_PI * u * k) / (double)ANGLE);
                indice ++;
            }
    }

    /**
     * Computes the fourier transform of the polar image
     * @param inarray array of the image
     * @param sin Array of sinus
     * @param cos Array of cosinus
     * @param ANGLE Discretized angle
     * @param RAYON Discretized radius
     * @return Array of the polar image fourier transform
     */
    public int[] Compute_TF_Image(int[] inarray, double[] sin, double[] cos, int ANGLE, int RAYON)
    {
        int rayon;
        double cosi, archh, archb;

        int width = ANGLE;
        int height = RAYON;
        int[] outarray = new int[width*height];

        int offset = 0, offsetY = 0;
        for (rayon = 0 ; rayon < RAYON ; rayon++)
        {
            // indice restarts for each radius row because the same ANGLE x ANGLE table is reused
            // for every row. inarray must be ANGLE*RAYON values in row-major order.
            int indice = 0;
            for (int u = (-ANGLE/2)+1, i = 0 ; i < ANGLE ; i++, u++)
            {
                archh = 0;
                archb = 0;
                for (int k = 0 ; k < ANGLE; k++){
                    archh = archh + (inarray[offsetY + k] * cos[indice]);
                    archb = archb + (inarray[offsetY + k] * sin[indice]);
                    indice ++;
                }
                archh = archh/(double)ANGLE;
                archb = archb/(double)ANGLE;
                // The magnitude ignores phase, so rotating the shape, which circularly shifts each
                // row, leaves the output unchanged. With inputs of 0 or 0xFF, a full ring gives
                // 255 at u = 0 and 0 elsewhere.
                cosi = Math.sqrt((archh*archh)+(archb*archb));
                outarray[offset] = (int)Math.round(cosi);
                offset++;
            }
            offsetY += width;
        }

        return outarray;
    }


    /************************************************** General   ****************************************************************/

    /**
     * Computes the polar image from region
     * @param lab Image of labeled regions
     * @param regions Array of regions
     * @param cos Array of cosinus
     * @param sin Array of sinus
     * @param ANGLE Discretized angle
     * @param RAYON Discretized radius
     * @return Polar image
     */
    public int[] Compute_Polar_Image(Labels lab, Regions[] regions, double[] cos, double[]sin, int studied_region, int ANGLE, int RAYON)
    {
        // cos and sin must come from cos_sin_matrices1 with the same ANGLE and RAYON. Note that
        // this method takes cos first, the reverse of that method's order.
        Regions reg;
        int xg, yg;
        int  x_min, x_max, y_min, y_max;
        int distance, d_max=0,i=0,size_polar=0;
        double r_pol, pas_angulaire, pas_largeur;
        double r1, r2;
        int bclX, bclY, X, Y, l = 0;

        reg = regions[studied_region];
        int width = lab.getWidth();
        int[] outarray = new int[ANGLE*RAYON];

        x_min = reg.getXmin();
        x_max = reg.getXmax();
        y_min = reg.getYmin();
        y_max = reg.getYmax();
        xg = reg.getXg();
        yg = reg.getYg();

        for (bclY = y_min; bclY <= y_max; bclY++)
            for (bclX = x_min; bclX <= x_max; bclX++)
            {
                if (lab.getValue(bclX + bclY*width)==studied_region)
                {
                    distance = (int)Math.ceil(Math.sqrt((bclX-xg)*(bclX-xg) + (bclY-yg)*(bclY-yg)));
                    d_max = distance>d_max? distance : d_max;
                }
            }
        pas_angulaire = (2*M_PI)/(double)(ANGLE);
        pas_largeur = (double)d_max/(double)RAYON;
        r_pol = 0;

        for (int r = 0 ; r < RAYON ; r++)
        {
            for (double theta = 0 ; theta < ((2*M_PI)-0.000010) ; theta += pas_angulaire)
            {
                // i is never reset between rings, which matches the ring-repeated tables. Unlike
                // the other overloads, no 0.00001 nudge is applied here, so exact halves round up.
                r1 = r_pol * cos[i];
                r2 = r_pol * sin[i];
                size_polar++;
                i++;
                X = xg + (int)Math.round(r1);
                Y = yg + (int)Math.round(r2);

                if (X>x_max || X<x_min || Y>y_max || Y<y_min)
                    outarray[l++] = 0;
                else
                {
                    if (lab.getValue(X + (Y*width))== studied_region)
                        outarray[l++] = 0xFF;
                    else
                        outarray[l++] = 0;
                }
            }
            r_pol += pas_largeur;
        }

        return outarray;

    } // passage en polaire


    /**
     * Computes the fourier transform of the polar image
     * @param inimg Source polar image
     * @param ANGLE Discretized angle
     * @param RAYON Discretized radius
     * @return Image of the fourier transform
     */
    public BufferedImage Compute_TF_Image(BufferedImage inimg, int ANGLE, int RAYON)
    {
        int rayon;
        double cos, archh, archb;

        int width = ANGLE;
        int height = RAYON;
        int[] inarray = Util.getImageArray(inimg);
        BufferedImage outimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] outarray = new int[width*height];

        int offset = 0, offsetY = 0;
        for (rayon = 0 ; rayon < RAYON ; rayon++)
        {
            for (int u = (-ANGLE/2)+1, i = 0 ; i < ANGLE ; i++, u++)
            {
                archh = 0;
                archb = 0;
                for (int k = 0 ; k < ANGLE; k++){
                    // This computes the same transform as the table-driven overload, but calls cos
                    // and sin inline for every term.
                    archh = archh + inarray[offsetY + k] * Math.cos((-2.0 * M_PI * u * k) / (double)ANGLE);
                    archb = archb + inarray[offsetY + k] * Math.sin((-2.0 * M_PI * u * k) / (double)ANGLE);
                }
                archh = archh/(double)ANGLE;
                archb = archb/(double)ANGLE;
                cos = Math.sqrt((archh*archh)+(archb*archb));
                // This uses the same half-rounding nudge as the polar sampling: a value at exactly
                // x.5 rounds down.
                if ((int) Math.round(cos-0.00001) != (int) Math.round(cos+0.00001))
                    cos -= 0.00001 ;
                outarray[offset] = (int)Math.round(cos);
                offset++;
            }
            offsetY += width;
        }

        int startX=0,startY=0;
        Util.greyToColorImage(outarray, width, height);
        outimg.setRGB(startX,startY,width,height,outarray,0,width);


        
        return outimg;
    }




} // Polar
