/*
 * Computes pair-counting precision. Every unordered pair of data whose members share a Parent node
 * is checked. The result is the fraction of those pairs whose Name labels also match, and the work
 * grows with the square of the data count.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.ArrayList;

public class MeasurePrecision extends HCMeasure {
    public double PrecisionCalculate(Node root) {
        int TP = 0;
        int FP = 0;
        
        ArrayList<Datum> AllData = Accumulators.DataAccumulatorAsArray(root);
        
        for(int firstpair = 0; firstpair < AllData.size(); firstpair++) {
            for(int secondpair = firstpair+1; secondpair < AllData.size(); secondpair++) {
                Datum First = AllData.get(firstpair);
                Datum Second = AllData.get(secondpair);
                // Parents are compared by reference, so a pair counts as clustered together only
                // when both point at the same Node object.
                if(First.Parent == Second.Parent) {
                    if(First.Name.equals(Second.Name))
                        TP++;
                    else
                        FP++;
                }
            }
        }
        
        // For example, one cluster labelled a, a, b has one matching pair and two mismatched
        // pairs, giving 1/3; if no two data share a parent the result is 0/0, NaN.
        return ((double)TP) / (TP+FP);
    }
    
    @Override
    public double Run(Node Root) {
        return PrecisionCalculate(Root);
    }

    @Override
    public String Name() {
        return "Precision";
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
