/*
 * Loads semicolon-separated records into Datum objects, each pairing a name with a fixed-length
 * coordinate vector; a hierarchy node claims a datum through Parent. The reader skips malformed
 * lines with a console message and returns whatever it parsed before any exception.
 */
package mitafen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A simple class encapsulating data points
 */
public class Datum
{
    public final double[] X;
    public String Name;
    public Node Parent = null;

    public Datum(double[] InitX, String InitName)
    {
        // Keeps a reference to the caller's array rather than a copy.
        X = InitX;
        Name = InitName;
    }
    
    public static ArrayList<Datum> ReadFromFile(String FileName, int Dimensions)
    {
        ArrayList<Datum> Return = new ArrayList<Datum>();
        try (BufferedReader In = new BufferedReader(new FileReader(FileName)))
        {
            String Current;
            StringTokenizer Tokens;
            String Name;
            double X[];
            int N = 0;
            while ((Current = In.readLine()) != null)
            {
                Tokens = new StringTokenizer(Current, ";");
                // A valid line has exactly Dimensions+1 fields, the name then the coordinates;
                // with Dimensions 2, "a;1.0;2.5" is read and "a;1.0" is reported and skipped. N
                // counts every line from 0.
                if (Tokens.countTokens() != Dimensions + 1)
                {
                    System.out.println("Error at line " + N + ": " + Current);
                    N++;
                    continue;
                }
                Name = Tokens.nextToken();
                X = new double[Dimensions];
                for(int i = 0; i < Dimensions; i++)
                {
                    // A non-numeric field throws and ends the whole read, but the data parsed up
                    // to that point are still returned.
                    X[i] = Double.parseDouble(Tokens.nextToken());
                }
                Return.add(new Datum(X, Name));
                N++;
            }
        }
        catch (Exception Ex)
        {
            Ex.printStackTrace();
        }
        return Return;
    }
    public static void main(String[] args)
    {
        // Prints how many records were read with 100 dimensions.
        List<Datum> Temp = Datum.ReadFromFile("C:\\Users\\sampleuser\\Downloads\\rel_data\\rels100.csv",100);
        System.out.println(Temp.size());
    }
}
