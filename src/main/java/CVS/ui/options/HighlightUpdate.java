package CVS.ui.options;

/**
 * Implement this interface if you want to enqueue highlights
 * so the Updater can process them.
 */
public interface HighlightUpdate
{

}
