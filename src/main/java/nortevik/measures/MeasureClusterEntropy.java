package nortevik.measures;

import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.ArrayList;

/**
 * Entropy over nodes, where each node's weight is its datum count divided by the total datum
 * count.
 */
public class MeasureClusterEntropy extends HCMeasure
{

    public double EntropyCalculate(Node Root)
    {
        ArrayList<Node> Clusters = Accumulators.NodeAccumulatorAsArray(Root);
        double DataSize = Accumulators.DataAccumulator(Root).size();
        double Result = 0;
        for(Node Current : Clusters)
        {
            double temp = Current.Data.size() / DataSize;
            // Nodes without data are skipped to avoid 0 * log(0) = NaN.
            if(temp == 0) {continue;}
            temp *= Math.log(temp) / Math.log(2);
            Result += temp;
        }
        return -Result;
    }
    
    

    @Override
    public double Run(Node Root)
    {
         return EntropyCalculate(Root);
    }

    @Override
    public String Name() 
    {
        return "ClusterEntropy";
    }
    
    @Override
    public double Min()
    {
        return 0;
    }

    @Override
    public double Max()
    {
        return Double.POSITIVE_INFINITY;
    }
    
    @Override
    public boolean ABetterThanB(double A, double B)
    {
        if(A < B)
        {
            return true;
        }
        return false;
    }
}
