package CVS.workspace;

/**
 * Supplies a width and height together with a name and description.
 */
interface SizeProvider {
    public int getWidth();
    public int getHeight();
    public String getName();
    public String getDescription();
}
