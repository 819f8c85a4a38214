/*
 * GeomObjekt subclass storing an extra double d; print writes "Kreis".
 */
package test;

public class Kreis extends GeomObjekt{
	
	public Kreis(int x, int y, double d) {
		super(x,y);
		this.d = d;
	}

	private double d;
	
	@Override
	public void print() {
		System.out.println("Kreis");
	}
}
