package CVS.contractview;

public enum ThemeRole {
    /**
     * the panel is the entire view background.
     */
    VIEW_PANEL,
    /**
     * the panel is a label in the view body.
     */
    VIEW_LABEL,
    /**
     * the panel is the whole header. 
     */
    HEADER_PANEL,
    /**
     * the panel is a header label
     */
    HEADER_LABEL,
    /**
     * Gets both the HEADER_TITLE color and the HEADER_TITLE font.
     */
    HEADER_TITLE
}
