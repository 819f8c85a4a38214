/*
 * Compares the tree with the data's class names by counting pairs. Two data that share both a
 * Parent node and a Name are a true positive, those sharing only the Parent a false positive, and
 * those sharing only the Name a false negative. Pairs sharing neither are not counted.
 * FScoreCalculate turns these counts into the F-beta score with the Beta given at construction.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.ArrayList;

public class MeasureFScore extends HCMeasure
{
    double Beta;
    
    public MeasureFScore(double InitBeta)
    {
        this.Beta = InitBeta;
    }
    
    public double FScoreCalculate(Node Root)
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
        double qBeta = Beta * Beta;
        // Example with Beta 1: TP 3, FN 1 and FP 2 give 6 / (6 + 1 + 2) = 0.667. When all three
        // counts are 0 the result is 0/0, NaN.
        return (1 + qBeta) * TP / ((1 + qBeta) * TP + qBeta * FN + FP);
    }

    @Override
    public double Run(Node Root)
    {
        return FScoreCalculate(Root);
    }

    @Override
    public String Name() 
    {
        return "F-" + Beta + " Score";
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
