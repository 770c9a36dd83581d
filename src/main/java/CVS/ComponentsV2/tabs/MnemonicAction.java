/*
 * Selects the tab whose mnemonic matches the first character of the action command, using the
 * mnemonic-to-index map kept by TabbedPaneUI.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.PageTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MnemonicAction extends AbstractAction
{
  /**
    * Activate the tab using a mnemonic
     * @param e the ActionEvent object
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        PageTabbedPane tabPane = (PageTabbedPane)e.getSource();
        TabbedPaneUI ui;

        if (tabPane == null || !(tabPane.getUI() instanceof TabbedPaneUI))
            return;
        
        // get the component UI
        ui = (TabbedPaneUI)tabPane.getUI();
        String command = e.getActionCommand();

        if (command == null || command.length()<=0)
            return;

        int mnemonic = e.getActionCommand().charAt(0);

        // Lower-case letters are folded to upper case before the map lookup, e.g. 'b' (98) minus
        // 32 gives 'B' (66).
        if (mnemonic>='a' && mnemonic<='z')
            mnemonic -= ('a' - 'A');
        
        Integer mngr = (Integer)ui.mnemonicIndices.get(mnemonic);

        // A disabled tab is left unselected.
        if (mngr != null && tabPane.isEnabledAt(mngr))
            tabPane.setSelectedIndex(mngr);  
    }
}
