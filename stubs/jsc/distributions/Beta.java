/*
 * Stand-in for Beta of the JSC (Java Statistical Classes) library, which no package registry
 * serves. It holds only the members this project calls and hands the work on to Apache Commons
 * Math.
 */
package jsc.distributions;

import org.apache.commons.math3.distribution.BetaDistribution;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

public class Beta
{
    private static final RandomGenerator Generator = new Well19937c();
    private BetaDistribution Delegate;

    public Beta(double p, double q)
    {
        setShape(p, q);
    }

    public void setShape(double p, double q)
    {
        Delegate = new BetaDistribution(Generator, p, q);
    }

    public double random()
    {
        return Delegate.sample();
    }

    /**
     * Outside [0, 1] this gives 0; at 0 or 1 with a shape below 1 Commons Math throws.
     */
    public double pdf(double x)
    {
        return Delegate.density(x);
    }

    public double getP()
    {
        return Delegate.getAlpha();
    }

    public double getQ()
    {
        return Delegate.getBeta();
    }

    public String toString()
    {
        return "Beta(" + getP() + ", " + getQ() + ")";
    }
}
