/*
 * Scores a cluster of data under independent per-dimension Normal-Gamma priors, turning each
 * dimension's posterior predictive into a Student's t and multiplying the points' densities. The
 * constructor checks that the four prior arrays match the dimensionality and that Sigma, Alpha and
 * Beta are positive in every dimension. LikelihoodOfData first updates the prior from the
 * cluster's mean and SD, then evaluates every point of the cluster under the updated predictive.
 * The prior arrays are stored by reference, not copied, and Norm is fixed at the size of the full
 * input, so the same exponent applies to clusters of every size.
 */
package evveno;

import mitafen.Datum;

import nortevik.Accumulators;

import java.util.ArrayList;

import jsc.distributions.Distribution;
import jsc.distributions.StudentsT;

public class NormalModelRoseTree extends RoseTree
{
    private double[] Mu;
    private double[] Sigma;
    private double[] Alpha;
    private double[] Beta;
    private double Norm;

    public NormalModelRoseTree(ArrayList<Datum> Input, double InitGamma, boolean InitDoBHC, int InitDimensions, 
            double[] InitModelMu, double[] InitModelSigma, double[] InitModelAlpha, double[] InitModelBeta) throws Exception
    {
        super(Input, InitGamma, InitDoBHC, InitDimensions);
        if(InitModelMu.length != dimensions) throw new Exception("Model Mu does not match dimensionality");
        if(InitModelSigma.length != dimensions) throw new Exception("Model Sigma does not match dimensionality");
        if(InitModelAlpha.length != dimensions) throw new Exception("Model Alpha does not match dimensionality");
        if(InitModelBeta.length != dimensions) throw new Exception("Moel Beta does not match dimensionality");
        for(int i = 0; i < dimensions; i++)
        {
            if(InitModelSigma[i] <= 0) throw new Exception("Invalid Sigma in dimension " + i);
            if(InitModelAlpha[i] <= 0) throw new Exception("Invalid Alpha in dimension " + i);
            if(InitModelBeta[i] <= 0) throw new Exception("Invalid Beta in dimension" + i);
        }
        Mu = InitModelMu;
        Sigma = InitModelSigma;
        Alpha = InitModelAlpha;
        Beta = InitModelBeta;
        // Norm is the total number of input points, used as the root of each density; with 10
        // inputs each factor is raised to 0.1.
        Norm = Input.size();
    }

	@Override
	public double LikelihoodOfData(ArrayList<Datum> DataInNode)
	{
		double Return = 1;
        double[] Mean = Accumulators.CalculateMean(DataInNode);
        double[] SD = Accumulators.CalculateSD(DataInNode, Mean, 0.0);
        double N = DataInNode.size();
        Distribution[] Local = new Distribution[dimensions];
        double[] NewMu = new double[dimensions];
        double[] Scale = new double[dimensions];
        for(int i = 0; i <  dimensions; i++)
        {
            // Sigma acts as a pseudo-count for Mu, e.g. Sigma=1, Mu=0, N=3, Mean=2 gives
            // NewMu=(0+6)/4=1.5.
            NewMu[i] = (Sigma[i] * Mu[i] + N * Mean[i])/(Sigma[i] + N);
            double NewSigma = Sigma[i] + N;
            double NewAlpha = Alpha[i] + N/2;
            // Beta grows by half the within-cluster sum of squares (N times SD squared) plus a
            // term for how far the sample mean lies from the prior mean, shrunk by
            // Sigma/(Sigma+N).
            double NewBeta = Beta[i] + 1/2.0 * N * SD[i] * SD[i]
                              + (Sigma[i] * N * (Mean[i] - Mu[i]) * (Mean[i] - Mu[i])) / (2*(Sigma[i] + N)) ;
            // The predictive density is a Student's t with 2*NewAlpha degrees of freedom around
            // NewMu, and v is the square of its scale.
            double v = NewBeta * (NewSigma + 1) / (NewAlpha * NewSigma);
            Local[i] = new StudentsT(2 * NewAlpha);
            Scale[i] = Math.sqrt(v);
        }

        for(Datum D : DataInNode)
        {
            double Temp = 1;
            // Dividing the t density by Scale turns it into a density in the data's own units, and
            // the 1/Norm power keeps the product from shrinking toward zero as clusters grow.
            for(int i = 0; i < dimensions; i++)
            {
                // Each point is centred on the posterior mean and scaled before the density is
                // evaluated.
                Temp = Temp * Math.pow( Local[i].pdf((D.X[i] - NewMu[i]) / Scale[i]) / Scale[i], 1/Norm);
            }
            // Dimensions are treated as independent, so the per-point value is the product over
            // dimensions and the cluster value the product over points.
            Return = Return * Temp;
        }
        return Return;
	}
}
