/*
 * Checks small exercise classes, mostly through what their main, info or print methods write,
 * captured with Printed.By. The checks cover Auto's driving and refuelling, Omnibus adding seats,
 * a linked List, an iterative function against its recursive twin, and the exception Loops2 ends
 * with. Line breaks are turned into \n with \R, so the expected strings hold on any platform.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExercisesTest
{
    @Test
    public void AutoDrivesOnlyAsFarAsItsFuelAndRefuelsUpToItsTank() throws Exception
    {
        // Going by the checks below: 5 litres per 100 km and 30 litres at the start, so 100 km
        // leave 25 litres.
        Auto Car = new Auto(0, 5.0, 50.0, 30.0);
        Car.fahren(100);
        assertEquals("Gefahrene Kilometer: 100\nLiter Benzin: 25.0", Printed.By(() -> Car.info()).trim()
                .replaceAll("\\R", "\n"));
        // 25 litres at 5 per 100 km reach 500 of the 700 km.
        Car.fahren(700);
        // The tank starts empty after the long drive, so adding 60 litres to a 50-litre tank
        // leaves 50.
        Car.tanken(60.0);
        assertEquals("Kilometer: 600\nVerbrauch auf 100km: 5.0\nMax Tankvolumen: 50.0\nMomentaner Benzinvorrat: 50.0",
                Car.toString());
        // Auto.main must print nothing at all.
        assertEquals("", Printed.By(() -> Auto.main(new String[0])));
    }

    @Test
    public void OmnibusAddsItsSeats() throws Exception
    {
        String Output = Printed.By(() -> Omnibus.main(new String[0]));
        assertTrue(Output.contains("Liter Benzin: 25.0"));
        assertTrue(Output.trim().endsWith("Momentaner Benzinvorrat: 25.0\nAnzahl Sitze: 100"));
    }

    @Test
    public void ListAppendsAndFindsValues()
    {
        List Numbers = new List();
        assertFalse(Numbers.containsObject(1));
        Numbers.appendObject(1);
        Numbers.appendObject(new ListObject(2));
        Numbers.appendObject(3);
        assertTrue(Numbers.containsObject(1) && Numbers.containsObject(2) && Numbers.containsObject(3));
        assertFalse(Numbers.containsObject(4));
        // The third node from the head holds 3, so appended values keep their insertion order.
        assertEquals(3, Numbers.head.getNextObject().getNextObject().getData());
    }

    @Test
    public void MainsPrintTheirResults() throws Exception
    {
        for (int n = 0; n < 3000; n++)
        {
            // Both forms must agree for every n from 0 to 2999.
            assertEquals(Iterative.recursefn(n), Iterative.iterativefn(n));
        }
        assertTrue(Printed.By(() -> Iterative.main(new String[0])).replaceAll("\\R", "\n")
                .startsWith("For 10000\n" + Iterative.recursefn(10000) + "\n" + Iterative.recursefn(10000) + "\n"));
        assertEquals("Kreis", Printed.By(() -> new Kreis(1, 2, 3.0).print()).trim());
        assertEquals("987654321", Printed.By(() -> ReverseInt.main(new String[0])).trim());
        // Prob.main prints one number, and it must equal 10/3 to within 1e-12.
        assertEquals(10 / 3.0, Double.parseDouble(Printed.By(() -> Prob.main(new String[0]))), 1e-12);
        String Series = "1 2 4 7 11 16 22 29 37 ";
        // The same series three times, each line ending in a space; the step between values grows
        // by one: 1, 2, 4, 7.
        assertEquals(Series + "\n" + Series + "\n" + Series,
                Printed.By(() -> loops.main(new String[0])).replaceAll("\\R", "\n"));
    }

    @Test
    public void Loops2EndsWithItsException() throws Exception
    {
        try
        {
            Printed.By(() -> Loops2.main(new String[0]));
            // fail throws AssertionError, which catch (Exception) does not take, so a main that
            // returns normally fails the test.
            fail("the check digit matches, so main throws");
        }
        catch (Exception Expected)
        {
            assertEquals("Die Zeit ist noch nicht abgelaufen!", Expected.getMessage());
        }
        assertEquals("Finger weg", new FingerWegException("Finger weg").getMessage());
    }
}
