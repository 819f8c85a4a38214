/*
 * Base for rose-tree nodes, each holding a parent link and a cached likelihood that stays NaN
 * until the tree builder assigns one; getAllData() gathers a subtree's data into a fresh list.
 */
package evveno;

import mitafen.Datum;

import java.util.ArrayList;

public abstract class AbstractRoseTreeNode
{    
    //constructor
    public AbstractRoseTreeNode(RoseTreeNode P)
    {
        parent = P;
        likelihood = Double.NaN;
    }
    
    abstract ArrayList<Datum> getAllData(ArrayList<Datum> datalist);
            
    ArrayList<Datum> getAllData()
    {
        return getAllData(new ArrayList<Datum>());
    }
    
    abstract void write(String prefix);
            
    //fields:
    public RoseTreeNode parent;
    public double likelihood;
}
