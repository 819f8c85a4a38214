/*
 * Reports, as a double, how many nodes the accumulator collects from the tree under Root, with no
 * upper bound.
 */
package nortevik.measures;

import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

public class MeasureNumberOfNodes extends HCMeasure {

    @Override
    public double Max() {
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public double Min() {
        return 0;
    }

    @Override
    public String Name() {
        return "Number of Nodes";
    }

    @Override
    public double Run(Node Root) {
        return Accumulators.NodeAccumulator(Root).size();
    }
}
