package mitafen;

import nortevik.Accumulators;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import jsc.distributions.AbstractDistribution;
import jsc.distributions.Distribution;
import jsc.distributions.Normal;

/**
 * A class encapsulating a hierarchy node
 */
public class Node
{
    public Node Parent = null;
    public LinkedList<Node> Children = new LinkedList<Node>();
    public LinkedList<Datum> Data = new LinkedList<Datum>();
    public final AbstractDistribution[] Theta;
    public String Class = "unknown";
    public double Ypsilon;
    public double Psi;
    public double Pi = Double.NaN;
    public int Depth;

    /**
     * Recomputes Depth for the whole tree from the root, not only this subtree, so it must run
     * after any reparenting.
     */
    public void UpdateDepth()
    {
        Node TargetRoot = this;
        while (TargetRoot.Parent != null)
        {
            TargetRoot = TargetRoot.Parent;
        }
        TargetRoot.UpdateDepth(0);
    }

    private void UpdateDepth(int NewDepth)
    {
        Depth = NewDepth;
        for (Node CurrentNode : Children)
        {
            CurrentNode.UpdateDepth(NewDepth+1);
        }
    }
    
    /**
     * Names each node by its path of child indices from the root, e.g. the second child of the
     * root's first child gets "gen.0.0.1".
     */
    public void ResetClassesToAuto()
    {
        if(this.Parent == null)
        {
            this.Class = "gen.0";
        }
        else
        {
            this.Class = this.Parent.Class + "." + this.Parent.Children.indexOf(this);
        }
        for(Node Child : this.Children)
        {
            Child.ResetClassesToAuto();
        }
    }
    
    public void UpdatePi()
    {
        Node TargetRoot = this;
        while(TargetRoot.Parent != null)
        {
            TargetRoot = TargetRoot.Parent;
        }
        TargetRoot.UpdatePi(1.0);
    }
    
    /**
     * Stick-breaking: the node keeps U*Ypsilon, and each child in list order takes a Psi share of
     * what remains; e.g. U 1, Ypsilon 0.5, child Psi 0.5 and 0.5 give the node 0.5, the first
     * child 0.25, the second 0.125.
     */
    private void UpdatePi(double U)
    {
        Pi = U * this.Ypsilon;
        U = U * (1 - this.Ypsilon);
        for(Node CurrentChild : this.Children)
        {
            CurrentChild.UpdatePi(U * CurrentChild.Psi);
            U = U * (1 - CurrentChild.Psi);
        }
    }
    
    private int LogedCountN = 0;
    private int LogedCountTransN = 0;
    /**
     * Caches the number of data held at this node and the number of data below it; CountN,
     * CountTransN and CountTotalN return these cached values until LogCounts is called again.
     */
    public void LogCounts()
    {
        LogedCountN = this.Data.size();
        LogedCountTransN = 0;
        for(Node N : this.Children)
        {
            N.LogCounts();
        }
        for(Node N : this.Children)
        {
            LogedCountTransN += N.CountTotalN();
        }
    }
    
    public int CountN()
    {
        return LogedCountN;
    }
    
    public int CountTransN()
    {
        return LogedCountTransN;
    }
    
    public int CountTotalN()
    {
        return LogedCountN + LogedCountTransN;
    }
    
    /**
     * Function initializing a new instance. The Parent is set to null
     * @param InitDimensions the number of dimensions of Theta
     */
    public Node(int InitDimensions)
    {
        Theta = new AbstractDistribution[InitDimensions];
    }

    /**
     * Function initializing a new instance
     * @param InitYpsilon the initial Ypsilon (forking probability)
     * @param InitPsi the initial Psi (transition probability)
     * @param InitParent the initial parent node (may be null)
     * @param InitTheta the initial Theta value
     * @param AutoSetClassName tells if the class name is generated from the parent
     */
    public Node(double InitYpsilon, double InitPsi, Node InitParent, AbstractDistribution[] InitTheta, boolean AutoSetClassName)
    {
        Ypsilon = InitYpsilon;
        Psi = InitPsi;
        Theta = InitTheta;
        Parent = InitParent;
        if (InitParent == null)
        {
            Depth = 0;
            if(AutoSetClassName) Class = "gen.0";
        }
        else
        {
            Depth = InitParent.Depth + 1;
            // The class index is the parent's current child count; this node is not added to
            // Children here, so the caller must add it afterwards for names to stay unique.
            if(AutoSetClassName) Class = this.Parent.Class + "." + this.Parent.Children.size();
        }
    }
    /**
     * Generate a point in the belonging to node
     * @return the generated point
     */
    public double[] GeneratePointX()
    {
        double[] Return = new double[Theta.length];
        for (int i = 0; i < Theta.length; i++)
        {
            Return[i] = Theta[i].random();
        }
        return Return;
    }
    /**
     * Generate a datum in the belonging to node
     * @return the generated datum
     */
    public Datum GeneratPoint(String Name)
    {
        return new Datum(GeneratePointX(),Name);
    }
    /**
     * Generate a point in the belonging to node and sets it's name to current class
     * @return the generated datum
     */
    public Datum GeneratePoint()
    {
        return new Datum(GeneratePointX(),this.Class);
    }

    /**
     * Returns the likelihood of generating this point from current node
     * @param X the point to check
     * @return the likelihood of generating this point from the node's distributions,
     * or 0 if the dimensions differ
     */
    public double PointLikelihood(Datum X)
    {
        double Return = 1;
        if (X.X.length == Theta.length)
        {
            for (int i = 0; i < Theta.length; i++)
            {
                Return *= Theta[i].pdf(X.X[i]);
            }
        }
        else
        {
            Return = 0;
        }
        return Return;
    }
    private boolean IsEmpty()
    {
        boolean Return = true;
        if(Data.size() > 0)
        {
            Return = false;
        }
        for(Node Child : Children)
        {
            if(!Child.IsEmpty()) Return = false;
        }
        return Return;
    }
    /**
     * Leaf-to-root pass: children are cleaned first so that a node left empty after pruning is
     * itself dropped by its parent.
     */
    public void CleanUpHull()
    {
        LinkedList<Node> NewChildren = new LinkedList<Node>();
        for (Node CurrentNode : this.Children)
        {
            CurrentNode.CleanUpHull();
        }
        for (Node CurrentNode : this.Children)
        {
            if (CurrentNode.Data.size() > 0 ||
                CurrentNode.Children.size() > 0)
            {
                NewChildren.add(CurrentNode);
            }
        }
        this.Children = NewChildren;
    }

    public void Simplify()
    {
        for(Node CurrentNode: this.Children)
        {
            CurrentNode.Simplify();
        }
        // A data-free node with one child absorbs that child's data and grandchildren; the child's
        // Theta, Ypsilon, Psi and Class are discarded and Depth is not updated here.
        if (this.Data.size() == 0 && this.Children.size() == 1)
        {
            for (Datum D: this.Children.getFirst().Data)
            {
                this.Add(D);
            }
            Node ToSimplify = this.Children.getFirst();
            this.Children = new LinkedList<Node>();
            for (Node N : ToSimplify.Children)
            {
                this.Children.add(N);
                N.Parent = this;
            }
        }
    }

    /**
     * Adds a datum to this node and sets this node as its parent
     *
     * @param New New Datum to add
     */
    public void Add(Datum New)
    {
        Data.add(New);
        New.Parent = this;
    }

    /**
     * Writes the non-empty part of the hierarchy to the standard output
     *
     * @param Prefix the prefix of each written line
     */
    public void Write(String Prefix)
    {
        if(!this.IsEmpty())
        {
            System.out.print(Prefix + "+[" + this.Class + "]");
            if(this.Data.size() > 0) System.out.print(":");
            for (Datum d: Data)
            {
                if(d.Name.equals(this.Class)) System.out.print("o");
                else System.out.print("x");
            }
            System.out.println();
            for (Node Child : Children)
            {
                Child.Write(Prefix + " ");
            }
        }
    }

    public void UpdateTheta(double MinSD)
    {
        // Theta is refitted to the data of this whole subtree, as collected by DataAccumulator,
        // with each SD held to at least MinSD.
        List<Datum> Data = Accumulators.DataAccumulator(this);
        double[] mean = Accumulators.CalculateMean(Data);
        double[] SD = Accumulators.CalculateSD(Data, mean, MinSD);
        for(int i = 0; i < this.Theta.length; i++)
        {
            Theta[i] = new Normal(mean[i], SD[i]);
        }
    }
    
    public void Contract(int MaxLength)
    {
        this.Contract(MaxLength, 0);
    }
    
    /**
     * Nodes at depth MaxLength below the starting node absorb all data of their subtree and lose
     * their children; MaxLength 0 collapses this node completely.
     */
    private void Contract(int MaxLength, int CurrentDepth)
    {
        if(CurrentDepth >= MaxLength)
        {
            LinkedList<Datum> CleanList = Accumulators.DataAccumulator(this);
            this.Data = new LinkedList<Datum>();
            for(Datum ContractData : CleanList)
            {
                this.Add(ContractData);
            }
            this.Children = new LinkedList<Node>();
            this.UpdateTheta(0.05);
        }
        else
        {
            for(Node CurrentChild : this.Children)
            {
                CurrentChild.Contract(MaxLength, CurrentDepth + 1);
            }
        }
    }
    
    public void WriteNodeData(PrintWriter Writer, String Pre)
    {
        Writer.println(Pre + "<Node>");
        Writer.println(Pre + "\t<Ypsilon>" + Ypsilon + "</Ypsilon>");
        Writer.println(Pre + "\t<Psi>" + Psi + "</Psi>");
        Writer.println(Pre + "\t<Pi>" + Pi + "</Pi>");
        Writer.println(Pre + "\t<Theta>");
        // Each Theta entry is written with its toString, so a node built with the dimension-only
        // constructor fails here on a null entry.
        for(Distribution T : Theta)
        {
            Writer.println(Pre + "\t\t" + T.toString());
        }
        Writer.println(Pre + "\t</Theta>");
        Writer.println(Pre + "\t<Data>");
        for (Datum D1 : Data)
        {
            Writer.print(Pre + "\t\t<Datum name=\"" + D1.Name + "\">");
            for (double X : D1.X)
            {
                Writer.print(" " + X);
            }
            Writer.println("</Datum>");
        }
        Writer.println(Pre + "\t</Data>");
        for(Node N: Children)
        {
            N.WriteNodeData(Writer, Pre + "\t");
        }
        Writer.println(Pre + "</Node>");
    }
}
