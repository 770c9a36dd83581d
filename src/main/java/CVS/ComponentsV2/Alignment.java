package CVS.ComponentsV2;

/**
 * Specifies the alignment of a text relative to its encompassing field
 */
public enum Alignment {
    /**
     * Only horizontal placement is expressed here; there is no vertical option.
     */
    CENTERED,
    TO_RIGHT,
    TO_LEFT
}
