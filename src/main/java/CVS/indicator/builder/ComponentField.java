/*
 * Names the identifier fields a chart component can have; these are the keys used to store and
 * look up its editor fields.
 */
package CVS.indicator.builder;

public enum ComponentField {
    VALUE,
    OPEN,
    CLOSE,
    HIGH,
    LOW,
    BUY,
    SELL
}
