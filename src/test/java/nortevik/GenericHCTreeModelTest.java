/*
 * Tests GenericHCTreeModel on a 100-datum IRV tree that is populated before each test. The tests
 * cover the files main writes, reassignment of data to their most likely nodes with the scores
 * that follow, IntroduceAnError moving at most one datum, and the printed and saved views of the
 * data.
 */
package nortevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import mitafen.Datum;
import mitafen.Node;

import nortevik.kernels.IRVKernel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.Printed;

public class GenericHCTreeModelTest
{
    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    private GenericHCTreeModel Model;

    @Before
    public void Populate()
    {
        // Alpha0 10 keeps the root's own share small, so 100 data grow a tree below it.
        Model = new GenericHCTreeModel(10.0, 0.5, 1.0, new IRVKernel(2, 1, 5, 0.05, 10, false, false));
        Model.Populate(100);
    }

    @Test
    public void MainWritesHeadersAndDataSets() throws Exception
    {
        String Name = new File(Folder.getRoot(), "demo").getPath();
        // The test expects 50 rows of 4 fields each, matching the second argument and one class
        // field plus the third argument.
        GenericHCTreeModel.main(new String[] { Name, "50", "3", "1.0", "0.5", "0.2", "1", "5", "0.05", "10" });
        for (String Suffix : new String[] { ".h.txt", ".h.tex", ".csv", ".r.csv" })
        {
            assertTrue(Suffix, new File(Name + Suffix).isFile());
        }
        List<String> Rows = Files.readAllLines(new File(Name + ".csv").toPath());
        assertEquals(50, Rows.size());
        for (String Row : Rows)
        {
            String[] Fields = Row.split(";");
            assertEquals(4, Fields.length);
            // Every class is the root gen.0 or a name below it.
            assertTrue(Row, Fields[0].equals("gen.0") || Fields[0].startsWith("gen.0."));
            for (int i = 1; i < Fields.length; i++)
            {
                // A field that is not a number throws and fails the test.
                Double.parseDouble(Fields[i]);
            }
        }
    }

    @Test
    public void ReassignedDataSitAtTheirMostLikelyNodesAndScorePure()
    {
        Model.ReassignByLikelihood();
        List<Node> Nodes = Accumulators.NodeAccumulator(Model.Root);
        for (Datum D : Model.AccumulateAllData())
        {
            // After reassignment each datum's name matches its node's class.
            assertEquals(D.Parent.Class, D.Name);
            for (Node N : Nodes)
            {
                // No node in the tree gives the datum a higher point likelihood than the node it
                // sits in.
                assertTrue(D.Parent.PointLikelihood(D) >= N.PointLikelihood(D));
            }
        }
        // Both purity scores are 1 because every node holds only data named for it.
        assertEquals(1.0, Model.CalculateCP(), 1e-12);
        assertEquals(1.0, Model.CalculateHCP(), 1e-12);
        // Every IRV child is narrower than its parent, so with Alpha 1 each ratio counts as 1.
        assertEquals(1.0, Model.CalculateVD(1.0), 1e-12);
    }

    @Test
    public void IntroduceAnErrorMovesOneDatumAndKeepsTheCount()
    {
        HashMap<Datum, Node> Before = new HashMap<Datum, Node>();
        for (Datum D : Model.AccumulateAllData())
        {
            Before.put(D, D.Parent);
            double Location = Model.FindPartitionForPoint(D);
            // FindPartitionForPoint must return a location within [0, 1].
            assertTrue(Location >= 0 && Location <= 1);
        }
        Model.IntroduceAnError();
        List<Datum> After = Model.AccumulateAllData();
        assertEquals(100, After.size());
        int Moved = 0;
        for (Datum D : After)
        {
            assertTrue(Before.containsKey(D));
            assertTrue(D.Parent.Data.contains(D));
            if (Before.get(D) != D.Parent)
            {
                Moved++;
            }
        }
        // Moved counts data whose node changed, and the test allows zero or one.
        assertTrue(Moved <= 1);
    }

    @Test
    public void WriteAndSaveDataShowEveryDatumAtItsNode() throws Exception
    {
        // Populate names each datum for the node it is drawn at, so every datum prints as an "o".
        assertEquals(100, Printed.By(() -> Model.Write()).replaceAll("\\[[^]]*\\]|[^o]", "").length());
        File Saved = Folder.newFile("clusters.csv");
        Model.SaveData(Saved.getPath(), true, false);
        List<String> Rows = Files.readAllLines(Saved.toPath());
        List<Datum> Data = Model.AccumulateAllData();
        assertEquals(Data.size(), Rows.size());
        for (int i = 0; i < Rows.size(); i++)
        {
            // The first field of each row is the node class, in the order AccumulateAllData
            // returns.
            assertEquals(Data.get(i).Parent.Class, Rows.get(i).split(";")[0]);
        }
    }
}
