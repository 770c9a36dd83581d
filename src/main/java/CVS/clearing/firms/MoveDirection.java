/*
 * Names four move directions; no behavior is attached to them here.
 */
package CVS.clearing.firms;

enum MoveDirection
{
	MOVE_DB_UP,
	MOVE_UP,
	MOVE_DOWN,
	MOVE_DB_DOWN,
}
