package main;

import hypothesis_validation.HoG_Score;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import preprocessing.Parser;

/**
 * HoG stands for histogram of oriented gradients and is a technique which counts occurrences of gradient orientation in localized portions of an image.  This class prints the HoG descriptor of an image.
 */
public class HoG_Shape 
{
  
  /**
   * Arguments: the image to describe and the HoG parameter file, which is read as a list of
   * strings.
   */
  public static void main(String[] args) throws IOException
    {
    String input_image = args[0];
    String hog_parameters = args[1];
    
    // parse the hog parameters
    Parser parser = new Parser();
    ArrayList<String> list = parser.Get_Array_List(hog_parameters);
      
    // create the hog scorer
    HoG_Score object = new HoG_Score();
    
    // read the image
    BufferedImage in_image = ImageIO.read(new File(input_image));
    
    // process the mage
    object.print_descriptor(in_image, list);
    }
  }
