/*
 * Computes pair-counting recall. Every unordered pair of data with the same Name label is checked.
 * The result is the fraction of those pairs that also share a Parent node, so a class split across
 * clusters lowers the score.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.ArrayList;

public class MeasureRecall extends HCMeasure {
    public double RecallCalculate(Node root) {
        int TP = 0;
        int FN = 0;
        
        ArrayList<Datum> AllData = Accumulators.DataAccumulatorAsArray(root);
        
        for(int firstpair = 0; firstpair < AllData.size(); firstpair++) {
            for(int secondpair = firstpair+1; secondpair < AllData.size(); secondpair++) {
                Datum First = AllData.get(firstpair);
                Datum Second = AllData.get(secondpair);
                // Unlike precision, pairs are selected by matching label first and then scored by
                // parent identity, which is compared by reference.
                if(First.Name.equals(Second.Name)) {
                    if(First.Parent == Second.Parent)
                        TP++;
                    else
                        FN++;
                }
            }
        }
        
        // For example, three data labelled a, where two share a node and one is elsewhere, give
        // TP=1 and FN=2, so 1/3; with no same-label pairs the result is NaN.
        return ((double)TP) / (TP+FN);
    }
    
    @Override
    public double Run(Node Root) {
        return RecallCalculate(Root);
    }

    @Override
    public String Name() {
        return "Recall";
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
