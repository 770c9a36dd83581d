/*
 * Receives the notice that a FilterDelay's delay has passed.
 */
package CVS.accounts.combo;

public abstract interface FilterDelayCallback
{
  public abstract void filterDelayExpired();
}
