/*
 * Stand-in for Normal of the JSC (Java Statistical Classes) library, which no package registry
 * serves. It holds only the members this project calls and hands the work on to Apache Commons
 * Math.
 */
package jsc.distributions;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

public class Normal extends AbstractDistribution
{
    private static final RandomGenerator Generator = new Well19937c();
    private final NormalDistribution Delegate;

    public Normal(double mean, double sd)
    {
        Delegate = new NormalDistribution(Generator, mean, sd);
    }

    public double pdf(double x)
    {
        return Delegate.density(x);
    }

    public double random()
    {
        return Delegate.sample();
    }

    public double mean()
    {
        return Delegate.getMean();
    }

    public double sd()
    {
        return Delegate.getStandardDeviation();
    }

    public double variance()
    {
        return Delegate.getNumericalVariance();
    }

    public String toString()
    {
        return "Normal(" + mean() + ", " + sd() + ")";
    }
}
