/*
 * INITED from construction or reset until the recalculation has run, EXECUTED afterwards.
 */
package CVS.q.v.positions;

enum SimpleState {

	INITED,
	EXECUTED;
}
