package syterex;

import mitafen.Datum;
import mitafen.MCMCOperator;
import mitafen.Node;
import mitafen.hcoperators.*;

import nortevik.ClassHierarchy;
import nortevik.DistributionProvider;
import nortevik.HCMeasure;
import nortevik.kernels.AbstractKernel;
import nortevik.kernels.IRVKernel;
import nortevik.measures.*;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

public class MCMC
{
    public final AbstractKernel DataKernel;
    public Node Root;
    public final MCMCOperator[] OperatorSet;
    public final HCMeasure BaseQualityMeasure;
    public final HCMeasure[] ReportQualityMeasure;
    public final boolean AlwaysDoFullReport;
    public final List<Datum> Data;

    public double Alpha(int Level)
    {
        // Alpha(Level) is Alpha0 times Lambda raised to Level, e.g. Alpha0 2.0 and Lambda 0.5 give
        // 0.5 at level 2; Level 0 or below returns Alpha0 unchanged.
        double Return = Alpha0;
        for (int I = 0; I < Level; I++)
        {
            Return = Return * Lambda;
        }
        return Return;
    }
    public double Alpha0 = 1.0;
    public double MaxAlpha0 = 50.0;
    public double MinAlpha0 = 0.1;
    
    /**
     * Sets the value of Alpha0 along with the maximum and minimum
     * @param Current the current value of the parameter
     * @param Max the max value of the parameter
     * @param Min the min value of the parameter
     * @throws IllegalArgumentException if the <code>Current</code> is less than <code>Min</code> or
     * is greater than <code> Max</code>
     */
    public void SetAlpha0(double Current, double Max, double Min) throws IllegalArgumentException
    {
        // The bounds are only checked against Current, so Min greater than Max is not rejected as
        // long as Current fails neither test; nothing is changed when an exception is thrown.
        if (Current < Min)
        {
            throw new IllegalArgumentException();
        }
        if (Current > Max)
        {
            throw new IllegalArgumentException();
        }
        Alpha0 = Current;
        MaxAlpha0 = Max;
        MinAlpha0 = Min;
    }
    public double Lambda = 1.0;
    public double MaxLambda = 10.0;
    public double MinLambda = 0.2;

    /**
     * Same contract as SetAlpha0: throws IllegalArgumentException if Current lies outside [Min,
     * Max], otherwise stores all three values.
     */
    public void SetLambda(double Current, double Max, double Min) throws IllegalArgumentException
    {
        if (Current < Min)
        {
            throw new IllegalArgumentException();
        }
        if (Current > Max)
        {
            throw new IllegalArgumentException();
        }
        Lambda = Current;
        MaxLambda = Max;
        MinLambda = Min;
    }

    public double Gamma = 1.0;
    public double MaxGamma = 10.0;
    public double MinGamma = 0.1;


    /**
     * Same contract as SetAlpha0: throws IllegalArgumentException if Current lies outside [Min,
     * Max], otherwise stores all three values.
     */
    public void SetGamma(double Current, double Max, double Min) throws IllegalArgumentException
    {
        if (Current < Min)
        {
            throw new IllegalArgumentException();
        }
        if (Current > Max)
        {
            throw new IllegalArgumentException();
        }
        Gamma = Current;
        MaxGamma = Max;
        MinGamma = Min;
    }

    private double BestQuality;

    /**
     * Constructs a new instance of hierarchical clustering chain
     * @param InitDataKernel the data kernel
     * @param InitOperatorSet the set of markov chain operators
     * @param InitData the list of input instances
     * @param InitBaseQualityMeasure the base hierarchical clustering quality measure
     * @param InitReportQualityMeasure the additional hierarchical clustering measures to report
     * @param InitAlwaysReport tells if report hierarchies that where never chosen as base quality
     * winners
     */
    public MCMC(AbstractKernel InitDataKernel, MCMCOperator[] InitOperatorSet, List<Datum> InitData,
            HCMeasure InitBaseQualityMeasure, HCMeasure[] InitReportQualityMeasure, boolean InitAlwaysReport)
    {
        DataKernel = InitDataKernel;
        OperatorSet = InitOperatorSet;
        Data = InitData;
        AlwaysDoFullReport = InitAlwaysReport;
        BaseQualityMeasure = InitBaseQualityMeasure;
        ReportQualityMeasure = InitReportQualityMeasure;
        // Starting from the worse of the measure's Min and Max means the first evaluated iteration
        // compares against the worst possible value.
        BestQuality = BaseQualityMeasure.ABetterThanB(BaseQualityMeasure.Max(), BaseQualityMeasure.Min())
                ? BaseQualityMeasure.Min() : BaseQualityMeasure.Max();
        // The root's Ypsilon is drawn from Beta(1, Alpha(0)), so it uses whatever Alpha0 holds at
        // construction time, before any setter can be called.
        DistributionProvider.BetaDistribution.setShape(1.0, Alpha(0));
        double D = DistributionProvider.BetaDistribution.random();
        // The draw is clamped to [1/128, 127/128] so the root's Ypsilon is never exactly 0 or 1.
        if (D <= 0.0078125)
        {
            D = 0.0078125;
        }
        if (D >= 0.9921875)
        {
            D = 0.9921875;
        }
        Root = new Node(D, 1.0, null, DataKernel.GenRoot(), false);
        // Every datum starts in the root; the operators must build any deeper structure.
        for (Datum CurrentDatum : Data)
        {
            Root.Add(CurrentDatum);
        }
    }

    /**
     * Arguments: data file, dimensions, root class, p, q, min SD, max SD, burn-in, iterations,
     * report file. The data are clustered with the IRV kernel and all seven operators, scored by
     * hierarchical class purity against the classes named in the data, and every other measure is
     * reported.
     */
    public static void main(String[] args) throws Exception
    {
        String DataFile = args[0];
        int D = Integer.parseInt(args[1]); // Dimensions
        String RootClass = args[2]; // Every class name is the root class or starts with it and a dot
        double P = Double.parseDouble(args[3]); // IRV Kernel parameter p.
        double Q = Double.parseDouble(args[4]); // IRV Kernel parameter q.
        double MinSD = Double.parseDouble(args[5]); // IRV Kernel minimum SD.
        double MaxSD = Double.parseDouble(args[6]); // IRV Kernel maximum SD.
        int BurnIn = Integer.parseInt(args[7]);
        int Iterations = Integer.parseInt(args[8]);
        String ReportFile = args[9];
        List<Datum> InputData = Datum.ReadFromFile(DataFile, D);
        ClassHierarchy Classes = ClassHierarchy.ExtractFromDataSet(InputData, RootClass);
        List<ClassHierarchy> AllClasses = Classes.Flatten();
        MCMCOperator[] Operators = { new ResampleDataAssignment(), new ResampleSticks(), new ResampleStickOrder(),
                new ResampleThetaForNormalDistribution(), new ResampleKernelParameters(),
                new ResampleHyperparameters(), new ResampleTreeStructure() };
        HCMeasure[] ReportMeasures = { new MeasureClassEntropy(AllClasses), new MeasureClassPurity(AllClasses),
                new MeasureClusterEntropy(), new MeasureDaviesBouldinIndex(), new MeasureDepth(),
                new MeasureDunnIndex(), new MeasureFScore(1.0), new MeasureFowlkesMallowsIndex(),
                new MeasureInformationGain(AllClasses), new MeasureJaccardIndex(), new MeasureLogMMLikelihood(),
                new MeasureMinVariance(), new MeasureNormalizedMutualInformation(AllClasses),
                new MeasureNumberOfChildren(), new MeasureNumberOfData(), new MeasureNumberOfNodes(),
                new MeasurePartitionCoverage(), new MeasurePrecision(), new MeasureRandIndex(), new MeasureRecall(),
                new MeasureVarianceDeviation(1.0) };
        MCMC Chain = new MCMC(new IRVKernel(D, P, Q, MinSD, MaxSD, true, true), Operators, InputData,
                new MeasureHierarchicalClassPurity(Classes), ReportMeasures, false);
        Chain.Run(BurnIn, Iterations, ReportFile);
    }

    /**
     * Runs every operator once, in array order, against this chain; brackets mark progress on
     * standard output.
     */
    private void Iteration() throws Exception
    {
        for (MCMCOperator CurrentOperator: OperatorSet)
        {
            System.out.print("[");
            CurrentOperator.Run(this);
            System.out.print("]");
        }
    }

    /**
     * Burn-in iterations are never measured or reported; only the later Iterations are compared
     * against the best quality.
     */
    public void Run(int BurnIn, int Iterations, String SaveFile) throws Exception
    {
        for (int I = 0; I < BurnIn; I++)
        {
            System.out.print("Current burn in iteration: " + (I + 1) + " ");
            Iteration();
            System.out.println("[DONE]");
        }
        for (int I = 0; I < Iterations; I++)
        {
            // A report is written when AlwaysDoFullReport is set or the base measure improves on
            // the best value seen so far.
            boolean DoReport = AlwaysDoFullReport;
            System.out.print("Current iteration: " + (I + 1) + " ");
            Iteration();
            System.out.println("[DONE]");
            double CurrentQuality = BaseQualityMeasure.Run(Root);
            System.out.println("[!] Base measure value: " + CurrentQuality);
            if (BaseQualityMeasure.ABetterThanB(CurrentQuality, BestQuality))
            {
                System.out.println("[!] Current best");
                BestQuality = CurrentQuality;
                DoReport = true;
            }
            if (DoReport)
            {
                System.out.print("[?] Writing Report... ");
                if (SaveFile != null)
                {
                    // The file is overwritten each time, so it holds only the most recent report.
                    PrintWriter ResultsOut = new PrintWriter(new FileWriter(SaveFile, false));
                    WriteModel(ResultsOut);
                    // WriteModel already closes the writer; closing a PrintWriter a second time
                    // has no effect.
                    ResultsOut.close();
                }
                System.out.println("[DONE]");
            }
        }
    }

    /**
     * Writes the current model, its measures and hyperparameters to the given PrintWriter
     * and closes it
     * @param Writer the object to write to
     */
    public void WriteModel(PrintWriter Writer)
    {
        // Any exception is printed and swallowed, so a failed write can leave a truncated document
        // and the caller is not told.
        try
        {
            Writer.println("<HierarchicalClustering>");
            Writer.println("\t<Metadata>");
            Date DT = new Date();
            // Day, month and year are rebuilt from the deprecated Date getters, adding 1 to the
            // 0-based month and 1900 to the year offset.
            Writer.println("\t\t<Date>" + DT.getDate() + "." + (DT.getMonth() + 1) + "."
                    + (DT.getYear() + 1900) + "   " + DT.getHours() + ":" + DT.getMinutes() + ":"
                    + DT.getSeconds() + "</Date>");
            Writer.println("\t</Metadata>");
            Writer.println("\t<Measures>");
            Writer.println("\t\t" + BaseQualityMeasure.Name() + ": " + BaseQualityMeasure.Run(Root));
            for (HCMeasure Measure : ReportQualityMeasure)
            {
                Writer.println("\t\t" + Measure.Name() + ": " + Measure.Run(Root));
            }
            Writer.println("\t</Measures>");
            Writer.println("\t<Model>");
            Writer.println("\t\t<SimpleModel>");
            WriteNodeSimple(Writer, Root, "\t\t");
            Writer.println("\t\t</SimpleModel>");
            Writer.println("\t\t<Dimensions>" + DataKernel.getDimensions() + "</Dimensions>");
            Writer.println("\t\t<Hyperparameters>");
            Writer.println("\t\t\t<Alpha0 min=\"" + MinAlpha0 + "\" max=\"" + MaxAlpha0 + "\">" + Alpha0 + "</Alpha0>");
            Writer.println("\t\t\t<Lambda min=\"" + MinLambda + "\" max=\"" + MaxLambda + "\">" + Lambda + "</Lambda>");
            Writer.println("\t\t\t<Gamma min=\"" + MinGamma + "\" max=\"" + MaxGamma + "\">" + Gamma + "</Gamma>");
            Writer.println("\t\t</Hyperparameters>");
            Writer.println("\t\t<DataModel>");
            DataKernel.write(Writer);
            Writer.println("\t\t</DataModel>");
            Root.WriteNodeData(Writer, "\t\t");
            Writer.println("\t</Model>");
            Writer.println("</HierarchicalClustering>");
            Writer.close();
        }
        catch (Exception Ex)
        {
            Ex.printStackTrace();
        }
    }

    /**
     * Prints one line per node with its depth and an "o" per datum, indenting each child level by
     * one more space.
     */
    private void WriteNodeSimple(PrintWriter Writer, Node Current, String Pre)
    {
        Writer.print(Pre + "[" + Current.Depth + "]");
        for (Datum D : Current.Data)
        {
            Writer.print("o");
        }
        Writer.println();
        for (Node N : Current.Children)
        {
            WriteNodeSimple(Writer, N, Pre + " ");
        }
    }
}
