package CVS.volskew;

/**
 * ModelChangeHandler implements this to resync settings and repaint the panel.
 */
public interface SkewModelObserver {

    /**
     * Called with the SkewModel that changed
     */
    public void modelChanged(SkewModel aModel);

}
