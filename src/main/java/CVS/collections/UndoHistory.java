/*
 * Keeps a bounded linear history where position marks the current item; add discards any redo
 * entries beyond it and, once the array is full, drops the oldest item, while undo and redo move
 * position within 0..length-1.
 */
package CVS.collections;

public class UndoHistory {
    private int capacity;
    private int length;
    private int position;
    private Object[] items;

    public UndoHistory(int initialCapacity) {
    	if (initialCapacity < 1) initialCapacity = 1;
        
        items = new Object[initialCapacity];
        
        capacity = initialCapacity;
        length = 0;
        position = -1;
    }

    public void add(Object value) {
    	// When full, e.g. capacity 3 holding A,B,C at position 2, adding D shifts to B,C and then
    	// stores D.
    	if (position == capacity - 1) removeOldest();
    	
        items[++position] = value;
        
        length = position + 1;
    }
    
    private void removeOldest() {
    	// shift all elements one place down, dropping the oldest
		for (int i=0; i < length - 1; i++)
			items[i] = items[i + 1];
    	
    	position--;
    	length--;
    }

    public Object undo() {
        // Returns null at index 0 or on an empty history, where position is -1.
        if (position <= 0) return null;
        return items[--position];
    }
    
    public Object redo() {
        if (position >= length - 1) return null;
        return items[++position];
    }
    
    // go to the 1st item in this history
    public Object goToFirst() {
    	Object first = items[0];
    	
    	position = 0;
    	
    	return first;
    }
    
    public boolean canUndo() {
    	return position > 0;
    }

    public boolean canRedo() {
    	return position < length - 1;
    }

    public void clear() {
        for (int i=0; i<items.length; i++) 
            items[i] = null;
        
        length = 0;
        position = -1;
    }
}
