/*
 * Wraps one boolean fixed at construction; only a getter exposes it.
 */
package CVS.ladder.view2;

/**
 * Boolean value holder.
 */
public class BooleanHolder {

	private boolean value;
	
	public BooleanHolder(boolean initialValue) {
		this.value = initialValue;
	}
	
	public boolean getValue() {
		return value;
	}

	
}
