/*
 * Computes purity against a flat list of classes. For each node returned by Accumulators, the
 * number of its own data in its most frequent listed class is added up. The sum is divided by the
 * total data count, giving a value from 0 to 1.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.ClassHierarchy;
import nortevik.HCMeasure;

import java.util.LinkedList;

public class MeasureClassPurity extends HCMeasure
{

    @Override
    public double Max()
    {
        return 1;
    }

    @Override
    public double Min()
    {
        return 0;
    }

    @Override
    public String Name()
    {
        return "Class Purity";
    }
    
    public final Iterable<ClassHierarchy> Classes;
    
    public MeasureClassPurity(Iterable<ClassHierarchy> InitClasses)
    {
        Classes = InitClasses;
    }

    @Override
    public double Run(Node Root)
    {
        double Return = 0;
        LinkedList<Node> AllNodes = Accumulators.NodeAccumulator(Root);
        for(Node CurrentNode : AllNodes)
        {
            int BestMatch = 0;
            for(ClassHierarchy ClassNode : Classes)
            {
                int CurrentMatch = 0;
                // Only a datum's Name is compared with the class Name; the class list's own
                // nesting plays no part.
                for(Datum D : CurrentNode.Data)
                {
                    if(D.Name.equals(ClassNode.Name))
                    {
                        CurrentMatch++;
                    }
                }
                if(BestMatch < CurrentMatch)
                {
                    BestMatch = CurrentMatch;
                }
            }
            // A node holding 3 data of class a and 1 of b adds 3; a node whose data match no
            // listed class adds 0.
            Return += BestMatch;
        }
        return Return / Accumulators.DataAccumulator(Root).size();
    }
}
