package mitafen;

import syterex.MCMC;

/**
 * An abstract class encapsulating a single MCMC Operator
 */
public abstract class MCMCOperator
{
    /**
     * Applies one move to the given chain, which may replace or restructure its Root.
     */
    public abstract void Run(MCMC Chain) throws Exception;
}
