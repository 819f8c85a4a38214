/*
 * Models a tree in which each child's per-dimension mean and SD are Gaussian steps from its
 * parent's, with the step widths held in _ParameterSD. GenChild draws those steps, while
 * Likelihood and LogNodeLikelihood score them. ResampleParameters slice-samples every step width
 * from the differences over all non-root nodes, and ResampleTheta slice-samples one node's mean
 * and then its SD against the node's data and its tree neighbours. CanResampleStructure reports
 * false, so only parameters change.
 */
package nortevik.kernels;

import mitafen.Datum;
import mitafen.Node;

import java.io.PrintWriter;
import java.util.LinkedList;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;
import jsc.distributions.Uniform;

/**
 * The kernel controls the creation of new children, and resampling of parameters
 * and/or structure
 */
public class GaussKernel extends AbstractKernel {

    /**
     * Layout: entries 0 to Dimensions - 1 are mean step widths and entries Dimensions to 2 *
     * Dimensions - 1 are SD step widths; e.g. length 4 gives two dimensions, and entry 2 is the SD
     * step width of dimension 0.
     */
    private double[] _ParameterSD;
    /**
     * Floor for SDs drawn in GenChild and, with _MaxSD, the fixed search range for SDs in
     * ResampleTheta.
     */
    private double _MinSD;
    private double _MaxSD;

    public GaussKernel(double[] InitParameterSD, double InitMinSD, double InitMaxSD) throws Exception {
        // Java requires super first, so the dimension count is taken by integer division before
        // the parity check; an odd length still throws below.
        super(InitParameterSD.length / 2);

        if (InitParameterSD.length % 2 != 0) {
            throw new IllegalArgumentException("InitParameterVariance must be of even length");
        }

        // The caller's array reference is stored, so the in-place writes of ResampleParameters are
        // visible through it.
        _ParameterSD = InitParameterSD;
        _MinSD = InitMinSD;
        _MaxSD = InitMaxSD;
    }

    @Override
    public AbstractDistribution[] GenChild(AbstractDistribution[] Parent) {
        Normal[] Return = new Normal[Dimensions];

        for (int i = 0; i < Dimensions; i++) {
            // Mean step: Normal around the parent mean with this dimension's mean step width.
            Normal MeanDist = new Normal(Parent[i].mean(), _ParameterSD[i]);
            double Mean = MeanDist.random();

            // SD step uses the second half of _ParameterSD, and the result is only floored at
            // _MinSD; e.g. parent SD 1 and a draw of 0.02 with _MinSD 0.05 give 0.05.
            Normal SDDist = new Normal(Parent[i].sd(), _ParameterSD[i + Dimensions]);
            double SD = SDDist.random();
            if (SD < _MinSD) {
                SD = _MinSD;
            }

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
            double Return = 1;

            for (int i = 0; i < Dimensions; i++) {
                // Multiplies, per dimension, the densities of the child mean and SD as steps from
                // the parent's; an exception from any pdf call makes the result 0.
                Return *= (new Normal(Parent[i].mean(), _ParameterSD[i])).pdf(Child[i].mean());
                Return *= (new Normal(Parent[i].sd(), _ParameterSD[i + Dimensions])).pdf(Child[i].sd());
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

            // Same two densities as the vector version for dimension i only.
            Return *= (new Normal(Parent.mean(), _ParameterSD[i])).pdf(Child.mean());
            Return *= (new Normal(Parent.sd(), _ParameterSD[i + Dimensions])).pdf(Child.sd());

            return Return;
        } catch (Exception Ex) {
            return 0;
        }
    }

    /**
     * Post-order walk adding every descendant but not the start node, so each collected node has a
     * parent.
     */
    private void AccumulateNodes(Node CurrentNode, LinkedList<Node> Acc) {
        for (Node N : CurrentNode.Children) {
            AccumulateNodes(N, Acc);
            Acc.add(N);
        }
    }

    /**
     * Sums log N(0, SD) densities of the differences, where SD is the candidate step width.
     */
    private double LogParamLikelihood(double SD, LinkedList<Double> Draw) {
        double Return = 0;
        Normal Temp = new Normal(0, SD);

        for (double D : Draw) {
            Return += Math.log(Temp.pdf(D));
        }

        return Return;
    }

    @Override
    public void ResampleParameters(Node Root) throws Exception {
        LinkedList<Node> AllNodes = new LinkedList<Node>();
        AccumulateNodes(Root, AllNodes);

        //get a list of all the child/parent mean and SD differences
        LinkedList[] All = new LinkedList[Dimensions * 2];
        for (int i = 0; i < Dimensions * 2; i++) {
            All[i] = new LinkedList<Double>();
        }

        for (Node CurrentNode : AllNodes) {
            for (int i = 0; i < Dimensions; i++) {
                All[i].add(CurrentNode.Theta[i].mean() - CurrentNode.Parent.Theta[i].mean());
                All[i + Dimensions].add(CurrentNode.Theta[i].sd() - CurrentNode.Parent.Theta[i].sd());
            }

        }

        // Slice sampling of each step width: threshold from the current width, uniform proposals
        // from [0.1, 10] shrinking toward it.
        for (int i = 0; i < Dimensions * 2; i++) {
            Uniform RGen = new Uniform(0, 1);
            double CurrentMin = 0.1;
            double CurrentMax = 10;

            RGen.setInterval(0, 1);
            double PSlice = Math.log(RGen.random()) + LogParamLikelihood(_ParameterSD[i], All[i]);

            for (int j = 0; j < 10; j++) {
                //generate a new possible parameter
                RGen.setInterval(CurrentMin, CurrentMax);
                double CurrentSample = RGen.random();

                //calculate the likelihood of that parameter
                double P = LogParamLikelihood(CurrentSample, All[i]);
                // An accepted width is written straight into _ParameterSD; after 10 rejections the
                // entry is left unchanged.
                if (P >= PSlice) {
                    _ParameterSD[i] = CurrentSample;
                    break;
                } else {
                    // e.g. current width 2, rejecting 6 gives [0.1, 6] and then rejecting 1 gives
                    // [1, 6].
                    if (CurrentSample < _ParameterSD[i]) {
                        CurrentMin = CurrentSample;
                    } else if (CurrentSample > _ParameterSD[i]) {
                        CurrentMax = CurrentSample;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean CanResampleStructure() {
        // The kernel only explores parameters, never tree structure.
        return false;
    }

    @Override
    public double LogNodeLikelihood(Node CurrentNode, int CurrentDimension, double Mean, double SD) {
        double Return = 0;

        // The root has no parent term.
        if (CurrentNode.Parent != null) {
            // Prior of the proposed mean and SD as steps from the parent's values.
            Return += Math.log((new Normal(CurrentNode.Parent.Theta[CurrentDimension].mean(), _ParameterSD[CurrentDimension])).pdf(Mean));
            Return += Math.log((new Normal(CurrentNode.Parent.Theta[CurrentDimension].sd(), _ParameterSD[CurrentDimension + Dimensions])).pdf(SD));
        }

        // Each child's mean and SD are scored as steps from the proposed Mean and SD, so a sample
        // is pulled toward both parent and children.
        for (Node CurrentChild : CurrentNode.Children) {
            Return += Math.log((new Normal(Mean, _ParameterSD[CurrentDimension])).pdf(CurrentChild.Theta[CurrentDimension].mean()));
            Return += Math.log((new Normal(SD, _ParameterSD[CurrentDimension + Dimensions])).pdf(CurrentChild.Theta[CurrentDimension].sd()));
        }

        return Return;
    }

    /**
     * Pre-order collection: the node's own data, then each child's subtree.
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
     * Smallest subtree value in this dimension minus the current SD; with no data it stays
     * positive infinity.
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

    /**
     * Largest subtree value plus the current SD; with no data it stays negative infinity.
     */
    private double FindMeanMax(Node CurrentNode, int CurrentDimension) {
        double Return = Double.NEGATIVE_INFINITY;

        LinkedList<Datum> AllData = new LinkedList<Datum>();
        AccumulateData(CurrentNode, AllData);

        for (Datum D : AllData) {
            if (D.X[CurrentDimension] > Return) {
                Return = D.X[CurrentDimension];
            }
        }

        Return += CurrentNode.Theta[CurrentDimension].sd();

        return Return;
    }

    @Override
    public void ResampleTheta(Node CurrentNode, int CurrentDimension) throws Exception {
        // Mean first with the SD held, then the SD with the new mean held. The inherited
        // LogDataLikelihood scores only the node's own Data, while the mean range spans the whole
        // subtree.
        Uniform RGen = new Uniform(0, 1);
        double CurrentMean = CurrentNode.Theta[CurrentDimension].mean();
        double CurrentSD = CurrentNode.Theta[CurrentDimension].sd();
        double CurrentMin = FindMeanMin(CurrentNode, CurrentDimension);
        double CurrentMax = FindMeanMax(CurrentNode, CurrentDimension);

        RGen.setInterval(0, 1);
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
        CurrentMin = _MinSD;
        // The SD range is always [_MinSD, _MaxSD], regardless of parent and children SDs.
        CurrentMax = _MaxSD;

        RGen.setInterval(0, 1);
        // Recomputed because CurrentMean may have changed in the mean step.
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
                if (CurrentSample < CurrentSD) {
                    // Shrinks toward the current SD from the side of the rejected sample.
                    CurrentMin = CurrentSample;
                } else if (CurrentSample > CurrentSD) {
                    CurrentMax = CurrentSample;
                } else {
                    break;
                }
            }
        }

        // Only this dimension's Theta entry is replaced.
        CurrentNode.Theta[CurrentDimension] = new Normal(CurrentMean, CurrentSD);
    }

    @Override
    public void write(PrintWriter Writer) {
        // Writes a tab-indented kernel tag and then each step width in array order as the toString
        // of Normal(0, width).
        Writer.println("\t\t\t<Kernel name=\"Gauss\">");
        for (double D : _ParameterSD) {
            Writer.println("\t\t\t\t" + (new Normal(0, D)).toString());
        }
        Writer.println("\t\t\t</Kernel>");
    }
}
