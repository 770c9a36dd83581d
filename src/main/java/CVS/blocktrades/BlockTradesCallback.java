/*
 * Lets the settings panel pass edited settings back for saving as the default or applying
 * everywhere.
 */
package CVS.blocktrades;

public interface BlockTradesCallback {
    void saveAsDefault(BlockTradesSettings settings);

    void applyToAll(BlockTradesSettings settings);
}
