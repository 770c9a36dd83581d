/*
 * Ten input value kinds, covering scalars, arrays, strings, prices, contracts, quotes and orders.
 */
package CVS.K.algo;

public enum InputType
{
	INT,
	DOUBLE,
	NUMERIC,
	INT_ARRAY,
	DOUBLE_ARRAY,
	STRING,
	PRICE,
	CONTRACT,
	QUOTE,
	ORDER
}
