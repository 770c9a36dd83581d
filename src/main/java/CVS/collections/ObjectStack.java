package CVS.collections;

/**
 * Stack of objects implementation.
 * Plain and simple!
 */
public class ObjectStack {
	
	private int capacity;
	private Object[] items;
	private int top;
	private boolean released;
	
	/**
	 * Initializes a new instance of ObjectStack.
	 */
	public ObjectStack() {
		this(10);
	}
	
	/**
	 * Initializes the new initial capacity instance.
	 * 
	 * @param initialCapacity Initial stack capacity. Will grow when necessary.
	 */
	public ObjectStack(int initialCapacity) {
		// initialCapacity must be at least 1. With 0, the growth step adds min(0, 1024) = 0 slots.
		this.capacity = initialCapacity;
		this.items = new Object[this.capacity];
		this.top = -1;
		this.released = false;
	}
	
	/**
	 * Removes and destroys all items in the stack and then the stack itself.
	 */
	public synchronized void destroy() {
		if (released)
			return;
		this.released = true;
		// clear walks the array, so it must run before items is dropped.
		clear();
		this.items = null;
	}
	
	/**
	 * Adds the given item at the top of the stack.
	 * 
	 * @param item The item to add.
	 */
	public synchronized void push(Object item) {
		if (released) {
			return;
		}
		// Nulls are never stored, so a null from pop or peek means the stack is empty or
		// destroyed.
		if (item == null)
			return;
		
		//Add item
		top++;
		
		//Make sure capacity is not exceeded
		if (top == capacity) {
			//Expand by the current capacity, at most 1024
			int grow = Math.min(capacity, 1024);
			// For example, capacity 10 grows to 20, and 4096 grows by 1024 to 5120.
			Object[] newStack = new Object[capacity + grow];
			System.arraycopy(items, 0, newStack, 0, capacity);
			items = newStack;
			capacity += grow;
		}
		items[top] = item;
	}
	
	/**
	 * Removes and returns an object from the top of the stack, or null.
	 */
	public synchronized Object pop() {
		if (released) {
			return null;
		}
		if (top < 0)
			return null;
		//Get top
		Object item = items[top];
		//Remove
		items[top] = null;
		top--;
		return item;
	}
	
	/**
	 * Returns the top-most item without removing it.
	 * 
	 * @return The item on top of the stack, or null.
	 */
	public synchronized Object peek() {
		if (released) {
			return null;
		}
		if (top < 0)
			return null;
		return items[top];
	}
	
	
	/**
	 * Returns whether the stack is empty.
	 */
	public boolean isEmpty() {
		// A destroyed stack always reports empty.
		if (released) {
			return true;
		}
		return top < 0;
	}
	
	/**
	 * Removes all items from the stack.
	 */
	public synchronized void clear() {
		for (int i = 0; i < items.length; i++)
			items[i] = null;
		top = -1;
	}

	/**
	 * Returns the number of items in the stack.
	 * 
	 * @return The number of items in the stack.
	 */
	public int size() {
		return top + 1;
	}

}
