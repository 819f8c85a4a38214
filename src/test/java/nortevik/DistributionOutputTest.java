/*
 * Checks the density table that DistributionOutput.main prints against normal densities computed
 * here, and checks its Gamma helper at one point.
 */
package nortevik;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import test.Printed;

public class DistributionOutputTest
{
    private static double Density(double X, double Mean, double SD)
    {
        // The normal density, computed independently of the code under test.
        return Math.exp(-(X - Mean) * (X - Mean) / (2 * SD * SD)) / (SD * Math.sqrt(2 * Math.PI));
    }

    @Test
    public void MainPrintsTheDensityTableFromMinusFourToFour() throws Exception
    {
        String[] Lines = Printed.By(() -> DistributionOutput.main(new String[0])).split("\\R");
        assertEquals("x;Normal(-1, 4);Normal(0, 2);Normal(2, 1);Mixture Model", Lines[0]);
        // One header plus 257 rows, since x runs from -4 to 4 in steps of 1/32 and 8 * 32 + 1 =
        // 257.
        assertEquals(258, Lines.length);
        for (int i = 1; i < Lines.length; i++)
        {
            String[] Fields = Lines[i].split(";");
            double X = -4 + (i - 1) / 32.0;
            assertEquals(X, Double.parseDouble(Fields[0]), 1e-6);
            double N1 = Density(X, -1, 4), N2 = Density(X, 0, 2), N3 = Density(X, 2, 1);
            assertEquals(N1, Double.parseDouble(Fields[1]), 1e-6);
            assertEquals(N2, Double.parseDouble(Fields[2]), 1e-6);
            assertEquals(N3, Double.parseDouble(Fields[3]), 1e-6);
            // Each component is weighted 0.33 in the mixture column.
            assertEquals(0.33 * (N1 + N2 + N3), Double.parseDouble(Fields[4]), 1e-6);
        }
    }

    @Test
    public void GammaHasNoNormalisingFactor()
    {
        // b^a t^(a-1) e^(-b t) with a 2, b 1, t 1.
        assertEquals(Math.exp(-1), DistributionOutput.Gamma(2, 1, 1), 1e-12);
    }
}
