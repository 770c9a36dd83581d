package CVS.ComponentsV2.toolbar;

/**
 * Enumeration for when the toolbar is updating it's buttons.
 * 
 */
enum RebuildState {
    /**
     * ToolBar uses SHOULD_REBUILD to avoid queuing a second rebuild.
     */
    IDLE,
    SHOULD_REBUILD,
    IS_REBUILDING

}
