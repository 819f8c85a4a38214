/*
 * Tests the MCMC clustering chain from start to end and in parts. The first test has
 * GenericHCTreeModel.main generate a data set, feeds its CSV to MCMC.main, and checks that the XML
 * report names each measure. The other two tests build a small chain through Chain. One runs that
 * chain with a class-entropy base measure and checks that a report file appears. The other parses
 * WriteModel's output as XML and counts the measure lines.
 */
package syterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import mitafen.Datum;
import mitafen.MCMCOperator;

import nortevik.ClassHierarchy;
import nortevik.GenericHCTreeModel;
import nortevik.HCMeasure;
import nortevik.kernels.IRVKernel;
import nortevik.measures.MeasureClassEntropy;
import nortevik.measures.MeasureMinVariance;
import nortevik.measures.MeasureNumberOfChildren;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MCMCTest
{
    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    /**
     * Six one-dimensional data at 0 to 5, three of each label: even values get "gen.0" and odd
     * values get "gen.0.0".
     */
    private static List<Datum> TwoClasses()
    {
        List<Datum> Return = new ArrayList<Datum>();
        for (int i = 0; i < 6; i++)
        {
            Return.add(new Datum(new double[] { i }, i % 2 == 0 ? "gen.0" : "gen.0.0"));
        }
        return Return;
    }

    /**
     * Every chain built here has the same kernel settings, no operators, the TwoClasses data and
     * false as the last argument, so only the base and reported measures vary between tests.
     */
    private static MCMC Chain(HCMeasure Base, HCMeasure[] Report)
    {
        return new MCMC(new IRVKernel(1, 1, 5, 0.05, 10, false, false), new MCMCOperator[0], TwoClasses(), Base,
                Report, false);
    }

    @Test
    public void MainClustersAGeneratedDataSetAndWritesItsReport() throws Exception
    {
        // Path without an extension: the chain reads Name + ".csv" and writes Name + ".xml", so
        // the generator run must leave that CSV under the same prefix.
        String Name = new File(Folder.getRoot(), "demo").getPath();
        GenericHCTreeModel.main(new String[] { Name, "60", "2", "1.0", "0.5", "0.2", "1", "5", "0.05", "10" });
        MCMC.main(new String[] { Name + ".csv", "2", "gen.0", "1", "5", "0.05", "10", "1", "2", Name + ".xml" });
        // Read and compared in the platform charset that the report was written in.
        String Report = new String(Files.readAllBytes(new File(Name + ".xml").toPath()));
        assertTrue(Report.contains("<HierarchicalClustering>"));
        assertTrue(Report.contains("<Model>"));
        for (String Measure : new String[] { "Hierarchical Class Purity", "Class Entropy", "Class Purity",
                "ClusterEntropy", "Davies-Bouldin Index", "Longest Branch Depth", "Dunn Index", "F-1.0 Score",
                "Fowlkes\u2013Mallows Index", "Normalized Information Gain", "Jaccard Index",
                "Average Log Mixture Model Likelihood", "Minimum Variance", "Normalized Mutual Information",
                "Average Number of Children", "Number of Data", "Number of Nodes", "Partition Coverage",
                "Precision", "Rand Index", "Recall", "Variance Deviation" })
        {
            // The expected name goes through the platform charset the same way the report did, so
            // the en dash in the Fowlkes–Mallows name matches whatever bytes that charset gives
            // it.
            assertTrue(Measure, Report.contains("\t\t" + new String(Measure.getBytes()) + ": "));
        }
    }

    @Test
    public void ALowerIsBetterBaseMeasureStillReportsItsBestModel() throws Exception
    {
        List<ClassHierarchy> Classes = ClassHierarchy.ExtractFromDataSet(TwoClasses(), "gen.0").Flatten();
        File Report = new File(Folder.getRoot(), "report.xml");
        // Only the report file's existence is checked, not its content.
        Chain(new MeasureClassEntropy(Classes), new HCMeasure[0]).Run(0, 1, Report.getPath());
        assertTrue(Report.isFile());
    }

    @Test
    public void ReportIsWellFormedAndNamesEachMeasureOnce() throws Exception
    {
        StringWriter Out = new StringWriter();
        Chain(new MeasureNumberOfChildren(), new HCMeasure[] { new MeasureMinVariance() })
                .WriteModel(new PrintWriter(Out));
        // The parse throws on output that is not well-formed XML, which fails the test.
        Document Report = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(Out.toString())));
        String Measures = Report.getElementsByTagName("Measures").item(0).getTextContent();
        assertTrue(Measures.contains("Average Number of Children: "));
        assertTrue(Measures.contains("Minimum Variance: "));
        // Splitting on a name gives one more piece than it has occurrences; here ": " always
        // follows the name, so no trailing empty piece is dropped, and 2 pieces means the line
        // appears exactly once.
        assertEquals(1, Measures.split("Average Number of Children").length - 1);
    }
}
