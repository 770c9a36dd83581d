/*
 * SETTLEMENT copies read PriceSource.ST; VALUE copies pick a source from net trade direction.
 */
package CVS.whatif;

public enum UnderlyingType { SETTLEMENT, VALUE }
