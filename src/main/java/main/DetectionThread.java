/*
 * Runs the detection for one image on its own thread: run thresholds the image into a segmented
 * map, labels and filters the connected regions, scores each region with SVMs and groups the
 * regions into a list of boxes. The steps share state through fields: Refining_and_Labeling fills
 * regions, indexed by label; the classification methods write decision values into those regions
 * with setDec; Regions_Groupment turns them into list. parameters.svm_option picks the path: when
 * true, Classification1 runs on svm_descriptors, otherwise Classification2 runs on
 * svm_classifiers, and the constructor stores only the matching list. Callers poll Has_Finished
 * before reading Get_Text_List.
 */
package main;

import classification.Classify;
import classification.Features;
import classification.SVM;
import classification.SVM_DATA;

import fr.lip6.type.TrainingSample;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.imageio.ImageIO;

import parameters.detection_arguments;

import preprocessing.Util;

import regrouping.Box;
import regrouping.Groupment;

import segmentation.Labels;
import segmentation.Regions;
import segmentation.Segmentation;

public class DetectionThread extends Thread 
{
  // Attributes 
  Regions[] regions;
  /**
   * Boxes built by Regions_Groupment; null until run reaches that step.
   */
  LinkedList<Box> list;

  BufferedImage input_image;
  /**
   * When true, label 0 pixels are drawn inverted (255 minus the gray value) by
   * Compute_And_Draw_Regions_Barycenters; it also goes into that method's output file names.
   */
  boolean inversion;
  /**
   * Passed to the segmentation and refining steps, used in output file names, and expected to
   * equal level_current in Merge_Letter_List.
   */
  int pyramid_level;
  detection_arguments parameters;

  /**
   * Stored only when parameters.svm_option is true, and read only by Classification1; otherwise it
   * stays null.
   */
  ArrayList<SVM> svm_descriptors;
  /**
   * Stored only when parameters.svm_option is false, and read only by Classification2; otherwise
   * it stays null.
   */
  ArrayList<SVM_DATA> svm_classifiers;
  
  /**
   * Set to true only at the end of run, after list has been assigned; volatile, so that the thread
   * that polls it sees it, and the list with it.
   */
  volatile boolean finished = false;
  
  /**
   * The count returned by create_labels_from_image is stored as the number of regions, and it
   * includes label 0. The classification loops skip label 0, so they score getNumberOfRegions()-1
   * regions.
   */
  public Labels Labeling(int w, int h, int[] image)
    {
    Labels labels1 = new Labels(w,h);
    int number_of_labels = labels1.create_labels_from_image(w, h, image);
    labels1.setNumberOfRegions(number_of_labels);
    return labels1;
    }
  
  /**
   * Only rebuilds the image from the labels through Get_Image_From_Labels; the name, level and
   * parameters are not read, so nothing is written to disk here.
   */
  void Write_Label_Image(Labels labels, String filename, int pyramid_level, detection_arguments detection_parameters)
    {
    labels.Get_Image_From_Labels();
    }

  /**
   * Merges this level's regions with those of a base level, keeping in each overlapping pair only
   * the region that wins the dominance test. Only regions with a negative decision take part on
   * this level; regions_base is expected to hold only negative ones (see the assert below). Two
   * regions count as overlapping only when overlap exceeds 0.3, so a region with no such overlap
   * on either side is always kept.
   */
  public ArrayList<Regions> Merge_Letter_List(int level_base, ArrayList<Regions> regions_base, int level_current)
    {
    ArrayList<Regions> regions_end = new ArrayList<Regions>();
    // Checked only when assertions are enabled; this.regions must belong to level_current for the
    // rescale below to be correct.
    assert(level_current == this.pyramid_level);
    // Each region of this level goes through rescale_size, from level_current to level_base,
    // before any overlap is measured, so both lists are compared at the base level. This covers
    // every region, including those skipped below.
    for(int i=0;i<regions.length;i++)Regions.rescale_size(regions[i],level_current,level_base);
    
    for(int i=0;i<regions.length;i++)
        {
        Regions regionsi = regions[i];
        if (regionsi.getDec()>=0)continue;
        boolean dominated = false;
        for(int j=0; j<regions_base.size(); j++)
            {
            Regions regionsj = regions_base.get(j);
            double o = Regions.overlap(regionsj,regionsi);
            // A current region is dropped if any one base region that overlaps it by more than 0.3
            // dominates it. For example, with overlaps of 0.5 and 0.2 against two base regions,
            // only the first can drop it.
            if (o>0.3)
                {
                if(Regions.dominates(regionsj,regionsi))
                    {
                    dominated = true;
                    }
                }
            }
        if(!dominated)regions_end.add(regionsi);
        }
    for(int i=0; i<regions_base.size(); i++)
        {
        Regions regi = regions_base.get(i);
        assert(regi.getDec()<0);
        // A base region is kept only if it dominates every negative current region it overlaps by
        // more than 0.3; with no such overlap the flag stays true and the region is kept. When
        // neither region of a pair dominates the other, the current one is kept and the base one
        // is dropped.
        boolean dominates_all = true;
        for (int j=0;j<regions.length;j++)
            {
            Regions regj = regions[j];
            if (regj.getDec()>=0)continue;
            double o = Regions.overlap(regj,regi);
            if (o>0.3)
                {
                if(!Regions.dominates(regi,regj))
                    {
                    dominates_all = false;
                    }
                }
            }
        if(dominates_all)regions_end.add(regi);
        }
    return regions_end;
    }
  
  /**
   * Min_Max builds per-pixel minimum and maximum arrays using mask_size, Double_Toggle_Mapping
   * derives hsf and lsf from them, and Fast_Histeresis then runs on hsf and lsf. The hsf array
   * that results becomes the returned image. The order matters because each call reads arrays the
   * previous one filled; inversion is not read here.
   */
  public BufferedImage Segmentation(BufferedImage image, boolean inversion,int pyramid_level, detection_arguments detection_parameters)
    {
    // Create variable
    Segmentation segmentation = new Segmentation();  // create the segmentation object
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    // Four w*h buffers, one int per pixel, filled by the calls below.
    int[] minimum = new int[w*h];
    int[] maximum = new int[w*h];
    int[] hsf= new int[w*h];
    int[] lsf= new int[w*h];
    // obtain image array
    Util util = new Util();
    int[] image_array = util.getImageArray2(image);
    
    // run morphology and segmentation
    segmentation.Min_Max(w,h,image_array,minimum,maximum,detection_parameters.mask_size);
    segmentation.Double_Toggle_Mapping(w,h,image_array,minimum,maximum,hsf,lsf,detection_parameters);
    segmentation.Fast_Histeresis(w, h, hsf, lsf, pyramid_level);
    
    // build the segmented image
    BufferedImage image_segmented = Util.getImage(w, h, hsf);
    
    // return image
    return image_segmented;
    }
  
  /**
   * Labels the segmented image, then applies two filters, Remove_Unknown_Value and Size_Check, and
   * relabels from the pixel array after each one, so the next step sees labels that match what the
   * filter left. The final labels go to Analyze_Regions, which sets this.regions. The returned
   * labels must be used together with those regions, since region i belongs to label i.
   */
  Labels Refining_and_Labeling(BufferedImage image_segmented, int pyramid_level, detection_arguments detection_parameters)
    {
    int w = image_segmented.getWidth(null);
    int h= image_segmented.getHeight(null);
    Util util = new Util();
    int[] image_array_segmented = util.getImageArray2(image_segmented);
    
    // Regions labeling
    Labels labels = Labeling(w,h,image_array_segmented);
    Write_Label_Image(labels, "labels_raw",pyramid_level,detection_parameters);
    
    // Remove UNKNOWN VALUE regions 
    Segmentation segmentation = new Segmentation(); 
    segmentation.Remove_Unknown_Value(w,h, image_array_segmented, labels, pyramid_level, detection_parameters);
    // update labels
    labels = Labeling(w, h, image_array_segmented);
    Write_Label_Image(labels, "labels_wun",pyramid_level,detection_parameters);
    
    // Size Filter
    segmentation.Size_Check(w, h, image_array_segmented, labels, pyramid_level, detection_parameters);
    // update labels
    labels = Labeling(w, h, image_array_segmented);
    Write_Label_Image(labels, "labels_refined",pyramid_level,detection_parameters);
    
    // Regions analysis
    regions = segmentation.Analyze_Regions(w,h,image_array_segmented, labels, pyramid_level);
    return labels;
    }
  
  /**
   * Scores every region except label 0 with the SVM_DATA classifiers. Each enabled descriptor
   * extracts one sample per region, normalized with its classifier's mean and deviation, evaluates
   * valueOf, and stores the negated value with setDec, so a positive SVM value gives a negative
   * decision. Each enabled block overwrites the decisions of the previous one, so the last enabled
   * block decides. Here descriptors[1] selects polar and descriptors[2] selects Zernike.
   */
  public void Classification2(Labels labels, boolean inversion, detection_arguments detection_parameters)
    {
      // results of each descriptor
    double[] results_fourier = new double[labels.getNumberOfRegions()-1];
    double[] results_polar = new double[labels.getNumberOfRegions()-1];
    double[] results_zernike = new double[labels.getNumberOfRegions()-1];
    boolean normalization = false;
    
    // Fourier descriptors
    if (detection_parameters.descriptors[0])
      {
      long time = System.currentTimeMillis();
      Features fourier_descriptor = new Features();
      SVM_DATA fourier_obj = svm_classifiers.get(0);
      ArrayList<TrainingSample<double[]>> items_fourier;
      items_fourier = fourier_descriptor.Extracting_Fourier2(labels, regions ,fourier_obj.mean, fourier_obj.deviation,normalization, parameters);

      for(int i = 1;i<labels.getNumberOfRegions();i++) // the zero region is not considered
        {
        TrainingSample<double[]> e = items_fourier.get(i-1);
        double v = fourier_obj.cls.valueOf(e.sample);
        results_fourier[i-1] = v;
        regions[i].setDec(-v);
        }
      Util.Compute_Processing_Time(time,"Fourier SVM Classification");
      }
     
    // Polar descriptors
    if (detection_parameters.descriptors[1])
      {
      long time = System.currentTimeMillis();
      Features polar_descriptor = new Features();
      SVM_DATA polar_obj = svm_classifiers.get(1);
      ArrayList<TrainingSample<double[]>> items_polar;
      items_polar = polar_descriptor.Extracting_Polar(labels, regions ,polar_obj.mean, polar_obj.deviation,normalization, parameters);

      for(int i = 1;i<labels.getNumberOfRegions();i++) // the zero region is not considered
        {
        TrainingSample<double[]> e = items_polar.get(i-1);
        double v = polar_obj.cls.valueOf(e.sample);
        results_polar[i-1] = v;
        regions[i].setDec(-v);
        }
      Util.Compute_Processing_Time(time,"Polar SVM Classification");
      }
     
    // Zernike descriptors
    if (detection_parameters.descriptors[2])
      {
      long time = System.currentTimeMillis();
      Features zernike_descriptor = new Features();
      SVM_DATA zernike_obj = svm_classifiers.get(2);
      ArrayList<TrainingSample<double[]>> items_zernike;
      items_zernike = zernike_descriptor.Extracting_Zernike(labels, regions, zernike_obj.mean, zernike_obj.deviation,normalization, parameters);

      for(int i = 1; i<labels.getNumberOfRegions(); i++) // the zero region is not considered
        {
        TrainingSample<double[]> e = items_zernike.get(i-1);
        double v = zernike_obj.cls.valueOf(e.sample);
        results_zernike[i-1] = v;
        regions[i].setDec(-v);
        }
      Util.Compute_Processing_Time(time,"Zernike SVM Classification");
      }
      
    // combining the results of the descriptors
    if (detection_parameters.descriptors[3])
      {
      long time = System.currentTimeMillis();
      Features all_descriptors = new Features();
      SVM_DATA all_obj = svm_classifiers.get(3);
      ArrayList<TrainingSample<double[]>> items_all;
      // Builds one sample per region from the three result arrays filled above, for the fourth
      // classifier.
      items_all = all_descriptors.Combining_All(results_fourier, results_polar, results_zernike, all_obj.mean, all_obj.deviation,normalization, parameters);

      for(int i = 1;i<labels.getNumberOfRegions();i++) // the zero region is not considered
        {
        TrainingSample<double[]> e = items_all.get(i-1);
        double v = all_obj.cls.valueOf(e.sample);
        regions[i].setDec(-v);
        }
      Util.Compute_Processing_Time(time,"All SVM Classification");
      }
    }
    
  /**
   * Scores every region except label 0 with the descriptor SVMs through Classify.classify_rbf, and
   * writes Get_Score_Value(i-1) into region i unchanged, unlike Classification2, which negates its
   * values. Later enabled blocks overwrite earlier decisions. Here descriptors[1] gates Zernike,
   * which uses svm_descriptors.get(2), and descriptors[2] gates polar, which uses get(1). The
   * three Classify objects are created up front because the combining step reads them.
   */
  public void Classification1(Labels labels, boolean inversion, detection_arguments detection_parameters)
    {
    // create descriptors and svm
    SVM fourier_svm = svm_descriptors.get(0);
    SVM polar_svm = svm_descriptors.get(1);
    SVM zernike_svm = svm_descriptors.get(2);
    SVM all_svm = svm_descriptors.get(3);
    
    // create classifiers
    Classify cls_fourier = new Classify();
    Classify cls_zernike = new Classify();
    Classify cls_polar = new Classify();
    
    // Fourier descriptors
    if (detection_parameters.descriptors[0])
      {
      long time = System.currentTimeMillis();
      Features fourier_descriptor = new Features();
      fourier_descriptor.Extracting_Fourier(labels, regions, fourier_svm.Get_Sample_Size(),detection_parameters);
      cls_fourier.classify_rbf(fourier_svm,fourier_descriptor);
      Util.Compute_Processing_Time(time,"Fourier Classification");
      for(int i = 1;i<labels.getNumberOfRegions();i++) // the zero region is not considered
        {
        double v = cls_fourier.Get_Score_Value(i-1);
        regions[i].setDec(v);
        }
      }
      
    // Zernike descriptors
    if (detection_parameters.descriptors[1])
      {
      long time = System.currentTimeMillis();
      Features zernike_descriptor = new Features();
      zernike_descriptor.Extracting_Zernike(labels, regions, zernike_svm.Get_Sample_Size(),detection_parameters);
      cls_zernike.classify_rbf(zernike_svm,zernike_descriptor);
      Util.Compute_Processing_Time(time,"Zernike Classification");
      for(int i = 1; i<labels.getNumberOfRegions(); i++) // the zero region is not considered
        {
        double v = cls_zernike.Get_Score_Value(i-1);
        regions[i].setDec(v); 
        }
      }
     
    // Polar descriptors
    if (detection_parameters.descriptors[2])
      {
      long time = System.currentTimeMillis();
      Features polar_descriptor = new Features();
      polar_descriptor.Extracting_Polar(labels, regions, polar_svm.Get_Sample_Size(),detection_parameters);
      cls_polar.classify_rbf(polar_svm,polar_descriptor);
      Util.Compute_Processing_Time(time,"Polar Classification");
      for(int i = 1;i<labels.getNumberOfRegions();i++) // the zero region is not considered
        {
        double v = cls_polar.Get_Score_Value(i-1);
        regions[i].setDec(v); 
        }
      }
      
    // combining descriptors
    if (detection_parameters.descriptors[3])
      {
      // ensure that all descriptors are computed
      for(int i = 0; i<detection_parameters.descriptors.length; i++)
      if (!detection_parameters.descriptors[i])
        {
        // Combining needs scores from all three descriptors, so any false flag ends the whole
        // process with status 1, not only this thread.
        System.err.printf("Is not possible to compute the combination of the descriptors some of them are false");
        System.exit(1);
        }

      long time = System.currentTimeMillis();
      Features all_descriptors = new Features();
      // The combined samples are built from the scores held in the three Classify objects filled
      // by the blocks above.
      all_descriptors.Combining_All(cls_fourier, cls_zernike, cls_polar, detection_parameters);
      Classify cls_final = new Classify();
      cls_final.classify_rbf(all_svm,all_descriptors);
      Util.Compute_Processing_Time(time,"Final Classification");
      for(int i = 1; i<labels.getNumberOfRegions(); i++) // the zero region is not considered
        {
        double v = cls_final.Get_Score_Value(i-1);
        regions[i].setDec(v); 
        }
      }
    }
    
  // optional
  // compute and draw the barycenters of each region from the set of regions obtained after the classification step
  void Compute_And_Draw_Regions_Barycenters(BufferedImage image, BufferedImage image_segmented, Labels labels, Groupment groupment, detection_arguments detection_parameters)
    {
    // Needs regions, labels and list from a completed run: every pixel, including label 0, reads
    // regions[label], and this.list is drawn. A labeled pixel turns green with a negative decision
    // and red with a positive one, its intensity taken from Util.Value(score). Label 0 pixels and
    // zero decisions show the gray input, inverted when this.inversion is set.
    long time = System.currentTimeMillis();  
    int w = image.getWidth();
    int h = image.getHeight();
    int size = w * h;
    int value=0;
    
    
    // Write segmented image
    Util util = new Util();
    int[] image_array = util.getImageArray2(image);
    int[] output_image = new int[size]; // temporal variable, to write results
    for (int i=0;i<size;i++)
      {
      value = labels.getValue(i); // obtain the label of each pixel
      double score = regions[value].getDec(); // obtain the decision value
      if (value != 0 && score < 0) output_image[i] = Util.getPixelFromRGB(0,Util.Value(score),0);
      else if (value != 0 && score > 0) output_image[i] = Util.getPixelFromRGB(Util.Value(score),0,0);
      else
        {
        if (this.inversion) output_image[i] = Util.getPixelFromRGB(255-image_array[i],255-image_array[i],255-image_array[i]);
        else output_image[i] = Util.getPixelFromRGB(image_array[i],image_array[i],image_array[i]);
        }
      }
    // create the corresponding buffered image
    int startX=0, startY=0;
    BufferedImage outimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    outimg.setRGB(startX, startY, w, h, output_image, 0, w);
    
    // Draw grouped regions
    groupment.Dispose_Big_Regions_Agroupments(outimg, this.list, detection_parameters);
    
    // Draw regions and barycenters
    groupment.Dispose_Region_And_Barycenters(outimg, regions, labels.getNumberOfRegions());
    // Region markers are drawn on both the colored output and the segmented image before each is
    // written below.
    groupment.Dispose_Region_And_Barycenters(image_segmented, regions, labels.getNumberOfRegions());
    
    // write results
    try
      {
      // File names are built from inversion and pyramid_level, so threads with different values do
      // not share files; a failed write only prints a message.
      ImageIO.write(outimg, "png", new File(Util.make_name("recognized_letters_orig",inversion, pyramid_level,".png")));
      Util.writePGMImage(image_segmented, Util.make_name("recognized_letters_thrs",inversion, pyramid_level,".pgm"));
      }
    catch(Exception e)
      {
      System.err.println("cannot store image");
      }
      
    // report time
    Util.Compute_Processing_Time(time,"Drawing barycenters"); 
    }
  
  // Regions Groupment code
  void Regions_Groupment(BufferedImage image, BufferedImage image_segmented, Labels labels, detection_arguments detection_parameters)
    {
    // make the grouping of the regions using regions list
    long time = System.currentTimeMillis();
    Groupment groupment = new Groupment();
    // In run this follows classification, so the regions already carry their decisions when they
    // are grouped. The two images passed in are not read here.
    list = groupment.Grouping_Regions(labels,regions, detection_parameters);
    Util.Compute_Processing_Time(time,"Regions_Groupment");
    }

  // Constructor
  public DetectionThread(BufferedImage input_image, boolean inversion, int pyramid_level, ArrayList<SVM> svm_descriptors, ArrayList<SVM_DATA> svm_classifiers,detection_arguments detection_parameters)
    {
    this.input_image = input_image;
    this.inversion = inversion;
    this.pyramid_level = pyramid_level;
    this.parameters = detection_parameters;
    // Only the list matching svm_option is kept; run picks the classification method from the same
    // flag, so the flag must not change before run.
    if (parameters.svm_option)this.svm_descriptors = svm_descriptors;
    else this.svm_classifiers = svm_classifiers;
    }
    
  // run the detection process
  @Override
  public void run()
    {
    // The steps run in this order because each one reads fields the previous one set:
    // Refining_and_Labeling sets regions, classification writes decisions into them, and
    // Regions_Groupment sets list. finished is set only after that.
    long time = System.currentTimeMillis();
    
    // Segmentation
    BufferedImage image_segmented = this.Segmentation(this.input_image, this.inversion,this.pyramid_level, this.parameters);
    
    // Refined the regions, Labeling and Regions analysis
    Labels labels = this.Refining_and_Labeling(image_segmented, this.pyramid_level,this.parameters);

    // Classification
    if (this.parameters.svm_option){
    // Regions Classification with the descriptor SVMs
    this.Classification1(labels, this.inversion, this.parameters);
    }
    else{ 
    // Regions Classification with the SVM classifiers
    this.Classification2(labels, this.inversion, parameters);
    }
    
    // Text LInes Detection
    this.Regions_Groupment(this.input_image, image_segmented, labels, this.parameters);
    
    // write finished
    finished = true;
    // The reported time covers all steps since run started.
    Util.Compute_Processing_Time(time,"Segmentation, Classification and Grouping");
    Thread.yield();
    }
    
  /**
   * True once run has assigned list; only then is Get_Text_List meaningful.
   */
  public boolean Has_Finished()
    {
    return this.finished;
    }
    
  /**
   * Returns null before Regions_Groupment has run; check Has_Finished first.
   */
  public LinkedList<Box> Get_Text_List()
    {
    return this.list;
    }
    
  }
