package CVS.chart;

/**
 * Determines location of the balloon
 * depending on position of the owner object
 */
public enum BalloonPlacement {
    
    /*
     * Place balloon to the Left of owner.
     * If does not fit into requested position, 
     * then balloon will be placed on the Right of the owner
     */
    LEFT_OF_OWNER,
    /*
     * Place balloon to the Right of owner.
     * If does not fit into requested position, 
     * then balloon will be placed on the Left of the owner
     */
    RIGHT_OF_OWNER,
    /*
     * Place balloon Bellow of owner.
     * If does not fit into requested position, 
     * then balloon will be placed Above of the owner
     */
    BELLOW_OWNER,
    /*
     * Place balloon Above of owner.
     * If does not fit into requested position, 
     * then balloon will be placed Bellow of the owner
     */
    ABOVE_OWNER,
    
    /*
     * Place balloon to the Left of the visible area.
     * If does not fit into requested position, 
     * then balloon will be placed on the Right of the visible area
     */
    LEFT_OF_OWNER_NO_COLLISION,
    /*
     * Place balloon to the Right of the visible area.
     * If does not fit into requested position, 
     * then balloon will be placed on the Left of both owner and visible area
     */
    RIGHT_OF_OWNER_NO_COLLISION,
    /*
     * Place balloon Above of the visible area,
     * horizontally aligned with the owner
     */
    BELLOW_OWNER_NO_COLLISION,
    /*
     * Place balloon Above of the visible area.
     * If does not fit into requested position, 
     * then balloon will be placed Bellow of the visible area
     */
    ABOVE_OWNER_NO_COLLISION
    
}
