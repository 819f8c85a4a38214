package nortevik.kernels;

import static org.junit.Assert.assertTrue;

import mitafen.Datum;
import mitafen.Node;

import org.junit.Test;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;

public class KernelsTest
{
    private static Node NewNode(Node Parent, double SD)
    {
        Node Return = new Node(0.5, 0.5, Parent, new AbstractDistribution[] { new Normal(0, SD) }, true);
        if (Parent != null)
        {
            Parent.Children.add(Return);
        }
        return Return;
    }

    @Test
    public void BetaAndUniformKernelsKeepAParentAsWideAsItsWidestChild() throws Exception
    {
        for (AbstractKernel Kernel : new AbstractKernel[] { new BetaKernel(1, new double[] { 2 }),
                new UniformKernel(1, 0.1, 0.9) })
        {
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
                assertTrue(Kernel.getClass().getSimpleName(), Root.Theta[0].sd() >= 3);
            }
        }
    }
}
