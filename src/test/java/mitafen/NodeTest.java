/*
 * Tests Node on small hand-built trees. NewNode wires each child into its parent and fills it with
 * data named for the node's own class. The tests cover the cached data counts, printed and
 * XML-like output, pruning, contraction into fitted nodes, the Pi weights, depth, and automatic
 * class names after moving a subtree.
 */
package mitafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

import test.Printed;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;

public class NodeTest
{
    /**
     * A node named by its place under Parent, holding Data one-dimensional data of its own class.
     */
    private static Node NewNode(Node Parent, int Data)
    {
        // The constructor gets only the parent reference, so the child must also be added to
        // Parent.Children here.
        Node Return = new Node(0.5, 0.5, Parent, new AbstractDistribution[] { new Normal(0, 1) }, true);
        if (Parent != null)
        {
            Parent.Children.add(Return);
        }
        for (int i = 0; i < Data; i++)
        {
            Return.Add(new Datum(new double[] { i }, Return.Class));
        }
        return Return;
    }

    @Test
    public void LogCountsCountsTheDataAtAndBelowEachNode()
    {
        Node Root = NewNode(null, 2);
        Node Child = NewNode(Root, 3);
        NewNode(Child, 1);
        NewNode(Root, 0);
        // LogCounts must run before the Count getters. The root holds 2 data itself and 3 + 1 + 0
        // = 4 below, for 6 in total.
        Root.LogCounts();
        assertEquals(2, Root.CountN());
        assertEquals(4, Root.CountTransN());
        assertEquals(6, Root.CountTotalN());
        assertEquals(3, Child.CountN());
        assertEquals(1, Child.CountTransN());
    }

    @Test
    public void WriteShowsTheNonEmptyTreeAndWriteNodeDataAllOfIt() throws Exception
    {
        Node Root = NewNode(null, 1);
        Node Child = NewNode(Root, 2);
        NewNode(Root, 0);
        Child.Add(new Datum(new double[] { 7 }, "other"));
        // The empty second child is left out. "oox" shows two data of the child's own class and
        // the "other" datum.
        assertEquals(Arrays.asList("+[gen.0]:o", " +[gen.0.0]:oox"),
                Arrays.asList(Printed.By(() -> Root.Write("")).split("\\R")));
        // Add sets the datum's Parent to the node that receives it.
        assertSame(Child, Child.Data.getLast().Parent);
        StringWriter Written = new StringWriter();
        Root.WriteNodeData(new PrintWriter(Written, true), "");
        String Text = Written.toString();
        // WriteNodeData writes all three nodes, including the empty one that Write skips.
        assertEquals(3, Text.split("<Node>", -1).length - 1);
        assertEquals(3, Text.split("</Node>", -1).length - 1);
        assertTrue(Text.contains("\t\t<Datum name=\"other\"> 7.0</Datum>"));
    }

    @Test
    public void CleanUpHullAndSimplifyPruneTheTree()
    {
        Node Root = NewNode(null, 0);
        Node Single = NewNode(Root, 0);
        Node Kept = NewNode(Single, 2);
        Node Grandchild = NewNode(Kept, 1);
        Node Empty = NewNode(Root, 0);
        NewNode(Empty, 0);
        // Empty and its empty child go, while Single stays because data sit below it.
        Root.CleanUpHull();
        assertEquals(Arrays.asList(Single), Root.Children);
        // Root and Single hold no data and one child each, so each absorbs its child.
        Root.Simplify();
        // After both merges Root holds Kept's two data, and Kept's child is Root's only child.
        assertEquals(2, Root.Data.size());
        assertSame(Root, Root.Data.getFirst().Parent);
        assertEquals(Arrays.asList(Grandchild), Root.Children);
        assertSame(Root, Grandchild.Parent);
    }

    @Test
    public void ContractFoldsEachSubtreeBelowTheDepthIntoOneFittedNode()
    {
        Node Root = NewNode(null, 0);
        Node Child = NewNode(Root, 1);
        NewNode(Child, 2);
        Node Lone = NewNode(Root, 1);
        // Nodes at depth 1 take in their subtrees: Child gets its own datum 0 plus its child's 0
        // and 1.
        Root.Contract(1);
        assertEquals(3, Child.Data.size());
        assertSame(Child, Child.Data.getLast().Parent);
        assertEquals(0, Child.Children.size());
        // Data 0, 0, 1: mean 1/3, population SD sqrt(2)/3; a lone datum's SD is floored at 0.05.
        assertEquals(1 / 3.0, Child.Theta[0].mean(), 1e-12);
        assertEquals(Math.sqrt(2) / 3, Child.Theta[0].sd(), 1e-12);
        assertEquals(0.05, Lone.Theta[0].sd(), 1e-12);
    }

    @Test
    public void PiDepthAndClassesFollowTheWholeTree()
    {
        Node Root = NewNode(null, 0);
        Node First = NewNode(Root, 0);
        Node Second = NewNode(Root, 0);
        Node Grandchild = NewNode(Second, 0);
        // Called on a leaf, UpdatePi still fills in every node. With every factor 0.5, the root
        // keeps 1/2, First keeps half of its 1/4, Second half of its 1/8, and Grandchild half of
        // 1/32.
        Grandchild.UpdatePi();
        assertEquals(0.5, Root.Pi, 1e-12);
        assertEquals(0.125, First.Pi, 1e-12);
        assertEquals(0.0625, Second.Pi, 1e-12);
        assertEquals(0.015625, Grandchild.Pi, 1e-12);
        // Move Second under First, then refresh from a leaf.
        Root.Children.remove(Second);
        First.Children.add(Second);
        // Moving a node between Children lists does not update Parent, so it is set by hand.
        Second.Parent = First;
        // Grandchild now sits under Root, First and Second, so its depth is 3.
        Grandchild.UpdateDepth();
        assertEquals(3, Grandchild.Depth);
        // From the leaf only the leaf is renamed, under Second's old class "gen.0.1".
        Grandchild.ResetClassesToAuto();
        assertEquals("gen.0.1.0", Grandchild.Class);
        // From the root every class is renamed, so the new path gives "gen.0.0.0.0".
        Root.ResetClassesToAuto();
        assertEquals("gen.0.0.0.0", Grandchild.Class);
    }
}
