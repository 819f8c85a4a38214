/*
 * Scores a tree against a class hierarchy. A node may be labelled with a class, and each child
 * node may keep that class or take one of its direct subclasses. CalculateHCPPartial fills a
 * table, bottom up, giving for each node and class the most data such a labelling of the subtree
 * can match. Run takes the best class at the root and divides by the total data count.
 */
package nortevik.measures;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.ClassHierarchy;
import nortevik.HCMeasure;

import java.util.HashMap;
import java.util.LinkedList;

public class MeasureHierarchicalClassPurity extends HCMeasure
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
        return "Hierarchical Class Purity";
    }
    
    public final ClassHierarchy Classes;
    
    public MeasureHierarchicalClassPurity(ClassHierarchy InitClasses)
    {
        Classes = InitClasses;
    }
    
    /**
     * The recursion is post-order, so each child node's row is complete before this node reads it.
     * Per class, the row holds the node's own data with that Name, plus, for each child node, that
     * child's best entry among the same class and its direct subclasses.
     */
    private void CalculateHCPPartial(Node CurrentNode, LinkedList<ClassHierarchy> AllClasses, HashMap<ClassHierarchy, Integer> IndexedClasses, HashMap<Node, Integer[]> IndexedPartials)
    {
        for(Node CurrentChild : CurrentNode.Children)
        {
            CalculateHCPPartial(CurrentChild, AllClasses, IndexedClasses, IndexedPartials);
        }
        for(ClassHierarchy Candidate : AllClasses)
        {
            int Accumulator = 0;
            for(Datum CurrentDatum : CurrentNode.Data)
            {
                if(CurrentDatum.Name.equals(Candidate.Name))
                {
                    Accumulator++;
                }
            }
            for(Node CurrentChild : CurrentNode.Children)
            {
                int PartialAccumulator = 0;
                // Both lookups unbox an Integer, so every child node needs a row and every
                // subclass must be in the flattened list, or NullPointerException follows.
                int PartialCandidate = IndexedPartials.get(CurrentChild)[IndexedClasses.get(Candidate)];
                if(PartialAccumulator < PartialCandidate)
                {
                    PartialAccumulator = PartialCandidate;
                }
                for(ClassHierarchy CandidateChild : Candidate.Children)
                {
                    PartialCandidate = IndexedPartials.get(CurrentChild)[IndexedClasses.get(CandidateChild)];
                    if(PartialAccumulator < PartialCandidate)
                    {
                        PartialAccumulator = PartialCandidate;
                    }
                }
                Accumulator += PartialAccumulator;
            }
            IndexedPartials.get(CurrentNode)[IndexedClasses.get(Candidate)] = Accumulator;
        }
    }
    
    @Override
    public double Run(Node Root)
    {
        int Return = 0;
        LinkedList<Node> AllNodes = Accumulators.NodeAccumulator(Root);
        LinkedList<ClassHierarchy> AllClasses = Classes.Flatten();
        HashMap<ClassHierarchy, Integer> IndexedClasses = new HashMap<ClassHierarchy, Integer>();
        HashMap<Node, Integer[]> IndexedPartials = new HashMap<Node, Integer[]>();
        int N = 0;
        for(ClassHierarchy CurrentClass : AllClasses)
        {
            IndexedClasses.put(CurrentClass, N++);
        }
        for(Node CurrentNode : AllNodes)
        {
            IndexedPartials.put(CurrentNode, new Integer[AllClasses.size()]);
        }
        CalculateHCPPartial(Root, AllClasses, IndexedClasses, IndexedPartials);
        // Example: take a root with no data over child nodes holding 2 a and 3 b, with class T
        // over subclasses a and b. T scores 2 + 3 = 5 and a scores 2, so the result is 5 / 5 = 1.
        for(int i = 0; i < AllClasses.size(); i++)
        {
            if(Return < IndexedPartials.get(Root)[i])
            {
                Return = IndexedPartials.get(Root)[i];
            }
        }
        return Return / (double) Accumulators.DataAccumulator(Root).size();
    }
}
