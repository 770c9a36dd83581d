package CVS.ComponentsV2.toolbar;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.buttons.ToggleActionSource;
import CVS.ComponentsV2.switchbutton.SwitchUI;
import CVS.ComponentsV2.switchtext.SwitchTextButton;
import CVS.ComponentsV2.switchtext.SwitchTextSpec;
import CVS.ComponentsV2.switchtext.SwitchTextUI;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ToggleListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 *    Implement a transparent button that toggles between on and off 
 *    that has large upper text for status. 
 *    No selected border used.
 */

@SuppressWarnings("serial")
public class ToggleToolButton extends SwitchTextButton implements ToggleActionSource {

    //Model to hold the on and off states similar to a toggle button
    private final ToggleModel toggleModel;

    //Listen for right click
    private final RightClickListener rightClickListener;

    //Local listeners
    private final ObjectList commandListeners = new ObjectList(1);
    private final ObjectList rightClickListeners = new ObjectList(1);
    private final ObjectList toggleListeners = new ObjectList(1);


    /**
     * The check listener turns every check change into fireAction. The ToggleModel set below is
     * the model that setSelected2 writes to.
     */
    public ToggleToolButton(String actionCommand, SwitchTextSpec offItem, SwitchTextSpec onItem) {
        //Construct the super class
        super(actionCommand, offItem, onItem);

        this.addCheckListener(new ToggleCheckListener(this));

        //Attach right click listener
        this.rightClickListener = new RightClickListener(this);
        addMouseListener(this.rightClickListener);
        //Attach model
        this.toggleModel = new ToggleModel();
        this.setModel(this.toggleModel);

    }


    @Override
    public void dispose(){
        // The super class is disposed first; the listener lists are released and the right-click
        // listener removed afterward.
        super.dispose();

        this.commandListeners.release();
        this.rightClickListeners.release();
        this.toggleListeners.release();

        this.removeMouseListener(this.rightClickListener);

    }


    /**
     * Returns a new ToolbarSwitchTextUI on each call; createSwitchUI uses it.
     */
    @Override
    protected SwitchTextUI createTextUI(){
        return new ToolbarSwitchTextUI(this);
    }



    //Icon for the current enabled and selected state
    public ImageIcon currentIcon() {
        // The enabled state picks the on or off icon, and the disabled state picks the
        // disabled-selected or disabled icon, by selection. getIcon returns this, so the painted
        // icon follows the state.
        if (this.isEnabled()) {
            return isSelected2() ? (ImageIcon) this.onIcon : (ImageIcon) this.offIcon;
        }
        else{
            return isSelected2() ? (ImageIcon) this.disabledSelectedIcon : (ImageIcon) this.disabledIcon;
        }

    }


    //Fire a right click event
    @Override
    public void fireClick() {
        //Notify
        this.rightClickListeners.getView().forEach(listener -> {
            // Right-click listeners get the same action command as normal action listeners.
            ((StringActionListener) listener).actionPerformed(getActionCommand2());
        });
    }


    //ACTION LISTENER

    //Add action listener
    public void addCommandListener(StringActionListener listener) {
        commandListeners.add(listener);
    }

    //Remove listener
    @Override
    public void removeActionListener4(StringActionListener listener) {
        commandListeners.removeIdentity(listener);
    }


    //Fire an action
    @Override
    public void fireAction() {
        commandListeners.getView().forEach(listener -> {
            ((StringActionListener) listener).actionPerformed(getActionCommand2());
        });
    }


    @Override
    public void removeStateListener(ToggleListener l) {
        this.toggleListeners.removeIdentity(l);
    }

    //Notify toggle listeners of the current state
    public void rolloverOff() {
        // Sends the current selected state to every toggle listener.
        toggleListeners.getView().forEach(listener -> {
            ((ToggleListener) listener).onToggle(getActionCommand2(), this.isSelected2());
        });
    }



    @Override
    public boolean isSelected2() {
        return isSelected();
    }


    //Set selected
    @Override
    public void setSelected2(boolean newVal) {
        // Sets the model state directly, then repaints because the model sends no change event.
        // Listeners are notified on every call, even when the state did not change.
        this.toggleModel.setSelectedState(newVal);
        repaint();

        this.rolloverOff();
    }

    @Override
    protected SwitchUI createSwitchUI(){
        return this.createTextUI();
    }
    
    @Override
    public Icon getIcon(){
        return this.currentIcon();
    }

}
