/*
 * Tests for the rose tree clustering, driven through its public entry points. Main's printed
 * output is split at the first "+[unknown]" marker, and each half is checked for its ten data. The
 * constructors must refuse a gamma outside zero to one, a dimension count that does not fit the
 * data, and priors of the wrong length or with zero or negative entries. A normal-model tree is
 * run and converted to a node tree, and both must keep every datum. The likelihood test rebuilds
 * the Student's t predictive by hand and compares it with LikelihoodOfData.
 */
package evveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashSet;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;

import org.apache.commons.math3.distribution.TDistribution;
import org.junit.Test;

import test.Printed;

public class RoseTreeTest
{
    @Test
    public void MainPrintsTheRoseTreeAndItsNodeTree() throws Exception
    {
        // The split limit of 2 cuts only at the first "+[unknown]", so everything after it stays
        // together in Parts[1].
        String[] Parts = Printed.By(() -> RoseTree.main(new String[0])).split("\\+\\[unknown\\]", 2);
        // Ten leaves in the rose tree, and the same ten data, none of class "unknown", in the nodes.
        assertEquals(10, Parts[0].split("\\+O", -1).length - 1);
        // The rose tree part opens with a root whose label is empty.
        assertTrue(Parts[0].startsWith("+[]"));
        // Deleting every character but "x" counts the data that print as "x", which Node.Write
        // uses for a datum whose name differs from its node's class.
        assertEquals(10, Parts[1].replaceAll("[^x]", "").length());
    }

    private static ArrayList<Datum> TwoGroups()
    {
        ArrayList<Datum> Return = new ArrayList<Datum>();
        for (int i = 0; i < 6; i++)
        {
            // Odd i lands near (10, 10) and even i near (0, 0), each offset by i * 0.1: i = 3
            // gives (10.3, 9.7) and i = 2 gives (0.2, -0.2).
            Return.add(new Datum(new double[] { (i % 2) * 10 + i * 0.1, (i % 2) * 10 - i * 0.1 }, "d" + i));
        }
        return Return;
    }

    /**
     * Passes only when an IllegalArgumentException is thrown. Any other exception propagates and
     * fails the calling test, and no exception at all reaches fail.
     */
    private static void AssertRejected(Runnable Construct)
    {
        try
        {
            Construct.run();
        }
        catch (IllegalArgumentException Expected)
        {
            return;
        }
        fail("accepted");
    }

    @Test
    public void RoseTreeRejectsAGammaOutsideZeroToOneAndOtherDimensions()
    {
        AssertRejected(() -> new RoseTree(TwoGroups(), -0.1, true, 2));
        AssertRejected(() -> new RoseTree(TwoGroups(), 1.1, true, 2));
        // A dimension of 3 does not match the two-dimensional data.
        AssertRejected(() -> new RoseTree(TwoGroups(), 0.5, true, 3));
    }

    @Test
    public void NormalModelRoseTreeRejectsPriorsThatDoNotFit()
    {
        double[] Two = { 1, 1 };
        // Each set spoils one argument: a first array of length 1, a third of length 1, a second
        // containing a zero, or a fourth containing a negative entry.
        double[][][] Priors = { { { 0 }, Two, Two, Two }, { Two, Two, { 1 }, Two }, { Two, { 1, 0 }, Two, Two },
                { Two, Two, Two, { 1, -1 } } };
        for (double[][] Prior : Priors)
        {
            try
            {
                new NormalModelRoseTree(TwoGroups(), 0.5, true, 2, Prior[0], Prior[1], Prior[2], Prior[3]);
                fail("accepted");
            }
            catch (Exception Expected)
            {
            }
        }
    }

    @Test
    public void NormalModelRoseTreeRunAndConvertToNodeKeepEveryDatum() throws Exception
    {
        double[] Zero = { 0, 0 };
        double[] One = { 1, 1 };
        ArrayList<Datum> Data = TwoGroups();
        NormalModelRoseTree Tree = new NormalModelRoseTree(Data, 0.5, false, 2, Zero, One, One, One);
        Tree.Run();
        assertEquals(new HashSet<Datum>(Data), new HashSet<Datum>(Tree.Root.getAllData()));
        Node Converted = Tree.ConvertToNode(0.1);
        assertEquals(new HashSet<Datum>(Data), new HashSet<Datum>(Accumulators.DataAccumulator(Converted)));
        // The first coordinates 0, 10.1, 0.2, 10.3, 0.4 and 10.5 sum to 31.5, and their mean over
        // six data is 5.25.
        assertEquals(5.25, Converted.Theta[0].mean(), 1e-12);
    }

    @Test
    public void NormalModelLikelihoodIsTheStudentsTPredictiveOfTheNode() throws Exception
    {
        ArrayList<Datum> Data = new ArrayList<Datum>();
        Data.add(new Datum(new double[] { 1 }, "a"));
        Data.add(new Datum(new double[] { 3 }, "b"));
        double[] One = { 1 };
        NormalModelRoseTree Tree = new NormalModelRoseTree(Data, 0.5, true, 1, new double[] { 0 }, One, One, One);
        // Prior mu 0, sigma 1, alpha 1, beta 1 and the data 1 and 3 give mu 4/3, alpha 2 and
        // beta 1 + 2/2 + 4/3 = 10/3: t with 4 degrees of freedom, squared scale 10/3 * 4 / (2 * 3).
        TDistribution T = new TDistribution(4);
        double Scale = Math.sqrt(20 / 9.0);
        double Expected = 1;
        for (double X : new double[] { 1, 3 })
        {
            // Each factor is the square root of one datum's scaled t density, so Expected is the
            // geometric mean of the two predictive densities.
            Expected *= Math.sqrt(T.density((X - 4 / 3.0) / Scale) / Scale);
        }
        assertEquals(Expected, Tree.LikelihoodOfData(Data), 1e-12);
    }
}
