/*
 * Generates synthetic hierarchically clustered data from a tree-structured stick-breaking prior,
 * and scores clusterings against the tree that produced them. The constructor draws a root node.
 * Populate then sends uniform locations down the tree, splitting each node's stick between itself
 * and its ordered children, growing new children on demand, and adding one generated point where
 * each descent stops. The Root tree, the kernel and the static samplers in DistributionProvider
 * are the state that every method reads or grows. After generation, the writers export the tree as
 * text and LaTeX, SaveData writes the points, ReassignByLikelihood relabels each point by its most
 * likely node, and the Calculate methods compare point names with node classes.
 */
package nortevik;

import mitafen.Datum;
import mitafen.Node;

import nortevik.kernels.AbstractKernel;
import nortevik.kernels.IRVKernel;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import jsc.distributions.AbstractDistribution;

/**
 * Holds the prior parameters, the kernel that draws per-node distributions, and the generated
 * tree. Methods that descend the tree create nodes lazily, so the tree's size depends on how many
 * locations have been drawn.
 */
public class GenericHCTreeModel
{
    /**
     * Alpha0 and Lambda set the stop-weight shape through Alpha(Level), and Gamma shapes every
     * sibling weight Psi. All three are fixed at construction.
     */
    private double                  Alpha0, Lambda, Gamma;
    /**
     * Supplies the root's distributions through GenRoot and each child's through GenChild from its
     * parent's Theta.
     */
    AbstractKernel                  Kernel;
    /**
     * Top of the tree. Its Psi is 1.0 and its Parent is null, which ends the upward recursion in
     * FindPartitionPartial.
     */
    public Node                     Root;

    /**
     * Writes a plain-text description in which each value follows a line beginning with "//" that
     * names it, with blank lines between sections and one node section per node returned by
     * Accumulators.NodeAccumulator. Any exception, including an I/O failure, is printed and
     * swallowed, so the caller gets no signal and the file may be left partly written.
     */
    public void DataWriter( String ToFile )
    {
        try ( BufferedWriter FileOut = new BufferedWriter( new FileWriter( ToFile ) ) )
        {
            FileOut.write( "// Hierarchical Clustering Tree Model" );
            FileOut.newLine();
            FileOut.write( "// Date: " + new Date().toString() );
            FileOut.newLine();
            FileOut.write( "// Author: Alex Example" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "// Tree data" );
            FileOut.newLine();
            FileOut.write( "// Partition distribution" );
            FileOut.newLine();
            // The three prior parameters go on one line, in the same order as the constructor's
            // arguments.
            FileOut.write( "TSSB distribution: alpha0 = " + this.Alpha0 + ", lambda = " + this.Lambda + ", gamma = "
                    + this.Gamma + "." );
            FileOut.newLine();
            FileOut.write( "// Kernel type" );
            FileOut.newLine();
            // Only an IRVKernel gets a type line and kernel data; any other kernel leaves these
            // sections with just their "//" headings.
            if ( this.Kernel instanceof IRVKernel )
            {
                FileOut.write( "IRV Kernel" );
                FileOut.newLine();
            }
            FileOut.write( "// Root node name" );
            FileOut.newLine();
            FileOut.write( Root.Class );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "// Kernel data" );
            FileOut.newLine();
            if ( this.Kernel instanceof IRVKernel )
            {
                FileOut.write( "// Distribution" );
                FileOut.newLine();
                FileOut.write( ( (IRVKernel) this.Kernel ).SDDistribution.toString() );
                FileOut.newLine();
                FileOut.write( "// Dimensions" );
                FileOut.newLine();
                FileOut.write( this.Kernel.getDimensions() + "" );
                FileOut.newLine();
                FileOut.write( "// Feature space" );
                FileOut.newLine();
                FileOut.write( "R^" + this.Kernel.getDimensions() );
                FileOut.newLine();
            }
            FileOut.newLine();
            FileOut.write( "// Node data" );
            FileOut.newLine();
            // The count written below is the length of this list, so it matches the number of node
            // sections that follow.
            LinkedList<Node> Nodes = Accumulators.NodeAccumulator( this.Root );
            FileOut.write( "// Number of nodes" );
            FileOut.newLine();
            FileOut.write( Nodes.size() + "" );
            FileOut.newLine();
            for ( Node Current : Nodes )
            {
                FileOut.newLine();
                FileOut.write( "// Specific node data" );
                FileOut.newLine();
                FileOut.write( "// Node name" );
                FileOut.newLine();
                FileOut.write( Current.Class );
                FileOut.newLine();
                FileOut.write( "// Associated nodes - Parent" );
                FileOut.newLine();
                if ( Current.Parent != null )
                {
                    FileOut.write( Current.Parent.Class );
                    FileOut.newLine();
                } else
                {
                    FileOut.write( "N/A" );
                    FileOut.newLine();
                }
                FileOut.write( "// Associated nodes - Children number and children" );
                FileOut.newLine();
                // Children go on one line as the count followed by ";"-prefixed names, e.g.
                // "2;a;b", while a leaf writes just "0".
                FileOut.write( Current.Children.size() + "" );
                for ( Node Child : Current.Children )
                {
                    FileOut.write( ";" + Child.Class );
                }
                FileOut.newLine();
                FileOut.write( "// Distributions for dimensions" );
                FileOut.newLine();
                // One line per entry of Theta, in the kernel's dimension order.
                for ( AbstractDistribution D : Current.Theta )
                {
                    FileOut.write( D.toString() );
                    FileOut.newLine();
                }
                FileOut.write( "// Number of data points" );
                FileOut.newLine();
                // Only the number of points is written; the coordinates are written by SaveData.
                FileOut.write( Current.Data.size() + "" );
                FileOut.newLine();
            }
        } catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Writes the same content as DataWriter as a standalone LaTeX article, with bold headings and
     * full-width rules between sections. The blank line after each value is needed because LaTeX
     * joins consecutive source lines into one paragraph. Exceptions are printed and swallowed as
     * in DataWriter.
     */
    public void DataWriterTEX( String ToFile )
    {
        try ( BufferedWriter FileOut = new BufferedWriter( new FileWriter( ToFile ) ) )
        {
            FileOut.write( "\\documentclass{article}" );
            FileOut.newLine();
            FileOut.newLine();
            // amssymb supplies \mathbb, used for the feature-space symbol further down.
            FileOut.write( "\\usepackage{amssymb}" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "\\begin{document}" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "\\title{Hierarchical Clustering Tree Model}" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "\\date{" + new Date().toString() + "}" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "\\author{Alex Example}" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "\\maketitle" );
            FileOut.newLine();
            FileOut.newLine();
            // A full-width horizontal rule followed by a forced line break, repeated between
            // sections.
            FileOut.write( "\\noindent\\makebox[\\linewidth]{\\rule{\\paperwidth}{0.4pt}} \\\\" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "{\\bf \\Large Tree data}" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "{\\bf Partition distribution:}" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "TSSB distribution: alpha0 = " + this.Alpha0 + ", lambda = " + this.Lambda + ", gamma = "
                    + this.Gamma + "." );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "{\\bf Kernel type:}" );
            FileOut.newLine();
            FileOut.newLine();
            if ( this.Kernel instanceof IRVKernel )
            {
                FileOut.write( "IRV Kernel" );
                FileOut.newLine();
                FileOut.newLine();
            }
            FileOut.write( "{\\bf Root node name:}" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( Root.Class );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "\\noindent\\makebox[\\linewidth]{\\rule{\\paperwidth}{0.4pt}} \\\\" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "{\\bf \\Large Kernel data}" );
            FileOut.newLine();
            FileOut.newLine();
            if ( this.Kernel instanceof IRVKernel )
            {
                FileOut.write( "{\\bf Distribution:}" );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( ( (IRVKernel) this.Kernel ).SDDistribution.toString() );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( "{\\bf Dimensions:}" );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( "$" + this.Kernel.getDimensions() + "$" );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( "{\\bf Feature space:}" );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( "$\\mathbb{R}^" + this.Kernel.getDimensions() + "$" );
                FileOut.newLine();
                FileOut.newLine();
            }
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "\\noindent\\makebox[\\linewidth]{\\rule{\\paperwidth}{0.4pt}} \\\\" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "{\\bf \\Large Node data}" );
            FileOut.newLine();
            FileOut.newLine();
            LinkedList<Node> Nodes = Accumulators.NodeAccumulator( this.Root );
            FileOut.write( "{\\bf Number of nodes:}" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "$" + Nodes.size() + "$" );
            FileOut.newLine();
            FileOut.newLine();
            for ( Node Current : Nodes )
            {
                FileOut.write( "\\noindent\\makebox[\\linewidth]{\\rule{\\paperwidth}{0.4pt}} \\\\" );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( "{\\bf \\Large Specific node data}" );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( "{\\bf Node name}" );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( Current.Class );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( "{\\bf Associated nodes - Parent:}" );
                FileOut.newLine();
                FileOut.newLine();
                if ( Current.Parent != null )
                {
                    FileOut.write( Current.Parent.Class );
                    FileOut.newLine();
                    FileOut.newLine();
                } else
                {
                    FileOut.write( "{\\bf N/A}" );
                    FileOut.newLine();
                    FileOut.newLine();
                }
                FileOut.write( "{\\bf Associated nodes - Children:}" );
                FileOut.newLine();
                FileOut.newLine();
                // Where the text format writes the count 0, an empty child list prints a bold N/A
                // here instead.
                if ( Current.Children.size() != 0 )
                {
                    for ( Node Child : Current.Children )
                    {
                        FileOut.write( "- " + Child.Class );
                        FileOut.newLine();
                        FileOut.newLine();
                    }
                } else
                {
                    FileOut.write( "{\\bf N/A}" );
                    FileOut.newLine();
                    FileOut.newLine();
                }
                FileOut.write( "{\\bf Distributions for dimensions:}" );
                FileOut.newLine();
                FileOut.newLine();
                for ( AbstractDistribution D : Current.Theta )
                {
                    FileOut.write( "- " + D.toString() );
                    FileOut.newLine();
                    FileOut.newLine();
                }
                FileOut.write( "{\\bf Number of data points:}" );
                FileOut.newLine();
                FileOut.newLine();
                FileOut.write( Current.Data.size() + "" );
                FileOut.newLine();
                FileOut.newLine();
            }
            FileOut.write( "\\noindent\\makebox[\\linewidth]{\\rule{\\paperwidth}{0.4pt}} \\\\" );
            FileOut.newLine();
            FileOut.newLine();
            FileOut.write( "\\end{document}" );
            FileOut.newLine();
            FileOut.newLine();
        } catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Concentration for the stop weight at a given depth, Alpha0 * Lambda^Level. For example,
     * Alpha0 = 2 and Lambda = 0.5 give 2, 1 and 0.5 at depths 0, 1 and 2. Beta(1, a) has mean
     * 1/(1+a), so with Lambda below 1 deeper nodes expect larger stop weights.
     */
    private double Alpha( int Level )
    {
        return ( Alpha0 * Math.pow( Lambda, Level ) );
    }

    /**
     * Stores the parameters and creates the root with a stop weight drawn from Beta(1, Alpha(0)).
     * The kernel must already be able to answer GenRoot.
     */
    public GenericHCTreeModel( double InitAlpha0, double InitLambda, double InitGamma, AbstractKernel InitKernel )
    {
        Alpha0 = InitAlpha0;
        Lambda = InitLambda;
        Gamma = InitGamma;
        Kernel = InitKernel;
        DistributionProvider.BetaDistribution.setShape( 1.0, this.Alpha( 0 ) );
        double D = DistributionProvider.BetaDistribution.random();
        // Clamping keeps every weight strictly inside (0, 1). The rescaling divisions by 1 -
        // Ypsilon and by Psi in the descents therefore never divide by zero, and each node always
        // leaves some mass both for itself and for later branches.
        if ( D <= 0.0078125 )
            D = 0.0078125;
        if ( D >= 0.9921875 )
            D = 0.9921875;
        // The root gets Psi 1.0 because it has no siblings to share with.
        Root = new Node( D, 1.0, null, Kernel.GenRoot(), true );
    }

    /**
     * Adds N generated points. Each one draws a location in [0, 1] and walks down from Root until
     * the location falls in some node's own share. A walk may append new children to any node it
     * passes, so calls grow the tree as they go. An N of zero or less adds nothing.
     */
    public void Populate( int N )
    {
        // The sampler is a static shared with other methods, so its interval is set before use
        // rather than assumed.
        DistributionProvider.UniformDistribution.setInterval( 0.0, 1.0 );
        for ( int i = 0; i < N; i++ )
        {
            double Location = DistributionProvider.UniformDistribution.random();
            Node Current = Root;
            // Descend by stick-breaking, creating new children when the existing ones do not cover the location
            while ( true )
            {
                // The first Ypsilon of the current node's interval is the node's own share, so the
                // point is generated from this node's distributions and labelled with its class.
                if ( Location <= Current.Ypsilon )
                {
                    Current.Add( new Datum( Current.GeneratePointX(), Current.Class ) );
                    break;
                }
                // Maps the remainder (Ypsilon, 1] back onto (0, 1]. For example, Location 0.7 with
                // Ypsilon 0.4 becomes (0.7 - 0.4) / 0.6 = 0.5.
                Location -= Current.Ypsilon;
                Location /= 1.0 - Current.Ypsilon;
                Node NewCurrent = null;
                // Children split the rescaled interval in list order, each taking the first Psi of
                // what earlier siblings left. Continuing the example, 0.5 passes a child with Psi
                // 0.25 as (0.5 - 0.25) / 0.75 ≈ 0.333. It then lands in a next child with Psi 0.5
                // and becomes 0.333 / 0.5 ≈ 0.667 inside it.
                for ( Node Child : Current.Children )
                {
                    if ( Location <= Child.Psi )
                    {
                        NewCurrent = Child;
                        Location /= Child.Psi;
                        break;
                    } else
                    {
                        Location -= Child.Psi;
                        Location /= 1.0 - Child.Psi;
                    }
                }
                if ( NewCurrent != null )
                {
                    Current = NewCurrent;
                } else
                {
                    // No existing child covers the location, so new children are appended one at a
                    // time, each with fresh weights and kernel parameters, until one child's Psi
                    // covers what is left. Several siblings may be added by a single walk.
                    double D;
                    while ( true )
                    {
                        // The new child's stop weight uses the concentration one level below
                        // Current, and its sibling weight uses Gamma. Both are clamped like the
                        // root's.
                        DistributionProvider.BetaDistribution.setShape( 1.0, this.Alpha( Current.Depth + 1 ) );
                        D = DistributionProvider.BetaDistribution.random();
                        if ( D <= 0.0078125 )
                            D = 0.0078125;
                        if ( D >= 0.9921875 )
                            D = 0.9921875;
                        double Ypsilon = D;
                        DistributionProvider.BetaDistribution.setShape( 1.0, this.Gamma );
                        D = DistributionProvider.BetaDistribution.random();
                        if ( D <= 0.0078125 )
                            D = 0.0078125;
                        if ( D >= 0.9921875 )
                            D = 0.9921875;
                        double Psi = D;
                        // The child's distributions are drawn from the parent's Theta, so the
                        // kernel ties each child to its parent.
                        Node NewNode = new Node( Ypsilon, Psi, Current, Kernel.GenChild( Current.Theta ), true );
                        Current.Children.add( NewNode );
                        // The new child is kept even when the location passes it, so later walks
                        // treat it as an existing sibling.
                        if ( Location <= NewNode.Psi )
                        {
                            Location /= NewNode.Psi;
                            Current = NewNode;
                            break;
                        }
                        Location -= NewNode.Psi;
                        Location /= 1.0 - NewNode.Psi;
                    }
                }
            }
        }
    }

    /**
     * Collects nodes into NodeList in pre-order (a node before its children, children in list
     * order) and returns the total number of points in the subtree. Callers use both results from
     * one walk; IntroduceAnError relies on this list order to turn a flat point index into a node.
     */
    private int NodeAccumulator( List<Node> NodeList, Node CurrentNode )
    {
        int Return = CurrentNode.Data.size();
        NodeList.add( CurrentNode );
        for ( Node Next : CurrentNode.Children )
        {
            Return += NodeAccumulator( NodeList, Next );
        }
        return Return;
    }

    /**
     * Moves one point, chosen uniformly at random, to a node found by a fresh descent, without
     * printing anything.
     */
    public void IntroduceAnError()
    {
        this.IntroduceAnError( false );
    }

    /**
     * Picks a random point, removes it from its node, then draws a new location and descends as
     * Populate does, adding the same point where the walk stops. The tree must hold at least one
     * point, because Random.nextInt throws IllegalArgumentException for a bound of zero. The
     * destination may be the node the point came from.
     */
    public void IntroduceAnError( boolean Verbose )
    {
        LinkedList<Node> AllNodes = new LinkedList<Node>();
        int DataN = NodeAccumulator( AllNodes, Root );
        Datum Selected = null;
        // A flat index over all points in pre-order. For example, with node sizes 3, 0 and 5,
        // index 4 skips the first node (4 - 3 = 1), passes the empty one, and removes element 1 of
        // the third.
        int RemoveNode = new Random().nextInt( DataN );
        int LogRemovedNode = RemoveNode;
        for ( Node CurrentNode : AllNodes )
        {
            // The index falls in this node when it is below the node's size; otherwise the size is
            // subtracted and the search moves on.
            if ( CurrentNode.Data.size() > RemoveNode )
            {
                Selected = CurrentNode.Data.remove( RemoveNode );
                if ( Verbose )
                {
                    System.out.print( "Removing node from: " + CurrentNode.Class + " (index: " + LogRemovedNode
                            + " of " + DataN + ")" );
                }
                break;
            } else
            {
                RemoveNode -= CurrentNode.Data.size();
            }
        }
        DistributionProvider.UniformDistribution.setInterval( 0.0, 1.0 );
        double Location = DistributionProvider.UniformDistribution.random();
        Node Current = Root;
        while ( true )
        {
            if ( Location <= Current.Ypsilon )
            {
                break;
            }
            Location -= Current.Ypsilon;
            Location /= 1.0 - Current.Ypsilon;
            Node NewCurrent = null;
            for ( Node Child : Current.Children )
            {
                if ( Location <= Child.Psi )
                {
                    NewCurrent = Child;
                    Location /= Child.Psi;
                    break;
                } else
                {
                    Location -= Child.Psi;
                    Location /= 1.0 - Child.Psi;
                }
            }
            if ( NewCurrent != null )
            {
                Current = NewCurrent;
            } else
            {
                double D;
                while ( true )
                {
                    DistributionProvider.BetaDistribution.setShape( 1.0, this.Alpha( Current.Depth + 1 ) );
                    D = DistributionProvider.BetaDistribution.random();
                    if ( D <= 0.0078125 )
                        D = 0.0078125;
                    if ( D >= 0.9921875 )
                        D = 0.9921875;
                    double Ypsilon = D;
                    DistributionProvider.BetaDistribution.setShape( 1.0, this.Gamma );
                    D = DistributionProvider.BetaDistribution.random();
                    if ( D <= 0.0078125 )
                        D = 0.0078125;
                    if ( D >= 0.9921875 )
                        D = 0.9921875;
                    double Psi = D;
                    // Nodes grown here pass false as the last argument, unlike those grown in
                    // Populate and FindNodeForPartition.
                    Node NewNode = new Node( Ypsilon, Psi, Current, Kernel.GenChild( Current.Theta ), false );
                    Current.Children.add( NewNode );
                    if ( Location <= NewNode.Psi )
                    {
                        Location /= NewNode.Psi;
                        Current = NewNode;
                        break;
                    }
                    Location -= NewNode.Psi;
                    Location /= 1.0 - NewNode.Psi;
                }
            }
        }
        // Selected goes to whichever node the descent reached. The Verbose message completes the
        // line printed at removal.
        Current.Add( Selected );
        if ( Verbose )
        {
            System.out.println( ", re-adding node at: " + Current.Class );
        }
    }

    /**
     * Output depends entirely on Node.Write; this method adds nothing around it.
     */
    public void Write()
    {
        Root.Write( "" );
    }

    /**
     * Command-line entry point taking, in order: model name, point count, dimensions, Alpha0,
     * Lambda, Gamma, and the IRV kernel's p, q, minimum SD and maximum SD. It writes the .h.txt
     * and .h.tex descriptions, then saves the points twice: as generated in .csv and after
     * likelihood reassignment in .r.csv. Fewer than ten arguments end in
     * ArrayIndexOutOfBoundsException, and non-numeric ones end in NumberFormatException.
     */
    public static void main( String[] args ) throws Exception
    {
        String ModelName = args[0];
        int N = Integer.parseInt( args[1] ); // Number of data points
        int D = Integer.parseInt( args[2] ); // Dimensions
        double Alpha0 = Double.parseDouble( args[3] ); // TSSB Alpha0
        double Lambda = Double.parseDouble( args[4] ); // TSSB Lambda
        double Gamma = Double.parseDouble( args[5] ); // TSSB Gamma
        double P = Double.parseDouble( args[6] ); // IRV Kernel parameter p.
        double Q = Double.parseDouble( args[7] ); // IRV Kernel parameter q.
        double MinSD = Double.parseDouble( args[8] ); // IRV Kernel minimum SD.
        double MaxSD = Double.parseDouble( args[9] ); // IRV Kernel maximum SD.
        System.out.print( "Generating dataset...   " );
        GenericHCTreeModel New = new GenericHCTreeModel( Alpha0, Lambda, Gamma, new IRVKernel( D, P, Q, MinSD, MaxSD,
                false, false ) );
        New.Populate( N );
        // Classes are reset after generation and before any writing, so both header files show the
        // reset names.
        New.Root.ResetClassesToAuto();
        System.out.println( " [DONE]" );
        System.out.print( "Saving header...        " );
        New.DataWriter( ModelName + ".h.txt" );
        New.DataWriterTEX( ModelName + ".h.tex" );
        System.out.println( " [DONE]" );
        System.out.print( "Saving dataset..." );
        New.SaveData( ModelName + ".csv" );
        // Reassignment must come after the first save, since it moves points and overwrites their
        // names.
        New.ReassignByLikelihood();
        New.SaveData( ModelName + ".r.csv" );
        System.out.println( " [DONE]" );
    }

    /**
     * Returns the node whose own share contains Location, using the same descent and on-demand
     * growth as Populate but without adding a point. Location is expected in [0, 1].
     */
    private Node FindNodeForPartition( double Location )
    {
        Node Current = Root;
        while ( true )
        {
            if ( Location <= Current.Ypsilon )
                return Current;
            Location -= Current.Ypsilon;
            Location /= 1.0 - Current.Ypsilon;
            Node NewCurrent = null;
            for ( Node Child : Current.Children )
            {
                if ( Location <= Child.Psi )
                {
                    NewCurrent = Child;
                    Location /= Child.Psi;
                    break;
                } else
                {
                    Location -= Child.Psi;
                    Location /= 1.0 - Child.Psi;
                }
            }
            if ( NewCurrent != null )
            {
                Current = NewCurrent;
            } else
            {
                double D;
                while ( true )
                {
                    DistributionProvider.BetaDistribution.setShape( 1.0, this.Alpha( Current.Depth + 1 ) );
                    D = DistributionProvider.BetaDistribution.random();
                    if ( D <= 0.0078125 )
                        D = 0.0078125;
                    if ( D >= 0.9921875 )
                        D = 0.9921875;
                    double Ypsilon = D;
                    DistributionProvider.BetaDistribution.setShape( 1.0, this.Gamma );
                    D = DistributionProvider.BetaDistribution.random();
                    if ( D <= 0.0078125 )
                        D = 0.0078125;
                    if ( D >= 0.9921875 )
                        D = 0.9921875;
                    double Psi = D;
                    Node NewNode = new Node( Ypsilon, Psi, Current, Kernel.GenChild( Current.Theta ), true );
                    Current.Children.add( NewNode );
                    if ( Location <= NewNode.Psi )
                    {
                        Location /= NewNode.Psi;
                        Current = NewNode;
                        break;
                    }
                    Location -= NewNode.Psi;
                    Location /= 1.0 - NewNode.Psi;
                }
            }
        }
    }

    /**
     * Inverts the descent one level at a time. Given a location relative to Target's interval, it
     * undoes each rescale in reverse order and recurses upward to return the matching location in
     * Root's interval. At the root, which has no parent, the value is returned unchanged.
     */
    private double FindPartitionPartial( Node Target, double Return )
    {
        if ( Target.Parent != null )
        {
            LinkedList<Node> PreviousNodes = new LinkedList<Node>();
            for ( Node CurrentNode : Target.Parent.Children )
            {
                if ( CurrentNode == Target )
                    break;
                // addFirst reverses the earlier siblings so that the nearest one is undone first,
                // because the descent applied them in list order.
                PreviousNodes.addFirst( CurrentNode );
            }
            // Undoes the division by Target.Psi made on entering Target.
            Return *= Target.Psi;
            for ( Node CurrentNode : PreviousNodes )
            {
                // Undoes (L - Psi) / (1 - Psi) for a skipped sibling by computing L * (1 - Psi) +
                // Psi.
                Return *= 1.0 - CurrentNode.Psi;
                Return += CurrentNode.Psi;
            }
            // Undoes the parent's own-share rescale, which places the value back above the
            // parent's Ypsilon.
            Return *= 1.0 - Target.Parent.Ypsilon;
            Return += Target.Parent.Ypsilon;
            Return = FindPartitionPartial( Target.Parent, Return );
            return Return;
        } else
            return Return;
    }

    /**
     * Returns a root-level location that a descent would send to the point's node: the middle of
     * that node's own share, Ypsilon / 2, mapped upward. For example, take a root with Ypsilon 0.4
     * and one child with Psi 0.5 and Ypsilon 0.2. Then 0.1 becomes 0.05, then 0.05 * 0.6 + 0.4 =
     * 0.43, and descending from 0.43 gives 0.05, then 0.1, which stops in the child.
     */
    public double FindPartitionForPoint( Datum Target )
    {
        double Return = Target.Parent.Ypsilon / 2.0;
        Return = FindPartitionPartial( Target.Parent, Return );
        return Return;
    }

    /**
     * Moves every point to the node with the highest PointLikelihood and sets its Name to that
     * node's class. All points are gathered before any node's list is replaced, since afterwards
     * the tree no longer reaches them. Ties go to the earliest node in pre-order, because only a
     * strictly greater value replaces the best. Each point needs at least one node with likelihood
     * above negative infinity, or BestNode is still null when the point is added.
     */
    public void ReassignByLikelihood()
    {
        ArrayList<Datum> AllData = this.AccumulateAllData();
        ArrayList<Node> AllNodes = new ArrayList<Node>();
        this.NodeAccumulator( AllNodes, this.Root );
        for ( Node CurrentNode : AllNodes )
        {
            CurrentNode.Data = new LinkedList<Datum>();
        }
        for ( Datum CurrentDatum : AllData )
        {
            double TempLikelihood;
            double CurrentLikelihood = Double.NEGATIVE_INFINITY;
            Node BestNode = null;
            for ( Node CurrentNode : AllNodes )
            {
                if ( ( TempLikelihood = CurrentNode.PointLikelihood( CurrentDatum ) ) > CurrentLikelihood )
                {
                    CurrentLikelihood = TempLikelihood;
                    BestNode = CurrentNode;
                }
            }
            BestNode.Add( CurrentDatum );
            CurrentDatum.Name = BestNode.Class;
        }
    }
    
    /**
     * Writes each point's name and coordinates, with no cluster column.
     */
    public void SaveData( String ToFile )
    {
        this.SaveData( ToFile, false, true );
    }

    /**
     * Writes one line per point, following AccumulateAllData's order: the containing node's class
     * if SaveCluster (or "unknown" when the point has no parent), the point's Name if SaveName,
     * then each coordinate prefixed by ";". For example, name "a" with X = [1.5, 2.0] gives
     * "a;1.5;2.0". Exceptions are printed and swallowed.
     */
    public void SaveData( String ToFile, boolean SaveCluster, boolean SaveName )
    {
        try ( BufferedWriter FileOut = new BufferedWriter( new FileWriter( ToFile ) ) )
        {
            for ( Datum D : this.AccumulateAllData() )
            {
                if ( SaveCluster )
                {
                    if ( D.Parent != null )
                    {
                        FileOut.write( D.Parent.Class );
                    } else
                    {
                        FileOut.write( "unknown" );
                    }
                }
                if ( SaveName )
                {
                    FileOut.write( D.Name );
                }
                for ( Double X : D.X )
                {
                    FileOut.write( ";" + X );
                }
                FileOut.newLine();
            }
        } catch ( Exception Ex )
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Returns a new list of every point, with each node's points before its children's and
     * children in list order. Adding to or removing from this list does not change the tree.
     */
    public ArrayList<Datum> AccumulateAllData()
    {
        ArrayList<Datum> Return = new ArrayList<Datum>();
        this.AccumulateDataFromNode( this.Root, Return );
        return Return;
    }

    /**
     * Recursive pre-order helper that appends into Acc.
     */
    private void AccumulateDataFromNode( Node CurrentNode, ArrayList<Datum> Acc )
    {
        for ( Datum CurrentDatum : CurrentNode.Data )
        {
            Acc.add( CurrentDatum );
        }
        for ( Node CurrentChild : CurrentNode.Children )
        {
            this.AccumulateDataFromNode( CurrentChild, Acc );
        }
    }

    /**
     * Appends every node except the root, in pre-order. The root is left out because CalculateVD
     * compares each node with its parent.
     */
    private void AccumulateNodesForVD( Node CurrentNode, LinkedList<Node> Acc )
    {
        for ( Node CurrentChild : CurrentNode.Children )
        {
            Acc.add( CurrentChild );
            this.AccumulateNodesForVD( CurrentChild, Acc );
        }
    }

    /**
     * Averages, over every non-root node and every dimension, the node's variance divided by its
     * parent's, with each ratio floored at Alpha, then divides by Alpha. For example, Alpha 0.5
     * with ratios 0.2 and 0.8 gives (0.5 + 0.8) / 2 = 0.65, then 1.3. With a positive Alpha the
     * result is at least 1, and a tree with only a root gives 0.0 / 0 = NaN.
     */
    public double CalculateVD( double Alpha )
    {
        double Return = 0.0;
        LinkedList<Node> AllChildNodes = new LinkedList<Node>();
        this.AccumulateNodesForVD( this.Root, AllChildNodes );

        for ( Node CurrentNode : AllChildNodes )
        {
            for ( int d = 0; d < this.Kernel.getDimensions(); d++ )
            {
                // Theta is indexed by dimension, so both arrays need at least getDimensions()
                // entries.
                Return += Math.max( Alpha, CurrentNode.Theta[d].variance() / CurrentNode.Parent.Theta[d].variance() );
            }
        }
        Return = Return / ( AllChildNodes.size() * this.Kernel.getDimensions() );
        Return = Return / Alpha;
        return Return;
    }

    /**
     * Fills IndexedPartials for the subtree at CurrentNode, in post-order. Entry [CurrentNode][c]
     * is the most points in that subtree that can count as correct when CurrentNode stands for
     * candidate class c. It adds the node's own points named c and, for each child, the best of
     * that child's entry for c itself or for any child of c. A child may therefore keep the
     * parent's label or step one level down the candidate tree.
     */
    private void CalculateHCPPartial( Node CurrentNode, LinkedList<Node> AllNodes, HashMap<Node, Integer> IndexedNodes,
            HashMap<Node, Integer[]> IndexedPartials )
    {

        // Children go first so their rows are complete before this node reads them. The rows start
        // as null Integers, and unboxing a null entry to int would throw NullPointerException.
        for ( Node CurrentChild : CurrentNode.Children )
        {
            this.CalculateHCPPartial( CurrentChild, AllNodes, IndexedNodes, IndexedPartials );
        }

        for ( Node Candidate : AllNodes )
        {
            int Accumulator = 0;
            for ( Datum CurrentDatum : CurrentNode.Data )
            {
                if ( CurrentDatum.Name.equals( Candidate.Class ) )
                {
                    Accumulator++;
                }
            }
            for ( Node CurrentChild : CurrentNode.Children )
            {
                int PartialAccumulator = 0;
                // First option: the child keeps the same candidate label.
                int PartialCandidate = IndexedPartials.get( CurrentChild )[IndexedNodes.get( Candidate )];
                if ( PartialAccumulator < PartialCandidate )
                {
                    PartialAccumulator = PartialCandidate;
                }
                // Second option: the child moves to one of the candidate's children, and the
                // largest value wins.
                for ( Node CandidateChild : Candidate.Children )
                {
                    PartialCandidate = IndexedPartials.get( CurrentChild )[IndexedNodes.get( CandidateChild )];
                    if ( PartialAccumulator < PartialCandidate )
                    {
                        PartialAccumulator = PartialCandidate;
                    }
                }
                Accumulator += PartialAccumulator;
            }
            // Every candidate is written, so the whole row is filled before the parent reads it.
            IndexedPartials.get( CurrentNode )[IndexedNodes.get( Candidate )] = Accumulator;
        }
    }

    /**
     * Hierarchical agreement score: the best value over all labels in the root's row, divided by
     * the total number of points. For example, 8 of 10 points counted correct gives 0.8. With no
     * points the division is 0 / 0 and yields NaN.
     */
    public double CalculateHCP()
    {
        double Return = 0.0;
        LinkedList<Node> AllNodes = new LinkedList<Node>();
        HashMap<Node, Integer> IndexedNodes = new HashMap<Node, Integer>();
        HashMap<Node, Integer[]> IndexedPartials = new HashMap<Node, Integer[]>();
        int DataNumber = this.NodeAccumulator( AllNodes, this.Root );

        int N = 0;
        for ( Node CurrentNode : AllNodes )
        {
            // Pre-order positions become column indices, and each node gets a row sized for all
            // nodes.
            IndexedNodes.put( CurrentNode, N++ );
            IndexedPartials.put( CurrentNode, new Integer[AllNodes.size()] );
        }
        this.CalculateHCPPartial( this.Root, AllNodes, IndexedNodes, IndexedPartials );
        int Correct = 0;
        for ( int i = 0; i < AllNodes.size(); i++ )
        {
            if ( Correct < IndexedPartials.get( this.Root )[i] )
            {
                Correct = IndexedPartials.get( this.Root )[i];
            }
        }
        // The cast comes before the division so the ratio is not truncated by integer division.
        Return = (double) Correct / DataNumber;
        return Return;
    }

    /**
     * Purity score: for each node, take the count of its points that share the most common name
     * among the node classes, sum these counts, and divide by the number of points. For example,
     * nodes holding names {a, a, b} and {b} score (2 + 1) / 4 = 0.75. Names matching no node class
     * are never counted, and an empty tree yields NaN.
     */
    public double CalculateCP()
    {
        double Return = 0.0;
        LinkedList<Node> AllNodes = new LinkedList<Node>();
        this.NodeAccumulator( AllNodes, this.Root );
        for ( Node CurrentNode : AllNodes )
        {
            int BestMatch = 0;
            for ( Node ClassNode : AllNodes )
            {
                int CurrentMatch = 0;
                for ( Datum D : CurrentNode.Data )
                {
                    if ( D.Name.equals( ClassNode.Class ) )
                    {
                        CurrentMatch++;
                    }
                }
                if ( BestMatch < CurrentMatch )
                {
                    BestMatch = CurrentMatch;
                }
            }
            Return += BestMatch;
        }
        return Return / this.AccumulateAllData().size();
    }
}
