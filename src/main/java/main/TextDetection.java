/*
 * Finds candidate text regions in one image and returns them as Atributes. Detection walks an
 * image pyramid. At each level it retunes detection_parameters and builds a grey, stretched,
 * doubled image and its inverse. It runs a DetectionThread on each of the two images, maps their
 * boxes with Scale_Update for that level, and fuses them into one shared list. After all levels,
 * the list is fused with itself and classified with HoG_Classification on the original image. The
 * retuning writes into detection_parameters, so its values stay set after the call returns.
 */
package main;

import classification.SVM;
import classification.SVM_DATA;

import hypothesis_validation.HoG_Score;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;

import parameters.detection_arguments;
import parameters.io_arguments;

import preprocessing.HistogramCorrection;
import preprocessing.Util;

import regrouping.Box;
import regrouping.Groupment;

import segmentation.Regions;

import tracking.Atributes;

public class TextDetection
{
public static ArrayList<Atributes> Detection (BufferedImage image, ArrayList<SVM> svm_descriptors, ArrayList<SVM_DATA> svm_classifiers, io_arguments io_parameters, detection_arguments detection_parameters) {
    long start = System.currentTimeMillis();

    LinkedList<Box> list = new LinkedList<Box>();

    Groupment grouping;
    ArrayList <Regions> Characters_List = new ArrayList<Regions>();

    // These are read once, before the loop, so every level is derived from the configured surfaces
    // rather than from the previous level's values.
    int minimum_surface = detection_parameters.Get_Minimum_Surface();
    int maximum_surface = detection_parameters.Get_Maximum_Surface();

    grouping = new Groupment();

    BufferedImage[] image_pyramid = Util.Build_Pyramid(image, detection_parameters.pyramid_levels);
    BufferedImage big_image, neg_image;

    for (int level = 0; level < detection_parameters.pyramid_levels; level++) {
        Refining_Intervals_and_Rules(minimum_surface, maximum_surface, level, detection_parameters);

        // Converte imagem em uma escala de cinza
        BufferedImage grey_image = Util.colorToGreyImage(image_pyramid[level]);
        HistogramCorrection.Image_Stretch(grey_image);
        big_image = Util.imageScale(grey_image, 2);
        neg_image = HistogramCorrection.Image_Inversion(big_image);

        // Positive and inverted image are processed in parallel
        DetectionThread thread1 = new DetectionThread(big_image, false, level, svm_descriptors, svm_classifiers, detection_parameters);
        thread1.start();

        DetectionThread thread2 = new DetectionThread(neg_image, true, level, svm_descriptors, svm_classifiers, detection_parameters);
        thread2.start();

        // Busy-waits with yield until both threads report they have finished; only then are their
        // lists read.
        while (!thread1.Has_Finished() || !thread2.Has_Finished()) {
            Thread.yield();
        }
        LinkedList<Box> temp_list1 = thread1.Get_Text_List();
        LinkedList<Box> temp_list2 = thread2.Get_Text_List();

            grouping.Scale_Update(temp_list1, level);
            grouping.Scale_Update(temp_list2, level);

        // Both threads' boxes fuse into the shared list, and the fusion takes the current level.
        grouping.Lists_Fusion(list, temp_list1, level, detection_parameters);
        grouping.Lists_Fusion(list, temp_list2, level, detection_parameters);

        // Letter regions from both threads accumulate across levels, and Merge_Letter_List returns
        // the list to keep.
        Characters_List = thread1.Merge_Letter_List(0, Characters_List, level);
        Characters_List = thread2.Merge_Letter_List(0, Characters_List, level);
        
    }

    /*
    Set of H must be generated over the original Image (Scale 0) NOT over the rescaled ones!
    */
    Debugging_and_Writing_Characters(image, Characters_List, io_parameters, detection_parameters);
    // Fuses the boxes of the combined list with one another, once every level has been added.
    grouping.Auto_Fusion(list, detection_parameters);

HoG_Score score = new HoG_Score();
// Classification runs on the input image, not on a pyramid level, and uses the XML header from
// io_parameters.
ArrayList<Atributes> set_D = score.HoG_Classification (image, list, detection_parameters, io_parameters.get_xml_header());

//Automatic Time Measurement
     Util.Compute_Processing_Time(start, "Text Detection");

     return set_D;
}

    //---------------------------------------------------
    //--DIMENSIONS ADJUSTMENT FOR EACH LEVEL OF HIERARCHY--
    //---------------------------------------------------
    //In Increments
    //This is only an approximation, not the best solution, but, it seems to work fine.
static void Refining_Intervals_and_Rules (int minimum_surface, int maximum_surface, int pyramid_level, detection_arguments detection_parameters) {
        //Varrer os intervalos, o máximo vai pra máximo e o mínimo vai pra mínimo.
        int number_of_pyramid_levels = detection_parameters.pyramid_levels;

        // Worked case: minimum 10, maximum 1000, three levels. Then delta_l = (990 + 2*1000)/3 ≈
        // 996.7. Level 0 gives 10 to 1006. Level 1 gives (10 - 3.3)/4 ≈ 1.7 plus 249.2, so 1 to
        // 250. Level 2 gives 0 to 62. Both the start and the width are divided by 4^level.
        int overlap = maximum_surface;
        double delta_l = (maximum_surface - minimum_surface) + (overlap * (number_of_pyramid_levels - 1));
        delta_l /= number_of_pyramid_levels;

        double delta = delta_l / Math.pow(4, pyramid_level);

        double new_surface_interval = ((minimum_surface + (pyramid_level * (delta_l - overlap))) / Math.pow(4, pyramid_level));
        detection_parameters.Set_Minimum_Surface((int) new_surface_interval);
        detection_parameters.Set_Maximum_Surface((int) (new_surface_interval + delta));

        //Relax the grouping set function to make the candidates more free to move.
        if (pyramid_level == number_of_pyramid_levels || pyramid_level == number_of_pyramid_levels - 1) {
        	// Inside Detection's loop this applies to the last level, and the value stays set in
        	// detection_parameters afterwards.
        	detection_parameters.Set_Minimum_Grouping_Set(2);
        }

        // For any dataset other than itowns, S3 grows with the level: 0.25, then 0.5, then 1.5 for
        // level 2 and above.
        if (detection_parameters.dataset.compareTo("itowns") != 0)
        {
        	if (pyramid_level == 0) {
        		detection_parameters.Set_S3(0.25);
        	} else if (pyramid_level == 1) {
        		detection_parameters.Set_S3(0.5);
        	} else {
        		detection_parameters.Set_S3(1.5);
        	}
        }
    }

    //---------------------------------------------------
    //---------CHARACTER GROUPING------------------------
    //---------------------------------------------------

static void Debugging_and_Writing_Characters (BufferedImage image, ArrayList <Regions> Characters_List, io_arguments io_parameters, detection_arguments detection_parameters) {
        // Groups the collected character regions into chains and passes them, with the image from
        // Util.imageScale at factor 1, to Dispose_Small_Regions_Agroupments. Nothing is returned
        // to Detection.
        Groupment grouping = new Groupment();

        LinkedList<Box> chains = grouping.Grouping_Regions (Characters_List, detection_parameters);

        BufferedImage temp_image1 = Util.imageScale(image, 1.0);
        Groupment.Dispose_Small_Regions_Agroupments(temp_image1, chains, detection_parameters);
        }

}
