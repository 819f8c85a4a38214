/*
 * Averages, over every non-root node and every dimension of Theta, the node's variance divided by
 * its parent's variance. Each ratio is floored at Alpha, and the average is then divided by Alpha,
 * so the result is never below 1. ABetterThanB makes smaller values win.
 */
package nortevik.measures;

import mitafen.Node;

import nortevik.HCMeasure;

import java.util.LinkedList;

public class MeasureVarianceDeviation extends HCMeasure {
    public final double Alpha;

    
    @Override
    public double Max() {
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public double Min() {
        return 1;
    }

    @Override
    public String Name() {
        return "Variance Deviation";
    }

    
    public MeasureVarianceDeviation(double InitAlpha) {
        Alpha = InitAlpha;
    }

    /**
     * Collects descendants in depth-first preorder but never the starting node itself, since the
     * root has no parent to compare against.
     */
    private void AccumulateNodesForVD(Node CurrentNode, LinkedList<Node> Acc) {
        for(Node CurrentChild : CurrentNode.Children) {
            Acc.add(CurrentChild);
            AccumulateNodesForVD(CurrentChild, Acc);
        }
    }

    @Override
    public double Run(Node Root) {
        double Return = 0;
        LinkedList<Node> AllChildNodes = new LinkedList<Node>();
        AccumulateNodesForVD(Root, AllChildNodes);
        for(Node CurrentNode : AllChildNodes)
            for(int d = 0; d < Root.Theta.length; d++)
                Return += Math.max(Alpha, CurrentNode.Theta[d].variance() / CurrentNode.Parent.Theta[d].variance());
        // Divides by the number of node-dimension terms; when Root has no children, both sides are
        // 0 and the result is NaN.
        Return /= AllChildNodes.size() * Root.Theta.length;
        Return = Return / Alpha;
        return Return;
    }
    
    @Override
    public boolean ABetterThanB(double A, double B) {
        if(A < B)
            return true;
        return false;
    }
}
