package CVS.workspace;

/**
 * Compass directions, including the corners.
 */
public enum Direction2 {
    /**
     * Sides first, then corners; declaration order fixes ordinal().
     */
    NORTH,
    SOUTH,
    EAST,
    WEST,
    NORTH_EAST,
    NORTH_WEST,
    SOUTH_EAST,
    SOUTH_WEST
}
