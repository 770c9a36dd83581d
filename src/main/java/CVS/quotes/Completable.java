/*
 * Declares one check, isSatisfied, which MdpSession.setCondition accepts as a condition.
 */
package CVS.quotes;

public interface Completable
{
  boolean isSatisfied();
}
