/*
 * Three logical combinators, AND, OR and OR_DATA, as plain constants.
 */
package CVS.K.algo;

public enum LogicalOperator
{
	AND,
	OR,
	OR_DATA
}
