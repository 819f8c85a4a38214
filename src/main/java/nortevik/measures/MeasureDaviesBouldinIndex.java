/*
 * Computes the Davies–Bouldin index over the nodes that hold data, taking each node's center as
 * the means of its Theta entries. Run first stores each node's mean distance from its data to its
 * center. For each node it then takes the largest (spread A + spread B) / center distance against
 * any other node, and averages these maxima. Lower values rank better.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.HCMeasure;

import java.util.ArrayList;
import java.util.HashMap;

public class MeasureDaviesBouldinIndex extends HCMeasure
{
    @Override
    public double Max()
    {
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public double Min()
    {
        return 0.0;
    }

    @Override
    public String Name()
    {
        return "Davies-Bouldin Index";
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
    
    private double Distance(Node A, Datum B)
    {
        double Return = 0.0;
        for(int i = 0; i < A.Theta.length; i++)
        {
            Return += Math.pow(A.Theta[i].mean() - B.X[i], 2);
        }
        return Math.sqrt(Return);
    }
    
    @Override
    public double Run(Node Root)
    {
        ArrayList<Node> Clusters = NodeAccumulator(Root, new ArrayList<Node>());
        HashMap<Node, Double> IndexSigma = new HashMap<>();
        for(Node C : Clusters)
        {
            double Index = 0.0;
            for(Datum D : C.Data)
            {
                Index += Distance(C, D);
            }
            // Empty nodes are never collected, so the divisor here is at least 1.
            IndexSigma.put(C, Index / C.Data.size());
        }
        double Return = 0.0;
        for(Node A : Clusters)
        {
            // With a single cluster the inner loop never runs and there is no index: the tree
            // gets Max, the worst score.
            double Temp = Clusters.size() > 1 ? Double.NEGATIVE_INFINITY : Max();
            for(Node B : Clusters)
            {
                if(A == B) {continue;};
                // Example: spreads 1 and 2 with centers 3 apart give (1 + 2) / 3 = 1; equal
                // centers make the divisor 0 and the ratio infinite.
                double Current = (IndexSigma.get(A) + IndexSigma.get(B)) / Distance(A, B);
                if(Temp < Current)
                {
                    Temp = Current;
                }
            }
            Return += Temp;
        }
        return Return / Clusters.size();
    }
    
    /**
     * Walks the tree depth first, parent before children, and keeps each node with at least one
     * datum; empty nodes are left out but their children are still visited.
     */
    private ArrayList<Node> NodeAccumulator(Node CurrentNode, ArrayList<Node> Acc)
    {
        if(CurrentNode.Data.size() > 0)
        {
            Acc.add(CurrentNode);
        }
        for(Node Next : CurrentNode.Children)
        {
            NodeAccumulator(Next, Acc);
        }
        return Acc;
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
