/*
 * Tells whether an RTD field carries a number or text.
 */
package CVS.k.server;

public enum ValueType
{
	NUMERIC, TEXT;
}
