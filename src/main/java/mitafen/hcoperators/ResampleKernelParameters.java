package mitafen.hcoperators;

import syterex.MCMC;

import mitafen.MCMCOperator;

/**
 * ResampleKernelParameters resamples the data kernel parameters.
 */
public class ResampleKernelParameters extends MCMCOperator {
    
    /**
     * Run calls the ResampleParameters function of the data kernel.
     * @param Target is the current state of the tree
     * @throws Exception if the kernel fails to resample
     */
    @Override
    public void Run(MCMC Target) throws Exception {
        // The kernel alone decides how its parameters are updated; this operator only hands it the
        // root.
        Target.DataKernel.ResampleParameters(Target.Root);
    }
    
}
