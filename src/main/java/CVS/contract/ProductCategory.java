/*
 * Defines special product categories, each holding a single-bit long flag, from 0x1 up to 0x2000,
 * so several categories can be ORed into one mask and tested against getFlag.
 */
package CVS.contract;

/** <b>Special categories of products.</b>
  */

public enum ProductCategory
{
  FUTURES(0x00000001L),
  CHAINS_TYPE(0x00000002L),
  OPTIONS(0x00000004L),
  STOCKS(0x00000008L),
  STRATEGIES(0x00000010L),
  ERIS(0x00000020L),
  FX(0x00000040L),
  CFD(0x00000080L),
  EQT_OUTRIGHTS(0x00000100L),
  EQT_DERIVATIVES(0x00000200L),
  PAR_YIELDS(0x00000400L),
  XL(0x00000800L),
  MATURITY(0x00001000L),
  SEARCH(0x00002000L);

  /**
   * Bit value of the category. Every constant sets a different bit, so no two categories share a
   * flag.
   */
  private long flag;

  ProductCategory(long flag)
  {
   this.flag = flag;
  }

  public long getFlag()
  {
    return flag;
  }
}
