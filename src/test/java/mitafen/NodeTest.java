package mitafen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;

public class NodeTest
{
    /**
     * A node named by its place under Parent, holding Data one-dimensional data of its own class.
     */
    private static Node NewNode(Node Parent, int Data)
    {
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
        Root.LogCounts();
        assertEquals(2, Root.CountN());
        assertEquals(4, Root.CountTransN());
        assertEquals(6, Root.CountTotalN());
        assertEquals(3, Child.CountN());
        assertEquals(1, Child.CountTransN());
    }
}
