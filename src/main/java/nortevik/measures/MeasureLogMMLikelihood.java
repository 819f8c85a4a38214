/*
 * Computes the mean natural-log likelihood of all data under a mixture made of every node. Each
 * node adds its weight Pi times the product, over dimensions, of its Theta densities at the
 * datum's coordinates. Each density is first capped at CapLikelihood, which the no-argument
 * constructor leaves unbounded.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.LinkedList;

public class MeasureLogMMLikelihood extends HCMeasure
{
    private double CapLikelihood;
    
    @Override
    public double Max()
    {
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public double Min()
    {
        return Double.NEGATIVE_INFINITY;
    }

    @Override
    public String Name()
    {
        return "Average Log Mixture Model Likelihood";
    }

    public MeasureLogMMLikelihood()
    {
        CapLikelihood = Double.POSITIVE_INFINITY;
    }
    
    public MeasureLogMMLikelihood(double InitCapLikelihood)
    {
        CapLikelihood = InitCapLikelihood;
    }
    
    private double DatumLikelihood(Datum CurrentDatum, LinkedList<Node> AllNodes)
    {
        double Return = 0;
        for(Node N : AllNodes)
        {
            // Example: Pi 0.5 with densities 0.2 and 0.4 adds 0.5 * 0.2 * 0.4 = 0.04 to the
            // datum's likelihood.
            double Acc = N.Pi;
            for(int i = 0; i < N.Theta.length; i++)
            {
                double Current = N.Theta[i].pdf(CurrentDatum.X[i]);
                if(Current > CapLikelihood)
                {
                    Current = CapLikelihood;
                }
                Acc *= Current;
            }
            Return += Acc;
        }
        return Return;
    }
   
    @Override
    public double Run(Node Root)
    {
        LinkedList<Node> AllNodes = Accumulators.NodeAccumulator(Root);
        LinkedList<Datum> AllData = Accumulators.DataAccumulator(Root);
        double Return = 0;
        for(Datum D : AllData)
        {
            // A datum with zero likelihood under every node makes log return negative infinity,
            // which pulls the mean down to Min.
            Return += Math.log(DatumLikelihood(D, AllNodes));
        }
        return Return / AllData.size();
    }
}
