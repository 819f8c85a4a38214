/*
 * Static helpers that walk a Node tree depth-first, visiting each node before its children, to
 * collect nodes or data into a list. They also compute the per-dimension mean and population
 * standard deviation of a Datum list. Each public collector creates a new list and passes it to a
 * private recursive overload, which appends to that same list and returns it.
 */
package nortevik;

import mitafen.Datum;
import mitafen.Node;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class Accumulators
{
    //returns all non-empty nodes
    public static LinkedList<Node> NodeAccumulatorNonEmpty(Node CurrentNode)
    {
	return NodeAccumulatorNonEmpty(new LinkedList<Node>(), CurrentNode);
    }
    
    private static LinkedList<Node> NodeAccumulatorNonEmpty(LinkedList<Node> Accumulator, Node CurrentNode)
    {
	//add only non-empty nodes
	if ((CurrentNode.Data.size()>0) || (CurrentNode.Children.size()>0))
        {
	    Accumulator.add(CurrentNode);
	}
	for(Node AssociatedNode : CurrentNode.Children)
	{
	    NodeAccumulatorNonEmpty(Accumulator, AssociatedNode);
	}
	return Accumulator;
    }
    
    
    
    public static LinkedList<Node> NodeAccumulator(Node CurrentNode)
    {
	return NodeAccumulator(new LinkedList<Node>(), CurrentNode);
    }
    
    private static LinkedList<Node> NodeAccumulator(LinkedList<Node> Accumulator, Node CurrentNode)
    {
	Accumulator.add(CurrentNode);
	for(Node AssociatedNode : CurrentNode.Children)
	{
	    NodeAccumulator(Accumulator, AssociatedNode);
	}
	return Accumulator;
    }
    
    public static ArrayList<Node> NodeAccumulatorAsArray(Node CurrentNode)
    {
	return NodeAccumulatorAsArray(new ArrayList<Node>(), CurrentNode);
    }
    
    private static ArrayList<Node> NodeAccumulatorAsArray(ArrayList<Node> Accumulator, Node CurrentNode)
    {
	Accumulator.add(CurrentNode);
	for(Node AssociatedNode : CurrentNode.Children)
	{
	    NodeAccumulatorAsArray(Accumulator, AssociatedNode);
	}
	return Accumulator;
    }
    
    
    public static LinkedList<Datum> DataAccumulator(Node CurrentNode)
    {
	return DataAccumulator(new LinkedList<Datum>(), CurrentNode);
    }
    
    private static LinkedList<Datum> DataAccumulator(LinkedList<Datum> Accumulator, Node CurrentNode)
    {
	// A node's own data come before the data of its descendants, in child order.
	for(Datum D : CurrentNode.Data)
	{
	    Accumulator.add(D);
	}						
	for(Node N : CurrentNode.Children)
	{                        
	    DataAccumulator(Accumulator, N);
	}			
	return Accumulator;
    }
    
    public static ArrayList<Datum> DataAccumulatorAsArray(Node CurrentNode)
    {
	return DataAccumulatorAsArray(new ArrayList<Datum>(), CurrentNode);
    }
    
    private static ArrayList<Datum> DataAccumulatorAsArray(ArrayList<Datum> Accumulator, Node CurrentNode)
    {
	for(Datum D : CurrentNode.Data)
	{
	    Accumulator.add(D);
	}						
	for(Node N : CurrentNode.Children)
	{                        
	    DataAccumulatorAsArray(Accumulator, N);
	}			
	return Accumulator;
    }

    private Accumulators()
    {
    }
	public static double[] CalculateMean(List<Datum> Data)
	{			
		// The dimension is read from the first datum, so the list must not be empty.
		int dimensions=Data.get(0).X.length;
		double[] average=new double[dimensions];
		for(Datum dat: Data)
		{
			for(int i=0;i< dimensions;i++)
			{
				average[i]+=dat.X[i];
			}
		}
		for(int i=0;i<average.length;i++)
		{
			// For example, values 1 and 3 in a dimension give a mean of 2.
			average[i]/=Data.size();
		}
		return average;
	}
	
	public static double[] CalculateSD(List<Datum> Data, double[] mean, double minimumSD)
	{
		int dimensions=mean.length;
		double[] SD=new double[dimensions];
		for (Datum dat: Data)
		{
			for(int i=0;i<dimensions;i++)
			{
				SD[i]+=(dat.X[i]-mean[i])*(dat.X[i]-mean[i]);
			}
		}
		for(int i=0;i<SD.length;i++)
		{
			// Dividing by N rather than N-1 gives the population deviation. For values 1 and 3
			// with mean 2, the squares sum to 2, then 2/2 = 1 and the square root is 1. The result
			// is then raised to minimumSD if it falls below it.
			SD[i]/=Data.size();
			SD[i] = Math.sqrt(SD[i]);
			if (SD[i]<minimumSD) SD[i]=minimumSD;
		}
		return SD;
	}
	


}
