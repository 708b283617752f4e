/*
 * Text input and output helpers. The readers take numbers and fields from a LineNumberReader that
 * callers advance in file order, and the writers put numbers in plain PGM layout for Util.
 * Failures differ: Get_Array_List prints the error and returns what it read, and Open_Print_Stream
 * returns null, while the LineNumberReader readers throw.
 */
package preprocessing;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Reads the parameter and data files, and writes plain PGM data.
 */
public class Parser {

	/**
	 * The file's non-empty lines, trimmed, one value a line.
	 */
	public ArrayList<String> Get_Array_List(String file_name) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			BufferedReader file = new BufferedReader(new FileReader(file_name));
			String line;
			while ((line = file.readLine()) != null) {
				if (line.trim().length() > 0)
					list.add(line.trim());
			}
			file.close();
		} catch (IOException e) {
			// On an I/O error the lines read so far are still returned, possibly none.
			System.err.println("Error: file \"" + file_name + "\" can not be loaded. ");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the next line, splits it on delimiter and returns field index.
	 */
	public String getLineParameter(LineNumberReader file, String delimiter, int index) throws IOException {
		// At end of file readLine returns null and split throws NullPointerException; an index
		// past the last field throws ArrayIndexOutOfBoundsException.
		return file.readLine().split(delimiter)[index].trim();
	}

	/**
	 * Reads the next size numbers, whatever the lines they stand on.
	 */
	public double[] Get_Data(int size, LineNumberReader file) throws IOException {
		double[] data = new double[size];
		int read = 0;
		while (read < size) {
			// A blank line gives one empty field, which the length check skips, so blank lines
			// between numbers are passed over.
			for (String value : file.readLine().trim().split("\\s+")) {
				if (value.length() > 0)
					data[read++] = Double.parseDouble(value);
			}
		}
		return data;
	}

	public PrintStream Open_Print_Stream(String file_name) {
		try {
			return new PrintStream(new FileOutputStream(file_name));
		} catch (FileNotFoundException e) {
			System.err.printf("cannot open %s\n", file_name);
			// Callers must check for null, as write_pgm does.
			return null;
		}
	}

	/**
	 * Each value rounded to an int, separated by spaces, 16 values a line.
	 */
	public void Write_Double_to_int_Print_Stream(PrintStream stream, double[] data) {
		for (int i = 0; i < data.length; i++)
			stream.print(Math.round(data[i]) + ((i % 16 == 15) ? "\n" : " "));
		// This ends the last partial line; when the count is a multiple of 16 it adds an empty
		// line.
		stream.println();
	}

	public void Close_Print_Stream(PrintStream stream, String file_name) {
		// PrintStream does not throw on write errors, so checkError after close is the only report
		// of one.
		stream.close();
		if (stream.checkError())
			System.err.printf("cannot write %s\n", file_name);
	}
}
