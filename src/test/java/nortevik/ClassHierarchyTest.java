/*
 * Tests how ClassHierarchy builds a tree of class names from dotted names, from the names of a
 * data set, and from a node tree. It checks children, parent links, flattening order and depth,
 * and checks that all three sources give the same hierarchy.
 */
package nortevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mitafen.Datum;
import mitafen.Node;

import org.junit.Test;

import jsc.distributions.AbstractDistribution;

public class ClassHierarchyTest
{
    /**
     * Names of the given classes, kept in list order.
     */
    private static List<String> Names(List<ClassHierarchy> Classes)
    {
        List<String> Return = new ArrayList<String>();
        for (ClassHierarchy C : Classes)
        {
            Return.add(C.Name);
        }
        return Return;
    }

    @Test
    public void NamesBuildTheHierarchyTheyEncode()
    {
        // Gaps in numbering are skipped, "root.0.1" alone makes "root.0", "root.10" is not under
        // "root.1", and duplicates count once.
        ClassHierarchy Root = ClassHierarchy.ExtractFromNameSet(
                new ArrayList<String>(Arrays.asList("root.0.1", "root.2", "root", "root.10", "root.2")), "root");
        // Children are ordered by their number, so "root.10" comes after "root.2".
        assertEquals(Arrays.asList("root.0", "root.2", "root.10"), Names(Root.Children));
        assertEquals(Arrays.asList("root.0.1"), Names(Root.Children.get(0).Children));
        assertSame(Root, Root.Children.get(0).Parent);
        // Flatten lists each class before its children, depth first.
        assertEquals(Arrays.asList("root", "root.0", "root.0.1", "root.2", "root.10"), Names(Root.Flatten()));
        // Two levels lie below the root: root.0 and then root.0.1.
        assertEquals(2, Root.HierarchyDepth());
        assertEquals(0, new ClassHierarchy("lone").HierarchyDepth());
    }

    @Test
    public void DataSetsAndTreesGiveTheSameHierarchy()
    {
        List<Datum> Data = new ArrayList<Datum>();
        for (String Name : new String[] { "gen.0.1.0", "gen.0.0", "gen.0.1.0" })
        {
            Data.add(new Datum(new double[] { 0 }, Name));
        }
        // "gen.0.1" appears only as the parent of "gen.0.1.0", and the repeated name counts once.
        ClassHierarchy FromData = ClassHierarchy.ExtractFromDataSet(Data, "gen.0");
        assertEquals(Arrays.asList("gen.0", "gen.0.0", "gen.0.1", "gen.0.1.0"), Names(FromData.Flatten()));
        // A root with two children and one grandchild under the second matches the names gen.0.0,
        // gen.0.1 and gen.0.1.0.
        Node Root = new Node(0.5, 1, null, new AbstractDistribution[0], true);
        Node First = new Node(0.5, 0.5, Root, new AbstractDistribution[0], true);
        Root.Children.add(First);
        Node Second = new Node(0.5, 0.5, Root, new AbstractDistribution[0], true);
        Root.Children.add(Second);
        Second.Children.add(new Node(0.5, 0.5, Second, new AbstractDistribution[0], true));
        assertEquals(Names(FromData.Flatten()), Names(ClassHierarchy.ExtractFromTree(Root).Flatten()));
    }
}
