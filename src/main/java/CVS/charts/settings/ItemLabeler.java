package CVS.charts.settings;

import java.awt.Component;

/**
 * ItemLabeler defines the methods for labeling items contained in an
 * ActionCommand menu.
 */
public interface ItemLabeler {
    /**
     * Resolve the new label of the associated item for the case of an ActionCommand menu.
     *
     * @param parent The parent component of the label.
     * @param currentLabel The old label.
     * @param mnemonic the character used when creating the item
     * @return the complete label for the item, or null to keep the previous selection.
     */
    String resolveLabel(Component parent, String currentLabel, char mnemonic);
    /**
     * Resolve the ActionCommand label of the associated item for the case of an ActionCommand menu.
     * @param text the text for the label.
     * @param mnemonic the character used when creating the item
     * @param newMnemonic the newly set mnemonic
     * @return the complete label for the item command.
     */
    String resolveCommandLabel(String text, char mnemonic, char newMnemonic);
}
