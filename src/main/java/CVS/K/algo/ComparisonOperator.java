/*
 * Five comparison operators, EQ, LS, GT, LSEQ and GTEQ, as plain constants.
 */
package CVS.K.algo;

public enum ComparisonOperator
{
	EQ,
	LS,
	GT,
	LSEQ,
	GTEQ,
}
