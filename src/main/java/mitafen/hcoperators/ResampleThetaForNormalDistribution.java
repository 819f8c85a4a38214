package mitafen.hcoperators;

import syterex.MCMC;

import mitafen.MCMCOperator;
import mitafen.Node;

/**
 * ResampleThetaForNormalDistribution is a helper class
 * used to resample theta for a specific normal
 * distribution
 */
public class ResampleThetaForNormalDistribution extends MCMCOperator {
    
    /**
     * Internal traverses the tree and resamples the theta
     * nodes.
     * @param CurrentNode is the current node
     * @param Target is the current state of the tree
     * @throws Exception if the kernel fails to resample
     */
    private void Internal(Node CurrentNode,MCMC Target) throws Exception {
        for (int i = 0; i < Target.DataKernel.getDimensions(); i++) {
            // Every Theta dimension of every node is resampled, parents before children.
            Target.DataKernel.ResampleTheta(CurrentNode,i);
        }
        for (Node CurrentChild : CurrentNode.Children) {
            Internal(CurrentChild,Target);
        }
    }
    
    /**
     * Run is the MCMCOperator Run argument, which calls 
     * Internal from the top of the tree.
     * @param Target is the current state of the tree
     * @throws Exception if the kernel fails to resample
     */
    @Override
    public void Run(MCMC Target) throws Exception {
        Internal(Target.Root,Target);
    }
    
}
