/*
 * Tests that LoadFromPodlodowski builds a node tree from a class file mapping datum indices to
 * dotted names. Each datum must go to the node of its class, and each node's Theta must be fitted
 * to the data of its subtree.
 */
package nortevik;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mitafen.Datum;
import mitafen.Node;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PodlodowskiLoaderTest
{
    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    @Test
    public void EachDatumGoesToTheNodeOfItsClass() throws Exception
    {
        List<Datum> DataSet = new ArrayList<Datum>();
        for (int i = 0; i < 4; i++)
        {
            double[] X = new double[100];
            Arrays.fill(X, i);
            DataSet.add(new Datum(X, "d" + i));
        }
        File Classes = Folder.newFile("classes.txt");
        // Each line gives a datum index and its class. root.1 is never named but is needed as the
        // parent of root.1.0, which makes four nodes.
        Files.write(Classes.toPath(), Arrays.asList("0;root.0", "1;root.0", "2;root.1.0", "3;root"));
        Node Root = PodlodowskiLoader.LoadFromPodlodowski(DataSet, Classes.getPath());
        assertEquals(4, Accumulators.NodeAccumulator(Root).size());
        for (String Expected : new String[] { "root.0", "root.0", "root.1.0", "root" })
        {
            // Removing from the front walks the data in index order.
            assertEquals(Expected, DataSet.remove(0).Parent.Class);
        }
        // Each node's Theta is fitted to its subtree's data: root.0 holds 0 and 1 in every dimension.
        Node First = Root.Children.get(0);
        assertEquals(100, First.Theta.length);
        // In root.0 every dimension holds 0 and 1, giving mean 0.5 and population SD 0.5.
        assertEquals(0.5, First.Theta[99].mean(), 1e-12);
        assertEquals(0.5, First.Theta[99].sd(), 1e-12);
        // The root's subtree holds 0, 1, 2 and 3, so its mean is 1.5.
        assertEquals(1.5, Root.Theta[0].mean(), 1e-12);
    }
}
