/*
 * Shows a popup that asks the user to pick a pricing model, with a prompt label and a
 * TypeSelectorPanel side by side above an OK/Cancel bar. The bar's commands reach onCommand
 * through getActionListener(). onCommand records whether the user confirmed and then asks the
 * popup to close. Callers check isConfirmed() and then read getSelectedModel(), which returns the
 * selector's current type whether or not the dialog was confirmed.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.G.greeks.PricingModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class ModelSelectorDialog extends PopupContent {

    private OkCancelPane buttonBar;
    private TypeSelectorPanel modelSelector;
    /**
     * Set only by onCommand: true after "Ok", false after "Cancel"; stays false if the popup
     * closes any other way.
     */
    private boolean confirmed;

    /**
     * creates a new model selector dialog
     */
    public ModelSelectorDialog(PricingModel selectedModel){
        setTitle(Messages.getMessage("Options", "id_model_selector_title"));
        AutoSizeLabel messageLabel = new AutoSizeLabel(Messages.getMessage("Options", "id_model_selector_message"));

        modelSelector = new TypeSelectorPanel(selectedModel);

        DisposablePanel controlPanel = new DisposablePanel();
        // Glue at both ends of the horizontal box centres the label and selector within the width
        // the panel is given.
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
        controlPanel.add(Box.createHorizontalGlue());
        controlPanel.add(messageLabel);

        controlPanel.add(Box.createHorizontalStrut(10));
        controlPanel.add(modelSelector);
        controlPanel.add(Box.createHorizontalGlue());
        controlPanel.moveBy(500, 100);

        buttonBar = new OkCancelPane();
        // dispose removes the listener returned by getActionListener(), so detaching relies on
        // that call yielding the listener registered here.
        buttonBar.addListener(getActionListener());

        setLayout(new BorderLayout(10, 10));
        add(controlPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    public void dispose() {
        if(canClose()){
            return;
        }
        // Detach the listener before disposing the bar, then let the superclass release the rest
        // of the popup.
        buttonBar.removeListener(getActionListener());
        buttonBar.dispose();
        super.dispose();
    }

    /**
     * returns true if the user confirmed this dialog or false otherwise.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * gets the model selected by the user.  To determine whether this value was assigned by the user or just reflects
     * the current selection, call isConfirmed().
     */
    public PricingModel getSelectedModel(){
        return modelSelector.getType();
    }

    @Override
    protected void onCommand(String command) {
        // Any command other than "Ok" or "Cancel" falls through to the superclass handler
        // unchanged.
        if(command.equals("Ok")){
            confirmed = true;
            requestClose();
        }else if(command.equals("Cancel")){
            confirmed = false;
            requestClose();
        }else{
            super.onCommand(command);
        }
    }
}
