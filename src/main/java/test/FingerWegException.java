/*
 * Checked exception that only passes its message on to Exception.
 */
package test;

public class FingerWegException extends Exception{

	public FingerWegException(String message) {
		super(message);
	}

}
