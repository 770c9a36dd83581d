/*
 * Two port kinds, SIGNAL and DATA, with no attached data.
 */
package CVS.K.algo;

public enum PortKind
{
	SIGNAL, DATA
}
