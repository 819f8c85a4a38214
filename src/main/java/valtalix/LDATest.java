/*
 * Evaluates a fixed-weight linear threshold classifier on CSV data kept per split and per
 * annotation. main reads each training file into binary feature rows and 0/1 labels. PatsiLDA.ucz
 * then sets the weights and a threshold from the two class means. main runs PatsiLDA.test on every
 * row of the matching test file and tallies the outcomes. ucz or uczLeaveOneOut must run before
 * test, because test reads the wektor and prog they set.
 */
package valtalix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class LDATest {
	
	/**
	 * Two-class linear scorer whose weights are not learned: feature i always gets weight 1/(i+1),
	 * and training only sets the threshold prog.
	 */
	private static class PatsiLDA {
		
		private double[] wektor;
		/**
		 * Threshold that test subtracts from the weighted sum; main writes it out after training.
		 */
		public double prog = 0;
		
		private boolean priorModification = false;
		/**
		 * When set, a zero bias becomes positive infinity, so test then rejects every finite row.
		 */
		private boolean zeroInfty = false;

		public PatsiLDA(boolean prior, boolean zeroInfty) {
			this.priorModification = prior;
			this.zeroInfty = zeroInfty;
		}
		
		/**
		 * Requires at least one row and labels of only 0 or 1, since a label indexes assign
		 * directly. Example with three features (weights 1, 0.5, 0.333), class 0 mean (0,0,1) and
		 * class 1 mean (1,1,1): the midpoint (0.5,0.5,1) gives prog 0.5 + 0.25 + 0.333 ≈ 1.083.
		 */
		public void ucz(double[][] data, int[] cls) {			
			int classes = 2;
			int dims = data[0].length;
			int[] assign = new int[] {0, 1};
			wektor = new double[dims];
			for (int i=0; i<wektor.length; i++) {
				wektor[i] = 1.0 / (i + 1);
			}
			
			double[] vecCnt = new double[classes];
			double[] prior = new double[classes];
			
			double[][] means = new double[classes][dims];
			for (int i=0; i<data.length; i++) {
				int c = assign[cls[i]];
				if (c >= 0) {
					for (int j=0; j<dims; j++) 
						means[c][j] += data[i][j];
					vecCnt[c]++;
				}
			}
			
			for (int c = 0; c < classes; c++)
				prior[c] = vecCnt[c] / data.length;
			
			for (int c = 0; c<classes; c++) 
			for (int j=0; j<dims; j++) {
				// A class with no rows keeps an all-zero mean, so the midpoint is then half the
				// other class's mean.
				if (vecCnt[c] > 0)
					means[c][j] /= vecCnt[c];
			}
			
			double bias = 0;
			
			int c1 = 0;
			int c2 = 1;
			
			for (int i=0; i<dims; i++)
				bias += wektor[i] * 0.5 * (means[c1][i] + means[c2][i]);
			
			if (zeroInfty) {
				if (bias == 0)
					bias = Double.POSITIVE_INFINITY;
			}
				
			// Log ratio of the class-1 share to the class-0 share. It is infinite or NaN if a
			// class has no rows, and it only shifts prog when priorModification is set.
			double priorMod = Math.log(prior[c2] / prior[c1]);
			
			if (priorModification)
				prog = bias + priorMod;
			else
				prog = bias;
		}
		
		/**
		 * Computes the same midpoint threshold as ucz but leaves row loa out of the class means.
		 * It applies neither the prior shift nor the zero-to-infinity rule.
		 */
		public void uczLeaveOneOut(double[][] data, int[] cls, int loa) {			
			int classes = 2;
			int dims = data[0].length;
			int[] assign = new int[] {0, 1};
			wektor = new double[dims];
			for (int i=0; i<wektor.length; i++) {
				wektor[i] = 1.0 / (i + 1);
			}
			
			double[] vecCnt = new double[classes];
			
			double[][] means = new double[classes][dims];
			for (int i=0; i<data.length; i++) {
				if (i == loa)
					continue;
				
				int c = assign[cls[i]];
				if (c >= 0) {
					for (int j=0; j<dims; j++) 
						means[c][j] += data[i][j];
					vecCnt[c]++;
				}
			}
			
			for (int c = 0; c<classes; c++) 
			for (int j=0; j<dims; j++) {
				if (vecCnt[c] > 0)
					means[c][j] /= vecCnt[c];
			}
			
			double bias = 0;
			
			int c1 = 0;
			int c2 = 1;
			
			for (int i=0; i<dims; i++)
				bias += wektor[i] * 0.5 * (means[c1][i] + means[c2][i]);
						
			prog = bias;
		}
		
		/**
		 * Negative features count as zero, and a row is accepted when its weighted sum is at least
		 * prog. data must be no longer than the trained dimension count.
		 */
		public boolean test(double[] data) {
			double wartosc = 0;

			for (int i=0; i<data.length; i++) {
				double x = data[i];
				if (x < 0)
					x = 0;
				wartosc += x * wektor[i];
			}
			wartosc += -prog;
			
			if (wartosc >= 0)
				return true;
			return false;
		}
		
	}
	
	public static void main(String[] args) {
		String Path = args[0];
		int Splits = Integer.parseInt(args[1]);
		int Annotations = Integer.parseInt(args[2]);
		int StartAt = Integer.parseInt(args[3]);
		int K = Integer.parseInt(args[4]);
		File SaveFile = new File(args[5]);
		
		// Any parse or I/O exception reaches the single catch at the end, which stops all
		// remaining annotations and splits.
		try (PrintWriter Save = new PrintWriter(SaveFile)) {
			Save.println("Annotation;Split;t;TP;FP;TN;FN");
			
			for (int a = StartAt; a < Annotations; a++)
			for (int s = 0; s < Splits; s++) {
				Save.print(a + ";" + s);

				
				// Loads training set
				File LoadFile = new File(new File(new File(new File(Path), "split-" + s),
						"sim-extracted"), "u.a" + a + ".csv");
				File TestFile = new File(new File(new File(new File(Path), "split-" + s),
				"sim-extracted"), "t.a" + a + ".csv");
				System.out.println("Processing File: " + LoadFile.getAbsolutePath());
				BufferedReader Load = new BufferedReader(new FileReader(LoadFile));
				
				// The training file is read twice: once to count rows so the arrays can be sized,
				// and again to fill them.
				int N = 0;
				
				while ((Load.readLine()) != null)
					N++;
				
				Load.close();	
				
				double[][] Data = new double[N][K];
				int[] Class = new int[N];
				
				Load = new BufferedReader(new FileReader(LoadFile));
				
				String Line;
				int i = 0;
				while ((Line = Load.readLine()) != null) {
					StringTokenizer Tokens = new StringTokenizer(Line, ";");
					
					// Each line needs at least 40 feature tokens plus a label token, or nextToken
					// throws. Only the first K features are kept, each reduced to 1 if positive
					// and 0 otherwise.
					for (int t = 0; t < (40); t++) {
						String Partial = Tokens.nextToken();
						if (t < K) {
								if (Double.parseDouble(Partial) > 0)
									Data[i][t] = 1;
								else
									Data[i][t] = 0;
						}
					}
					
					String Type = Tokens.nextToken();
					// Only an exact "T" marks class 1; every other label is class 0.
					if (Type.equals("T"))
						Class[i] = 1;
					else
						Class[i] = 0;
						
					i++;
				}
				
				Load.close();
				
				// Uses no prior shift and turns a zero threshold into infinity, so such a model
				// predicts false for every test row.
				PatsiLDA ToTest = new PatsiLDA(false, true);
				ToTest.ucz(Data, Class);
				
				Save.print(";" + ToTest.prog);
				
				// Counts follow the header order: index 0 true positives, 1 false positives, 2
				// true negatives, 3 false negatives.
				int[] Res = new int[4];
				
				Load = new BufferedReader(new FileReader(TestFile));
				while ((Line = Load.readLine()) != null) {
					double[] TestData = new double[K];

					StringTokenizer Tokens = new StringTokenizer(Line, ";");
					
					
					for (int t = 0; t < (40); t++) {
						String Partial = Tokens.nextToken();
						if (t < K) {
								if (Double.parseDouble(Partial) > 0)
									TestData[t] = 1;
								else
									TestData[t] = 0;
						}
					}
					

														
					String Type = Tokens.nextToken();
					boolean Expected;
					if (Type.equals("T"))
						Expected = true;
					else
						Expected = false;
					boolean Result = ToTest.test(TestData);
					
					if (Expected)
						if (Result)
							Res[0]++;
						else
							Res[3]++;
					else
						if (Result)
							Res[1]++;
						else
							Res[2]++;						
	
				}
				Load.close();
				
				for (int b = 0; b < 4; b++)
					Save.print(";" + Res[b]);
				Save.println();
			}
			
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}
}
