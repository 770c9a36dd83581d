/*
 * Two choices, left or right, for the direction of a compression.
 */
package CVS.ComponentsV2.shortcuts;

public enum CompressDirection {
    COMPRESS_TO_LEFT,
    COMPRESS_TO_RIGHT;
}
