/*
 * Leaf of the rose tree holding a single datum; getAllData appends that datum to the caller's
 * list, and write prints the prefix followed by "+O".
 */
package evveno;

import mitafen.Datum;

import java.util.ArrayList;

public class RoseTreeDataNode extends AbstractRoseTreeNode
{
    //constructor
    public RoseTreeDataNode(RoseTreeNode P, Datum D)
    {
        super(P);
        data = D;
    }
    
    @Override
    ArrayList<Datum> getAllData(ArrayList<Datum> datalist)
    {
        datalist.add(data);
        return datalist;
    }
    
    @Override
    void write(String prefix)
    {
        System.out.println(prefix + "+O");
    }
    
    //fields
    public Datum data;
}
