package valtalix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One split with two annotations, scored on K = 2 of the 40 columns. Annotation 0 trains on the
 * tagged pairs (1,1) T, (1,0) T, (0,0) F, (0,1) F; annotation 1 trains on rows whose first two
 * scores are all 0 or below.
 */
public class ThresholdToolsTest
{
    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    private File Extracted;

    /**
     * A row of 40 scores, the first two as given (a negative score counts as 0), then the tag.
     */
    private static String Row(double First, double Second, String Tag)
    {
        // Columns past the first two are fixed at 0.7 and fill the row to 40 scores.
        List<String> Fields = new ArrayList<String>(Collections.nCopies(40, "0.7"));
        Fields.set(0, "" + First);
        Fields.set(1, "" + Second);
        Fields.add(Tag);
        return String.join(";", Fields);
    }

    private void Write(String Name, String... Rows) throws Exception
    {
        Files.write(new File(Extracted, Name).toPath(), Arrays.asList(Rows));
    }

    @Before
    public void WriteSplit() throws Exception
    {
        Extracted = new File(new File(Folder.getRoot(), "split-0"), "sim-extracted");
        Extracted.mkdirs();
        Write("u.a0.csv", Row(3, 1, "T"), Row(2, -1, "T"), Row(0, 0, "F"), Row(-2, 5, "F"));
        // Scored 1 × first + 1/2 × second against 0.75: the T rows give 1.5 (TP) and 0.5 (FN), the
        // F rows 1 (FP) and 0 (TN), and the N row 0.5 the second TN.
        Write("t.a0.csv", Row(1, 1, "T"), Row(0, 1, "T"), Row(1, 0, "F"), Row(0, 0, "F"), Row(0, 1, "N"));
        Write("u.a1.csv", Row(0, 0, "T"), Row(0, -1, "F"));
        // Under the infinite threshold the T row is the one false negative and the F row the one
        // true negative.
        Write("t.a1.csv", Row(1, 1, "T"), Row(0, 0, "F"));
    }

    private List<String> Run(boolean LDA) throws Exception
    {
        String Out = new File(Folder.getRoot(), "out.csv").getPath();
        String[] Args = { Folder.getRoot().getPath(), "1", "2", "0", "2", Out };
        if (LDA)
        {
            LDATest.main(Args);
        }
        else
        {
            TransferValueFinder.main(Args);
        }
        return Files.readAllLines(new File(Out).toPath());
    }

    @Test
    public void LDATestWritesThresholdsAndCountsPerAnnotationAndSplit() throws Exception
    {
        // Class means (1, 0.5) and (0, 0.5) under weights 1 and 1/2 meet at 0.5 + 0.25. Annotation
        // 1's classes meet at 0, which counts as an infinite threshold that rejects every row.
        assertEquals(Arrays.asList("Annotation;Split;t;TP;FP;TN;FN", "0;0;0.75;1;1;2;1", "1;0;Infinity;0;0;1;1"),
                Run(true));
    }

    @Test
    public void TransferValueFinderWritesTheBestThresholdsPerAnnotationAndSplit() throws Exception
    {
        // Scores 1/1 + 1/2 per positive column: T at 1.5 and 1, F at 0 and 0.5, so 0.75 splits them
        // cleanly. Annotation 1 scores every row 0, so no threshold finds a true positive.
        String Infinite = String.join(";", Collections.nCopies(7, "Infinity"));
        assertEquals(Arrays.asList("Annotation;Split;FS-0.5;FS-1.0;FS-2.0;Ent-A;Ent-B;Ent-C;Ent-D",
                "0;0;" + String.join(";", Collections.nCopies(7, "0.75")), "1;0;" + Infinite), Run(false));
    }

    @Test
    public void EntropyAndFScoreOfAThreshold()
    {
        List<Double> True = Arrays.asList(1.5, 1.0);
        // 0.75 in the F list sits exactly at the threshold and counts as at or below it.
        List<Double> False = Arrays.asList(0.0, 0.75, 1.2);
        // Above 0.75: 2 T and 1 F; at or below it: 2 F.
        double Above = -(2 / 3.0 * Math.log(2 / 3.0) + 1 / 3.0 * Math.log(1 / 3.0)) / Math.log(2);
        // Weighted by side: 3 of the 5 values lie above, and the pure side below adds 0.
        assertEquals(0.6 * Above, TransferValueFinder.FindEntropy(True, False, 0.75, false, false), 1e-12);
        assertEquals(Above, TransferValueFinder.FindEntropy(True, False, 0.75, true, false), 1e-12);
        // Balanced, the T counts weigh 3 each and the F counts 2: 6 T and 2 F above, 4 F below.
        double Balanced = -(0.75 * Math.log(0.75) + 0.25 * Math.log(0.25)) / Math.log(2);
        assertEquals(8 / 12.0 * Balanced, TransferValueFinder.FindEntropy(True, False, 0.75, false, true), 1e-12);
        // TP 2, FP 1, FN 0: precision 2/3 and recall 1 give F1 = 2 × (2/3) / (5/3) = 0.8.
        assertEquals(0.8, TransferValueFinder.FindFScore(True, False, 0.75, 1), 1e-12);
        // No true values and nothing above 2 give 0 rather than an undefined ratio.
        assertEquals(0, TransferValueFinder.FindFScore(new ArrayList<Double>(), False, 2, 1), 0);
    }
}
