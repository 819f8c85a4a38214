/*
 * Captures what an action writes to System.out by swapping in a buffer-backed stream, then
 * restoring the previous stream in finally, even if the action throws.
 */
package test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Test helper: what an action prints to standard output.
 */
public final class Printed
{
    public interface Action
    {
        void Run() throws Exception;
    }

    private Printed()
    {
    }

    public static String By(Action Act) throws Exception
    {
        PrintStream Out = System.out;
        ByteArrayOutputStream Captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(Captured, true));
        try
        {
            Act.Run();
        }
        finally
        {
            System.setOut(Out);
        }
        // Decoded in the platform charset that the temporary PrintStream encoded with.
        return Captured.toString();
    }
}
