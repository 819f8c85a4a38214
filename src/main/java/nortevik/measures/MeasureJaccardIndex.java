/*
 * Counts pairs of data by whether they share a Parent node and a Name, as the other pair-counting
 * measures do, and returns the Jaccard index TP / (TP + FP + FN). Pairs sharing neither are not
 * counted.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.ArrayList;

public class MeasureJaccardIndex extends HCMeasure
{

    public double JaccardIndexCalculate(Node Root)
    {
        int TP = 0;
        int FP = 0;
        int FN = 0;
        ArrayList<Datum> AllData = Accumulators.DataAccumulatorAsArray(Root);
        for(int firstpair = 0; firstpair < AllData.size(); firstpair++)
        {
            for(int secondpair = firstpair + 1; secondpair < AllData.size(); secondpair++)
            {
                Datum First = AllData.get(firstpair);
                Datum Second = AllData.get(secondpair);
                // Parent is compared by reference, so a pair counts as clustered together only
                // when both data point at the same node object.
                if(First.Parent == Second.Parent)
                {
                    if(First.Name.equals(Second.Name))
                    {
                        TP++;
                    }
                    else
                    {
                        FP++;
                    }
                }
                else
                {
                    if(First.Name.equals(Second.Name))
                    {
                        FN++;
                    }
                }
            }
        }
        // Example: TP 4, FP 2 and FN 2 give 4 / 8 = 0.5; if no pair shares a node or a Name, the
        // divisor is 0 and the result is NaN.
        return TP / (double) (TP + FP + FN);
    }

    @Override
    public double Run(Node Root)
    {
        return JaccardIndexCalculate(Root);
    }

    @Override
    public String Name() 
    {
        return "Jaccard Index";
    }
    
    @Override
    public double Min()
    {
        return 0;
    }

    @Override
    public double Max()
    {
        return 1;
    }
}
