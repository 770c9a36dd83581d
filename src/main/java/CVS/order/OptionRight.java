/*
 * Two option rights, put and call, with no fields or methods.
 */
package CVS.order;

public enum OptionRight {
    PUT,
    CALL
}
