package nortevik.kernels;

import mitafen.Datum;
import mitafen.Node;

import java.io.PrintWriter;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;

/**
 * The kernel controls the creation of new children, and resampling of parameters
 * and/or structure
 */
public abstract class AbstractKernel {

    /**
     * The number of distinct parameters associated with this Node.
     */
    protected final int Dimensions;

    public int getDimensions() {
        return Dimensions;
    }

    /**
     * Creates a New Kernel Object
     * @param InitDimensions the number of distinct parameters associated with this Node.
     */
    public AbstractKernel(int InitDimensions) {
        Dimensions = InitDimensions;
    }

    /**
     * Returns a parameter vector describing the root node.
     * @return the parameter vector describing the root node.
     */
    abstract public AbstractDistribution[] GenRoot();

    /**
     * Returns a parameter vector describing a child node.
     * @param Parent the parameter vector describing the parent node
     * @return the parameter vector describing the child node
     */
    abstract public AbstractDistribution[] GenChild(AbstractDistribution[] Parent);

    /**
     * Returns the likelihood that the child parameter vector is a sample from
     * the same distribution as the parent.
     * @param Parent the parameter vector describing the parent node.
     * @param Child the parameter vector describing the child node.
     * @return the likelihood that the child parameter vector is a sample from
     * the same distribution as the parent.
     */
    abstract public double Likelihood(AbstractDistribution[] Parent, AbstractDistribution[] Child);

    /**
     * Per-dimension form of the array Likelihood: scores only dimension Dimension of Child against
     * the matching entry of Parent.
     */
    abstract public double Likelihood(AbstractDistribution Parent, AbstractDistribution Child, int Dimension);

    /**
     * Resamples the kernel parameters, given a starting HierarchicalClustering
     * @param Root the root of the HC being reworked.
     */
    abstract public void ResampleParameters(Node Root) throws Exception;

    /**
     * Indicates if the kernel is able to perform rank switch / tree restructuring,
     * or just do parameter exploration.
     * @return the possibility of tree restructuring.
     */
    abstract public boolean CanResampleStructure();

    /**
     * Returns log(p) - the prior probability, according to the tree, of the
     * parameters.
     * @param CurrentNode the Node being run
     * @param CurrentDimension the dimension in question
     * @param Mean proposed parameter.mean()
     * @param SD proposed parameter.sd()
     */
    public abstract double LogNodeLikelihood(Node CurrentNode, int CurrentDimension, double Mean, double SD);

    /**
     * Returns log(p) - the likelihood that the parameters held in the node
     * describe the Data[] vector in that node.
     *
     * @param CurrentNode the Node being run
     * @param CurrentDimension the dimension in question
     * @param Mean proposed parameter.mean()
     * @param SD proposed parameter.sd()
     */
    public double LogDataLikelihood(Node CurrentNode, int CurrentDimension, double Mean, double SD) {
        // Log-likelihood of only the data held directly in this node, treated as independent draws
        // from Normal(Mean, SD). With no data the sum stays 0; a datum with density 0 makes it
        // negative infinity.
        Normal Temp = new Normal(Mean, SD);
        double Return = 0;

        // Each Datum must have an X long enough to index CurrentDimension.
        for (Datum D : CurrentNode.Data) {
            Return += Math.log(Temp.pdf(D.X[CurrentDimension]));
        }

        return Return;
    }

    /**
     * Resample Theta[] subject to both the current state, the parameters of the
     * entire tree, and the data
     *
     * @param CurrentNode the Node being resampled
     * @param Dimension the dimension in question
     */
    public abstract void ResampleTheta(Node CurrentNode, int Dimension) throws Exception;

    /**
     * writes the definition of the kernel as XML
     *
     * @param Writer the PrintWriter being written to.
     */
    abstract public void write(PrintWriter Writer);
}
