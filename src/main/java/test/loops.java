/*
 * Prints the running sums 1 2 4 7 11 16 22 29 37 three times, using a for, a while and a do-while
 * loop.
 */
package test;

public class loops {

	public static void main(String[] args) {
		int n = 1;
		for (int i = 0; i < 9; i++) {
			n += i;
			System.out.print(n + " ");
		}
		System.out.println();

		n = 1;
		int i = 0;
		while (i < 9) {
			n += i;
			System.out.print(n + " ");
			i++;
		}
		System.out.println();

		n = 1;
		i = 0;
		do {
			n += i;
			System.out.print(n + " ");
			i++;
		} while (i < 9);
	}
}
