/*
 * identity returns the given contract unchanged; the static table starts null.
 */
package CVS.dom.connection;

import CVS.contract.Contract;

import java.util.Hashtable;

public class OrderCacheUtil
{
  private static Hashtable cache = null;
  public static Contract identity(Contract contract)
  {
    return contract;
  }
}
