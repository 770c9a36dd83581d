/*
 * Two-valued direction: forward or backward.
 */
package CVS.workspace;

enum Direction {
	FORWARD,BACKWARD
}
