/*
 * Holds two ObjectLists as a pair; the constructor requires a validator but does not keep it.
 */
package CVS.formula.validation;

import CVS.collections.ObjectList;

import java.util.Objects;

/**
 * Simple pair class.
 */
class OperandPair
{
	ObjectList first;
	ObjectList second;

	public OperandPair(FormulaValidator v, ObjectList first,
					   ObjectList second)
	{
		// Throws NullPointerException when v is null; v is never stored.
		Objects.requireNonNull(v);
		this.first = first;
		this.second = second;
	}

	public ObjectList getFirst()
	{
		return first;
	}

	public ObjectList getSecond()
	{
		return second;
	}
}
