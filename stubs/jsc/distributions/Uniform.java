/*
 * Stand-in for Uniform of the JSC (Java Statistical Classes) library, which no package registry
 * serves. It holds only the members this project calls; its draws come from a Commons Math
 * generator.
 */
package jsc.distributions;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

public class Uniform
{
    private static final RandomGenerator Generator = new Well19937c();
    private double A;
    private double B;

    public Uniform()
    {
        this(0.0, 1.0);
    }

    public Uniform(double a, double b)
    {
        setInterval(a, b);
    }

    public void setInterval(double a, double b)
    {
        A = a;
        B = b;
    }

    public double random()
    {
        return A + (B - A) * Generator.nextDouble();
    }

    public double pdf(double x)
    {
        return (x < A || x > B) ? 0.0 : 1.0 / (B - A);
    }

    public String toString()
    {
        return "Uniform(" + A + ", " + B + ")";
    }
}
