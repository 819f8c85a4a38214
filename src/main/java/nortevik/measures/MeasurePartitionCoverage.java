/*
 * Adds up the Pi value of every node collected from the tree under Root and reports the sum as the
 * measure, with 1 declared as its maximum.
 */
package nortevik.measures;

import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.LinkedList;

public class MeasurePartitionCoverage extends HCMeasure {
    
    @Override
    public double Max() {
        return 1;
    }

    @Override
    public double Min() {
        return 0;
    }

    @Override
    public String Name() {
        return "Partition Coverage";
    }

    @Override
    public double Run(Node Root) {
        LinkedList<Node> Temp = Accumulators.NodeAccumulator(Root);
        double Return = 0;
        for(Node CurrentNode : Temp)
            Return += CurrentNode.Pi;
        return Return;
    }
}
