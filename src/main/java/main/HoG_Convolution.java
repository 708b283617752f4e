/*
 * Slides a trained HoG SVM over every position of a four-level image pyramid and writes the scores
 * as images. main reads five arguments (input image, map prefix, ranking prefix, serialized
 * SMOSVM, HoG parameter file) and builds the pyramid. For each level it scores every 72 by 24
 * window at a one-pixel step with HoG_Score.get_score. Each score goes to the window's center in a
 * score map and, if positive, in a weight map, while ranking keeps the 100 best windows. Both maps
 * are written as PGM files, and the ranked windows are drawn three ways into PNG files.
 */
package main;

import fr.lip6.classifier.SMOSVM;

import hypothesis_validation.HoG_Score;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import preprocessing.Parser;
import preprocessing.Util;

public class HoG_Convolution 
{
  /**
   * Window width and height in pixels; the drawing methods use them too, so changing them resizes
   * every drawn box.
   */
  static int border_x=72;
  static int border_y=24;
  /**
   * Number of best windows kept per level.
   */
  static int ranking_size=100;
  /**
   * Number of pyramid levels built and scanned.
   */
  static int pyramid_levels = 4;
  
  public static void main(String[] args) throws IOException
    {
    // Expects five arguments in this order; with fewer, the array access throws
    // ArrayIndexOutOfBoundsException.
    String input_image = args[0];
    String map_image = args[1];
    String rank_image = args[2];
    String hog_object = args[3];
    String hog_parameters = args[4];
    
    // parse the hog parameters
    Parser parser = new Parser();
    ArrayList<String> list = parser.Get_Array_List(hog_parameters);
      
    // read the image
    BufferedImage in_image = ImageIO.read(new File(input_image));
    BufferedImage[] image_pyramid = Util.Build_Pyramid(in_image, pyramid_levels);
    
    // read the hog object
    SMOSVM<double[]> cls= null;
    // Any failure to open or deserialize the classifier ends the process with status 1.
    try (ObjectInputStream obj = new ObjectInputStream(new FileInputStream(hog_object)))
      {
      cls = (SMOSVM)obj.readObject();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      System.exit(1);
      }
      
    // convolute the image with the hog
    HoG_Score score = new HoG_Score();
    
    // process the mage
    for(int level = 0; level<pyramid_levels; level++)
      {
      int avaliations = 0;
      int positives = 0;
      int width = image_pyramid[level].getWidth();
      int height = image_pyramid[level].getHeight();
      double[] image = new double[width*height];
      double[] weights = new double[width*height];
      // Pixels that no window center reaches, a band along the border, keep -Double.MAX_VALUE,
      // which write_svm_weight_as_pgm_image treats as unscored.
      for(int i = 0; i<width*height; i++) image[i] = -Double.MAX_VALUE;
      for(int i = 0; i<width*height; i++) weights[i] = 0;
      
      // ranking
      double[][] ranking_list = init_ranking(ranking_size);
      
      // get score in the different positions, the last window ending on the image's edge
      for(int i = 0; i<=width-border_x; i++)
        {
        // With <=, the last window ends exactly on the image edge: for a 100 by 30 level, i runs
        // 0..28 and j runs 0..6, which gives 203 windows. A level narrower than 72 or shorter than
        // 24 pixels gets no window at all.
        for(int j = 0; j<=height-border_y; j++)
          {
          // get a border_x by border_y patch
          BufferedImage sub_image;
          sub_image = image_pyramid[level].getSubimage(i,j,border_x,border_y);
          
          // get avaluation score
          double v = score.get_score(sub_image, cls, list);
          
          // store the score at the patch center
          int pos = (j+(border_y/2))*width+(i+border_x/2);
          // Center of the window at (i,j): for i=0 and j=0 it is x=36, y=12, so pos = 12*width+36.
          image[pos] = v;
          
          // ranking objects
          ranking(v,i,j,ranking_list,ranking_size);

          // Only positive scores enter the weight map; every other pixel stays 0.
          if (v>0)
            {
            weights[pos] = v;
            positives++;
            }
          avaliations++;
          }
        // Prints a progress dot to stderr every 25 columns.
        if ((i%(25))==0) System.err.printf(". ");
        }
      
      // print hog image map
      write_svm_weight_as_pgm_image(image,width,height,map_image+"_level_"+level+".pgm");
      write_svm_weight_as_pgm_image(weights,width,height,map_image+"_weights_"+level+".pgm");
      
      // print ranking images
      print_ranking_boxes(ranking_list,ranking_size,image_pyramid[level],rank_image+"_A_level_"+level+".png");
      print_ranking_crosses(ranking_list,ranking_size,image_pyramid[level],rank_image+"_B_level_"+level+".png");
      print_ranking_region(ranking_list,ranking_size,image_pyramid[level],rank_image+"_C_level_"+level+".png");
        
      // avaliations counts every window scored on this level.
      System.out.printf("Classifications : %d, positives : %d\n",avaliations,positives);
      }
    }

  /**
   * Each slot holds a score, an x and a y. Empty slots carry -Double.MAX_VALUE and position -1, so
   * any real score replaces them.
   */
  public static double[][] init_ranking(int rank_size)
    {
    double[][] rank = new double[rank_size][3];
    for(int i=0; i<rank_size; i++)
      {
      rank[i][0] = -Double.MAX_VALUE; // score
      rank[i][1] = -1; // x-position
      rank[i][2] = -1; // y-position
      }
    return rank;
    }

  /**
   * Keeps the rank_size highest scores seen, unsorted. It finds the slot with the lowest score
   * (the first such slot on ties, since the test is strict) and overwrites it only when the new
   * score is higher. While slots are empty they fill in order 0, 1, 2 and so on; a score equal to
   * the current lowest is not kept.
   */
  public static void ranking(double score, int x, int y, double[][] rank, int rank_size)
    {
    double min = Double.MAX_VALUE;
    int pos = Integer.MAX_VALUE;
    // search for the min 
    for(int i=0; i<rank_size; i++)
        {
        if ( rank[i][0] < min )
          {
          min = rank [i][0];
          pos = i;
          }
        }
    // error check
    assert(pos != Integer.MAX_VALUE);

    // replace value if is necessary
    if (rank[pos][0] < score)
      {
      rank[pos][0] = score;  // score
      rank[pos][1] = x; // x-position
      rank[pos][2] = y; // y-position
      }
    } 

  /**
   * Outlines every slot's window in black on the image returned by Util.imageScale(image,1.0);
   * empty slots are drawn at (-1,-1).
   */
  public static void print_ranking_boxes(double[][] rank, int rank_size, BufferedImage image, String file_name)
    {
    BufferedImage temp = Util.imageScale(image,1.0);
    Graphics2D g = temp.createGraphics();
    g.setStroke(new BasicStroke(1));
    g.setColor(Color.black);
    for(int i=0; i<rank_size; i++)
      {
      int x = (int)rank[i][1]; // x-position
      int y = (int)rank[i][2]; // y-position
      int w = border_x; // width
      int h = border_y; // height
      g.drawRect(x,y,w,h);
      }
    g.dispose();
    try
      {
      ImageIO.write(temp, "png", new File(file_name));
      }
    catch (Exception e)
      {
      System.err.printf("cannot write image\n");
      }
    }

  /**
   * Marks each window center with a white cross of arm length 5 and a black one shifted one pixel
   * down and right, so the mark shows on both light and dark pixels. Slot 0 also gets its window
   * outlined; because ranking keeps slots unsorted, slot 0 does not necessarily hold the highest
   * score.
   */
  public static void print_ranking_crosses(double[][] rank, int rank_size, BufferedImage image, String file_name)
    {
    BufferedImage temp = Util.imageScale(image,1.0);
    Graphics2D g1 = temp.createGraphics();
    g1.setStroke(new BasicStroke(1));
    g1.setColor(Color.white);
    Graphics2D g2 = temp.createGraphics();
    g2.setStroke(new BasicStroke(1));
    g2.setColor(Color.black);
    for(int i=0; i<rank_size; i++)
      {
      int size = 5; // the size of the cross
      int x = ((int)rank[i][1])+border_x/2; // x-position
      int y = ((int)rank[i][2])+border_y/2; // y-position
      g1.drawLine(x,y,x+size,y);
      g1.drawLine(x,y,x,y+size);
      g1.drawLine(x,y,x-size,y);
      g1.drawLine(x,y,x,y-size);
      g2.drawLine(x+1,y+1,x+1+size,y+1);    
      g2.drawLine(x+1,y+1,x+1,y+1+size);
      g2.drawLine(x+1,y+1,x+1-size,y+1);
      g2.drawLine(x+1,y+1,x+1,y+1-size);
      if(i==0)
        {
        g1.drawRect(x-border_x/2,y-border_y/2,border_x,border_y);
        g2.drawRect(x+1-border_x/2,y+1-border_y/2,border_x,border_y);
        }
      }
    g1.dispose();
    g2.dispose();
    try
      {
      ImageIO.write(temp, "png", new File(file_name));
      }
    catch (Exception e)
      {
      System.err.printf("cannot write image\n");
      }
    }

  /**
   * Starts from an all-black image and copies in the input pixels of each ranked window, so only
   * the top windows show. The scan keeps every window inside the level, so the copy stays in
   * bounds.
   */
  public static void print_ranking_region(double[][] rank, int rank_size, BufferedImage image, String file_name)
    {
    int width = image.getWidth();
    int height = image.getHeight();
    int n = width*height;
    BufferedImage temp = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_INT_RGB);
    // make black the background
    int black = 0;
    for(int i=0; i<n; i++)
      {
      int x = i%width;
      int y = i/width;
      temp.setRGB(x, y,black);
      }
    // print the regions
    for(int i=0; i<rank_size; i++)
      {
      int x = (int)rank[i][1]; // x-position
      int y = (int)rank[i][2]; // y-position
      int w = border_x; // width
      int h = border_y; // height
      // A slot that was never filled, at (-1,-1), has no region to copy.
      if (x < 0) continue;
      for(int xx=x; xx<w+x; xx++)
      for(int yy=y; yy<h+y; yy++)
        {
        temp.setRGB(xx, yy,image.getRGB(xx, yy));
        }
      }
    try
      {
      ImageIO.write(temp, "png", new File(file_name));
      }
    catch (Exception e)
      {
      System.err.printf("cannot write image\n");
      }
    }

  /**
   * Rescales the caller's array in place to 0..255 and writes it as an ASCII PGM. vmax is the
   * largest value, vmin the smallest value other than -Double.MAX_VALUE, and unscored entries are
   * then set to vmin. For example, scores -2 and 6 with unscored pixels give vmin=-2 and vmax=6; a
   * score of 2 maps to 255*4/8 = 127.5, and unscored pixels map to 0.
   */
  public static void write_svm_weight_as_pgm_image(double[] array, int width, int height, String image_name)
    {
    int size = width*height;
    double vmax = 0;
    double vmin = 0;
    double min = 0;
    double max = 255;
    // vmax and vmin both start at 0, so this branch always runs.
    if(vmax == vmin)
      {
      vmax = -Double.MAX_VALUE;
      vmin = Double.MAX_VALUE;
      for (int i = 0; i<size; i++) 
        {
        vmax = Math.max(vmax,array[i]);
        if (array[i] != -Double.MAX_VALUE)vmin = Math.min(vmin,array[i]);
        }
      }
    // remove -infinity
    for (int i = 0; i<size; i++) 
      {
      if (array[i] == -Double.MAX_VALUE) array[i] = vmin;
      }

    // rescale to the [0,255] range
    for (int i = 0; i<size; i++) 
      {
      array[i] = (max - min) * (array[i] - vmin) / (vmax - vmin) + min;
      }

    // create the image file
    Parser parser = new Parser();
    PrintStream out_stream = parser.Open_Print_Stream(image_name);
    // write image header
    out_stream.printf("P2\n%d %d\n %d\n",width,height,255);  // write the header of PGM format imagge
    //write image
    parser.Write_Double_to_int_Print_Stream(out_stream, array);
    // close stream
    parser.Close_Print_Stream(out_stream, image_name);
    }
  }
