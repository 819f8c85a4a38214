package valtalix;

import java.util.LinkedList;

/**
 * A bottom-up merge sort for arrays and a recursive merge sort for linked lists, both keeping
 * equal elements in their input order.
 */
public class StableMergeSort {// Stable merge sort for arrays and linked lists of Sortable
	
	   public static class Sortable implements Comparable<Sortable>    {
		   
		public int Value;   /**** order of this object  ****///
	  
		public int OriginalIndex;
		  
		public int compareTo(final Sortable CompareTo) {
			// The comparison uses subtraction, so it stays correct only while the difference
			// between Values fits in an int.
			return (Value - CompareTo.Value);	
		}
	}
	
	/********** MERGE SORT ***********//** Merges the sorted runs [Start, Middle) and [Middle, End) **///
	
	private static void SortArray(Sortable[] SortThis, int Start, int Middle, int End) {
		
		Sortable[] Temp = new Sortable[End - Start];
		int Left = 0, Right = 0, Current = 0;
		
		// Taking the left element on ties (<= 0) is what keeps the sort stable.
		while ((Left < (Middle - Start)) && (Right < (End - Middle)))
			Temp[Current++] = (	SortThis[Start + Left].compareTo(SortThis[Middle + Right]) <= 0 ? 			SortThis[Start + Left++] : SortThis[Middle + Right++]);
		
		while (Left < (Middle - Start))
			Temp[Current++] = SortThis[Start + Left++];
		
		while (Right < (End - Middle))
			Temp[Current++] = SortThis[Middle + Right++];	
		
		for (int k = 0; k < Temp.length; k++)
			SortThis[Start + k] = Temp[k];
	}
	
	/********** MERGE SORT ***********//** This method will implement method to sort an array **///

	public static void SortArray(Sortable[] SortThis) {
		// Run width i doubles each pass. With a length of 5, the passes merge pairs, then runs of
		// 2, then runs of 4 with the trailing 1.
		for (int i = 1; i<SortThis.length; i *= 2)
			for (int j = i; j<SortThis.length; j += (2 * i))
				SortArray(SortThis, j - i, j, Math.min(j + i, SortThis.length));
	}
	
	/********** MERGE SORT ***********//** This method will implement method to sort a LinkedList **///
	public static void SortList(LinkedList<Sortable> SortThis)  {
		
		int Size = SortThis.size();
		
		if (Size <= 1) return;
		
		LinkedList<Sortable> Left = new LinkedList<Sortable>(), Right = new LinkedList<Sortable>();
		
		// Left takes the first ceil(Size/2) elements in order. For Size 5 that is 3, leaving 2 for
		// Right.
		while (SortThis.size() > (Size / 2))
			Left.add(SortThis.poll());
		
		while (!SortThis.isEmpty()) 
			Right.add(SortThis.poll());
		
		SortList(Left);
		SortList(Right);
		
		// Ties take from Left, so equal elements keep their original order.
		while ( (!Left.isEmpty()) && (!Right.isEmpty()))
				SortThis.add(( (Left.peek().compareTo(Right.peek())) <= 0 ? Left.poll() : Right.poll()));
		
		while (!Left.isEmpty())
			SortThis.add(Left.poll());
		
		while (!Right.isEmpty())
			SortThis.add(Right.poll());
	}
	
	public static void main(String[] Args) {}
}
