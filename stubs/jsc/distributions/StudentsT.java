/*
 * Stand-in for StudentsT of the JSC (Java Statistical Classes) library, which no package registry
 * serves. It holds only the member this project calls and hands the work on to Apache Commons
 * Math.
 */
package jsc.distributions;

import org.apache.commons.math3.distribution.TDistribution;

public class StudentsT implements Distribution
{
    private final TDistribution Delegate;

    public StudentsT(double df)
    {
        Delegate = new TDistribution(df);
    }

    public double pdf(double x)
    {
        return Delegate.density(x);
    }
}
