package mitafen.hcoperators;

import syterex.MCMC;

import mitafen.MCMCOperator;
import mitafen.Node;

import java.util.LinkedList;
import java.util.List;

import jsc.distributions.Beta;
import jsc.distributions.Uniform;

/**
 * ResampleHyperparameters is a resampler for the hyperparameters
 * Alpha0, Lambda, and Gamma.
 */
public class ResampleHyperparameters extends MCMCOperator {
    
    /**
     * NodeAccumulator creates a list of nodes from the a tree
     * @param NodeList is a List that will be filled with the nodes
     * @param CurrentNode is the current node
     */
    private void NodeAccumulator(List<Node> NodeList, Node CurrentNode) {
        NodeList.add(CurrentNode);
        for (Node Next : CurrentNode.Children) {
            NodeAccumulator(NodeList, Next);
        }
    }
    
    /**
     * LogLikelihoodAlphaAndLambda calculates the log
     * likelihood of Alpha0 and Lambda over all nodes.
     * @param CurrentAlpha0 is hyperparameter Alpha0
     * @param CurrentLambda is hyperparameter Lambda
     * @param AllNodes are the nodes
     * @return the sum of the log Beta densities of the clamped Ypsilon values
     */
    private double LogLikelihoodAlphaAndLambda(double CurrentAlpha0, double CurrentLambda, LinkedList<Node> AllNodes) {
        double Return = 0;
        for (Node CurrentNode : AllNodes) {
            // The Ypsilon prior at depth d is Beta(1, Alpha0 * Lambda^d). For example, Alpha0 = 2,
            // Lambda = 0.5 and depth 2 give Beta(1, 0.5).
            double B = CurrentAlpha0 * Math.pow(CurrentLambda, CurrentNode.Depth);
            Beta Temp = new Beta(1,B);
            double D = CurrentNode.Ypsilon;
            // Values are clamped to the same range the samplers use, so pdf is never evaluated at
            // 0 or 1.
            D = ( D <= (1.0/128.0))?1.0/128.0:D;
            D = ( D >= (127.0/128.0))?127.0/128.0:D;
            Return += Math.log(Temp.pdf( D ));
        }
        return Return;
    }
    
    /**
     * LogLikelihoodGamma calculates the log likelihood
     * of hyperparameter Gamma.
     * @param CurrentGamma is the hyperparameter Gamma
     * @param AllNodes are all the nodes
     * @return the sum of the log Beta densities of the clamped Psi values
     */
    private double LogLikelihoodGamma(double CurrentGamma, LinkedList<Node> AllNodes) {
        double Return = 0;
        Beta Temp = new Beta(1,CurrentGamma);
        for (Node CurrentNode : AllNodes) {
            // The root has no Psi of its own, so it is skipped.
            if (CurrentNode.Parent != null) {
                double D = CurrentNode.Psi;
                D = ( D <= (1.0/128.0))?1.0/128.0:D;
                D = ( D >= (127.0/128.0))?127.0/128.0:D;
                Return += Math.log(Temp.pdf( D ));
            }
        }
        return Return;
    }
    
    /**
     * Uniformly distributed on 0,1
     */
    private Uniform RGen = new Uniform(0,1);
    
    /**
     * Run is the MCMCOperator Run argument, which resamples
     * the hyperparameters.
     * @param Target is the state of the tree
     * @throws Exception if resampling fails
     */
    @Override
    public void Run(MCMC Target) throws Exception {
        LinkedList<Node> AllNodes = new LinkedList<>();
        NodeAccumulator(AllNodes, Target.Root);
        double CurrentMin = Target.MinAlpha0;
        double CurrentMax = Target.MaxAlpha0;
        RGen.setInterval(0.0,1.0);
        // Each hyperparameter gets its own slice sampler: a uniform draw inside [Min, Max] that
        // shrinks toward the current value, with up to ten tries. If no draw is accepted, the
        // value is left unchanged.
        double PSlice = Math.log(RGen.random()) + LogLikelihoodAlphaAndLambda(Target.Alpha0,Target.Lambda,AllNodes);
        for (int i = 0; i < 10; i++) {
            RGen.setInterval(CurrentMin, CurrentMax);
            double CurrentSample = RGen.random();
            double P = LogLikelihoodAlphaAndLambda(CurrentSample,Target.Lambda,AllNodes);
            if (P >= PSlice) {
                Target.Alpha0 = CurrentSample;
                break;
            }
            else if (CurrentSample < Target.Alpha0) { CurrentMin = CurrentSample; }
            else if (CurrentSample > Target.Alpha0) { CurrentMax = CurrentSample; }
            else { break; }
        }
        CurrentMin = Target.MinLambda;
        CurrentMax = Target.MaxLambda;
        RGen.setInterval(0.0,1.0);
        // The Lambda slice height is recomputed with the Alpha0 value that may have just been
        // accepted.
        PSlice = Math.log(RGen.random()) + LogLikelihoodAlphaAndLambda(Target.Alpha0,Target.Lambda,AllNodes);
        for (int i = 0; i < 10; i++) {
            RGen.setInterval(CurrentMin, CurrentMax);
            double CurrentSample = RGen.random();
            double P = LogLikelihoodAlphaAndLambda(Target.Alpha0,CurrentSample,AllNodes);
            if (P >= PSlice) {
                Target.Lambda = CurrentSample;
                break;
            }
            else if (CurrentSample < Target.Lambda) { CurrentMin = CurrentSample; }
            else if (CurrentSample > Target.Lambda) { CurrentMax = CurrentSample; }
            else { break; }
        }
        CurrentMin = Target.MinGamma;
        CurrentMax = Target.MaxGamma;
        RGen.setInterval(0.0,1.0);
        PSlice = Math.log(RGen.random()) + LogLikelihoodGamma(Target.Gamma,AllNodes);
        for (int i = 0; i < 10; i++) {
            RGen.setInterval(CurrentMin, CurrentMax);
            double CurrentSample = RGen.random();
            double P = LogLikelihoodGamma(CurrentSample,AllNodes);
            if (P >= PSlice) {
                Target.Gamma = CurrentSample;
                break;
            }
            else if (CurrentSample < Target.Gamma) { CurrentMin = CurrentSample; }
            else if (CurrentSample > Target.Gamma) { CurrentMax = CurrentSample; }
            else { return; }
        }
    }
    
}
