/*
 * Stand-in for Distribution of the JSC (Java Statistical Classes) library, which no package
 * registry serves. It holds only the member this project calls.
 */
package jsc.distributions;

public interface Distribution
{
    double pdf(double x);
}
