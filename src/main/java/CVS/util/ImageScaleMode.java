/*
 * Placement modes for ScaledImagePanel: centered (Scaled) or top-left (Maximized).
 */
package CVS.util;

enum ImageScaleMode
{
    Maximized,
    Scaled
}
