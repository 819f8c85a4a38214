package mitafen.hcoperators;

import syterex.MCMC;

import mitafen.MCMCOperator;
import mitafen.Node;

import java.util.LinkedList;

import jsc.distributions.Beta;

/**
 * ResampleSticks resamples the stick lengths of the tree.
 */
public class ResampleSticks extends MCMCOperator {
    
    /**
     * RGen is the sampler, which samples from the Beta
     * distribution
     */
    Beta RGen = new Beta(1,1);
    
    /**
     * FitSticks traverses the tree and resamples all the sticks
     * using the conjugacy of the Beta distribution.
     * @param CurrentNode is the node
     * @param Target is the tree state
     */
    private void FitSticks(Node CurrentNode, MCMC Target) {
        for (Node AssociatedNode : CurrentNode.Children) {
            FitSticks(AssociatedNode, Target);
        }
        // The Ypsilon posterior is Beta(CountN + 1, CountTransN + Alpha(depth)).
        RGen.setShape( CurrentNode.CountN()+1, CurrentNode.CountTransN() + Target.Alpha(CurrentNode.Depth));
        double D = RGen.random();
        D = ( D <= (1.0/128.0))?1.0/128.0:D;
        D = ( D >= (127.0/128.0))?127.0/128.0:D;
        CurrentNode.Ypsilon = D;
        LinkedList<Node> Reverse = new LinkedList<>();
        for (Node AssociatedNode : CurrentNode.Children) {
            Reverse.addFirst(AssociatedNode);
        }
        // Each child's stick depends on the counts of the siblings after it
        int Accumulator = 0;
        for (Node AssociatedNode : Reverse) {
            // Psi for a child is Beta(n + 1, m + Gamma), where m is the total data under the
            // siblings after it. For example, counts 3, 5, 2 give the last child Beta(3, Gamma)
            // and the first Beta(4, 7 + Gamma).
            RGen.setShape(AssociatedNode.CountTotalN()+1, Accumulator + Target.Gamma);
            D = RGen.random();
            D = ( D <= (1.0/128.0))?1.0/128.0:D;
            D = ( D >= (127.0/128.0))?127.0/128.0:D;
            AssociatedNode.Psi = D;
            Accumulator += AssociatedNode.CountTotalN();
        }
    }
    
    /**
     * Run is the MCMC operator run argument, which is FitSticks
     * from the top of the tree.
     * @param Target is the tree state
     * @throws Exception if resampling fails
     */
    @Override
    public void Run(MCMC Target) throws Exception {
        FitSticks(Target.Root,Target);
        // Pi is derived from the sticks, so it must be refreshed after they change.
        Target.Root.UpdatePi();
    }
}
