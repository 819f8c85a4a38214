/*
 * Computes the Rand index over every unordered pair of data. A pair is "together" when both
 * members have the same Parent node, and a pair "agrees" when both have the same Name. The index
 * is the fraction of pairs where being together and agreeing go hand in hand: together and same
 * label, or apart and different labels.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.ArrayList;

public class MeasureRandIndex extends HCMeasure {
    public double RandIndexCalculate(Node root) {
        int TP = 0;
        int FP = 0;
        int FN = 0;
        int TN = 0;
        
        ArrayList<Datum> AllData = Accumulators.DataAccumulatorAsArray(root);
        
        for(int firstpair = 0; firstpair < AllData.size(); firstpair++) {
            for(int secondpair = firstpair+1; secondpair < AllData.size(); secondpair++) {
                Datum First = AllData.get(firstpair);
                Datum Second = AllData.get(secondpair);
                // Every pair lands in exactly one of the four counters, so their sum is n(n-1)/2.
                if(First.Parent == Second.Parent) {
                    if(First.Name.equals(Second.Name))
                        TP++;
                    else
                        FP++;
                } else {
                    if(First.Name.equals(Second.Name))
                        FN++;
                    else
                        TN++;
                }
            }
        }
        
        // For example, data a, a in one node and b in another gives TP=1 and TN=2 out of 3 pairs,
        // so 1.0; with fewer than two data the denominator is 0 and the result is NaN.
        return ((double)(TP+TN)) / (TP+FP+FN+TN);
    }

    @Override
    public double Run(Node Root) {
        return RandIndexCalculate(Root);
    }

    @Override
    public String Name() {
        return "Rand Index";
    }

    @Override
    public double Min() {
        return 0;
    }

    @Override
    public double Max() {
        return 1;
    }
}
