/*
 * Sorts eleven values with repeats, once as an array and once as a linked list, and checks that
 * both results are ascending with equal values in their input order.
 */
package valtalix;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import valtalix.StableMergeSort.Sortable;

public class StableMergeSortTest
{
    private static Sortable[] Input()
    {
        int[] Values = { 5, 3, 5, 1, 3, 3, 9, 0, 5, 1, 2 };
        Sortable[] Return = new Sortable[Values.length];
        for (int i = 0; i < Values.length; i++)
        {
            Return[i] = new Sortable();
            Return[i].Value = Values[i];
            // The input position, kept so that stability can be checked after sorting.
            Return[i].OriginalIndex = i;
        }
        return Return;
    }

    private static void AssertSortedAndStable(List<Sortable> Sorted)
    {
        assertTrue(Sorted.size() == 11);
        for (int i = 1; i < Sorted.size(); i++)
        {
            Sortable Before = Sorted.get(i - 1), After = Sorted.get(i);
            // Each neighbouring pair must rise strictly in value, or tie in value with a rising
            // input index; a swapped pair of the 5s at indices 0 and 2 would fail.
            assertTrue(Before.Value < After.Value
                    || (Before.Value == After.Value && Before.OriginalIndex < After.OriginalIndex));
        }
    }

    @Test
    public void ArraysAndListsSortKeepingEqualValuesInInputOrder()
    {
        Sortable[] Array = Input();
        StableMergeSort.SortArray(Array);
        AssertSortedAndStable(Arrays.asList(Array));
        LinkedList<Sortable> List = new LinkedList<Sortable>(Arrays.asList(Input()));
        StableMergeSort.SortList(List);
        AssertSortedAndStable(List);
    }
}
