/*
 * Searches, for each annotation and split, for the threshold on a transfer score that best
 * separates rows labelled "T" from the other rows of a training file. A row's score is the sum of
 * 1/t over those of the first K feature columns t whose value is positive. Candidate thresholds
 * are the midpoints between neighbouring sorted scores. main picks one candidate by maximising
 * FindFScore for three beta values and one by minimising FindEntropy under each of four flag
 * combinations, writing seven thresholds per output row. Both helpers count a score as positive
 * only when it is strictly above the threshold.
 */
package valtalix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class TransferValueFinder {
	public static void main(String args[]) {
		String Path = args[0];
		int Splits = Integer.parseInt(args[1]);
		int Annotations = Integer.parseInt(args[2]);
		int StartAt = Integer.parseInt(args[3]);
		int K = Integer.parseInt(args[4]);
		File SaveFile = new File(args[5]);
		
		try (PrintWriter Save = new PrintWriter(SaveFile)) {
			// Ent-A to Ent-D map to the FindEntropy flag pairs (NonWeightedEntropy, BalanceSets):
			// (false,false), (false,true), (true,false), (true,true).
			Save.println("Annotation;Split;FS-0.5;FS-1.0;FS-2.0;Ent-A;Ent-B;Ent-C;Ent-D");
			
			for (int a = StartAt; a < Annotations; a++)
			for (int s = 0; s < Splits; s++) {
				Save.print(a + ";" + s);

				
				// Loads training set
				File LoadFile = new File(new File(new File(new File(Path), "split-" + s),
						"sim-extracted"), "u.a" + a + ".csv");
				System.out.println("Processing File: " + LoadFile.getAbsolutePath());
				
				ArrayList<Double> AllValues = new ArrayList<Double>();
				ArrayList<Double> TrueValues = new ArrayList<Double>();
				ArrayList<Double> FalseValues = new ArrayList<Double>();
				
				
				BufferedReader Load = new BufferedReader(new FileReader(LoadFile));
				String Line;
				// Each line must carry 40 feature tokens and then a label token, or nextToken
				// throws and the outer catch ends the whole run.
				while ((Line = Load.readLine()) != null) {
					StringTokenizer Tokens = new StringTokenizer(Line, ";");
					double Transfer = 0;
					// Example with K=3 and values 0.2;0;1: columns 1 and 3 are positive, so
					// Transfer = 1 + 1/3 ≈ 1.333. Columns past K are read but ignored.
					for (int t = 1; t <= 40; t++) {
						String Partial = Tokens.nextToken();
						if (t <= K)
							if (Double.parseDouble(Partial) > 0)
								Transfer += (1.0/t);
					}
					
					String Type = Tokens.nextToken();
					if (Type.equals("T")) {
						AllValues.add(Transfer);
						TrueValues.add(Transfer);
					} else {
						AllValues.add(Transfer);
						FalseValues.add(Transfer);
					}
				}
				
				// Only AllValues needs sorting, to build the midpoints; the helpers scan
				// TrueValues and FalseValues in full.
				Collections.sort(AllValues);
				
				Load.close();
				
				double BestT = 0;
				double BestFScore = 0;
				// With fewer than two rows no candidate is tried and BestFScore stays 0. The >=
				// comparison lets later, larger midpoints win ties.
				for (int t = 1; t < AllValues.size(); t++) {
					double CurrentT = (AllValues.get(t) + AllValues.get(t-1)) / 2;
					double CurrentFScore = FindFScore(TrueValues, FalseValues, CurrentT, 0.5);
					if (CurrentFScore >= BestFScore) {
						BestFScore = CurrentFScore;
						BestT = CurrentT;
					}
				}
				// An F-score of 0 means no candidate gives any true positive, so positive infinity
				// is written in place of a threshold.
				if (BestFScore == 0)
					BestT = Double.POSITIVE_INFINITY;
				Save.print(";" + BestT);
				
				BestT = 0;
				BestFScore = 0;
				for (int t = 1; t < AllValues.size(); t++) {
					double CurrentT = (AllValues.get(t) + AllValues.get(t-1)) / 2;
					double CurrentFScore = FindFScore(TrueValues, FalseValues, CurrentT, 1);
					if (CurrentFScore >= BestFScore) {
						BestFScore = CurrentFScore;
						BestT = CurrentT;
					}
				}
				if (BestFScore == 0)
					BestT = Double.POSITIVE_INFINITY;
				Save.print(";" + BestT);
				
				BestT = 0;
				BestFScore = 0;
				for (int t = 1; t < AllValues.size(); t++) {
					double CurrentT = (AllValues.get(t) + AllValues.get(t-1)) / 2;
					double CurrentFScore = FindFScore(TrueValues, FalseValues, CurrentT, 2);
					if (CurrentFScore >= BestFScore) {
						BestFScore = CurrentFScore;
						BestT = CurrentT;
					}
				}
				if (BestFScore == 0)
					BestT = Double.POSITIVE_INFINITY;
				Save.print(";" + BestT);
				
				BestT = 0;
				double BestEntropy = Double.POSITIVE_INFINITY;
				// Entropy is minimised with <=, so ties again go to the larger midpoint. With
				// fewer than two rows BestT stays 0.
				for (int t = 1; t < AllValues.size(); t++) {
					double CurrentT = (AllValues.get(t) + AllValues.get(t-1)) / 2;
					double CurrentEntropy = FindEntropy(TrueValues, FalseValues, CurrentT, false, false);
					if (CurrentEntropy <= BestEntropy) {
						BestEntropy = CurrentEntropy;
						BestT = CurrentT;
					}
				}
				// Entropy alone can pick a threshold that accepts no true row. This F1 check turns
				// such a pick into infinity, as is done for the F-score columns.
				double CurrentFScore = FindFScore(TrueValues, FalseValues, BestT, 1);
				if (CurrentFScore == 0)
					BestT = Double.POSITIVE_INFINITY;
				Save.print(";" + BestT);
				
				BestT = 0;
				BestEntropy = Double.POSITIVE_INFINITY;
				for (int t = 1; t < AllValues.size(); t++) {
					double CurrentT = (AllValues.get(t) + AllValues.get(t-1)) / 2;
					double CurrentEntropy = FindEntropy(TrueValues, FalseValues, CurrentT, false, true);
					if (CurrentEntropy <= BestEntropy) {
						BestEntropy = CurrentEntropy;
						BestT = CurrentT;
					}
				}
				CurrentFScore = FindFScore(TrueValues, FalseValues, BestT, 1);
				if (CurrentFScore == 0)
					BestT = Double.POSITIVE_INFINITY;
				Save.print(";" + BestT);
				
				BestT = 0;
				BestEntropy = Double.POSITIVE_INFINITY;
				for (int t = 1; t < AllValues.size(); t++) {
					double CurrentT = (AllValues.get(t) + AllValues.get(t-1)) / 2;
					double CurrentEntropy = FindEntropy(TrueValues, FalseValues, CurrentT, true, false);
					if (CurrentEntropy <= BestEntropy) {
						BestEntropy = CurrentEntropy;
						BestT = CurrentT;
					}
				}
				CurrentFScore = FindFScore(TrueValues, FalseValues, BestT, 1);
				if (CurrentFScore == 0)
					BestT = Double.POSITIVE_INFINITY;
				Save.print(";" + BestT);
				
				BestT = 0;
				BestEntropy = Double.POSITIVE_INFINITY;
				for (int t = 1; t < AllValues.size(); t++) {
					double CurrentT = (AllValues.get(t) + AllValues.get(t-1)) / 2;
					double CurrentEntropy = FindEntropy(TrueValues, FalseValues, CurrentT, true, true);
					if (CurrentEntropy <= BestEntropy) {
						BestEntropy = CurrentEntropy;
						BestT = CurrentT;
					}
				}
				CurrentFScore = FindFScore(TrueValues, FalseValues, BestT, 1);
				if (CurrentFScore == 0)
					BestT = Double.POSITIVE_INFINITY;
				Save.print(";" + BestT);
				
				
				Save.println();
			}
			
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the label entropy, in bits, on each side of T. Group A holds scores above T (TP, FP)
	 * and group B the rest (FN, TN). By default each group's entropy is weighted by its share of
	 * all rows; NonWeightedEntropy just adds the two. Example: TP=3, FP=1, FN=1, TN=3 gives about
	 * 0.811 bits per side and a weighted total of about 0.811.
	 */
	public static double FindEntropy(List<Double> True, List<Double> False, double T, boolean NonWeightedEntropy, boolean BalanceSets) {
		int TP = 0, TN = 0, FP = 0, FN = 0;
		for (Double D : True)
			if (D > T)
				TP++;
			else
				FN++;
		for (Double D : False)
			if (D > T)
				FP++;
			else
				TN++;
		// Scales each class's counts by the size of the other class so both classes carry the same
		// total weight. For example, 2 true and 6 false rows each end up weighted as 12.
		if (BalanceSets) {
			TP *= False.size();
			FN *= False.size();
			TN *= True.size();
			FP *= True.size();
		}
		
		// An empty count contributes 0, the limit of p log p, which avoids taking log(0).
		double EntropyA1 = ((TP > 0) ? (((double)TP/(TP + FP))*Math.log((double)TP/(TP + FP)) / Math.log(2)) : 0);
		double EntropyA2 = ((FP > 0) ? (((double)FP/(TP + FP))*Math.log((double)FP/(TP + FP)) / Math.log(2)) : 0);
		double EntropyA = ((NonWeightedEntropy ? 1 : ((double)(TP + FP)/(TP + FP + FN + TN)))*(EntropyA1 + EntropyA2));
		
		double EntropyB1 = ((FN > 0) ? (((double)FN/(FN + TN))*Math.log((double)FN/(FN + TN)) / Math.log(2)) : 0);
		double EntropyB2 = ((TN > 0) ? (((double)TN/(FN + TN))*Math.log((double)TN/(FN + TN)) / Math.log(2)) : 0);
		double EntropyB = ((NonWeightedEntropy ? 1 : ((double)(FN + TN)/(TP + FP + FN + TN)))*(EntropyB1 + EntropyB2));
		
		return -(EntropyA + EntropyB);
	}
	
	/**
	 * Computes the F-beta score of predicting true for scores above T: (1+b²)TP / ((1+b²)TP + b²FN
	 * + FP), where true negatives do not enter. Example with TP=3, FN=1, FP=2: beta 1 gives 6/9 ≈
	 * 0.667 and beta 0.5 gives 3.75/6 = 0.625.
	 */
	public static double FindFScore(List<Double> True, List<Double> False, double T, double Beta) {
		int TP = 0, FP = 0, FN = 0;
		for (Double D : True)
			if (D > T)
				TP++;
			else
				FN++;
		for (Double D : False)
			if (D > T)
				FP++;
		
		double Return = (1 + (Beta * Beta))*TP / ((1 + (Beta * Beta))*TP + (Beta * Beta)*FN + FP);
		
		// The result is 0/0, hence NaN, when True is empty and no false score exceeds T.
		// Double.equals treats NaN as equal to NaN, so 0 is returned instead.
		return (new Double(Return)).equals(Double.NaN) ? 0 : Return;
	}
}
