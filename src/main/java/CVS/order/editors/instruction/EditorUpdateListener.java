package CVS.order.editors.instruction;

/**
 * Interface for listener for the clicks on the combo boxes from Advanced Iceberg Editor
 */
public interface EditorUpdateListener{
    /**
     * Called after either mode combo changes, once the cards and row heights are updated.
     */
    void update();
}
