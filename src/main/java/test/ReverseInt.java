/*
 * Reverses the decimal digits of a number by repeatedly moving its last digit onto the end of the
 * output.
 */
package test;

public class ReverseInt {
	public static void main(String []args)
    {
          long ausgabe = 0;
                                                         // Lösungsbeispiel für
                                                         // eingabe 123456789
          long eingabe = 123456789;               // Startwert

          // The loop runs only while the input is above 0, so 0 or a negative start prints 0.
          while (eingabe>0) {
                ausgabe *= 10;                           //ausgabe*=10
                ausgabe += eingabe % 10;           //ausgabe+= 9
                eingabe = eingabe/10;                // Ganzzahldivision
          }
          System.out.println(ausgabe);
    }
}
