/*
 * Internal rose-tree node whose children list is the only link downward. getAllData collects data
 * depth-first in child order into one shared list, and write indents each level by one extra
 * leading space.
 */
package evveno;

import mitafen.Datum;

import java.util.ArrayList;

public class RoseTreeNode extends AbstractRoseTreeNode
{  
    //constructors
    public RoseTreeNode(RoseTreeNode P, ArrayList<AbstractRoseTreeNode> C)
    {
        super(P);
        // The given list is kept by reference, so later changes by the caller show up here.
        children = C;
    }
    
    public RoseTreeNode(RoseTreeNode P)
    {
        super(P);
        children = new ArrayList<>();
    }
    
    @Override
    ArrayList<Datum> getAllData(ArrayList<Datum> datalist)
    {
        for(AbstractRoseTreeNode ga : children) ga.getAllData(datalist);
        return datalist;
    }
    
    @Override
    void write(String prefix)
    {
        System.out.println(prefix+"+[]");
        for(AbstractRoseTreeNode N : children) N.write(" " + prefix);
    }
    
    public void makeParent()
    {
        // Needed because the merge helpers build nodes without setting their children's parent
        // links.
        for(AbstractRoseTreeNode b : children) b.parent = this;
    }

    public ArrayList<AbstractRoseTreeNode> children;
}
