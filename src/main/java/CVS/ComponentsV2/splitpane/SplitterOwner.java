package CVS.ComponentsV2.splitpane;

/**
 * The component that holds a SingleSplitterPane; the pane keeps it as its owner.
 */
public interface SplitterOwner
{
}
