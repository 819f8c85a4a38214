package nortevik.measures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import mitafen.Datum;
import mitafen.Node;

import nortevik.ClassHierarchy;
import nortevik.HCMeasure;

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

    /**
     * Each datum gets the class given in Names, not its node's, so classes and nodes can differ.
     */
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

    private static double NormalDensity(double X, double Mean, double SD)
    {
        return Math.exp(-(X - Mean) * (X - Mean) / (2 * SD * SD)) / (SD * Math.sqrt(2 * Math.PI));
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
        // The hierarchy has gen.0 on top with gen.0.0 and gen.0.1 under it.
        Classes = ClassHierarchy.ExtractFromNameSet(Arrays.asList("gen.0", "gen.0.0", "gen.0.1"), "gen.0");
        AllClasses = Classes.Flatten();
    }

    @Test
    public void ClusterEntropyAndNMIWeighEachNodeByItsData()
    {
        // Node shares 1/5, 3/5, 1/5; class shares 1/5, 2/5, 2/5.
        double ClusterEntropy = -(0.4 * Log2(0.2) + 0.6 * Log2(0.6));
        double ClassEntropy = -(0.2 * Log2(0.2) + 0.8 * Log2(0.4));
        // Each term is p(node, class) · log2(p(node, class) / (p(node) · p(class))). A with
        // gen.0.0 gives 0.4 · log2(0.4 / (0.6 · 0.4)) = 0.4 · log2(10/6).
        double Information = 0.2 * Log2(5) + 0.4 * Log2(10 / 6.0) + 0.2 * Log2(5 / 6.0) + 0.2 * Log2(2.5);
        assertEquals(ClusterEntropy, new MeasureClusterEntropy().Run(Root), 1e-12);
        // NMI divides by the mean of the two entropies.
        assertEquals(Information / ((ClusterEntropy + ClassEntropy) / 2),
                new MeasureNormalizedMutualInformation(AllClasses).Run(Root), 1e-12);
    }

    @Test
    public void EachMeasureScoresTheHandBuiltTree()
    {
        // Pairs: TP 1, FP 2, FN 1, TN 6.
        assertEquals(1 / 3.0, new MeasurePrecision().Run(Root), 1e-12);
        assertEquals(1 / 2.0, new MeasureRecall().Run(Root), 1e-12);
        // F1 = 2 · (1/3) · (1/2) / (1/3 + 1/2) = 2/5.
        assertEquals(2 / 5.0, new MeasureFScore(1.0).Run(Root), 1e-12);
        // TP / (TP + FP + FN) = 1 / (1 + 2 + 1).
        assertEquals(1 / 4.0, new MeasureJaccardIndex().Run(Root), 1e-12);
        // sqrt(precision · recall) = sqrt(1/3 · 1/2).
        assertEquals(Math.sqrt(1 / 6.0), new MeasureFowlkesMallowsIndex().Run(Root), 1e-12);
        // (TP + TN) / 10 = (1 + 6) / 10.
        assertEquals(7 / 10.0, new MeasureRandIndex().Run(Root), 1e-12);
        // Best class per node: 1 at the root, 2 in A, 1 in B; the hierarchy lets the root take
        // gen.0 with A matching gen.0.0 and B matching gen.0.1.
        assertEquals(4 / 5.0, new MeasureClassPurity(AllClasses).Run(Root), 1e-12);
        assertEquals(4 / 5.0, new MeasureHierarchicalClassPurity(Classes).Run(Root), 1e-12);
        double ClassEntropy = -(0.2 * Log2(0.2) + 0.8 * Log2(0.4));
        assertEquals(ClassEntropy, new MeasureClassEntropy(AllClasses).Run(Root), 1e-12);
        // Only A is mixed: 2 to 1, weighted by its 3 of 5 data.
        double After = 0.6 * -(2 / 3.0 * Log2(2 / 3.0) + 1 / 3.0 * Log2(1 / 3.0));
        // The gain is taken relative to the class entropy before the split.
        assertEquals((ClassEntropy - After) / ClassEntropy, new MeasureInformationGain(AllClasses).Run(Root), 1e-12);
        // All data nodes lie at most one level below the root.
        assertEquals(1, new MeasureDepth().Run(Root), 0);
        assertEquals(3, new MeasureNumberOfNodes().Run(Root), 0);
        assertEquals(5, new MeasureNumberOfData().Run(Root), 0);
        // Only the root has children, two of them.
        assertEquals(2, new MeasureNumberOfChildren().Run(Root), 0);
        // A's SD 0.5 squared is the smallest variance.
        assertEquals(0.25, new MeasureMinVariance().Run(Root), 1e-12);
        // Variance ratios 1/16 and 1/4 under the root, floored at 0.1.
        assertEquals((0.1 + 0.25) / 2 / 0.1, new MeasureVarianceDeviation(0.1).Run(Root), 1e-12);
        // Spreads 0, 2/3 and 1 around centers 0, -1 and 1: worst ratios 1, 5/6 and 1.
        assertEquals((1 + 5 / 6.0 + 1) / 3, new MeasureDaviesBouldinIndex().Run(Root), 1e-12);
        // Nearest centers 1 apart, widest node (A) 2 across.
        assertEquals(0.5, new MeasureDunnIndex().Run(Root), 1e-12);
        // Every Ypsilon and Psi is 0.5: the root keeps 1/2, A 1/4 of 1/2, B 1/8 of 1/2.
        Root.UpdatePi();
        // The total is 0.6875 rather than 1, because each node keeps only part of the mass that
        // reaches it.
        assertEquals(0.5 + 0.125 + 0.0625, new MeasurePartitionCoverage().Run(Root), 1e-12);
        double Likelihood = 0;
        for (double X : new double[] { 0, -1, -1, -3, 2 })
        {
            // Each datum's density is the Pi-weighted sum over the three nodes; the logs are
            // averaged over five data.
            Likelihood += Math.log(0.5 * NormalDensity(X, 0, 2) + 0.125 * NormalDensity(X, -1, 0.5)
                    + 0.0625 * NormalDensity(X, 1, 1));
        }
        assertEquals(Likelihood / 5, new MeasureLogMMLikelihood().Run(Root), 1e-12);
    }

    @Test
    public void DaviesBouldinAndDunnGiveTheirMaxWhereNoPairOfNodesOrDataIsFound()
    {
        // Only the root holds data, so there is no other cluster to compare it with.
        Node Lone = NewNode(null, 0, 2, new double[] { 0, 1 }, new String[] { "gen.0", "gen.0" });
        // The child holds no data.
        NewNode(Lone, 1, 1, new double[0], new String[0]);
        assertEquals(Double.POSITIVE_INFINITY, new MeasureDaviesBouldinIndex().Run(Lone), 0);
        // Every node holds one datum, so no node has a width.
        Node Singles = NewNode(null, 0, 2, new double[] { 0 }, new String[] { "gen.0" });
        NewNode(Singles, 1, 1, new double[] { 2 }, new String[] { "gen.0.1" });
        assertEquals(Double.POSITIVE_INFINITY, new MeasureDunnIndex().Run(Singles), 0);
    }

    @Test
    public void LowerIsBetterOnlyForTheEntropiesDaviesBouldinAndVarianceDeviation()
    {
        HCMeasure[] Lower = { new MeasureClassEntropy(AllClasses), new MeasureClusterEntropy(),
                new MeasureDaviesBouldinIndex(), new MeasureVarianceDeviation(1.0) };
        for (HCMeasure Measure : Lower)
        {
            // For these measures the smaller value wins.
            assertTrue(Measure.Name(), Measure.ABetterThanB(1, 2));
            assertFalse(Measure.Name(), Measure.ABetterThanB(2, 1));
        }
        HCMeasure Higher = new MeasureHierarchicalClassPurity(Classes);
        assertTrue(Higher.ABetterThanB(2, 1));
        // A tie is not better; only a strictly higher value wins.
        assertFalse(Higher.ABetterThanB(1, 1));
    }
}
