/*
 * Names two color layers: foreground and background.
 */
package CVS.ladder.view2;

public enum ColorLayer
{
    FORE, BACK,
}
