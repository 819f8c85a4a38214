/*
 * Checks that ReadFromFile takes semicolon-separated rows of a name and two values, skips rows
 * with the wrong field count, and stops at the first value that fails to parse.
 */
package mitafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatumTest
{
    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    @Test
    public void ReadFromFileSkipsMisshapenRowsAndStopsAtAValueThatDoesNotParse() throws Exception
    {
        File Data = Folder.newFile("data.csv");
        // "short" and "long" are skipped, and "bad" ends the read, so "c" is never reached.
        Files.write(Data.toPath(), Arrays.asList("a;1;2", "short;1", "b;3;-4.5", "long;1;2;3", "bad;x;1", "c;5;6"));
        List<Datum> Read = Datum.ReadFromFile(Data.getPath(), 2);
        assertEquals(2, Read.size());
        assertEquals("a", Read.get(0).Name);
        assertEquals("b", Read.get(1).Name);
        assertArrayEquals(new double[] { 3, -4.5 }, Read.get(1).X, 0);
    }
}
