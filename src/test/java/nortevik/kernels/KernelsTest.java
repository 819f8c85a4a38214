/*
 * Tests the four kernels on one-dimensional normal Thetas. It checks the SD ranges of generated
 * children, zero likelihood for a child wider than its parent where the kernel forbids it, and
 * that resampling a parent's Theta never makes it narrower than its widest child. It also checks
 * that IRV parameters stay within bounds when resampled, and that the Uniform kernel refuses to
 * resample parameters.
 */
package nortevik.kernels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import mitafen.Datum;
import mitafen.Node;

import nortevik.GenericHCTreeModel;

import org.junit.Test;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;

public class KernelsTest
{
    /**
     * Adds the new node to Parent.Children, since the constructor only records the parent.
     */
    private static Node NewNode(Node Parent, double SD)
    {
        Node Return = new Node(0.5, 0.5, Parent, new AbstractDistribution[] { new Normal(0, SD) }, true);
        if (Parent != null)
        {
            Parent.Children.add(Return);
        }
        return Return;
    }

    private static AbstractDistribution[] Theta(double Mean, double SD)
    {
        return new AbstractDistribution[] { new Normal(Mean, SD) };
    }

    @Test
    public void EachKernelGeneratesChildrenByItsRule() throws Exception
    {
        AbstractDistribution[] Parent = Theta(0, 2);
        AbstractKernel IRV = new IRVKernel(1, 1, 5, 0.5, 10, false, false);
        AbstractKernel Beta = new BetaKernel(1, new double[] { 2 });
        AbstractKernel Uniform = new UniformKernel(1, 0.25, 0.75);
        AbstractKernel Gauss = new GaussKernel(new double[] { 1, 5 }, 0.5, 10);
        for (int i = 0; i < 200; i++)
        {
            // Two hundred draws per kernel from a parent of SD 2. An IRV child must lie strictly
            // between 0.5 and 2.
            double SD = IRV.GenChild(Parent)[0].sd();
            assertTrue(SD > 0.5 && SD < 2);
            assertTrue(Beta.GenChild(Parent)[0].sd() <= 2);
            SD = Uniform.GenChild(Parent)[0].sd();
            // The Uniform kernel's factor of 0.25 to 0.75 on SD 2 gives 0.5 to 1.5.
            assertTrue(SD >= 0.5 && SD <= 1.5);
            assertTrue(Gauss.GenChild(Parent)[0].sd() >= 0.5);
        }
        // The root is generated with SD exactly 10.
        assertEquals(10, IRV.GenRoot()[0].sd(), 0);
    }

    @Test
    public void LikelihoodIsZeroOnlyForAChildOutsideTheSupport() throws Exception
    {
        AbstractDistribution[] Parent = Theta(0, 2);
        AbstractDistribution[] Inside = Theta(0.5, 1);
        AbstractDistribution[] Wider = Theta(0.5, 3);
        AbstractKernel[] Kernels = { new IRVKernel(1, 2, 2, 0.5, 10, false, false),
                new BetaKernel(1, new double[] { 2 }), new UniformKernel(1, 0.25, 0.75) };
        for (AbstractKernel Kernel : Kernels)
        {
            String Name = Kernel.getClass().getSimpleName();
            assertTrue(Name, Kernel.Likelihood(Parent, Inside) > 0);
            assertTrue(Name, Kernel.Likelihood(Parent[0], Inside[0], 0) > 0);
            // A child of SD 3 is wider than the parent's 2, so both forms of Likelihood must give
            // zero.
            assertEquals(Name, 0, Kernel.Likelihood(Parent, Wider), 0);
            assertEquals(Name, 0, Kernel.Likelihood(Parent[0], Wider[0], 0), 0);
        }
        // The Uniform kernel's SD factor must lie in [0.25, 0.75]: 0.9 of the parent's is outside.
        assertEquals(0, Kernels[2].Likelihood(Parent, Theta(0.5, 1.8)), 0);
        // The Gauss kernel's steps are normal, so even a wider child has some likelihood.
        assertTrue(new GaussKernel(new double[] { 1, 1 }, 0.5, 10).Likelihood(Parent, Wider) > 0);
    }

    @Test
    public void EachKernelKeepsAParentAsWideAsItsWidestChild() throws Exception
    {
        for (AbstractKernel Kernel : new AbstractKernel[] { new BetaKernel(1, new double[] { 2 }),
                new UniformKernel(1, 0.1, 0.9), new IRVKernel(1, 1, 5, 0.05, 10, false, false) })
        {
            // A root of SD 4 with children of SD 1 and 3.
            Node Root = NewNode(null, 4);
            NewNode(Root, 1);
            NewNode(Root, 3);
            // Tight data pull the root's SD down as far as the kernel lets it go.
            for (int i = 0; i < 30; i++)
            {
                Root.Add(new Datum(new double[] { (i % 3 - 1) * 0.1 }, Root.Class));
            }
            for (int i = 0; i < 20; i++)
            {
                Kernel.ResampleTheta(Root, 0);
                // Over twenty resamples the root's SD never drops below 3, the SD of its widest
                // child.
                assertTrue(Kernel.getClass().getSimpleName(), Root.Theta[0].sd() >= 3);
            }
        }
    }

    @Test
    public void KernelParametersResampleAsEachKernelAllows() throws Exception
    {
        // The last two flags are true here, unlike the other IRV kernels in this class.
        IRVKernel IRV = new IRVKernel(2, 1, 5, 0.05, 10, true, true);
        GenericHCTreeModel Model = new GenericHCTreeModel(10, 0.5, 1, IRV);
        Model.Populate(100);
        for (int i = 0; i < 10; i++)
        {
            IRV.ResampleParameters(Model.Root);
            // Both shape parameters must stay within [0.1, 10] after each round.
            assertTrue(IRV.SDDistribution.getP() >= 0.1 && IRV.SDDistribution.getP() <= 10);
            assertTrue(IRV.SDDistribution.getQ() >= 0.1 && IRV.SDDistribution.getQ() <= 10);
        }
        StringWriter Written = new StringWriter();
        IRV.write(new PrintWriter(Written, true));
        // write reports the current SD distribution.
        assertTrue(Written.toString().contains(IRV.SDDistribution.toString()));
        try
        {
            new UniformKernel(2, 0.25, 0.75).ResampleParameters(Model.Root);
            fail("the Uniform kernel has no parameters to resample");
        }
        catch (Exception Expected)
        {
        }
    }
}
