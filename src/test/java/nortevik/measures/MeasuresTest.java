package nortevik.measures;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import mitafen.Datum;
import mitafen.Node;

import nortevik.ClassHierarchy;

import org.junit.Before;
import org.junit.Test;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;

/**
 * One hand-built tree in one dimension: the root gen.0 (N(0, 2)) holds r1 = 0 of class gen.0; its
 * child A (N(-1, 0.5)) holds -1 and -1 of class gen.0.0 and -3 of class gen.0.1; its child B
 * (N(1, 1)) holds 2 of class gen.0.1. Five data, ten pairs: one pair shares a node and a class
 * (TP), two share a node only (FP), one shares a class only (FN), six share neither (TN).
 */
public class MeasuresTest
{
    private Node Root;
    private ClassHierarchy Classes;
    private List<ClassHierarchy> AllClasses;

    private static Node NewNode(Node Parent, double Mean, double SD, double[] X, String[] Names)
    {
        Node Return = new Node(0.5, 0.5, Parent, new AbstractDistribution[] { new Normal(Mean, SD) }, true);
        if (Parent != null)
        {
            Parent.Children.add(Return);
        }
        for (int i = 0; i < X.length; i++)
        {
            Return.Add(new Datum(new double[] { X[i] }, Names[i]));
        }
        return Return;
    }

    private static double Log2(double X)
    {
        return Math.log(X) / Math.log(2);
    }

    @Before
    public void BuildTree()
    {
        Root = NewNode(null, 0, 2, new double[] { 0 }, new String[] { "gen.0" });
        NewNode(Root, -1, 0.5, new double[] { -1, -1, -3 }, new String[] { "gen.0.0", "gen.0.0", "gen.0.1" });
        NewNode(Root, 1, 1, new double[] { 2 }, new String[] { "gen.0.1" });
        Classes = ClassHierarchy.ExtractFromNameSet(Arrays.asList("gen.0", "gen.0.0", "gen.0.1"), "gen.0");
        AllClasses = Classes.Flatten();
    }

    @Test
    public void ClusterEntropyAndNMIWeighEachNodeByItsData()
    {
        // Node shares 1/5, 3/5, 1/5; class shares 1/5, 2/5, 2/5.
        double ClusterEntropy = -(0.4 * Log2(0.2) + 0.6 * Log2(0.6));
        double ClassEntropy = -(0.2 * Log2(0.2) + 0.8 * Log2(0.4));
        double Information = 0.2 * Log2(5) + 0.4 * Log2(10 / 6.0) + 0.2 * Log2(5 / 6.0) + 0.2 * Log2(2.5);
        assertEquals(ClusterEntropy, new MeasureClusterEntropy().Run(Root), 1e-12);
        assertEquals(Information / ((ClusterEntropy + ClassEntropy) / 2),
                new MeasureNormalizedMutualInformation(AllClasses).Run(Root), 1e-12);
    }
}
