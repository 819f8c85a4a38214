/*
 * Averages the number of children over only the nodes that have at least one child, so leaves do
 * not pull the average down.
 */
package nortevik.measures;

import mitafen.Node;

import nortevik.Accumulators;
import nortevik.HCMeasure;

import java.util.LinkedList;

public class MeasureNumberOfChildren extends HCMeasure {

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
        return "Average Number of Children";
    }

    @Override
    public double Run(Node Root) {
        LinkedList<Node> Temp = Accumulators.NodeAccumulator(Root);
        double Top = 0, Bottom = 0;
        for(Node N : Temp)
            if(N.Children.size() > 0) {
                Top+=N.Children.size();
                Bottom ++;
            }
        // For example, a root with 3 children, one of which has 2 children, gives (3+2)/2 = 2.5; a
        // lone root with no children gives 0/0, which is NaN.
        return Top/Bottom;
        
    }
    
}
