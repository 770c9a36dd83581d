/*
 * Names the two ways a contingency can run, manual or automated.
 */
package CVS.contingency2;

enum ContingencyMode {
	
	MANUAL,
	AUTOMATED
}
