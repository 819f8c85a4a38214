package evveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RoseTreeTest
{
    @Test
    public void MainPrintsTheRoseTreeAndItsNodeTree()
    {
        PrintStream Out = System.out;
        ByteArrayOutputStream Printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(Printed));
        try
        {
            RoseTree.main(new String[0]);
        }
        finally
        {
            System.setOut(Out);
        }
        String[] Parts = Printed.toString().split("\\+\\[unknown\\]", 2);
        // Ten leaves in the rose tree, and the same ten data, none of class "unknown", in the nodes.
        assertEquals(10, Parts[0].split("\\+O", -1).length - 1);
        assertTrue(Parts[0].startsWith("+[]"));
        assertEquals(10, Parts[1].replaceAll("[^x]", "").length());
    }
}
