package CVS.priceselector;

/**
 * Side on which the ladder prices are drawn; a null alignment centres them.
 */
enum LadderAlignment {
    LEFT,
    RIGHT
}
