/*
 * Two port modes, OPTIONAL and BROADCAST, as plain constants.
 */
package CVS.K.algo;

public enum PortMode
{
	OPTIONAL, BROADCAST
}
