package test;

public class Prob {

	// Summe der Reihe 2.5 * 0.25^i für i = 0 bis 27
	public static void main(String[] args) {
		double answer = 2.5;
		// Terms i = 1 to 27 added to the i = 0 term 2.5; the sum approaches 2.5 / 0.75 ≈ 3.333.
		for(int i = 1; i < 28; i++){
			answer += Math.pow(0.25, i) * 2.5;
		}
		System.out.println(answer);
	}

}
