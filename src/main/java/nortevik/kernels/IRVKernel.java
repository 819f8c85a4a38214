/*
 * Generates, scores and resamples per-dimension Normal parameters for the nodes of a tree,
 * treating each dimension independently. GenRoot gives each dimension Normal(0, MaxSD). GenChild
 * draws a child's mean from the parent's distribution and its SD as a Beta-distributed fraction of
 * the range between MinSD and the parent's SD; Likelihood scores those same two factors.
 * ResampleParameters slice-samples the Beta alpha and then beta from the fractions seen across the
 * tree, and ResampleTheta slice-samples one node's mean and then its SD. SDDistribution is shared
 * by all of these and is replaced by ResampleParameters.
 */
package nortevik.kernels;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;

import java.io.PrintWriter;
import java.util.LinkedList;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Beta;
import jsc.distributions.Normal;
import jsc.distributions.Uniform;

/** Iterated Random Variance Kernel.
 * Each dimension treated independently from each other
 * Using a Beta Variance Distribution 
 */
public class IRVKernel extends AbstractKernel
{
    /**
     * Beta over the fraction of the SD range a child takes, with values in (0,1).
     */
    public Beta SDDistribution;
    /**
     * Floor for every non-root SD; it is subtracted from parent and child SDs before taking their
     * ratio.
     */
    private double MinSD;
    /**
     * Fixed SD of every root dimension, and the upper bound when a root's SD is resampled.
     */
    private double MaxSD;
    private boolean ResampleAlpha;
    private boolean ResampleBeta;
    
    /** IRV Constructor, given Beta Distribution parameters
     * @param Dimensions Number of Components
     * @param InitSDAlpha Initial Beta function alpha value
     * @param InitSDBeta Initial Beta function beta value
     * @param InitMinSD Minimum SD a child can have
     * @param InitMaxSD Max SD a child can have if it is a root node
     * @param InitResampleAlpha Whether to resample Alpha for this kernel
     * @param InitResampleBeta Whether to resample Beta for this kernel
     */
    public IRVKernel(int Dimensions,double InitSDAlpha,
                       double InitSDBeta,double InitMinSD,
                       double InitMaxSD,boolean InitResampleAlpha,
                       boolean InitResampleBeta)
    {
        super(Dimensions);
        SDDistribution=new Beta(InitSDAlpha,InitSDBeta);
        MinSD=InitMinSD;
        MaxSD=InitMaxSD;
        ResampleAlpha=InitResampleAlpha;
        ResampleBeta=InitResampleBeta;
    }
    
    /** Generate a new child of the located parent
     * @param Parent Parent node theta
     * @return A new theta
     */
    public AbstractDistribution[] GenChild(AbstractDistribution[] Parent)
    {
        Normal[] Return=new Normal[Dimensions];
        for (int i=0;i < Dimensions;i++) {
            double Mean=Parent[i].random();
            double D=SDDistribution.random();
            // Clamp the fraction to [1/128, 127/128] so the child SD stays strictly between MinSD
            // and the parent SD. For example, with MinSD 0.1, a parent SD of 1.1 and a fraction of
            // 0.5, the child SD is 0.5*1.0+0.1 = 0.6.
            if (D <= 1/128d) D=1/128d;
            if (D >= 127/128d) D=127/128d;
            double SD=D * (Parent[i].sd() - MinSD) + MinSD; // Our Q is now some percentage between MinSD and Parents SD
            Return[i]=new Normal(Mean,SD);
        }
        
        return Return;
    }
    
    /** Generate the theta of a root node
     * @return The new theta
     */
    public AbstractDistribution[] GenRoot()
    {
        Normal[] Return=new Normal[Dimensions];
        for (int i=0;i < Dimensions;i++) Return[i]=new Normal(0,MaxSD);
        return Return;
    }
    
    /** Calculate the likelihood that a Parent-Child Theta interaction
     * occurred.
     * @param Parent Parent Theta
     * @param Child Child Theta
     * @return The likelihood of interaction
     */
    public double Likelihood(AbstractDistribution[] Parent,AbstractDistribution[] Child)
    {
        // Any exception from a pdf call makes the whole likelihood 0 instead of propagating.
        try {
            double Return=1d;
            for (int i=0;i < Dimensions;i++) {
                Return*=Parent[i].pdf(Child[i].mean());
                // Inverts the mapping in GenChild to recover the fraction; with the example above,
                // (0.6-0.1)/(1.1-0.1) = 0.5.
                Return*=SDDistribution.pdf((Child[i].sd() - MinSD) / (Parent[i].sd() - MinSD));
            }
            return Return;
        } catch (Exception Ex) {
            return 0d;
        }
    }
    /**
     * Same two factors as the array version, for a single dimension's pair of distributions.
     */
    public  double Likelihood(AbstractDistribution Parent,AbstractDistribution Child,int i)
    {
        try {
            double Return=1d;
            Return*=Parent.pdf(Child.mean());
            Return*=SDDistribution.pdf((Child.sd() - MinSD) / (Parent.sd() - MinSD));
            return Return;
        } catch (Exception Ex) {
            return 0d;
        }
    }
    
    /**
     * Adds every descendant of CurrentNode, each after its own subtree, but not CurrentNode
     * itself. Every collected node therefore has a Parent, which ResampleParameters dereferences.
     */
    private void AccumulateNodes(Node CurrentNode,LinkedList<Node> Acc)
    {
        for (Node CurrentChild : CurrentNode.Children) {
            this.AccumulateNodes(CurrentChild,Acc);
            Acc.add(CurrentChild);
        }
    }
    
    /**
     * Sum of log Beta(Alpha,Beta) densities over the fractions. It uses the same clamp as
     * GenChild, so a child SD equal to MinSD or to its parent's SD does not produce a fraction of
     * 0 or 1.
     */
    private double LogParamLikelihood(double Alpha,double Beta,LinkedList<Double> Draw)
    {
        Beta Temp=new Beta(Alpha,Beta);
        double Return=0d;
        for (double D : Draw) {
            if (D <= 1 / 128d) D=1 / 128d;
            if (D >= 127 / 128d) D=127 / 128d;
            Return+=Math.log(Temp.pdf(D));
        }
        return Return;
    }
    
    
    /** Resamples an Alpha and Beta for the resampling the IRV Kernel
     * @param Root Root Node
     */
    public void ResampleParameters(Node Root) throws Exception
    {
        LinkedList<Node> AllNodes=new LinkedList<Node>();
        this.AccumulateNodes(Root,AllNodes);
        
        LinkedList<Double> AllSD=new LinkedList<Double>();
        // One fraction for each non-root node and each dimension. A tree holding only a root gives
        // an empty list, every log-likelihood is then 0, and the first draw below is always
        // accepted.
        for (Node CurrentNode : AllNodes)
            for (int i=0;i < Dimensions;i++)
                AllSD.add((CurrentNode.Theta[i].sd() - MinSD) / (CurrentNode.Parent.Theta[i].sd() - MinSD));
        
        Uniform RGen=new Uniform(0,1);
        
        double CurrentAlpha=SDDistribution.getP();
        double CurrentBeta=SDDistribution.getQ();
        // Both parameters are searched in the fixed interval [0.1, 10], not in a window around the
        // current value.
        double CurrentMin=0.1d;
        double CurrentMax=10d;
        RGen.setInterval(0d,1d);
        // Slice height is the current log-likelihood plus log of a uniform draw, so it lies below
        // the current value.
        double PSlice=Math.log(RGen.random()) + this.LogParamLikelihood(CurrentAlpha,CurrentBeta,AllSD);
        
        if (ResampleAlpha) {
            // At most 10 draws. A rejected draw becomes the new bound on its side of the current
            // value: with alpha 2 and a rejected draw of 7, later draws come from [0.1, 7]. If
            // nothing is accepted, alpha keeps its old value.
            for (int i=0;i < 10;i++) {
                RGen.setInterval(CurrentMin,CurrentMax);
                double CurrentSample=RGen.random();
                if ((CurrentSample < 1 + 1 / 128d) && (CurrentSample > 1 - 1 / 128d)) { // Push samples close to 1 out to 1 +/- 1/128
                    if (CurrentSample >= 1d) {
                        CurrentSample=1 + 1 / 128d;
                    } else {
                        CurrentSample=1 - 1 / 128d;
                    }
                }
                double P=this.LogParamLikelihood(CurrentSample,CurrentBeta,AllSD);
                if (P >= PSlice) {
                    CurrentAlpha=CurrentSample;
                    break;
                } else if (CurrentSample < CurrentAlpha) {
                    CurrentMin=CurrentSample;
                } else if (CurrentSample > CurrentAlpha) {
                    CurrentMax=CurrentSample;
                } else {
                    // A draw equal to the current value cannot shrink the interval, so the search
                    // stops.
                    break;
                }
            }
        }
        
        // Reset the interval and the slice height, using the possibly new alpha, because the beta
        // update is made with alpha fixed at its new value.
        CurrentMin=0.1d;
        CurrentMax=10d;
        RGen.setInterval(0d,1d);
        PSlice=Math.log(RGen.random()) + this.LogParamLikelihood(CurrentAlpha,CurrentBeta,AllSD);
        
        
        if (ResampleBeta) {
            for (int i=0;i < 10;i++) {
                RGen.setInterval(CurrentMin,CurrentMax);
                double CurrentSample=RGen.random();
                if ((CurrentSample < 1 + 1 / 128d) && (CurrentSample > 1 - 1 / 128d)) { // Push samples close to 1 out to 1 +/- 1/128
                    if (CurrentSample >= 1) {
                        CurrentSample=1 + 1 / 128d;
                    } else {
                        CurrentSample=1 - 1 / 128d;
                    }
                }
                double P=this.LogParamLikelihood(CurrentAlpha,CurrentSample,AllSD);
                if (P >= PSlice) {
                    CurrentBeta=CurrentSample;
                    break;
                } else if (CurrentSample < CurrentBeta) {
                    CurrentMin=CurrentSample;
                } else if (CurrentSample > CurrentBeta) {
                    CurrentMax=CurrentSample;
                } else {
                    break;
                }
            }
        }
        
        // Replacing the shared distribution changes every later GenChild and Likelihood call.
        SDDistribution=new Beta(CurrentAlpha,CurrentBeta);
        
    }
    public boolean CanResampleStructure()
    {
        return true;
    }
    
    /**
     * Contributes nothing, so ResampleTheta is driven only by the data term.
     */
    public double LogNodeLikelihood(Node CurrentNode,int CurrentDimension,double Mean,double SD)
    {
        return 0d; // No Kernel-Specific Factors (Currently)
    }
    
    /**
     * Normal log-likelihood of the given dimension over the data that Accumulators.DataAccumulator
     * returns for the node; no data gives 0.
     */
    public double LogDataLikelihood(Node CurrentNode,int CurrentDimension,double Mean,double SD)
    {
        Normal Temp=new Normal(Mean,SD);
        double Return=0d;
        for (Datum D : Accumulators.DataAccumulator(CurrentNode)) Return+=Math.log(Temp.pdf(D.X[CurrentDimension]));
        return Return;
    }
    
    /**
     * Collects the node's own data first, then that of each child's subtree recursively.
     */
    private void AccumulateData(Node CurrentNode,LinkedList<Datum> Acc)
    {
        for (Datum D : CurrentNode.Data) Acc.add(D);
        for (Node N : CurrentNode.Children) AccumulateData(N,Acc);
    }
    
    /**
     * Lowest data value in the subtree minus the node's current SD; data at 2 and 5 with SD 1 give
     * a mean range of [1, 6]. With no data the result stays positive infinity.
     */
    private double FindMeanMin(Node CurrentNode,int CurrentDimension)
    {
        double Return=Double.POSITIVE_INFINITY;
        LinkedList<Datum> AllData=new LinkedList<Datum>();
        this.AccumulateData(CurrentNode,AllData);
        for (Datum D : AllData)
            if (D.X[CurrentDimension] < Return) Return=D.X[CurrentDimension];
        Return-=CurrentNode.Theta[CurrentDimension].sd();
        return Return;
    }
    private double FindMeanMax(Node CurrentNode,int CurrentDimension)
    {
        double Return=Double.NEGATIVE_INFINITY;
        LinkedList<Datum> AllData=new LinkedList<Datum>();
        this.AccumulateData(CurrentNode,AllData);
        for (Datum D : AllData)
            if (D.X[CurrentDimension] > Return) Return=D.X[CurrentDimension];
        Return+=CurrentNode.Theta[CurrentDimension].sd();
        return Return;
    }
    /**
     * A leaf may go down to MinSD. Otherwise the floor is the largest child SD, but never below
     * MinSD, so the node's SD is never smaller than any of its children's.
     */
    private double FindSDMin(Node CurrentNode,int CurrentDimension)
    {
        if (CurrentNode.Children.size() == 0) return MinSD;
        else {
            double Return=Double.NEGATIVE_INFINITY;
            for (Node N : CurrentNode.Children) {
                if (Return < N.Theta[CurrentDimension].sd()) Return=N.Theta[CurrentDimension].sd();
            }
            if (Return < MinSD) Return=MinSD;
            return Return;
        }
    }
    /**
     * A root is capped by MaxSD; any other node is capped by its parent's SD.
     */
    private double FindSDMax(Node CurrentNode,int CurrentDimension)
    {
        if (CurrentNode.Parent == null) return MaxSD;
        else return CurrentNode.Parent.Theta[CurrentDimension].sd();
    }
    
    /**
     * Updates the mean first with the SD held fixed, then the SD at the new mean. Each step uses
     * the same 10-draw shrinking slice search as ResampleParameters.
     */
    public void ResampleTheta(Node CurrentNode,int CurrentDimension) throws Exception
    {
        Uniform RGen=new Uniform(0,1);
        double CurrentMean=CurrentNode.Theta[CurrentDimension].mean();
        double CurrentSD=CurrentNode.Theta[CurrentDimension].sd();
        double CurrentMin=this.FindMeanMin(CurrentNode,CurrentDimension);
        double CurrentMax=this.FindMeanMax(CurrentNode,CurrentDimension);
        RGen.setInterval(0d,1d);
        // Slice height for the mean, taken at the current mean and SD.
        double PSlice=Math.log(RGen.random()) + this.LogDataLikelihood(CurrentNode,CurrentDimension,CurrentMean,CurrentSD) + this.LogNodeLikelihood(CurrentNode,CurrentDimension,CurrentMean,CurrentSD);
        for (int i=0;i < 10;i++) {
            RGen.setInterval(CurrentMin,CurrentMax);
            double CurrentSample=RGen.random();
            double P=this.LogDataLikelihood(CurrentNode,CurrentDimension,CurrentSample,CurrentSD) + this.LogNodeLikelihood(CurrentNode,CurrentDimension,CurrentSample,CurrentSD);
            if (P >= PSlice) {
                CurrentMean=CurrentSample;
                break;
            } else if (CurrentSample < CurrentMean) {
                CurrentMin=CurrentSample;
            } else if (CurrentSample > CurrentMean) {
                CurrentMax=CurrentSample;
            } else {
                break;
            }
        }
        // SD bounds come from the tree structure, so the result stays between the largest child SD
        // and the parent's SD.
        CurrentMin=this.FindSDMin(CurrentNode,CurrentDimension);
        CurrentMax=this.FindSDMax(CurrentNode,CurrentDimension);
        RGen.setInterval(0d,1d);
        // Recomputed at the possibly updated mean, since the SD search is made at that mean.
        PSlice=Math.log(RGen.random()) + this.LogDataLikelihood(CurrentNode,CurrentDimension,CurrentMean,CurrentSD) + this.LogNodeLikelihood(CurrentNode,CurrentDimension,CurrentMean,CurrentSD);
        for (int i=0;i < 10;i++) {
            RGen.setInterval(CurrentMin,CurrentMax);
            double CurrentSample=RGen.random();
            double P=this.LogDataLikelihood(CurrentNode,CurrentDimension,CurrentMean,CurrentSample) + this.LogNodeLikelihood(CurrentNode,CurrentDimension,CurrentMean,CurrentSample);
            if (P >= PSlice) {
                CurrentSD=CurrentSample;
                break;
            } else if (CurrentSample < CurrentSD) {
                CurrentMin=CurrentSample;
            } else if (CurrentSample > CurrentSD) {
                CurrentMax=CurrentSample;
            } else {
                break;
            }
        }
        
        // A new Normal replaces the theta entry; it is not changed in place.
        CurrentNode.Theta[CurrentDimension]=new Normal(CurrentMean,CurrentSD);
    }
    
    /**
     * Writes the Beta's toString inside a Kernel element named IRV, padded with blank lines.
     */
    public void write(PrintWriter Writer)
    {
        Writer.println("\n\n\n<Kernel name=\"IRV\">");
        Writer.println("\n\n\n\n" + SDDistribution.toString());
        Writer.println("\n\n\n</Kernel>");
    }
}
