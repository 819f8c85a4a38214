/*
 * Linked-list node holding one int; nextObject stays null at the tail, which hasNext reports as
 * false.
 */
package test;

public class ListObject {
	private ListObject nextObject;
	private int data;

	public ListObject(int data) {
		this.data = data;
	}

	public ListObject getNextObject() {
		return nextObject;
	}

	public void setNextObject(ListObject nextObject) {
		this.nextObject = nextObject;
	}

	public boolean hasNext() {
		if (nextObject != null)
			return true;

		return false;

	}

	public int getData() {
		return data;
	}

}
