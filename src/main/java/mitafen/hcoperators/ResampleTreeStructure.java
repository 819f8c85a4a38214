package mitafen.hcoperators;

import syterex.MCMC;

import mitafen.MCMCOperator;
import mitafen.Node;

import nortevik.kernels.AbstractKernel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * ResampleTreeStructure resamples the structure of the tree.
 * This is done by drawing a new parent for each non-root node
 * with probability proportional to the likelihood reported
 * by the kernel.
 */
public class ResampleTreeStructure extends MCMCOperator {
    
    /**
     * NodeAccumulator creates a list of nodes
     * of a structure starting at the root node and going down
     * each branch
     * @param NodeList is the List where the nodes are stored
     * @param CurrentNode is the current node
     * @param OmmitRoot is whether or not to omit the root
     */
    private void NodeAccumulator(List<Node> NodeList, Node CurrentNode, boolean OmmitRoot) {
        if (OmmitRoot == false) { NodeList.add(CurrentNode); }
        for (Node Next : CurrentNode.Children) {
            NodeAccumulator(NodeList, Next, false);
        }
    }
    
    /**
     * ResampleStructure detaches all nodes and reattaches every
     * non-root node to a parent drawn by kernel likelihood.
     * @param Root is the current root of the tree
     * @param Kernel is the data kernel
     */
    public void ResampleStructure(Node Root, AbstractKernel Kernel) {
        Random Uniform = new Random();
        List<Node> Candidates = new ArrayList<>();
        // Both lists must be built before the children are cleared below, because the accumulation
        // walks the Children lists.
        NodeAccumulator(Candidates,Root,false);
        List<Node> Resample = new ArrayList<>();
        NodeAccumulator(Resample,Root,true);
        // WARNING: Removing children of nodes in a structure desired for accumulation
        for (Node Current : Candidates) { Current.Children = new LinkedList<>(); }
        
        for (Node Current : Resample) {
            // A node can't pick itself or a node already attached below it as its parent, which
            // would make a cycle. Among the others the kernel's likelihood is the only weight.
            List<Node> Descendants = new ArrayList<>();
            NodeAccumulator(Descendants,Current,false);
            double TotalLikelihood = 0;
            for (Node Candidate : Candidates) {
                if (Descendants.contains(Candidate)) { continue; }
                TotalLikelihood += Kernel.Likelihood(Candidate.Theta,Current.Theta);
            }
            // THIS NEXT LINE IS A DRAW FROM A UNIFORM DISTRIBUTION WITH RANGE 0.0 TO TotalLikelihood
            double Choice = Uniform.nextDouble() * TotalLikelihood;
            for (Node Candidate : Candidates) {
                if (Descendants.contains(Candidate)) { continue; }
                double PartialLikelihood = Kernel.Likelihood(Candidate.Theta,Current.Theta);
                // Candidates with zero likelihood are skipped. If every likelihood is zero, the
                // node gets no new parent and keeps its old Parent field.
                if (!(PartialLikelihood==0) && !(PartialLikelihood < Choice)) {
                    Current.Parent = Candidate;
                    Candidate.Children.add(Current);
                    break;
                }
                else { Choice -= PartialLikelihood; }
            }
        }
    }
    
    /**
     * Run is the MCMC operator Run argument,
     * which calls ResampleStructure from the
     * top nodes.
     * @param Target is the state of the tree
     * @throws Exception when the kernel does not support structure resampling
     */
    @Override
    public void Run(MCMC Target) throws Exception {
        if (!Target.DataKernel.CanResampleStructure()) {
            throw new Exception("Current Kernel does not support this operator");
        }
        ResampleStructure(Target.Root,Target.DataKernel);
        // Depths, counts and Pi all depend on the new structure, so they are refreshed after it is
        // built.
        Target.Root.UpdateDepth();
        Target.Root.LogCounts();
        Target.Root.UpdatePi();
    }
    
}
