/*
 * Counts pairs of data as the F-score and Jaccard measures do: same Parent and Name is TP, same
 * Parent only is FP, and same Name only is FN. It returns the geometric mean of precision
 * TP/(TP+FP) and recall TP/(TP+FN).
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.ArrayList;

public class MeasureFowlkesMallowsIndex extends HCMeasure
{
    public double FMICalculate(Node Root)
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
        // The double casts avoid integer division. Example: TP 3, FP 1 and FN 3 give sqrt(0.75 *
        // 0.5) = 0.612; if TP + FP or TP + FN is 0, that ratio is 0/0, NaN.
        return Math.sqrt((TP / (double) (TP + FP)) * (TP / (double) (TP + FN)));
    }

    @Override
    public double Run(Node Root)
    {
        return FMICalculate(Root);
    }

    @Override
    public String Name() 
    {
        return "Fowlkes–Mallows Index";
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
