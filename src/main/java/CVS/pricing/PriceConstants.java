package CVS.pricing;

/**
 * Constants shared by the price values. PriceValue keeps its special tokens ("MAX", "MIN") and
 * its types (PriceType) itself, so no constant is declared here yet.
 */
public interface PriceConstants {
}
