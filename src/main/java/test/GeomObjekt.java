/*
 * Abstract base storing an integer x/y position; print does nothing here.
 */
package test;

public abstract class GeomObjekt {
	public GeomObjekt(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	protected int x;
	protected int y;
	
	public void print() {
		
	}
}
