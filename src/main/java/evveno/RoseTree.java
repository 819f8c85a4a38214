/*
 * Builds a rose tree over a list of data by greedy agglomerative merging. Run starts with one leaf
 * per datum and, until one node remains, scores candidate merges of every pair, keeping the one
 * with the largest ratio of merged likelihood to the product of the two parts' likelihoods. Join
 * merges are always tried; when doBHC is false, absorb and collapse merges are tried too.
 * LikelihoodOfStructure mixes a one-cluster data likelihood with the children's likelihoods,
 * weighted by getPi. The base LikelihoodOfData is random and meant to be overridden. ConvertToNode
 * then mirrors the finished tree as Node objects with per-dimension Normal distributions.
 */
package evveno;

import mitafen.Datum;
import mitafen.Node;

import nortevik.Accumulators;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Normal;

public class RoseTree
{
    /**
     * Gamma must lie in [0,1], and every datum must have exactly idimensions coordinates, or
     * IllegalArgumentException is thrown.
     */
    public RoseTree(ArrayList<Datum> iinput, double igamma, boolean idoBHC, int idimensions)
    {
        //more or less assignment
        input = iinput;
        doBHC = idoBHC;
        //sanitize gamma
        if(igamma < 0 || igamma > 1) throw new IllegalArgumentException("Gamma out of bounds");
        //check that everything in input has same number of dims
        for(Datum d : input) if(d.X.length != idimensions) throw new IllegalArgumentException("Dimensions not matching");
        //assign dims and gamma
        dimensions = idimensions;
        gamma = igamma;
    }
     
    /**
     * Demo with ten all-zero points; since the base LikelihoodOfData is random, the printed tree
     * shape differs from run to run.
     */
    public static void main(String[] args)
    {
        ArrayList<Datum> testing = new ArrayList<>();
        int setdim = 10;
        for(int i = 0; i < 10; i++) testing.add(new Datum(new double[setdim], "yo"));

        RoseTree test = new RoseTree(testing, 0.5, false, setdim);
        // Run replaces the empty placeholder Root with the merged tree before it is written.
        test.Run();
        test.Root.write("");
        test.ConvertNodes(test.Root, null, 0.1).Write("");
    }
    
    /**
     * An empty input leaves Nodes empty and Nodes.get(0) then throws; a single datum makes that
     * leaf the Root.
     */
    public void Run()
    {
        ArrayList<AbstractRoseTreeNode> Nodes = new ArrayList<>();
        for(Datum d : input)
        {
            RoseTreeDataNode newNode = new RoseTreeDataNode(null, d);
            // Every leaf needs a likelihood before the loop, because each ratio below divides by
            // the parts' likelihoods.
            newNode.likelihood = LikelihoodOfData(newNode.getAllData());
            Nodes.add(newNode);
        }
        while(Nodes.size()>1)
        {
            AbstractRoseTreeNode node1 = null, node2 = null, noder = null;
            // The first candidate whose ratio exceeds negative infinity becomes the incumbent;
            // strict > means ties keep the earliest pair, and for a given pair join beats absorb
            // beats collapse.
            double highestlikelihoodratio = Double.NEGATIVE_INFINITY;
            //generic joins
            for(int firstpair=0; firstpair < Nodes.size(); firstpair++)
            {
                for(int secondpair=firstpair+1; secondpair < Nodes.size(); secondpair++)
                {
                    // Candidates are built with parentassign false so scoring leaves existing
                    // parent links untouched; only the winner's children are re-linked, by
                    // makeParent.
                    RoseTreeNode join = (RoseTreeNode)JoinMerge(Nodes.get(firstpair), Nodes.get(secondpair), false);
                    join.likelihood = LikelihoodOfStructure(join);
                    // Example: join likelihood 0.06 with parts 0.2 and 0.5 gives 0.06/0.1 = 0.6.
                    double currentlikelihoodratio = (join.likelihood) /
                            (Nodes.get(firstpair).likelihood * Nodes.get(secondpair).likelihood);
                    if(currentlikelihoodratio > highestlikelihoodratio)
                    {
                        highestlikelihoodratio = currentlikelihoodratio;
                        node1 = Nodes.get(firstpair);
                        node2 = Nodes.get(secondpair);
                        noder = join;
                    }
                    //NBHC stuff
                    if(!doBHC)
                    {
                        //complex absorb merge checking side 1
                        if(Nodes.get(firstpair) instanceof RoseTreeNode)
                        {
                            // Absorb needs the first node to be internal: its children plus the
                            // whole second node become children of one new node.
                            RoseTreeNode absorb = (RoseTreeNode)AbsorbMerge((RoseTreeNode)Nodes.get(firstpair), Nodes.get(secondpair), false);
                            absorb.likelihood = LikelihoodOfStructure(absorb);
                            currentlikelihoodratio = (absorb.likelihood) /
                                    (Nodes.get(firstpair).likelihood * Nodes.get(secondpair).likelihood);
                            if(currentlikelihoodratio > highestlikelihoodratio)
                            {
                                highestlikelihoodratio = currentlikelihoodratio;
                                node1 = Nodes.get(firstpair);
                                node2 = Nodes.get(secondpair);
                                noder = absorb;
                            }
                        }
                        //complex absorb merge checking side 2
                        if(Nodes.get(secondpair) instanceof RoseTreeNode)
                        {
                            // Same absorb with roles swapped, so the first node becomes a child of
                            // the second's copy.
                            RoseTreeNode absorb2 = (RoseTreeNode)AbsorbMerge((RoseTreeNode)Nodes.get(secondpair), Nodes.get(firstpair), false);
                            absorb2.likelihood = LikelihoodOfStructure(absorb2);
                            currentlikelihoodratio = (absorb2.likelihood) /
                                    (Nodes.get(firstpair).likelihood * Nodes.get(secondpair).likelihood);
                            if(currentlikelihoodratio > highestlikelihoodratio)
                            {
                                highestlikelihoodratio = currentlikelihoodratio;
                                node1 = Nodes.get(firstpair);
                                node2 = Nodes.get(secondpair);
                                noder = absorb2;
                            }
                        }
                        //complex merge checking both sides
                        if(Nodes.get(firstpair) instanceof RoseTreeNode && Nodes.get(secondpair) instanceof RoseTreeNode)
                        {
                            // Collapse flattens both internal nodes, making all their children
                            // siblings under one new node.
                            RoseTreeNode collapse = (RoseTreeNode)CollapseMerge((RoseTreeNode)Nodes.get(firstpair), (RoseTreeNode)Nodes.get(secondpair), false);
                            collapse.likelihood = LikelihoodOfStructure(collapse);
                            currentlikelihoodratio = (collapse.likelihood) /
                                    (Nodes.get(firstpair).likelihood * Nodes.get(secondpair).likelihood);
                            if(currentlikelihoodratio > highestlikelihoodratio)
                            {
                                highestlikelihoodratio = currentlikelihoodratio;
                                node1 = Nodes.get(firstpair);
                                node2 = Nodes.get(secondpair);
                                noder = collapse;
                            }
                        }
                    }
                }
            }
            //clean up after all those checks
            Nodes.remove(node1);
            Nodes.remove(node2);
            ((RoseTreeNode)noder).makeParent();
            Nodes.add(noder);
        }  
        Root = Nodes.get(0);
    }
    
    /**
     * Every call here passes parentassign false; the result has exactly the two given nodes as
     * children.
     */
    private AbstractRoseTreeNode JoinMerge(AbstractRoseTreeNode T1, AbstractRoseTreeNode T2, boolean parentassign)
    {
        ArrayList<AbstractRoseTreeNode> mergedchildren = new ArrayList<>();
        mergedchildren.add(T1);
        mergedchildren.add(T2);
        RoseTreeNode Tm = new RoseTreeNode(null, mergedchildren);
        if(parentassign)
        {
            T1.parent = Tm;
            T2.parent = Tm;
        }
        return Tm;
    }
    
    /**
     * Copies T1's child references into a new list, so T1's own children list is not modified.
     */
    private AbstractRoseTreeNode AbsorbMerge(RoseTreeNode T1, AbstractRoseTreeNode T2, boolean parentassign)
    {
        RoseTreeNode Tm = new RoseTreeNode(null);
        Tm.children.addAll(T1.children);
        if(parentassign) for(AbstractRoseTreeNode N : T1.children) N.parent = Tm;
        Tm.children.add(T2);
        if(parentassign) T2.parent = Tm;
        return Tm;
    }
    
    private AbstractRoseTreeNode CollapseMerge(RoseTreeNode T1, RoseTreeNode T2, boolean parentassign)
    {
        RoseTreeNode Tm = new RoseTreeNode(null);
        for(AbstractRoseTreeNode N : T1.children)
        {
            Tm.children.add(N);
            if(parentassign) N.parent = Tm;
        }
        for(AbstractRoseTreeNode N : T2.children)
        {
            Tm.children.add(N);
            if(parentassign) N.parent = Tm;
        }
        return Tm;
    }
    
    /**
     * Returns 1-(1-gamma)^(nT-1) for nT of 2 or more; e.g. gamma=0.5, nT=3 gives 1-0.25=0.75. For
     * nT below 2 the loop never runs and the result is gamma.
     */
    protected double getPi(int nT)
    {
        double Pi = 1 - gamma;
        for(int i = 1; i < nT-1; i++)
        {
            Pi = Pi * (1 - gamma);
        }
        Pi = 1 - Pi;
        return Pi;
    }
    
    /**
     * Ignores its argument and returns a uniform value in [0,1) from a new Random on each call;
     * subclasses supply a real model.
     */
    public double LikelihoodOfData(ArrayList<Datum> inc)
    {
        Random nr = new Random();
        return nr.nextDouble();
    }

	/**
	 * Relies on each child's likelihood field already being set, which Run does for leaves and for
	 * every merged node when it is created.
	 */
	public double LikelihoodOfStructure(AbstractRoseTreeNode inc)
	{
        if(inc instanceof RoseTreeDataNode)
        {
            return LikelihoodOfData(inc.getAllData());
        }
        else
        {
            double Pi = getPi(((RoseTreeNode)inc).children.size());
            double childlike = 1;
            for(AbstractRoseTreeNode CL : ((RoseTreeNode)inc).children)
                childlike = childlike * CL.likelihood;
            // Pi weighs all the data as one cluster against keeping the children's split.
            return Pi * LikelihoodOfData(inc.getAllData())+ (1-Pi) * childlike;
        }
	}

    /**
     * Internal children become child Nodes recursively, while leaf children are added as data to
     * the current Node; each dimension's Normal then uses the mean and SD of that Node's
     * accumulated data, with MinSD passed to the SD calculation.
     */
    private Node ConvertNodes(AbstractRoseTreeNode R, Node P, double MinSD)
    {
        Node con = new Node(0.0,0.0,P, new AbstractDistribution[dimensions], false);
        if(R instanceof RoseTreeNode)
        {
            for(AbstractRoseTreeNode child : ((RoseTreeNode)R).children)
            {
                if(child instanceof RoseTreeNode) con.Children.add(ConvertNodes(child, con, MinSD));
                else con.Add(((RoseTreeDataNode)child).data);
            }
        }
        else
        {
            con.Add(((RoseTreeDataNode)R).data);
        }

        List<Datum> Data = Accumulators.DataAccumulator(con);
        double[] mean = Accumulators.CalculateMean(Data);
        double[] SD = Accumulators.CalculateSD(Data, mean, MinSD);

        for(int i = 0; i < dimensions; i++)
        {
            con.Theta[i] = new Normal(mean[i], SD[i]);
        }
        return con;
    }
    
    /**
     * Run must be called first; otherwise Root is still the childless placeholder.
     */
    public Node ConvertToNode(double MinSD)
    {
        return ConvertNodes(Root, null, MinSD);
    }
     
//fields
    final public int dimensions;
    /**
     * Checked against [0,1] only in the constructor.
     */
    public double gamma;
    public ArrayList<Datum> input;
    public AbstractRoseTreeNode Root = new RoseTreeNode(null);
    /**
     * True limits Run to join merges.
     */
    public boolean doBHC;
}
