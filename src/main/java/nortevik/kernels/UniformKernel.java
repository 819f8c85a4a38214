package nortevik.kernels;

import mitafen.Datum;
import mitafen.Node;

import java.io.PrintWriter;
import java.util.LinkedList;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;
import jsc.distributions.Uniform;

/** Uniform percentage uncertainty function.
 * Generates random multidimensional child, evaluates the same multidimensional child.
 * The child's mean and variance for each dimension uses the same function and is treated independently,
 * and the likelihood uses the same function as the draw function.
 */
public class UniformKernel extends AbstractKernel
{
    /**
     * Child SD is this uniform multiple of the parent SD.
     */
    private Uniform SDDistribution;
    
    /** Constructor a uniform kernel with defined initial ranges
     * @param InitDimensions Number of dimensions
     * @param InitVarianceMin Min multiple of SD
     * @param InitVarianceMax Max multiple of SD
     */
    public UniformKernel(int InitDimensions,double InitVarianceMin,double InitVarianceMax)
    {
        super(InitDimensions);
        SDDistribution=new Uniform(InitVarianceMin,InitVarianceMax);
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
            // Worked example: parent SD 4 and a draw of 0.5 give SD 2.
            double SD=Parent[i].sd() * SDDistribution.random();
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
        // Roots are fixed at mean 0 and SD 10.
        for (int i=0;i < Dimensions;i++) Return[i]=new Normal(0,10);
        return Return;
    }
    
    /** Calculate the likelihood that a Parent-Child Theta interaction
     * occurred.
     * @param Parent Parent Theta
     * @param Child Child Theta
     * @return The likelihood of interaction
     */
    public  double Likelihood(AbstractDistribution[] Parent,AbstractDistribution[] Child)
    {
        // An exception during evaluation yields a likelihood of zero.
        try {
            double Return=1d;
            for (int i=0;i < Dimensions;i++) {
                Return*=Parent[i].pdf(Child[i].mean());
                // Ratio of child SD to parent SD, the inverse of the scaling in GenChild.
                Return*=SDDistribution.pdf(Child[i].sd() / Parent[i].sd());
            }
            return Return;
        } catch (Exception Ex) {
            return 0d;
        }
    }
    
    /** Calculate the likelihood that a Parent-Child Theta interaction
     * occurred.
     * @param Parent Parent Theta
     * @param Child Child Theta
     * @param i Dimension of Theta vector
     * @return The likelihood of interaction
     */
    public  double Likelihood(AbstractDistribution Parent,AbstractDistribution Child,int i)
    {
        try {
            double Return=1d;
            Return*=Parent.pdf(Child.mean());
            Return*=SDDistribution.pdf(Child.sd() / Parent.sd());
            return Return;
        } catch (Exception Ex) {
            return 0d;
        }
    }
    
    /**
     * Always throws; CanResampleStructure returns false for this kernel.
     */
    public void ResampleParameters(Node Root) throws Exception
    {
        throw new Exception("This kernel cannot be resampled");
    }
    public boolean CanResampleStructure()
    {
        return false;
    }
    public double LogNodeLikelihood(Node CurrentNode,int CurrentDimension,double Mean,double SD)
    {
        return 0d; // No Kernel-Specific Factors (Currently)
    }
    
    private void AccumulateData(Node CurrentNode,LinkedList<Datum> Acc)
    {
        for (Datum D : CurrentNode.Data) Acc.add(D);
        for (Node N : CurrentNode.Children) AccumulateData(N,Acc);
    }
    
    /**
     * Lower bound of the mean search: the smallest datum in the subtree less one current SD; with
     * no data this is negative infinity.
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
    /**
     * Upper bound of the mean search, mirrored from FindMeanMin.
     */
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
     * A leaf may shrink to half its current SD; otherwise the floor is the largest child SD, as in
     * IRVKernel.
     */
    private double FindSDMin(Node CurrentNode,int CurrentDimension)
    {
        if (CurrentNode.Children.size() == 0) return CurrentNode.Theta[CurrentDimension].sd() / 2d;
        else {
            double Return=Double.NEGATIVE_INFINITY;
            for (Node N : CurrentNode.Children) {
                if (Return < N.Theta[CurrentDimension].sd()) Return=N.Theta[CurrentDimension].sd();
            }
            return Return;
        }
    }
    /**
     * A root may grow to double its current SD; any other node is capped at its parent's SD.
     */
    private double FindSDMax(Node CurrentNode,int CurrentDimension)
    {
        if (CurrentNode.Parent == null) return CurrentNode.Theta[CurrentDimension].sd() * 2d;
        else return CurrentNode.Parent.Theta[CurrentDimension].sd();
    }
    
    /**
     * Slice-samples the mean and then the SD of one dimension; each keeps its old value if 10
     * draws find no point in the slice.
     */
    public void ResampleTheta(Node CurrentNode,int CurrentDimension) throws Exception
    {
        Uniform RGen=new Uniform(0,1);
        double CurrentMean=CurrentNode.Theta[CurrentDimension].mean();
        double CurrentSD=CurrentNode.Theta[CurrentDimension].sd();
        double CurrentMin=this.FindMeanMin(CurrentNode,CurrentDimension);
        double CurrentMax=this.FindMeanMax(CurrentNode,CurrentDimension);
        RGen.setInterval(0d,1d);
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
        // SD bounds and the SD slice use the mean just chosen.
        CurrentMin=this.FindSDMin(CurrentNode,CurrentDimension);
        CurrentMax=this.FindSDMax(CurrentNode,CurrentDimension);
        RGen.setInterval(0d,1d);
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
        
        // A new Normal replaces the old theta entry.
        CurrentNode.Theta[CurrentDimension]=new Normal(CurrentMean,CurrentSD);
    }
    
    public void write(PrintWriter Writer)
    {
        Writer.println("\n\n\n<Kernel name=\"Uniform\">");
        Writer.println("\n\n\n\n" + SDDistribution.toString());
        Writer.println("\n\n\n</Kernel>");
    }
}
