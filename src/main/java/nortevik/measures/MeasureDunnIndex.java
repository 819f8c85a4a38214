/*
 * Computes a Dunn-style index. The smallest Euclidean distance between the centers (Theta means)
 * of any two nodes from Accumulators is divided by the largest distance between two data that
 * share a Parent. Run makes two separate scans, one over data pairs and one over node pairs, and
 * visits each unordered pair once.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.ArrayList;

public class MeasureDunnIndex extends HCMeasure
{
    @Override
    public double Max()
    {
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public double Min()
    {
        return 0;
    }

    @Override
    public String Name()
    {
        return "Dunn Index";
    }
    
    private double Distance(Node A, Node B)
    {
        double Return = 0.0;
        for(int i = 0; i < A.Theta.length; i++)
        {
            Return += Math.pow(A.Theta[i].mean() - B.Theta[i].mean(), 2);
        }
        return Math.sqrt(Return);
    }
    
    private double Distance(Datum A, Datum B)
    {
        double Return = 0.0;
        // This is the plain Euclidean distance over A's coordinates; for example, (0, 0) and (3,
        // 4) give 5.
        for(int i = 0; i < A.X.length; i++)
        {
            Return += Math.pow(A.X[i] - B.X[i], 2);
        }
        return Math.sqrt(Return);
    }

    @Override
    public double Run(Node Root)
    {
        ArrayList<Datum> Data = Accumulators.DataAccumulatorAsArray(Root);
        ArrayList<Node> Clusters = Accumulators.NodeAccumulatorAsArray(Root);
        double MaxIntraDistance = 0.0;
        double MinInterDistance = Double.POSITIVE_INFINITY;
        for(int i = 0; i < Data.size(); i++)
        {
            Datum A = Data.get(i);
            for(int j = i + 1 ;j < Data.size(); j++)
            {
                if(i == j){continue;}
                Datum B = Data.get(j);
                // Parent is compared by reference, so only data attached to the same node object
                // count as an intra-cluster pair.
                if(A.Parent == B.Parent)
                {
                    double CurrentDistance = Distance(A, B);
                    if(MaxIntraDistance < CurrentDistance)
                    {
                        MaxIntraDistance = CurrentDistance;
                    }
                }
            }
        }
        // With fewer than two nodes there is no pair, and MinInterDistance stays positive
        // infinity.
        for(int i = 0; i < Clusters.size(); i++)
        {
            Node A = Clusters.get(i);
            for(int j = i + 1 ;j < Clusters.size(); j++)
            {
                if(i == j){continue;}
                Node B = Clusters.get(j);
                double CurrentDistance = Distance(A, B);
                if(MinInterDistance > CurrentDistance)
                {
                    MinInterDistance = CurrentDistance;
                }
            }
        }
        // If no two data share a parent the denominator stays 0, so nodes with distinct centers
        // give positive infinity, Max.
        return MinInterDistance / MaxIntraDistance;
    }
}
