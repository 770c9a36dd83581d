package CVS.ComponentsV2.toolbar;

/**
 * Accepts a text value
 */
public interface TextAcceptor {

    /**
     * Update the text in the tool bar
     */
    public void accept(String ll);
}
