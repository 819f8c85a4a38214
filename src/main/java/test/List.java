/*
 * Singly linked list of ListObject nodes from head, with tail appending and linear value search.
 */
package test;

public class List {
	public ListObject head;
	
	public void appendObject(ListObject l) {
		// Walks to the last node on every call, so appending takes time linear in the list length.
		if(head != null) {
			ListObject temp = head;
			while(temp.hasNext() == true) {
				temp = temp.getNextObject();
			}
			temp.setNextObject(l);
			
		}else {
			head = l;
		}
	}
	
	public void appendObject(int i) {
		appendObject(new ListObject(i));
	}
	
	public boolean containsObject(int i) {
		for(ListObject current=head ; current != null ; current = current.getNextObject()) {
			if(current.getData() == i) {
				return true;
			}
		}
		return false;
		
	}
	
}
