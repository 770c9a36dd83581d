/*
 * Declares two plain constants with no fields or behaviour of their own.
 */
package CVS.ComponentsV2;

public enum InvocationMode {
    EXECUTE_WHEN_CALLED,
    DELAY_UNTIL_VISIBLE;
}
