/*
 * Stand-in for AbstractDistribution of the JSC (Java Statistical Classes) library, which no
 * package registry serves. It holds only the members this project calls; the subclasses hand the
 * work on to Apache Commons Math.
 */
package jsc.distributions;

public abstract class AbstractDistribution implements Distribution
{
    public abstract double random();

    public abstract double mean();

    public abstract double sd();

    public abstract double variance();
}
