/*
 * Lists the two modes for the logo of a waiting window: shown or not shown.
 */
package CVS.ComponentsV2.state;

public enum LogoMode {
    ENABLED,
    DISABLED
}
