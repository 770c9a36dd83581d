package CVS.contract;

/**
 * Which asset classes the asset suggestions of a contract field may offer.
 */
public interface AssetClassFilter {

   boolean allowsFutures();

   boolean allowsStocks();

   boolean allowsFx();

   boolean allowsCfd();

   boolean allowsParYields();

   boolean allowsOutright();
}
