/*
 * A tree of class names in which each node links to its parent and keeps its children in order. It
 * is built either by copying the Class labels of a Node tree or from a flat set of dotted names,
 * where "root.0.1" is a child of "root.0". Flatten lists the nodes parent-first, and
 * HierarchyDepth counts the edges on the longest downward path.
 */
package nortevik;

import mitafen.Datum;
import mitafen.Node;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class ClassHierarchy //LinkedList on all levels
{
    public final String Name;
    public LinkedList<ClassHierarchy> Children;
    public ClassHierarchy Parent;

    public ClassHierarchy(String InitName)
    {
	this.Name=InitName;            
	Children=new LinkedList<>();
	Parent=null;
    }
    public void Add(ClassHierarchy Child)
    {
	// Setting the back link here keeps Parent consistent for every child added through Add.
	Child.Parent=this;
	Children.add(Child);
    }    

    //--------------------------------------------------------------------------
    //Extract from tree:

    public static ClassHierarchy ExtractFromTree(Node Root)
    {
	ClassHierarchy Current=new ClassHierarchy(Root.Class);
	for(Node Child:Root.Children)
	{
	    Current.Add(ExtractFromTree(Child));
	}
	return Current;
    }

    //--------------------------------------------------------------------------
    //All levels:

    private void Accumulator(LinkedList<ClassHierarchy> Acc,ClassHierarchy Current)
    {
	Acc.add(Current);
	for(ClassHierarchy C : Current.Children)
	{
	    Accumulator(Acc, C);
	}
    }
    public LinkedList<ClassHierarchy> Flatten()
    {
	LinkedList<ClassHierarchy> Return=new LinkedList<>();
	Accumulator(Return, this);
	return Return;
    }

    //--------------------------------------------------------------------------
    //Extract from data set:

    private static List<String> ReduceNames(List<String> Names)
    {
	// The HashSet removes duplicates, and the result follows hash iteration order rather than
	// input order.
	HashSet<String> Reductor=new HashSet<>();
	Reductor.addAll(Names);
	LinkedList<String> Reduced=new LinkedList<>();
	Reduced.addAll(Reductor);
	return Reduced;
    }

    private static List<String> Reduce(List<Datum> DataSet)
    {
	HashSet<String> Reductor=new HashSet<>();

	for(Datum D : DataSet)
	{
	    Reductor.add(D.Name);
	}

	LinkedList<String> Reduced=new LinkedList<>();

	for(String S : Reductor)
	{
	    Reduced.add(S);
	}
	return Reduced;
    }

    /**
     * Example with the names root, root.0, root.0.1 and root.1 under the prefix "root". The name
     * root is removed first. N=0 gathers root.0 and root.0.1 and recurses: there root.0 is
     * removed, N=0 finds nothing, and N=1 takes root.0.1. At the top level, N=1 then takes root.1,
     * the list is empty and the loop ends.
     */
    private static ClassHierarchy ExtractReduced(List<String> ClassNames, String Prefix)
    {
	//Prefix is the name of this node; children are named Prefix.0, Prefix.1, ...
	//Consumes all names from ClassNames
	String Remove=null;
	for(String S : ClassNames)
	{
	    if (S.equals(Prefix))
	    {
		Remove=S;
	    }
	}
	if (Remove!=null)
	{
	    ClassNames.remove(Remove);
	}

	int N=0;
	ClassHierarchy Return=new ClassHierarchy(Prefix);

	while(ClassNames.size()>0)
	{
	    String NextClass=Prefix+"."+N;
	    String NextClassChildren=NextClass+".";

		LinkedList<String> RemoveFromCurrent=new LinkedList<>();
		for(String S: ClassNames)
		{
		    // Matching on NextClass plus "." keeps "root.10" out of the subtree of "root.1".
		    if (S.equals(NextClass) || S.startsWith(NextClassChildren))
		    {
			RemoveFromCurrent.add(S);
		    }
		}
		for(String S : RemoveFromCurrent)
		{
		   // These names are removed before the recursion so that the while loop here can empty
		   // the list.
		   ClassNames.remove(S); 
		}
		if (RemoveFromCurrent.size()>0)
		{
		    Return.Add(ExtractReduced(RemoveFromCurrent, NextClass));
		}
	    N++;
	}
	return Return;
    }
	public static ClassHierarchy ExtractFromDataSet(List<Datum> DataSet, String Prefix)
	{
	    return ExtractReduced(Reduce(DataSet), Prefix );
	}
	public static ClassHierarchy ExtractFromNameSet(List<String> Names, String Prefix)
	{
	    return ExtractReduced(ReduceNames(Names), Prefix);
	}

	public int HierarchyDepth()
	{
	    return HierarchyDepth(0);
	}

	/**
	 * A leaf returns CurrentDepth, so a chain of root, child and grandchild gives 2.
	 */
	private int HierarchyDepth(int CurrentDepth)
	{
	    int Max= CurrentDepth;
	    for(ClassHierarchy Child : Children)
	    {
		int Temp=Child.HierarchyDepth(CurrentDepth+1);
		if (Temp>Max)
		{
		    Max=Temp;
		}
	    }
	    return Max;
	}


}
