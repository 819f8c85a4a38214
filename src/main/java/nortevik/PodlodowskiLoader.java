/*
 * Builds a Node tree from a file of "index;class name" lines. The first pass collects the class
 * names into a dotted hierarchy under "root" and converts it to Nodes. The second pass adds each
 * indexed datum of DataSet to the node with the same class, and each node's theta is then updated
 * with 0.05. A read failure is printed and loading continues with whatever was read.
 */
package nortevik;

import mitafen.Datum;
import mitafen.Node;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import jsc.distributions.AbstractDistribution;

public class PodlodowskiLoader
{
    public static Node LoadFromPodlodowski(List<Datum> DataSet, String FileName)
    {
	//step 1: Import classes
	LinkedList<String> ClusterNames=new LinkedList<>();
	try (BufferedReader In=new BufferedReader(new FileReader(FileName)))
	{	    	    
	    String Current;
	    while((Current=In.readLine())!=null)
	    {
		//id<separator>class name
		StringTokenizer Tokens=new StringTokenizer(Current,";");
		// The index is skipped here, because only the class names are needed to build the
		// hierarchy.
		Tokens.nextToken();
		ClusterNames.add(Tokens.nextToken());
	    }

	}
	catch(Exception Ex)
	{
	    Ex.printStackTrace();
	}
	ClassHierarchy HCHierarchy=ClassHierarchy.ExtractFromNameSet(ClusterNames, "root");

	Node Root;

        Root=Convert(HCHierarchy, null, 100);
	
	//step 2: assign data to the nodes of their classes
	List<Node> AllNodes=Accumulators.NodeAccumulator(Root);	   

	try (BufferedReader In=new BufferedReader(new FileReader(FileName)))
	{
	    String Current;
	    
	    while((Current=In.readLine())!=null)
	    {	        
		StringTokenizer Tokens=new StringTokenizer(Current,";");
		// The first token is a zero-based position in DataSet.
		Datum SelectedDatum=DataSet.get(Integer.parseInt(Tokens.nextToken()));	        
		String SelectedClass=Tokens.nextToken();	        
		// The datum goes to the first node whose Class matches; a class that matches no node
		// leaves the datum unassigned.
		for(Node N : AllNodes)
		{
		    if (N.Class.equals(SelectedClass))
		    {
			N.Add(SelectedDatum);
			break;
		    }
		}
	    }
	}
	catch(Exception Ex)
	{
	    Ex.printStackTrace();
	}
	    
	//step 3: distribution of each node 	    
	for(Node N: Accumulators.NodeAccumulator(Root))
	{
	    N.UpdateTheta(0.05d);
	}
	return Root;
    }
    
    private static Node Convert(ClassHierarchy ConvertThis, Node Parent, int Dimensions)
    {
	Node Return;
	// Each node is given an array of Dimensions distribution slots, and children are attached in
	// hierarchy order with their parent set.
	Return=new Node(0,0, Parent , new AbstractDistribution[Dimensions], false);
	Return.Class=ConvertThis.Name;        
	for(ClassHierarchy C : ConvertThis.Children)
	{
	    Return.Children.add(Convert(C, Return, Dimensions));
	}
	return Return;
    }
}
