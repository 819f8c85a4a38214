/*
 * Shared constant instances of the Beta(1,1), Normal(0,1) and Uniform(0,1) distributions; the
 * private constructor prevents instantiation.
 */
package nortevik;

import jsc.distributions.Beta;
import jsc.distributions.Normal;
import jsc.distributions.Uniform;

public final class DistributionProvider
{
    //std distributions:    
    public static final Beta BetaDistribution=new Beta(1.0, 1.0);
    public static final Normal NormalDistribution=new Normal(0.0, 1.0);
    public static final Uniform UniformDistribution=new Uniform(0.0, 1.0);
	
	private DistributionProvider()
	{
		
	}
}
