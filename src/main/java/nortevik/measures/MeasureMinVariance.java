/*
 * Run scans each node that Accumulators returns and each Theta dimension, keeping the lowest
 * variance seen; if nothing is scanned, the result stays positive infinity.
 */
package nortevik.measures;

import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

/**
 * Smallest per-dimension variance across every node.
 */
public class MeasureMinVariance extends HCMeasure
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
        return "Minimum Variance";
    }

    @Override
    public double Run(Node Root)
    {
        double Min = Double.POSITIVE_INFINITY;
        for(Node N : Accumulators.NodeAccumulator(Root))
        {
            // The dimension count comes from Root, so every node needs at least as many Theta
            // entries as the root, or indexing fails with ArrayIndexOutOfBoundsException.
            for(int i = 0; i < Root.Theta.length; i++)
            {
                double Current = N.Theta[i].variance();
                if(Min > Current)
                {
                    Min = Current;
                }
            }
        }
        return Min;
    }   
}
