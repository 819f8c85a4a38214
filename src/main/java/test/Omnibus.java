package test;

public class Omnibus extends Auto {
	int anzahlSitze;

	// Konstruktor der Omnibus Klasse! Es werden sofort die Werte des Omnibus übergeben!
	public Omnibus(int kmStand, double verbrauch, double tankVolumen, double kraftstoffVorrat, int anzahlSitze) {
		super(kmStand, verbrauch, tankVolumen, kraftstoffVorrat);
		this.anzahlSitze = anzahlSitze;
	}
	
	// Diese Methode gibt die Kilometer, die Kraftstoffmenge, das Volumen und die Sitze zurück!
	public String toString() {
		// Appends the seat count to the Auto description.
		return super.toString() + "\nAnzahl Sitze: " + anzahlSitze;
	}
	
	public static void main(String[] args) {
		Omnibus test1 = new Omnibus(0, 5.0, 50.0, 30.0, 100);
		test1.info();
		// 100 km at 5.0 l/100km uses 5 litres, leaving 25.
		test1.fahren(100);
		test1.info();
		System.out.println(test1.toString());

	}

}
