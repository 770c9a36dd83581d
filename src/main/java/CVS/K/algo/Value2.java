/*
 * Typed holder for an untyped value: the type is fixed at construction, and only this class and
 * its subclasses can set the value.
 */
package CVS.K.algo;

import CVS.LifecycleObject;

import java.util.Objects;

public class Value2 extends LifecycleObject
{
	private InputType type;
	private Object value;
	
	protected Value2(InputType type) {
		this.type = type;
	}
	
	@Override
	protected void release()
	{
		if(isReleased2())
			return;
		
		super.release();
	}
	
	public InputType getType() {
		return type;
	}
	
	protected void setValue(Object value) {
		this.value = value;
	}
	
	public Object getValue() {
		return value;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null)
			return false;
		
		if(o == this) 
			return true;
		
		if(o instanceof Value2) {
			Value2 other = (Value2)o;
			// Two values are equal when their toString results match; the type and value fields
			// are not compared directly, and hashCode hashes the same string, so equals and
			// hashCode stay consistent.
			return this.toString().equals(other.toString());
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Objects.hashCode(this.toString());
		return result;
	}
}
