/*
 * Scores a tree by the edge count of its longest root-to-leaf path; GetDepth passes the depth down
 * and returns the largest value found below.
 */
package nortevik.measures;

import mitafen.Node;

import nortevik.HCMeasure;

public class MeasureDepth extends HCMeasure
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
        return "Longest Branch Depth";
    }

    private int GetDepth(Node CurrentNode, int Basis)
    {
        // A leaf returns Basis, so a lone root scores 0 and a root with one child scores 1.
        int Return = Basis;
        for(Node CurrentChild : CurrentNode.Children)
        {
            int Temp = GetDepth(CurrentChild, Basis + 1);
            if(Temp > Return)
            {
                Return = Temp;
            }
        }
        return Return;
    }
    
    @Override
    public double Run(Node Root)
    {
        return GetDepth(Root, 0);
    }   
}
