package mitafen.hcoperators;

import syterex.MCMC;

import mitafen.Datum;
import mitafen.MCMCOperator;
import mitafen.Node;

import nortevik.Accumulators;
import nortevik.DistributionProvider;

import java.util.ArrayList;
import java.util.LinkedList;

import jsc.distributions.Uniform;

/**
 * ResampleDataAssignment resamples the assignment of data points
 * to nodes.
 */
public class ResampleDataAssignment extends MCMCOperator {
    
    /**
     * DepthLimit is the maximum depth of the tree
     */
    final public int DepthLimit;
    
    /**
     * ResampleDataAssignment constructor with no depth limit
     */
    public ResampleDataAssignment() { DepthLimit = Integer.MAX_VALUE; }
    
    /**
     * ResampleDataAssignment constructor with depth limit
     * @param InitDepthLimit is the maximum depth of the tree
     */
    public ResampleDataAssignment(int InitDepthLimit) {
        // A limit of d still lets new children be generated while the current depth is at most d,
        // so leaves can reach depth d+1.
        DepthLimit = InitDepthLimit;
    }
    
    /**
     * LogDatumLikelihood calculates the log of the likelihood of a 
     * data point and a node.
     * @param D is the data point
     * @param N is the node
     * @return is the likelihood
     */
    private double LogDatumLikelihood(Datum D, Node N) {
        try {
            double Return = 0.0;
            for (int i = 0; i < D.X.length; i++) {
                // A zero density makes this term negative infinity, which the slice test below
                // then always rejects.
                Return += Math.log(N.Theta[i].pdf(D.X[i]));
            }
            return Return;
        }
        catch(Exception E) { return Double.NEGATIVE_INFINITY; }
    }
    
    /**
     * ReassignDatum resamples the assignment of a datum to a node.
     * This is done by solving for the mass density in the tree sticks 
     * where the datum is assigned and then using slice sampling 
     * to identify the new location.
     * @param D is the datum
     * @param Target is the current state of the tree
     * @throws Exception if the reassignment fails
     */
    private void ReassignDatum(Datum D, MCMC Target) throws Exception {
        Uniform RGen = new Uniform();
        double CurrentMin = 0.0;
        double CurrentMax = 1.0;
        double CurrentLocation = FindPartitionForPoint(D);
        RGen.setInterval(0.0,1.0);
        // The slice height is a uniform draw below the datum's current likelihood, kept in log
        // space: log(U) + log L.
        double PSlice = Math.log(RGen.random()) + LogDatumLikelihood(D,D.Parent);
        boolean Finished = false;
        if (CurrentMin != CurrentMax) {
            // At most ten shrinking draws are tried; after that the datum falls back to the node
            // found at its current location.
            for (int i = 0; i < 10; i++) {
                RGen.setInterval(CurrentMin, CurrentMax);
                double CurrentSample = RGen.random();
                Node CurrentSampleNode = FindNodeForPartition(CurrentSample,Target);
                double P = LogDatumLikelihood(D,CurrentSampleNode);
                if (P >= PSlice) {
                    Finished = true;
                    // Removal comes before Add, so the datum is never listed under two nodes, even
                    // when the new node is the old parent.
                    D.Parent.Data.remove(D);
                    CurrentSampleNode.Add(D);
                    break;
                }
                else if (CurrentSample < CurrentLocation) { CurrentMin = CurrentSample; }
                else if (CurrentSample > CurrentLocation) { CurrentMax = CurrentSample; }
                else { break; }
            }
        }
        if (!Finished) {
            // Mapping the current location back through the tree may create nodes if the sticks no
            // longer cover it, so the fallback can still change the datum's node.
            Node CurrentSampleNode = FindNodeForPartition(CurrentLocation,Target);
            D.Parent.Data.remove(D);
            CurrentSampleNode.Add(D);
        }
    }
    
    /**
     * Run is the MCMCOperator Run argument, which calls ReassignDatum
     * for each datum.
     * @param Target is the current state of the tree
     * @throws Exception if a reassignment fails
     */
    @Override
    public void Run(MCMC Target) throws Exception {
        // The data are collected into a list first, because ReassignDatum moves data between the
        // Data collections this loop would otherwise be walking.
        for (Datum D : AccumulateAllData(Target)) {
            ReassignDatum(D,Target);
        }
        // Tree cleanup, depths, Pi and counts are refreshed only once, after every datum has
        // moved.
        Target.Root.CleanUpHull();
        Target.Root.Simplify();
        Target.Root.UpdateDepth();
        Target.Root.UpdatePi();
        Target.Root.LogCounts();
        System.out.print(Accumulators.NodeAccumulator(Target.Root).size());
    }
    
    /**
     * AccumulateAllData is the ArrayList of all of the data in the
     * set.
     * @param Target is the current tree state
     * @return is an ArrayList of Data
     */
    private ArrayList<Datum> AccumulateAllData(MCMC Target) {
        ArrayList<Datum> Return = new ArrayList<>();
        AccumulateDataFromNode(Target.Root,Return);
        return Return;
    }
    
    /**
     * AccumulateDataFromNode is the ArrayList of all the data in
     * a subtree.
     * @param CurrentNode is the current node
     * @param Acc is ArrayList put together
     */
    private void AccumulateDataFromNode(Node CurrentNode, ArrayList<Datum> Acc) {
        for (Datum CurrentDatum : CurrentNode.Data) {
            Acc.add(CurrentDatum);
        }
        for (Node CurrentChild : CurrentNode.Children) {
            AccumulateDataFromNode(CurrentChild, Acc);
        }
    }
    
    /**
     * FindPartitionPartial is used to recursive build down a reprentation
     * for the stick of the current node.
     * @param Target is the node associated with the data point
     * @param Return is the length of the predecessing stick
     * @return is the length of the stick corresponding to the
     * datum's assignment
     */
    private double FindPartitionPartial(Node Target, double Return) {
        if (Target.Parent != null) {
            LinkedList<Node> PreviousNodes = new LinkedList<>();
            for (Node CurrentNode : Target.Parent.Children) {
                if (CurrentNode == Target) { break; }
                else { PreviousNodes.addFirst(CurrentNode); }
            }
            // Coordinates are built bottom-up: the position inside this node's Psi share is mapped
            // out past each earlier sibling's Psi, then past the parent's Ypsilon, then up to the
            // root.
            Return *= Target.Psi;
            for (Node CurrentNode : PreviousNodes) {
                // Earlier siblings are visited nearest first, since each step undoes one Location
                // -= Psi; Location /= (1 - Psi) step of FindNodeForPartition.
                Return *= (1 - CurrentNode.Psi);
                Return += CurrentNode.Psi;
            }
            Return *= (1 - Target.Parent.Ypsilon);
            Return += Target.Parent.Ypsilon;
            Return = FindPartitionPartial(Target.Parent, Return);
            return Return;
        }
        else { return Return; }
    }
    
    /**
     * FindPartitionForPoint wraps around FindPartitionPartial by
     * passing the recursion the data from the correct stick.
     * @param Target is the data point
     * @return is the length of the stick corresponding to the data
     * point's parent node.
     */
    private double FindPartitionForPoint(Datum Target) {
        // The datum starts at the middle of its node's own Ypsilon segment. For example, Ypsilon
        // 0.2 under a root with Ypsilon 0.5 and a first child gives 0.1, then 0.1*Psi, then
        // that*(1-0.5)+0.5.
        double Return = Target.Parent.Ypsilon / 2.0;
        Return = FindPartitionPartial(Target.Parent,Return);
        return Return;
    }
    
    /**
     * FindNodeforPartition returns the node defined by a 
     * stick length.
     * @param Location is the stick length
     * @param Target is the current tree state
     * @return is the node defined by the stick length
     */
    private Node FindNodeForPartition(double Location, MCMC Target) {
        Node Current = Target.Root;
        while (true) {
            // A location inside a node's own Ypsilon segment selects that node; otherwise it is
            // rescaled to [0,1] over the remainder and split among the children.
            if (Location <= Current.Ypsilon) { return Current; }
            else {
                Location -= Current.Ypsilon;
                Location /= (1 - Current.Ypsilon);
                Node NewCurrent = null;
                for (Node Child : Current.Children) {
                    if (Location <= Child.Psi) {
                        NewCurrent = Child;
                        Location /= Child.Psi;
                        break;
                    }
                    else {
                        Location -= Child.Psi;
                        Location /= (1 - Child.Psi);
                    }
                }
                if (NewCurrent != null) { Current = NewCurrent; }
                else {
                    // No existing child covers the location, so new children are generated
                    while (Current.Depth <= DepthLimit) {
                        DistributionProvider.BetaDistribution.setShape(1.0, Target.Alpha(Current.Depth+1));
                        double Ypsilon = DistributionProvider.BetaDistribution.random();
                        // Stick draws are clamped to [1/128, 127/128] so later divisions by Psi or
                        // (1 - Psi) never use zero.
                        Ypsilon = (Ypsilon<=(1.0/128.0))?1.0/128.0:Ypsilon;
                        Ypsilon = (Ypsilon>=(127.0/128.0))?127.0/128.0:Ypsilon;
                        DistributionProvider.BetaDistribution.setShape(1.0, Target.Gamma);
                        double Psi = DistributionProvider.BetaDistribution.random();
                        Psi = (Psi<=(1.0/128.0))?1.0/128.0:Psi;
                        Psi = (Psi>=(127.0/128.0))?127.0/128.0:Psi;
                        // New children are appended after the existing siblings, which matches the
                        // stick order just used to walk past them.
                        Node NewNode = new Node(Ypsilon,Psi,Current,Target.DataKernel.GenChild(Current.Theta),false);
                        Current.Children.add(NewNode);
                        if (Location <= NewNode.Psi) {
                            Current = NewNode;
                            Location /= Current.Psi;
                            return Current;
                        }
                        Location -= NewNode.Psi;
                        Location /= (1 - NewNode.Psi);
                    }
                    // Once the depth limit is reached, the deepest node built so far takes the
                    // location.
                    return Current;
                }
            }
        }
    }
}
