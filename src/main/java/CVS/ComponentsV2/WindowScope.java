/*
 * Declares three constants only; the enum holds no state or methods.
 */
package CVS.ComponentsV2;

public enum WindowScope {
    FRAME,
    APPLICATION,
    SCREEN;
}
