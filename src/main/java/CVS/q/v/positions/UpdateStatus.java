/*
 * Tracks whether an UpdateTask is waiting or running (INITED) or has finished (EXECUTED).
 */
package CVS.q.v.positions;

//---------------------------------------------------------------------------

enum UpdateStatus
{
  INITED,
  EXECUTED
}
