/*
 * Prints a recursive function f(n)=f(n/2)+f(n/4), with f(0)=0 and f(1)=1, next to a queue-based
 * loop computing the same value, for n from 10000 to 90000.
 */
package test;

import java.util.LinkedList;

public class Iterative {
	public static void main(String[] args){
		for(int i = 10000; i < 100000; i+=10000){
			System.out.println("For "+i);
			System.out.println(iterativefn(i));
			System.out.println(recursefn(i));
			System.out.println();
		}
	}
	
	public static int recursefn(int n){
		if(n==0){return 0;}
		if(n==1){return 1;}
		
		return recursefn(n/2) + recursefn(n/4);
	}
	
	public static int iterativefn(int n){
		
		if(n==1){return 1;}
		if(n==0){return 0;}
		if(n==2){return 1;}
		
		LinkedList<Integer> taskNotes = new LinkedList<Integer>();
		taskNotes.add(new Integer(n));
		
		Integer n1;
		int result = 0;
		
		while(!taskNotes.isEmpty()){
			n1 = taskNotes.getFirst();
			
			// A child argument of 1 or 2 has value 1 and is counted directly, 0 adds nothing, and
			// larger ones are queued; e.g. n1=5 gives 5/2=2 and 5/4=1, adding 2.
			if(n1.intValue()/ 2 == 1 || n1.intValue()/ 2 == 2){
				result++;
			}else{
				if(n1.intValue()/ 2 != 0){
					taskNotes.add(new Integer((n1.intValue() / 2)));
				}
			}
			
			if(n1.intValue()/ 4 == 1 || n1.intValue()/ 4 == 2){
				result++;
			}else{
				if(n1.intValue()/ 4 != 0){
					taskNotes.add(new Integer((n1.intValue() / 4)));
				}
			}
			
			// remove(Object) drops the first equal element, which is the head just read.
			taskNotes.remove(n1);
		}	
		
		return result;
	}

}
