/*
 * Tracks detected text regions across a numbered run of PNG frames and draws each frame's labelled
 * boxes into an output folder per frame. Strategy detects regions in the first frame. For each
 * later frame it detects again, predicts where the previous frame's regions should now be
 * (Extrapolate), and matches those predictions to the new detections in Merge. Merge appends one
 * region list to T and one pair list to Pi, so T holds one list per frame and Pi one fewer, with
 * Pi[k] linking regions of T[k] to regions of T[k+1]. Write_Detections runs last and reads both
 * lists by offset from the first frame.
 */
package main;

import association.HungarianAlgorithm;
import association.Probabilities;

import classification.SVM;
import classification.SVM_DATA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import parameters.detection_arguments;
import parameters.io_arguments;

import preprocessing.Parser;
import preprocessing.Util;

import tracking.Atributes;
import tracking.Pairs;

public class Strategy1
{
public static void Strategy (ArrayList<SVM> svm_descriptors, ArrayList<SVM_DATA> svm_classifiers, io_arguments io_parameters, detection_arguments detection_parameters) throws FileNotFoundException, ClassNotFoundException, IOException
{
	ArrayList<ArrayList<Atributes>> T = new ArrayList<ArrayList<Atributes>>();
	ArrayList<ArrayList<Pairs>> Pi = new ArrayList<ArrayList<Pairs>>();

	BufferedImage Vi = null, Vj = null;
	ArrayList<Atributes> E = null;
	
	BufferedImage frame0 = Get_Frame (io_parameters.get_bframe(), io_parameters);
	
	// Detection overwrites surfaces and rules inside detection_arguments for each pyramid level,
	// so a fresh object is built from the file before each frame's detection.
	detection_parameters = new detection_arguments (io_parameters.get_detection_parameters_file());

	T.add (TextDetection.Detection (frame0, svm_descriptors, svm_classifiers, io_parameters, detection_parameters));

	for (int iframe = io_parameters.get_bframe() + 1; iframe <= io_parameters.get_eframe(); iframe++)
	{
		Vi = Get_Frame (iframe, io_parameters);
		Vj = Get_Frame (iframe - 1, io_parameters);
		
		detection_parameters = new detection_arguments (io_parameters.get_detection_parameters_file());
		ArrayList<Atributes> D = TextDetection.Detection (Vi, svm_descriptors, svm_classifiers, io_parameters, detection_parameters); // Dj+1

		// T and Pi are indexed from the first processed frame
		if (iframe > io_parameters.get_bframe() + 1)
		{
			// T's last list is frame iframe-1, and Pi's last list links frame iframe-2 to
			// iframe-1, so each region is pushed forward from its two latest positions.
			E = Extrapolate (T.get(iframe-1-io_parameters.get_bframe()), Pi.get(iframe-2-io_parameters.get_bframe())); // Tj (xj) x Pj+1 (offset)
		}
		else
		{
			// For the second frame no pairs exist yet, so the first frame's regions serve as
			// predictions unchanged.
			E = T.get(iframe-1-io_parameters.get_bframe()); // Tj = T0
		}
		Merge (T, E, Vj, D, Vi, Pi, "./inputs/hog_fingerprint.txt", iframe);
		
	}
Write_Detections (T, Pi, io_parameters);

}

/**
 * Builds one prediction per region of Tj in Tj's order, so index k of the result matches index k
 * of Tj. A region with no earlier pair in Pj is extrapolated from itself, and 2p - p leaves it in
 * place.
 */
static ArrayList<Atributes> Extrapolate (ArrayList<Atributes> Tj, ArrayList<Pairs> Pj) 
{
ArrayList<Atributes> E = new ArrayList<Atributes>();
Atributes Rj; Atributes Rk = null; Atributes Re = null;

	for (int j = 0; j < Tj.size(); j++)
	{
		Rj = Tj.get(j);
		Rk = Get_Equal(Rj, Pj);
		if (Rk != null)
		{
			Re = Get_Extrapolate_Region (Rj, Rk);
			E.add (Re);
		}
		else
		{
			Re = Get_Extrapolate_Region (Rj, Rj);
			E.add (Re);
		}
	
	}
return E;
}

/**
 * Applies the same linear step to C, U and V, and copies Rj's label so that Merge can pass it on
 * to the matched detection.
 */
static Atributes Get_Extrapolate_Region (Atributes Rj, Atributes Rk) 
{
Atributes E = new Atributes();
double[] Cj, Uj, Vj, Ck, Uk, Vk = null;
		Cj = Rj.get_C();
		Uj = Rj.get_U();
		Vj = Rj.get_V();
		Ck = Rk.get_C();
		Uk = Rk.get_U();
		Vk = Rk.get_V();
		
		E.set_C(Extrapolate_Position (Ck, Cj));
		E.set_U(Extrapolate_Position (Uk, Uj));
		E.set_V(Extrapolate_Position (Vk, Vj));
	E.set_label (Rj.get_label());
return E;
}

// Linear extrapolation: p = p_1 + (p_1 - p_2)
static double[] Extrapolate_Position (double[] p_2, double[] p_1)
{
// The assert runs only with assertions enabled; the computation reads just the first two entries.
assert (p_1.length == p_2.length && p_1.length == 2);
double[] p = new double[2];
	// Example: p_2 = (10, 20) and p_1 = (14, 22) give (18, 24).
	p[0] = 2 * p_1[0] - p_2[0];
	p[1] = 2 * p_1[1] - p_2[1];
return p;
}

/**
 * Scores every prediction against every detection and picks a one-to-one assignment with the
 * Hungarian algorithm. It keeps only pairs scoring above assignment_threshold, then gives every
 * detection left over a new label. Each call appends exactly one list to T and one to Pi, which
 * keeps the indexing in Strategy and Write_Detections aligned.
 */
static void Merge (ArrayList<ArrayList<Atributes>> T, ArrayList<Atributes> E, BufferedImage Vj, ArrayList<Atributes> D1, BufferedImage Vi, ArrayList<ArrayList<Pairs>> Pi, String hog_fingerprint_parameters_filename, int iframe)
{
int num_of_elem = 0;
ArrayList<Atributes> Ti = new ArrayList<Atributes>();
ArrayList<Pairs> Pi_i_j = new ArrayList<Pairs>();

boolean transpose = false;
double sigma_s = 1.0, sigma_p = 16, sigma_a = 20, assignment_threshold = 0.05;
Parser parser = new Parser();
Probabilities Pr = new Probabilities();
ArrayList<String> hog_fingerprint_parameters;
// The fingerprint parameters are read from the file again on every call.
hog_fingerprint_parameters = parser.Get_Array_List(hog_fingerprint_parameters_filename);
	System.out.printf("Aqui0\n");
	if (E.size() != 0 && D1.size() != 0)
	{
		// Each cell is the product of the prob_s, prob_p and prob_a likelihoods, so a single
		// factor near zero sinks the whole pair.
		double[][] P = new double[E.size()][D1.size()];		
		for(int j = 0; j < E.size(); j++)
		{
			Atributes Re = E.get(j);  
			// The prediction is cut from the previous frame, and each detection is cut from the
			// current frame.
			BufferedImage Ve = Get_Image_Region (Vj, Re);
			for (int k = 0; k < D1.size(); k++)
			{
				Atributes Rd = D1.get(k);
				BufferedImage Vd = Get_Image_Region (Vi, Rd);
				P[j][k] = Pr.prob_s(Re, Rd, sigma_s) * Pr.prob_p(Re, Rd, sigma_p) * Pr.prob_a(Ve, Vd, sigma_a, hog_fingerprint_parameters);
			}
		}
		HungarianAlgorithm HA = new HungarianAlgorithm();
		// With more predictions than detections the matrix is transposed before solving. The flag
		// records that row indices then point into D1 and column indices into E.
		if (P.length > P[0].length)
		{
			P = HA.transpose(P);
			transpose = true;
		}
		// Each row of A holds a row index and a column index of P.
		int[][] A = HA.hgAlgorithm (P, "max");
		for (int i = 0; i < A.length; i++)
		{
			// Pairs at or below 0.05 are dropped, so their detections fall through to the
			// new-label loop below.
			if (P[A[i][0]][A[i][1]] > assignment_threshold)
			{
				if (transpose == true)
				{
					Atributes Re = E.get(A[i][1]);
					Atributes Rd = D1.get(A[i][0]);
					Pairs p_i_j = new Pairs();
					// The pair keeps the region of the previous frame, not its extrapolation, so that
					// Extrapolate has the older position; E[k] comes from T's last list at k.
					p_i_j.i = T.get(T.size()-1).get(A[i][1]);
					p_i_j.j = Rd;
	
					Pi_i_j.add(p_i_j);
					// The detection inherits the prediction's label, which is the label of the
					// region being tracked.
					Rd.set_label (Re.get_label());
					Ti.add(Rd);
	
					num_of_elem++;
				}
				else
				{
					Atributes Re = E.get(A[i][0]);
					Atributes Rd = D1.get(A[i][1]);

					Pairs p_i_j = new Pairs();
					p_i_j.i = T.get(T.size()-1).get(A[i][0]);
					p_i_j.j = Rd;

					Pi_i_j.add(p_i_j);
					Rd.set_label (Re.get_label());
					Ti.add(Rd);

					num_of_elem++;
				}
			}
		}
	}
	System.out.printf("Fim do Aqui0\n");
	System.out.printf("Aqui1\n");
	// num_of_elem counts matched regions too, so after 3 matches the first new label is "N:03",
	// or the next one that no region of this frame carries yet.
	for (int i = 0; i < D1.size(); i++)
	{
		Atributes Rd = D1.get(i);
		// Belong compares by reference, so a detection counts as new only if no kept pair holds
		// that very object.
		if (!Belong(Rd, Pi_i_j))
		{
			while (Label_Used(String.format("N:%02d", num_of_elem), Ti)) num_of_elem++;
			Rd.set_label(String.format("N:%02d", num_of_elem));
			Ti.add(Rd);
			num_of_elem++;	
		}
	}
System.out.printf("Fim do Aqui1\n");
T.add(Ti);	
Pi.add(Pi_i_j);	
}

static boolean Belong (Atributes R, ArrayList<Pairs> Pi_i_j)
{
Atributes tmp;
	for (int i = 0; i < Pi_i_j.size(); i++)
	{
		tmp = Pi_i_j.get(i).j;
		if (tmp == R)
		{
			return true;
		}
	}

return false;
}

/**
 * Whether a region of the set carries this label.
 */
static boolean Label_Used (String label, ArrayList<Atributes> set)
{
	for (int i = 0; i < set.size(); i++)
	{
		if (label.equals(set.get(i).get_label()))
		{
			return true;
		}
	}

return false;
}

/**
 * Returns the earlier region of the first pair whose later region is R, compared by reference, or
 * null if there is none.
 */
static Atributes Get_Equal (Atributes R, ArrayList<Pairs> Pi_i_j)
{
Atributes tmp;
	for (int i = 0; i < Pi_i_j.size(); i++)
	{
		tmp = Pi_i_j.get(i).j;
		if (tmp == R)
		{
			return Pi_i_j.get(i).i;
		}
	}

return null;
}

/**
 * The box is centred on C with half-width V[0] and half-height U[1]. For example, C = (100, 50),
 * V[0] = 30 and U[1] = 10 give x from 70 to 130 and y from 40 to 60. The int casts truncate toward
 * zero.
 */
static BufferedImage Get_Image_Region (BufferedImage image, Atributes R)
{
double[] C = R.get_C();
double[] U = R.get_U();
double[] V = R.get_V();
BufferedImage region;

int xmin = (int)(C[0] - V[0]);
int ymin = (int)(C[1] - U[1]);
int xmax = (int)(C[0] + V[0]);
int ymax = (int)(C[1] + U[1]);

System.out.printf("C : %f %f\n", C[0], C[1]);
System.out.printf("U : %f %f\n", U[0], U[1]);
System.out.printf("V : %f %f\n", V[0], V[1]);
System.out.printf("xmin : %d, ymin : %d, xmax : %d, ymax : %d, width : %d, height : %d\n", xmin, ymin, xmax, ymax, image.getWidth(), image.getHeight());
region = Util.getSubImage(image, xmin, ymin, xmax, ymax);
return region;
}

/**
 * The first frame has no pair list, so null is passed for it. Frame f uses Pi at f - bframe - 1,
 * which holds the pairs linking it to the frame before.
 */
static void Write_Detections (ArrayList<ArrayList<Atributes>> T, ArrayList<ArrayList<Pairs>> Pi, io_arguments io_parameters)
{
BufferedImage Vi;

for (int iframe = io_parameters.get_bframe(); iframe <= io_parameters.get_eframe(); iframe++)
{
File directory = new File (io_parameters.get_out_path()+ String.format("%06d", iframe));
// The result of mkdir is not checked, so a directory that already exists is simply reused.
directory.mkdir();

Vi = Get_Frame (iframe, io_parameters);
	if (iframe == io_parameters.get_bframe())
		write_set_regions (Vi, T.get(iframe-io_parameters.get_bframe()), null, io_parameters, false, iframe);
	else
		write_set_regions (Vi, T.get(iframe-io_parameters.get_bframe()), Pi.get(iframe-io_parameters.get_bframe()-1), io_parameters, false, iframe);
}

}

/**
 * Frame 42 is read from frames_path followed by "000042.png". Any read failure prints the trace
 * and ends the process with status 1; the return after the exit is there only because the method
 * must return a value.
 */
static BufferedImage Get_Frame (int iframe, io_arguments io_parameters)
{
BufferedImage frame;

String frame_name = io_parameters.get_frames_path() + String.format("%06d", iframe) + ".png";
	try
	{
		frame = ImageIO.read(new File(frame_name));
	}
	catch (Exception e)
	{
		e.printStackTrace();
		System.exit(1);
		return null;
	}
return frame;
}

/**
 * Draws each region's box, with its label at the top-left corner, onto the image from
 * Util.imageScale at factor 1, and saves it as detection.png in the frame's folder.
 */
static void write_set_regions (BufferedImage frame, ArrayList<Atributes> set, ArrayList<Pairs> Pi_i_j, io_arguments io_parameters, boolean option, int iframe) 
{
BufferedImage image = Util.imageScale(frame, 1);
    Graphics2D g = image.createGraphics();
    g.setColor (Color.black);
    g.setStroke (new BasicStroke (2));
    Font f = new Font ("SansSerif", Font.BOLD, 12);
    g.setFont(f);

Atributes A; 
for (int box = 0; box < set.size(); box++)
{
	String label = "";
	A = set.get(box);
	if (Pi_i_j != null)
	{
		// A region linked to an earlier one shows that earlier region's label plus "M" to mark the
		// match; an unlinked region shows its own label.
		Atributes tmp = Get_Equal (A, Pi_i_j);
		if (tmp != null)
			label = tmp.get_label() + "M";
		else
			label = A.get_label();
	}
	else
		label = A.get_label();

	double[] C, U, V;
	C = A.get_C();
	U = A.get_U();
	V = A.get_V();
	
	// Same box geometry as Get_Image_Region: width 2*V[0] and height 2*U[1] around C.
	int x = (int)(C[0] - V[0]);
	int y = (int)(C[1] - U[1]);
	int w = (int)(2 * V[0]);
	int h = (int)(2 * U[1]);
	
			g.drawRect(x,y,w,h);
			// drawString treats y as the text baseline, so the label sits just above the box's top
			// edge.
			g.drawString(label, x, y);

}

g.dispose();
try
		{
			// A failed write is only reported on stderr and does not stop the caller.
			ImageIO.write (image, "png", new File (io_parameters.get_out_path()+ String.format("%06d/", iframe) +"detection.png"));
		}
		catch (Exception e)
		{
			System.err.printf ("cannot write image %s\n", io_parameters.get_out_path()+ String.format("%06d/", iframe) +"detection.png");
		}

}
}
