/*
 * Holds the command-line arguments by position. The constructor needs at least five and treats a
 * sixth as the XML header; otherwise a UTF-8 XML declaration is used.
 */
package parameters;

/**
 * Where the frames are read and the results written. Frame k is frames_path + %06d + ".png" and
 * its result goes to out_path + %06d/detection.png.
 */
public class io_arguments {
	private String frames_path;
	private int bframe, eframe;
	private String out_path;
	private String detection_parameters_file;
	private String xml_header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * args: frames_path bframe eframe out_path detection_parameters_file [xml_header]
	 */
	public io_arguments(String[] args) {
		frames_path = args[0];
		// A non-integer frame number throws NumberFormatException; fewer than five arguments
		// throws ArrayIndexOutOfBoundsException.
		bframe = Integer.parseInt(args[1]);
		eframe = Integer.parseInt(args[2]);
		// A trailing slash is added when missing, so "out" and "out/" both give "out/" and file
		// names can be appended directly.
		out_path = args[3].endsWith("/") ? args[3] : args[3] + "/";
		detection_parameters_file = args[4];
		if (args.length > 5)
			xml_header = args[5];
	}

	public String get_frames_path() {
		return frames_path;
	}

	public int get_bframe() {
		return bframe;
	}

	public int get_eframe() {
		return eframe;
	}

	public String get_out_path() {
		return out_path;
	}

	public String get_detection_parameters_file() {
		return detection_parameters_file;
	}

	/**
	 * The text that opens the XML block of the detections.
	 */
	public String get_xml_header() {
		return xml_header;
	}
}
