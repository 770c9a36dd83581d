package CVS.workspace;

/**
 *  Interface for a component that needs notification of changes
 *  to the selected table header version
 */
public interface FilterHeaderVersionListener {

    /**
     * Called after setHeaderVersionEnabled changes the version.
     */
    public void filterTableHeaderVersionChanged();

}
