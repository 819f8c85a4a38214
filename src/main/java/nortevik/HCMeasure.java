/*
 * An abstract score computed on a Node, with a name and a range. By default a larger score counts
 * as better.
 */
package nortevik;

import mitafen.Node;

public abstract class HCMeasure
{
	public abstract double Run(Node CurrentNode);
	public abstract String Name();
	public abstract double Min();
	public abstract double Max();
	
	public boolean ABetterThanB(double A, double B)
	{
		if (A>B)
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
}
