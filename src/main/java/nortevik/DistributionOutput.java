/*
 * Prints a semicolon-separated table of three jsc normal densities and their equally weighted
 * mixture, sampled at 257 points from -4 to 4.
 */
package nortevik;

import java.text.DecimalFormat;

import jsc.distributions.Normal;

public class DistributionOutput
{
	public static void main(String[] args)
	{
        DecimalFormat D = new DecimalFormat("0.000000");
		Normal Normal1=new Normal(-1, 4);
		Normal Normal2=new Normal(0, 2);
		Normal Normal3=new Normal(2, 1);

		System.out.println("x;Normal(-1, 4);Normal(0, 2);Normal(2, 1);Mixture Model");		
		double ix;
		double Min=-4,Max=4;
		for(int x=0;x<=256;x++)
		{
			// Step x maps to -4 + 8x/256, so x=128 gives 0 and the spacing is 0.03125.
			ix=1.0*x/256;
			ix=ix*(Max-Min)+Min;
			double n1=Normal1.pdf(ix);
			double n2=Normal2.pdf(ix);
			double n3=Normal3.pdf(ix);
			double n4=0.33*n1+0.33*n2+0.33*n3;
			System.out.println(D.format(ix)+";"+D.format(n1)+";"+D.format(n2)+";"+D.format(n3)+";"+D.format(n4));
		}

	}	
	public static double Gamma(double a, double b, double t)
	{
		double r=0;
		double h=a/b;
		r=Math.pow(a/h,a);
		r*=Math.pow(t, a-1);
		r*=Math.pow(Math.E,-a*t/h);
		return r;
	}	
}
