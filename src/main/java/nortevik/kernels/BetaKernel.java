/*
 * Models a tree of per-dimension Normal parameters in which a child's SD is its parent's SD scaled
 * by a Beta(1, b) draw, so SDs shrink from root to leaves. GenRoot and GenChild build parameter
 * vectors, and Likelihood scores a parent/child pair. ResampleParameters slice-samples each
 * dimension's b from the SD ratios of every non-root node, and ResampleTheta slice-samples one
 * node's mean and then its SD. _SDDistribution is the state read by generation and scoring and
 * replaced by ResampleParameters. The tree prior LogNodeLikelihood is zero; the parent/child SD
 * ordering is kept by the SD search bounds instead.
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

public class BetaKernel extends AbstractKernel {

    /**
     * One Beta(1, b) per dimension, whose draws are child-to-parent SD ratios; GenChild,
     * Likelihood and ResampleParameters index it from 0 to Dimensions - 1.
     */
    private Beta[] _SDDistribution;

    public BetaKernel(int Dimensions, double[] InitVarianceBeta) {
        super(Dimensions);
        // The array length comes from InitVarianceBeta, not from Dimensions, and each entry's b is
        // taken from the same index.
        _SDDistribution = new Beta[InitVarianceBeta.length];
        for (int i = 0; i < InitVarianceBeta.length; i++) {
            _SDDistribution[i] = new Beta(1, InitVarianceBeta[i]);
        }
    }
    @Override
    public AbstractDistribution[] GenChild(AbstractDistribution[] Parent) {
        Normal[] Return = new Normal[Dimensions];

        for (int i = 0; i < Dimensions; i++) {
            // The child mean is a draw from the parent's own Normal, so its spread is the parent's
            // SD rather than a fixed step width.
            double Mean = Parent[i].random();
            double SD = _SDDistribution[i].random();
            //beta distributions tend to get out of range
            if (SD <= 0.0078125) {
                SD = 0.0078125;
            }
            if (SD >= 0.9921875) {
                SD = 0.9921875;
            }
            // The clamped ratio is below 1, so the child SD is always smaller than the parent's;
            // e.g. parent SD 4 and a draw of 0.5 give 2, while a draw of 0.999 becomes 0.9921875
            // and gives 3.96875.
            SD *= Parent[i].sd();

            Return[i] = new Normal(Mean, SD);
        }

        return Return;
    }

    @Override
    public AbstractDistribution[] GenRoot() {
        Normal[] Return = new Normal[Dimensions];

        for (int i = 0; i < Dimensions; i++) {
            // Every root dimension starts as Normal(0, 10), whatever the data.
            Return[i] = new Normal(0, 10);
        }

        return Return;

    }

    @Override
    public double Likelihood(AbstractDistribution[] Parent, AbstractDistribution[] Child) {
        try {
            // Multiplies, per dimension, the parent's pdf at the child mean by the Beta pdf at the
            // child/parent SD ratio; an exception from any pdf call makes the whole result 0.
            double Return = 1;

            for (int i = 0; i < Dimensions; i++) {
                Return *= Parent[i].pdf(Child[i].mean());
                Return *= _SDDistribution[i].pdf(Child[i].sd() / Parent[i].sd());
            }

            return Return;
        } catch (Exception Ex) {
            return 0;
        }
    }

    @Override
    public double Likelihood(AbstractDistribution Parent, AbstractDistribution Child, int i) {
        try {
            double Return = 1;

            // Same product as the vector version for one dimension, with i choosing which Beta
            // scores the SD ratio.
            Return *= Parent.pdf(Child.mean());
            Return *= _SDDistribution[i].pdf(Child.sd() / Parent.sd());

            return Return;
        } catch (Exception Ex) {
            return 0;
        }
    }

    /**
     * Post-order walk that adds every descendant but not the start node itself, so each collected
     * node has a non-null Parent for ResampleParameters to read.
     */
    private void AccumulateNodes(Node CurrentNode, LinkedList<Node> Acc) {
        for (Node N : CurrentNode.Children) {
            AccumulateNodes(N, Acc);
            Acc.add(N);
        }
    }

    /**
     * Sums log Beta(1, Beta) densities of the ratios, clamping each into [0.0078125, 0.9921875] as
     * GenChild does, so every value scored lies strictly inside (0, 1).
     */
    private double LogParamLikelihood(double Beta, LinkedList<Double> Draw) {
        Beta Temp = new Beta(1, Beta);

        double Return = 0;

        for (double D : Draw) {
            //beta distributions tend to get out of range
            if (D <= 0.0078125) {
                D = 0.0078125;
            }
            if (D >= 0.9921875) {
                D = 0.9921875;
            }

            Return += Math.log(Temp.pdf(D));
        }

        return Return;
    }

    @Override
    public void ResampleParameters(Node Root) throws Exception {
        LinkedList<Node> AllNodes = new LinkedList<Node>();
        AccumulateNodes(Root, AllNodes);

        //get a list of all the child/parent SD ratios
        
        LinkedList[] AllSD = new LinkedList[Dimensions];
        // The array is raw because Java cannot create arrays of a generic type; each list holds
        // Double ratios for one dimension.
        for (int i = 0; i < Dimensions; i++) {
            AllSD[i] = new LinkedList<Double>();
        }
        for (Node CurrentNode : AllNodes) {
            for (int i = 0; i < Dimensions; i++) {
                // Ratio of each node's SD to its parent's SD; the root is never in AllNodes, so
                // Parent is present.
                AllSD[i].add(CurrentNode.Theta[i].sd() / CurrentNode.Parent.Theta[i].sd());
            }
        }

        for (int i = 0; i < Dimensions; i++) {
            // Slice sampling of b for dimension i: the threshold is log(u) plus the log-likelihood
            // at the current b, and proposals are drawn uniformly from an interval starting at
            // [0.1, 10] that shrinks toward the current b.
            Uniform RGen = new Uniform(0, 1);
            // Starts from the b of the current Beta, as returned by getQ.
            double CurrentBeta = _SDDistribution[i].getQ();
            double CurrentMin = 0.1;
            double CurrentMax = 10;

            RGen.setInterval(0, 1);
            double PSlice = Math.log(RGen.random()) + LogParamLikelihood(CurrentBeta, AllSD[i]);

            // At most 10 proposals; if none reaches the threshold, CurrentBeta keeps its old
            // value.
            for (int j = 0; j < 10; j++) {
                //generate a new possible parameter
                
                RGen.setInterval(CurrentMin, CurrentMax);
                double CurrentSample = RGen.random();

                //calculate the likelihood of that parameter
                
                double P = LogParamLikelihood(CurrentSample, AllSD[i]);
                if (P >= PSlice) {
                    CurrentBeta = CurrentSample;
                    break;
                } else {
                    // A rejected sample becomes the new bound on its side of the current b; e.g.
                    // current 2 in [0.1, 10], rejecting 6 gives [0.1, 6], then rejecting 1 gives
                    // [1, 6].
                    if (CurrentSample < CurrentBeta) {
                        CurrentMin = CurrentSample;
                    } else if (CurrentSample > CurrentBeta) {
                        CurrentMax = CurrentSample;
                    } else {
                        // A sample equal to the current b leaves nothing to shrink, so the search
                        // stops.
                        break;
                    }
                }
            }
            // The Beta is rebuilt on every pass, even when b is unchanged.
            _SDDistribution[i] = new Beta(1, CurrentBeta);
        }
    }

    @Override
    public boolean CanResampleStructure() {
        return true;
    }

    @Override
    public double LogNodeLikelihood(Node CurrentNode, int CurrentDimension, double Mean, double SD) {
        // Returning 0 makes ResampleTheta's target the data likelihood alone; tree relationships
        // enter only through FindSDMin and FindSDMax.
        return 0;
    }

    @Override
    public double LogDataLikelihood(Node CurrentNode, int CurrentDimension, double Mean, double SD) {
        Normal Temp = new Normal(Mean, SD);
        double Return = 0;

        // Scores the data returned by Accumulators.DataAccumulator for the node, rather than only
        // CurrentNode.Data as the base version does.
        for (Datum D : Accumulators.DataAccumulator(CurrentNode)) {
            Return += Math.log(Temp.pdf(D.X[CurrentDimension]));
        }

        return Return;
    }

    /**
     * Pre-order collection: the node's own data first, then each child's subtree.
     */
    private void AccumulateData(Node CurrentNode, LinkedList<Datum> Acc) {
        for (Datum D : CurrentNode.Data) {
            Acc.add(D);
        }

        for (Node N : CurrentNode.Children) {
            AccumulateData(N, Acc);
        }
    }

    /**
     * Lower edge of the mean search: the smallest subtree value in this dimension minus the
     * current SD; e.g. data 1, 3, 7 with SD 2 give -1, and FindMeanMax gives 9. With no data the
     * result stays positive infinity.
     */
    private double FindMeanMin(Node CurrentNode, int CurrentDimension) {
        double Return = Double.POSITIVE_INFINITY;

        LinkedList<Datum> AllData = new LinkedList<Datum>();
        AccumulateData(CurrentNode, AllData);

        for (Datum D : AllData) {
            if (D.X[CurrentDimension] < Return) {
                Return = D.X[CurrentDimension];
            }
        }

        Return -= CurrentNode.Theta[CurrentDimension].sd();

        return Return;
    }

    private double FindMeanMax(Node CurrentNode, int CurrentDimension) {
        double Return = Double.NEGATIVE_INFINITY;

        LinkedList<Datum> AllData = new LinkedList<Datum>();
        AccumulateData(CurrentNode, AllData);

        for (Datum D : AllData) {
            if (D.X[CurrentDimension] > Return) {
                Return = D.X[CurrentDimension];
            }
        }

        // Widening by the SD mirrors FindMeanMin; with no subtree data the result stays negative
        // infinity.
        Return += CurrentNode.Theta[CurrentDimension].sd();

        return Return;
    }

    /**
     * The SD search range runs from the largest-allowed lower bound set by the children to the
     * bound set by the parent. A leaf may halve its SD. An inner node cannot go below its
     * widest child, which keeps the rule that a child SD never exceeds its parent's.
     */
    private double FindSDMin(Node CurrentNode, int CurrentDimension) {
        if (CurrentNode.Children.size() == 0) {
            // e.g. a leaf with SD 0.8 may search down to 0.4.
            return CurrentNode.Theta[CurrentDimension].sd() / 2.0;
        } else {
            // e.g. children with SDs 0.5 and 1.2 give 1.2, so the new SD stays at least as wide as
            // every child's.
            double Return = Double.NEGATIVE_INFINITY;

            for (Node N : CurrentNode.Children) {
                if (N.Theta[CurrentDimension].sd() > Return) {
                    Return = N.Theta[CurrentDimension].sd();
                }
            }

            return Return;
        }
    }

    private double FindSDMax(Node CurrentNode, int CurrentDimension) {
        if (CurrentNode.Parent == null) {
            // The root has no parent bound and may double, e.g. SD 3 allows up to 6; any other
            // node is capped at its parent's SD.
            return CurrentNode.Theta[CurrentDimension].sd() * 2.0;
        } else {
            return CurrentNode.Parent.Theta[CurrentDimension].sd();
        }
    }

    @Override
    public void ResampleTheta(Node CurrentNode, int CurrentDimension) throws Exception {
        // Two slice-sampling steps in a fixed order: the mean with the SD held, then the SD with
        // the new mean held; each makes at most 10 proposals and keeps the old value if none is
        // accepted.
        Uniform RGen = new Uniform(0, 1);
        double CurrentMean = CurrentNode.Theta[CurrentDimension].mean();
        double CurrentSD = CurrentNode.Theta[CurrentDimension].sd();
        double CurrentMin = FindMeanMin(CurrentNode, CurrentDimension);
        double CurrentMax = FindMeanMax(CurrentNode, CurrentDimension);

        RGen.setInterval(0, 1);
        // Slice threshold: log of a uniform draw plus the log target at the current mean and SD; a
        // proposal is accepted when its log target is at least this.
        double PSlice = Math.log(RGen.random())
                + LogDataLikelihood(CurrentNode, CurrentDimension, CurrentMean, CurrentSD)
                + LogNodeLikelihood(CurrentNode, CurrentDimension, CurrentMean, CurrentSD);

        for (int i = 0; i < 10; i++) {
            //generate a new possible mean
            RGen.setInterval(CurrentMin, CurrentMax);
            double CurrentSample = RGen.random();

            //calculate the likelihood of that parameter
            double P = LogDataLikelihood(CurrentNode, CurrentDimension, CurrentSample, CurrentSD)
                    + LogNodeLikelihood(CurrentNode, CurrentDimension, CurrentSample, CurrentSD);
            if (P >= PSlice) {
                CurrentMean = CurrentSample;
                break;
            } else {
                // Shrinks the interval toward the current mean from the side of the rejected
                // sample.
                if (CurrentSample < CurrentMean) {
                    CurrentMin = CurrentSample;
                } else if (CurrentSample > CurrentMean) {
                    CurrentMax = CurrentSample;
                } else {
                    break;
                }
            }
        }

        //Sample a new SD
        CurrentMin = FindSDMin(CurrentNode, CurrentDimension);
        CurrentMax = FindSDMax(CurrentNode, CurrentDimension);

        RGen.setInterval(0, 1);
        // The threshold is recomputed because CurrentMean may have just changed; the old one was
        // taken at a different point.
        PSlice = Math.log(RGen.random())
                + LogDataLikelihood(CurrentNode, CurrentDimension, CurrentMean, CurrentSD)
                + LogNodeLikelihood(CurrentNode, CurrentDimension, CurrentMean, CurrentSD);

        for (int i = 0; i < 10; i++) {
            //generate a new SD
            RGen.setInterval(CurrentMin, CurrentMax);
            double CurrentSample = RGen.random();

            //calculate the likelihood of that parameter
            double P = LogDataLikelihood(CurrentNode, CurrentDimension, CurrentMean, CurrentSample)
                    + LogNodeLikelihood(CurrentNode, CurrentDimension, CurrentMean, CurrentSample);
            if (P >= PSlice) {
                CurrentSD = CurrentSample;
                break;
            } else {
                // Shrinks the SD interval toward the current SD from the side of the rejected
                // sample.
                if (CurrentSample < CurrentSD) {
                    CurrentMin = CurrentSample;
                } else if (CurrentSample > CurrentSD) {
                    CurrentMax = CurrentSample;
                } else {
                    break;
                }
            }
        }

        // Only this dimension's entry of Theta is replaced, by a new Normal.
        CurrentNode.Theta[CurrentDimension] = new Normal(CurrentMean, CurrentSD);
    }

    @Override
    public void write(PrintWriter Writer) {
        // Writes an opening tag, each Beta's toString on its own line in dimension order, then a
        // closing tag; the embedded newlines put blank lines before each.
        Writer.println("\n\n\n<Kernel name=\"Beta\">");
        for (Beta CurrentBeta : _SDDistribution) {
            Writer.println("\n\n\n\n" + CurrentBeta.toString());
        }
        Writer.println("\n\n\n</Kernel>");
    }
}
