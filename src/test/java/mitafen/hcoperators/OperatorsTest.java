/*
 * Tests the MCMC operators against one chain, rebuilt before each test from a generated IRV tree
 * whose data are reassigned by likelihood. Each test runs operators and checks what they must
 * keep: every datum linked to a node in the tree, the same child sets, Ypsilon, Pi and
 * hyperparameters within bounds, and consistent parent and depth links. Structure resampling is
 * also run directly on a two-node tree, and it must fail for a chain whose kernel is Gaussian.
 */
package mitafen.hcoperators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import mitafen.Datum;
import mitafen.MCMCOperator;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.GenericHCTreeModel;
import nortevik.HCMeasure;
import nortevik.kernels.BetaKernel;
import nortevik.kernels.GaussKernel;
import nortevik.kernels.IRVKernel;
import nortevik.measures.MeasureNumberOfNodes;

import org.junit.Before;
import org.junit.Test;

import syterex.MCMC;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;

/**
 * Each operator runs on one chain whose root is a generated IRV tree of 60 data.
 */
public class OperatorsTest
{
    private MCMC Chain;
    private List<Datum> Data;

    @Before
    public void Chain()
    {
        IRVKernel Kernel = new IRVKernel(2, 1, 5, 0.05, 10, true, true);
        GenericHCTreeModel Model = new GenericHCTreeModel(10, 0.5, 1, Kernel);
        Model.Populate(60);
        Data = Model.AccumulateAllData();
        // The chain gets no operators of its own, so each test applies exactly the operators it
        // names.
        Chain = new MCMC(Kernel, new MCMCOperator[0], Data, new MeasureNumberOfNodes(), new HCMeasure[0], false);
        // The chain put every datum in its own root; the generated tree takes them back.
        Chain.Root = Model.Root;
        // Each datum moves to its most likely node in the generated tree.
        Model.ReassignByLikelihood();
        // Counts and Pi are refreshed so they match the tree after reassignment.
        Chain.Root.LogCounts();
        Chain.Root.UpdatePi();
    }

    /**
     * Child lists are stored as sets, so a change in child order alone does not break equality.
     */
    private HashMap<Node, HashSet<Node>> ChildSets()
    {
        HashMap<Node, HashSet<Node>> Return = new HashMap<Node, HashSet<Node>>();
        for (Node N : Accumulators.NodeAccumulator(Chain.Root))
        {
            Return.put(N, new HashSet<Node>(N.Children));
        }
        return Return;
    }

    @Test
    public void DataAssignmentKeepsEveryDatumInTheTree() throws Exception
    {
        // Five rounds show that repeated reassignment keeps the data intact.
        for (int i = 0; i < 5; i++)
        {
            new ResampleDataAssignment().Run(Chain);
            List<Datum> InTree = Accumulators.DataAccumulator(Chain.Root);
            assertEquals(Data.size(), InTree.size());
            assertTrue(InTree.containsAll(Data));
            List<Node> Nodes = Accumulators.NodeAccumulator(Chain.Root);
            for (Datum D : Data)
            {
                // The link must hold both ways: the datum's node is in the tree and lists the
                // datum back.
                assertTrue(Nodes.contains(D.Parent));
                assertTrue(D.Parent.Data.contains(D));
            }
        }
    }

    @Test
    public void SticksAndStickOrderKeepTheTreeAndItsPartition() throws Exception
    {
        HashMap<Node, HashSet<Node>> Before = ChildSets();
        new ResampleSticks().Run(Chain);
        new ResampleStickOrder().Run(Chain);
        // Set comparison allows ResampleStickOrder to reorder children but not to move any node.
        assertEquals(Before, ChildSets());
        double Coverage = 0;
        for (Node N : Accumulators.NodeAccumulator(Chain.Root))
        {
            assertTrue(N.Ypsilon >= 1 / 128.0 && N.Ypsilon <= 127 / 128.0);
            Coverage += N.Pi;
        }
        // Pi over all nodes sums to more than zero and at most one, with slack for rounding.
        assertTrue(Coverage > 0 && Coverage <= 1 + 1e-12);
    }

    @Test
    public void HyperparametersStayWithinTheirBounds() throws Exception
    {
        for (int i = 0; i < 20; i++)
        {
            new ResampleHyperparameters().Run(Chain);
            assertTrue(Chain.Alpha0 >= Chain.MinAlpha0 && Chain.Alpha0 <= Chain.MaxAlpha0);
            assertTrue(Chain.Lambda >= Chain.MinLambda && Chain.Lambda <= Chain.MaxLambda);
            assertTrue(Chain.Gamma >= Chain.MinGamma && Chain.Gamma <= Chain.MaxGamma);
        }
    }

    @Test
    public void ThetaAndTreeStructureKeepEveryNodeReachableWithIRV() throws Exception
    {
        // Theta and kernel parameters are resampled first, so the structure move starts from fresh
        // values.
        new ResampleThetaForNormalDistribution().Run(Chain);
        new ResampleKernelParameters().Run(Chain);
        HashSet<Node> Before = new HashSet<Node>(Accumulators.NodeAccumulator(Chain.Root));
        new ResampleTreeStructure().Run(Chain);
        List<Node> After = Accumulators.NodeAccumulator(Chain.Root);
        // Equal sets and equal sizes together rule out nodes that are lost, added or listed twice.
        assertEquals(Before, new HashSet<Node>(After));
        assertEquals(Before.size(), After.size());
        for (Node N : After)
        {
            for (Node Child : N.Children)
            {
                assertSame(N, Child.Parent);
                assertEquals(N.Depth + 1, Child.Depth);
                // The IRV kernel keeps every child narrower than its parent.
                assertTrue(Child.Theta[0].sd() < N.Theta[0].sd());
            }
        }
    }

    @Test
    public void TreeStructureNeverMakesANodeItsOwnParent()
    {
        // Scored by the mean alone, as a Beta(1, 1) SD ratio would leave it, the narrow child is
        // far likelier under itself than under the wide root.
        BetaKernel Kernel = new BetaKernel(1, new double[] { 1 })
        {
            @Override
            public double Likelihood(AbstractDistribution[] Parent, AbstractDistribution[] Child)
            {
                // Scores a child by the parent's density at the child's mean only.
                return Parent[0].pdf(Child[0].mean());
            }
        };
        Node Root = new Node(0.5, 0.5, null, new AbstractDistribution[] { new Normal(0, 1000) }, true);
        Node Child = new Node(0.5, 0.5, Root, new AbstractDistribution[] { new Normal(0, 0.001) }, true);
        Root.Children.add(Child);
        // Runs on the two nodes directly with the custom kernel, without a chain.
        new ResampleTreeStructure().ResampleStructure(Root, Kernel);
        assertSame(Root, Child.Parent);
        assertEquals(Arrays.asList(Child), Root.Children);
    }

    @Test
    public void TreeStructureRefusesAKernelThatCannotRestructure() throws Exception
    {
        // The same data, but with a Gaussian kernel.
        MCMC Gauss = new MCMC(new GaussKernel(new double[] { 1, 1, 1, 1 }, 0.05, 10), new MCMCOperator[0], Data,
                new MeasureNumberOfNodes(), new HCMeasure[0], false);
        try
        {
            new ResampleTreeStructure().Run(Gauss);
            fail("the Gauss kernel cannot resample structure");
        }
        catch (Exception Expected)
        {
        }
    }
}
