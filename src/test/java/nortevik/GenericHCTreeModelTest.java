package nortevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericHCTreeModelTest
{
    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    @Test
    public void MainWritesHeadersAndDataSets() throws Exception
    {
        String Name = new File(Folder.getRoot(), "demo").getPath();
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
            assertTrue(Row, Fields[0].equals("gen.0") || Fields[0].startsWith("gen.0."));
            for (int i = 1; i < Fields.length; i++)
            {
                Double.parseDouble(Fields[i]);
            }
        }
    }
}
