package test;

public class Auto {
	// mit dieser Klasse kann man die Werte eines Autos speichern und später 
	// über seine Methoden testen!
	private int kmStand;
	private double verbrauch;
	private double tankVolumen;
	private double kraftstoffVorrat;
	
	// Konstruktor der Auto Klasse! Es werden sofort die Werte des Autos übergeben!
	public Auto(int kmStand, double verbrauch, double tankVolumen, double kraftstoffVorrat) {
		this.kmStand = kmStand;
		this.verbrauch = verbrauch;
		this.tankVolumen = tankVolumen;
		this.kraftstoffVorrat = kraftstoffVorrat;
	}
	
	// Diese Methode listet alle wichtigen Daten des Autos auf!
	public void info() {
		System.out.println("Gefahrene Kilometer: "+ kmStand);
		System.out.println("Liter Benzin: " + kraftstoffVorrat);
	}
	
	// Diese Methode gibt die Kilometer, die Kraftstoffmenge und das Volumen zurück!
	public String toString() {
		return "Kilometer: "+ kmStand+
				"\nVerbrauch auf 100km: "+verbrauch+
				"\nMax Tankvolumen: "+tankVolumen+
				"\nMomentaner Benzinvorrat: "+kraftstoffVorrat;
	}
	
	// Diese Methode rechnet aus, wie viel sprit ein Auto braucht um eine gewisse Strecke zu fahren!
	public void fahren(int km) {
		// Consumption is per 100 km, so 300 km at 5.0 l/100km needs 15 litres.
		double liter = km * (verbrauch/100);
		// When the tank cannot cover the trip, only the reachable distance is added and the tank
		// is emptied; with 30 litres at 5.0 that is 600 km.
		if(kraftstoffVorrat - liter < 0){
			// The cast truncates toward zero, so partial kilometres are dropped.
			int restKm = (int) ( (kraftstoffVorrat / verbrauch)*100);
			kraftstoffVorrat = 0;
			kmStand += restKm;
		}else {
			kraftstoffVorrat = kraftstoffVorrat - liter;
			kmStand += km;
		}
	}
	
	// Diese Methode füllt den Tank auf, höchstens bis zum Tankvolumen
	public void tanken(double liter) {
		// Caps the fill at tankVolumen; with 15 litres left in a 50 litre tank, tanken(45.0) adds
		// only 35.
		if( (liter + kraftstoffVorrat) > tankVolumen) {
			liter = tankVolumen - kraftstoffVorrat;
		}
		kraftstoffVorrat = kraftstoffVorrat + liter;
	}

	public static void main(String[] args) {
		Auto goggoMobil = new Auto(0, 5.0, 50.0, 30.0);
		goggoMobil.fahren(300);
		goggoMobil.tanken(45.0);
	}

}
