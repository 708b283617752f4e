/*
 * Entry point of the program. It parses the command line into io_arguments, loads the detection
 * parameters, and prepares one classifier per descriptor family before handing everything to
 * Strategy1.Strategy. svm_option decides which of the two lists is filled: ASCII SVM models, or
 * serialized classifiers with their means and deviations. The other list stays empty. The output
 * directory is created before the strategy starts.
 */
package main;

import classification.SVM;
import classification.SVM_DATA;

import fr.lip6.classifier.Classifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import parameters.detection_arguments;
import parameters.io_arguments;

import preprocessing.Parser;

/**
 * Starts the detection and tracking of text from bframe to eframe; one frame is plain detection.
 * Arguments: frames_path bframe eframe out_path detection_parameters_file [xml_header]
 */
public class TextTracking
{
  public static void main(String[] args) throws Exception
    {
    io_arguments io_parameters = new io_arguments(args);
    detection_arguments detection_parameters = new detection_arguments(io_parameters.get_detection_parameters_file());
    Parser parser = new Parser();

    // Fourier, polar, Zernike and combined, for the path that svm_option selects
    ArrayList<SVM> svm_descriptors = new ArrayList<SVM>();
    ArrayList<SVM_DATA> svm_classifiers = new ArrayList<SVM_DATA>();
    // Exactly four entries are read, indices 0..3, so each list in the parameter file must name at
    // least four files.
    for (int i = 0; i < 4; i++)
      {
      if (detection_parameters.svm_option)
        {
        svm_descriptors.add(new SVM(detection_parameters.svm_models[i]));
        continue;
        }
      SVM_DATA data = new SVM_DATA();
      ObjectInputStream obj = new ObjectInputStream(new FileInputStream(detection_parameters.svm_classifiers[i]));
      data.cls = (Classifier) obj.readObject();
      obj.close();
      // a count, that many means, that many deviations
      LineNumberReader file = new LineNumberReader(new FileReader(detection_parameters.svm_scales[i]));
      // The count line is split on a newline, so the whole line must be the integer; Get_Data then
      // reads size means followed by size deviations.
      int size = Integer.parseInt(parser.getLineParameter(file, "\n", 0));
      data.mean = parser.Get_Data(size, file);
      data.deviation = parser.Get_Data(size, file);
      file.close();
      svm_classifiers.add(data);
      }

    // mkdirs also creates missing parent directories and leaves an existing directory in place.
    new File(io_parameters.get_out_path()).mkdirs();
    Strategy1.Strategy(svm_descriptors, svm_classifiers, io_parameters, detection_parameters);
    }
}
