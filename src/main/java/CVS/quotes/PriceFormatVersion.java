/*
 * Price string formats; a PFI attribute of "2.0" selects V2, anything else V1.
 */
package CVS.quotes;

public enum PriceFormatVersion {

    V1, V2

}
