/*
 * Product filters, each holding its own power-of-two bit from 1 to 4096 and a product category.
 * The distinct bits let any set of filters be stored in one long mask, and the category lets that
 * mask be mirrored into per-category settings.
 */
package CVS.contract;

public enum ProductFilter {
  FUTURES(1L, ProductCategory.FUTURES),
  CHAINS_TYPE(2L, ProductCategory.CHAINS_TYPE),
  OPTIONS(4L, ProductCategory.OPTIONS),
  STOCKS(8L, ProductCategory.STOCKS),
  STRATEGIES(16L, ProductCategory.STRATEGIES),
  ERIS(32L, ProductCategory.ERIS),
  FX(64L, ProductCategory.FX),
  CFD(128L, ProductCategory.CFD),
  EQT_OUTRIGHTS(256L, ProductCategory.EQT_OUTRIGHTS),
  EQT_DERIVATIVES(512L, ProductCategory.EQT_DERIVATIVES),
  PAR_YIELDS(1024L, ProductCategory.PAR_YIELDS),
  XL(2048L, ProductCategory.XL),
  MATURITY(4096L, ProductCategory.MATURITY);
  
  private long bit;
  
  private ProductCategory category;

  ProductFilter(long bitValue, ProductCategory category) {
    this.bit = bitValue;
    this.category = category;
  }

  /**
   * Package-private, so only code in this package builds or tests masks with the raw bits.
   */
  final long getBit() {
    return this.bit;
  }

  public ProductCategory getCategory() {
    return this.category;
  }
}
