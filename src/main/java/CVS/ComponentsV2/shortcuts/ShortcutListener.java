package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.dialogs.HelpWindowLauncher;
import CVS.contentpanes.HelpModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

//======================================================================================================================
//  ShortcutListener
//      this class is the action listener that opens help for the shortcuts
//======================================================================================================================
class ShortcutListener implements ActionListener
{
    final ItemListView owner;
    
    ShortcutListener(final ItemListView owner)
    {
        // Rejects a null owner when the listener is built, so actionPerformed can read
        // owner.helpItemKey without checking.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    //------------------------------------------------------------------------------------------------------------------
    //  Method: actionPerformed()
    //      this is the help listener for a page from the shortcuts bar  
    //------------------------------------------------------------------------------------------------------------------
    
    @Override 
    public void actionPerformed(final ActionEvent e)
    {
        String document;
        HelpModel model;
    
        // create, initialize, and show the help model
        document = HelpModel.toDisplayName(owner.helpItemKey);
        // The help key is read on each click, so a key the owner changes after construction is
        // still used.
        model = new HelpModel(document);
        // startInit runs before launch, so the window gets a model whose initialisation has
        // already begun.
        model.startInit();
        new HelpWindowLauncher(model).launch();
    }
}
