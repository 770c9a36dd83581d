package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.dialogs.HelpWindowLauncher;
import CVS.contentpanes.HelpModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

//======================================================================================================================
//  SecondaryShortcutListener
//      this class is a second action listener that opens help for the shortcuts
//======================================================================================================================
class SecondaryShortcutListener implements ActionListener
{
    final ItemListView owner;
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: SecondaryShortcutListener()
    //      creates the listener for the help shortcut
    //------------------------------------------------------------------------------------------------------------------
    
    SecondaryShortcutListener(final ItemListView owner)
    {
        // Rejects a null owner when the listener is built, so actionPerformed can read
        // owner.helpItemKey without checking.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Method: actionPerformed()
    //      this method activates help for the ItemListView
    //------------------------------------------------------------------------------------------------------------------
    
    @Override public void actionPerformed(final ActionEvent e)
    {
        String document;
        HelpModel model;
        
        // launch the help window
        document = HelpModel.toDisplayName(owner.helpItemKey);
        // A new model is built on every event from the owner's help key as it is at that moment;
        // no model is kept between clicks.
        model = new HelpModel(document);
        // Initialisation must start before the launcher is given the model; keep this order if the
        // steps are reordered.
        model.startInit();
        new HelpWindowLauncher(model).launch();
    }
}
