package prisarex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import test.Printed;

public class GangGenModelTest
{
    @Test
    public void SizesStayWithinTheBracketsTheModifiersReach()
    {
        // The size roll is 1 to 10 plus one per modifier, so the first bracket it can reach is
        // 3 to 5 with none, 6 to 15 with one or two, 16 to 30 with three.
        int[] Smallest = { 3, 6, 6, 16 };
        // Bits 0 to 2 of i set the three modifiers, so the 2000 rolls cover all eight combinations
        // 250 times each.
        for (int i = 0; i < 2000; i++)
        {
            boolean Trade = i % 2 == 1, Lax = i % 4 >= 2, War = i % 8 >= 4;
            GangGenModel Gang = new GangGenModel(Trade, Lax, War);
            int Modifiers = (Trade ? 1 : 0) + (Lax ? 1 : 0) + (War ? 1 : 0);
            int Size = Gang.size;
            // Every size, whatever the modifiers, must stay at or below 120.
            assertTrue(Size >= Smallest[Modifiers] && Size <= 120);
            assertTrue(Gang.origin != null && Gang.base != null && Gang.trick != null);
        }
    }

    @Test
    public void MainPrintsABaseAndTricks() throws Exception
    {
        String Output = Printed.By(() -> GangGenModel.main(new String[0]));
        assertTrue(Output.startsWith("Base: ") && Output.contains("Tricks: "));
    }
}
