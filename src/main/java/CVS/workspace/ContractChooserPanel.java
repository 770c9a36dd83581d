/*
 * Pop-up content where the user types a contract and confirms it with Ok or Cancel. The button
 * pane and the key listener both feed commands into onCommand. Ok stores the field's contract in
 * the parent panel's selectedContract and sets contractChosen, but only when isContractEntered
 * finds a contract; otherwise a message window is shown and the pop-up stays open. A focus
 * listener passes focus on to the field, and dispose detaches the button listener before queuing a
 * task that empties the panel.
 */
package CVS.workspace;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.ContractField;
import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class ContractChooserPanel extends CVS.ComponentsV2.PopupContent {
   
    ContractField contractField;
    private OkCancelPane buttonPanel;
    /**
     * Set to true only by an Ok with a contract present; Cancel and Escape leave it false.
     */
    boolean contractChosen = false;
    final NewWorkspacePanel panel;

    public ContractChooserPanel(NewWorkspacePanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
        buttonPanel = new OkCancelPane(SwingConstants.CENTER, 10, "Ok", "Cancel", IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"));
        // dispose calls getActionListener again to remove this listener, so removal works only if
        // it returns an equal listener both times.
        buttonPanel.addListener(getActionListener());
        buildLayout();
    }
   
    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() reports true; only otherwise are the
        // field and the button pane disposed.
        if(canClose()) {
            return;
        }
        contractField.dispose();
        buttonPanel.removeListener(getActionListener());
        buttonPanel.dispose();
        CVS.util.SwingUtils.invokeLater(new ClearContractTask(this));
        super.dispose();
    }
   
    private void buildLayout() {
        ComponentPanel labelPane = new ComponentPanel();
        labelPane.setLayout(new BoxLayout(labelPane, BoxLayout.X_AXIS));
       
        JLabel contractLabel = new JLabel(Messages.getMessage("OrderEntry", "Contract"));
        contractLabel.setFont(panel.baseFont);
        contractField = new ContractField("Contract Field");
        contractField.setFocusable(true);
        contractField.addKeyListener(new ContractKeyListener(this));
        contractField.addFocusListener(new ContractFocusListener(this));
       
        labelPane.add(Box.createHorizontalStrut(10));
        labelPane.add(contractLabel);
        labelPane.add(Box.createHorizontalStrut(10));
        labelPane.add(contractField);
        labelPane.add(Box.createHorizontalStrut(10));
       
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(labelPane);
        add(Box.createVerticalStrut(10));
        add(buttonPanel);
        setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
    }
   
    @Override
    protected void onCommand(String command) {
        if(command.equals("Ok")) {
            if(isContractEntered()) {
                panel.selectedContract = contractField.getContract();
                contractChosen = true;
                requestClose();
            }
        }
        else if (command.equals("Cancel")) {
            requestClose();
        }
        else {
            super.onCommand(command);
        }
    }
   
    protected boolean isContractEntered() {
        if (contractField.getContract() == null) {
            new CVS.ComponentsV2.dialogs.MessageWindow(Messages.getMessage("General", "Please enter a contract in the box above"))
                .showPopupTitled(this, Messages.getMessage("General", "Trading workspace contract chooser"), true);
            return false;
        }
        return true;
    }

}
