/*
 * Weights six digits by 2,1,4,3,2,1 and compares the sum's last digit with nr[5].
 */
package test;

public class Loops2 {

	public static void main(String[] args) throws Exception {
		int[] nr = new int[6];

		nr[0] = 9;
		nr[1] = 4;
		nr[2] = 2;
		nr[3] = 2;
		nr[4] = 2;
		nr[5] = 2;

		int quersumme = 0;

		quersumme = nr[0]*2 + nr[1]*1 + nr[2]*4 + nr[3]*3 + nr[4]*2 + nr[5]*1;

		// Here the sum is 18+4+8+6+4+2=42, so 42%10=2 matches nr[5], printing "Richtig" and then
		// throwing.
		if (nr[5] == quersumme % 10) {
			System.out.println("Richtig");
			throw new Exception("Die Zeit ist noch nicht abgelaufen!");
		}

		else {
			System.out.println("Falsch " + quersumme + " " + nr[5]);
		}
	}

}
