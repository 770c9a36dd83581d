/*
 * Cell contract: store a boxed value, read it back, render it.
 */
package CVS.equivalents;

interface Value2
{
	void setValue(Object o);
	Object getValue();
	String toDisplayString();
}
