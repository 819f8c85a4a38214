package nortevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ARFFtoCSVTest
{
    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    @Test
    public void SparseRowsBecomeScaledRowsOfTheirClass() throws Exception
    {
        File In = Folder.newFile("in.arff");
        File Out = new File(Folder.getRoot(), "out.csv");
        Files.write(In.toPath(), Arrays.asList("@relation demo", "@attribute a numeric", "@attribute b numeric",
                "@attribute c numeric", "@attribute class {yes,no,negative}", "@data", "{0 2, 1 5, 3 yes}",
                "{0 6, 1 5, 2 1, 3 no}", "{0 4, 1 5, 2 3, 3 negative}", "{0 1, 1 5, 2 0.5, 3 yes}", "{2 2}"));
        // Values are scaled to [-1, 1]: each attribute's minimum maps to -1 and its maximum to 1.
        ARFFtoCSV.main(new String[] { In.getPath(), Out.getPath(), "-1", "1" });
        // a runs from 1 to 6 and c from 0.5 to 3 over every row; b never varies and is left out.
        // Rows of class negative, given or by default, are dropped.
        List<String> Rows = Files.readAllLines(Out.toPath());
        // The last row's absent a does not enter a's range, which would otherwise start at 0.
        assertEquals(3, Rows.size());
        String[] Classes = { "yes", "no", "yes" };
        // 2 in a scales to 0.2 of its range, and so does 1 in c; a missing c is 0, which maps to
        // VMIN unscaled; 1 in a and 0.5 in c are their minimums.
        double[][] Values = { { -0.6, -1 }, { 1, -0.6 }, { -1, -1 } };
        for (int i = 0; i < Rows.size(); i++)
        {
            String[] Fields = Rows.get(i).split(";");
            assertEquals(Classes[i], Fields[0]);
            // A class and two values: b is left out.
            assertEquals(3, Fields.length);
            assertArrayEquals(Values[i], new double[] { Double.parseDouble(Fields[1]), Double.parseDouble(Fields[2]) },
                    1e-12);
        }
    }
}
