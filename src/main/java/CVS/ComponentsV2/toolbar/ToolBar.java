/*
 * Holds string-keyed components in a left list and a right list and lays them out in one
 * horizontal row. Adding components or changing the collapsed flag schedules a deferred rebuild
 * through a small state machine, so several requests before it runs collapse into one. Each
 * rebuild re-adds every child: an optional separator first, then the left components, then glue,
 * then the right components. When maxWidth is set, components that do not fit go to an overflow
 * list instead. The separator's listener toggles the collapsed flag, and a collapsed bar shows
 * only the separator.
 */
package CVS.ComponentsV2.toolbar;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.AbstractToolButton;
import CVS.ComponentsV2.buttons.ActionButtonBase;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.util.ThreadSupport;
import CVS.collections.ObjectList;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class ToolBar extends ComponentPanel {
    /**
     * Makes destroy run its cleanup only once.
     */
    private boolean disposed10 = false;
    private boolean collapsed = false;
    //fields
    private ObjectList leftComponents;
    private ObjectList rightComponents;
    private Hashtable componentsByKey;
    private Separator separator;
    private boolean separated;
    private ObjectList overflowComponents;
    /**
     * -1 means no width limit. Otherwise rebuild moves components past this width into the
     * overflow list. Assigning the field does not schedule a rebuild by itself.
     */
    public int maxWidth = -1;
    
    //methods
    public ToolBar(boolean separated) {
        this.separated = separated;
        if(separated) {
            this.separator = new Separator();
            // The listener exists only for a separated bar; destroy removes it under the same
            // condition.
            listener = new ToolBarListener(this);
            this.separator.addListener(listener);
        }
        leftComponents = new ObjectList(3);
        rightComponents = new ObjectList(3);
        componentsByKey = new Hashtable();
        overflowComponents = new ObjectList(0);
        setOpaque(false);
        // Runs synchronously so the bar has its layout and separator as soon as it is constructed.
        rebuild();
    }//end of constructor
    
    public ToolBar() {
        this(true);
    }//end of constructor
    
    @Override
    public void destroy() {
        if(disposed10) return;
        disposed10 = true;
        // Only IconButton values are disposed; other components are left as they are.
        Iterator i = componentsByKey.values().iterator();
        while(i.hasNext()) {
            Object next = i.next();
            if(next instanceof IconButton) ((IconButton) next).dispose();
        }
        leftComponents.release();
        rightComponents.release();
        componentsByKey.clear();
        if(separated) {
            separator.removeListener(listener);
            separator.destroy();
        }
    }//end of destroy();
    
    public void addComponent(String key, Component component, boolean right) {
        // Null keys and null components are ignored. A key already present keeps its first
        // component, and the new one is dropped without being added to either side.
        if(key == null || component == null) return;
        if(componentsByKey.get(key) != null) return;
        
        if(!right) {
            //left
            leftComponents.add(component);
        }
        else {
            //right
            rightComponents.add(component);
        }
        componentsByKey.put(key, component);
        // Clearing opacity stops the component filling its own background inside the bar;
        // components that are not JComponents are left unchanged.
        setComponentOpaque(component, false);
        scheduleRebuild();
    }//end of addComponent(..)
    
    public void enableComponent(String key) {
        Component theComponent = (Component) componentsByKey.get(key);
        if(theComponent != null) theComponent.setEnabled(true);
    }//end of enableComponent(..)
    
    public void disableComponent(String key) {
        Component theComponent = (Component) componentsByKey.get(key);
        if(theComponent != null) theComponent.setEnabled(false);
    }//end of disableComponent(..)
    
    public boolean isComponentEnabled(String key) {
        Component theComponent = (Component) componentsByKey.get(key);
        if(theComponent != null) return theComponent.isEnabled();
        // An unknown key reports false, the same as a disabled component.
        return false;
    }//end of isComponentEnabled(..)
    
    public Enumeration componentKeys() {
        return componentsByKey.keys();
    }//end of componentKeys();
    
    public Component getComponent(String key) {
        return (Component) componentsByKey.get(key);
    }

    /**
     * IDLE moves to SHOULD_REBUILD when a rebuild is scheduled, to IS_REBUILDING while it runs,
     * and then back to IDLE.
     */
    private RebuildState state = RebuildState.IDLE;

    private RebuildState getState() {
        return state;
    }
    private void setState(RebuildState newState) {
        this.state = newState;
    }
    public void scheduleRebuild() {
        // Only a pending rebuild suppresses the request. A call made while a rebuild is running
        // queues another one, so changes made during it are not lost.
        if (getState() == RebuildState.SHOULD_REBUILD) {
            return;
        }
        setState(RebuildState.SHOULD_REBUILD);
        ThreadSupport.invokeLater(new RebuildTask(this));
    }//end of scheduleRebuild();

    /**
     * Runs the rebuild that scheduleRebuild queued; requests made from then on queue a new one.
     */
    final void runScheduledRebuild() {
        setState(RebuildState.IS_REBUILDING);
        try {
            rebuild();
        } finally {
            // Resetting in finally keeps the state from staying IS_REBUILDING if rebuild throws.
            setState(RebuildState.IDLE);
        }
    }

    final synchronized void rebuild() {
        // Every child is removed and re-added, so the order always follows the lists. The overflow
        // list is cleared and refilled on each call.
        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        if(separated) {
            add(separator);
            add(Box.createHorizontalStrut(1));
        }
        Component theComponent;
        // One running total covers both sides, and each component counts its preferred width plus
        // 1 for its strut. The separator is not counted, and the compound assignment truncates the
        // double sum to an int.
        int theWidth = 0;
        overflowComponents.clear();
        if(!collapsed) {
            //left..
            for(int i=0; i<leftComponents.size(); i++) {
                theComponent = (Component) leftComponents.get(i);
                if(theComponent != null) {
                    if(maxWidth == -1) {
                        add(theComponent);
                        add(Box.createHorizontalStrut(1));
                    }
                    else {
                        theWidth += theComponent.getPreferredSize().getWidth() + 1;
                        // Example with maxWidth 100 and widths 40, 50, 20: the totals are 41 and
                        // 92, which fit, then 113, which overflows. Because an overflowed width
                        // stays in the total, later components overflow too.
                        if(theWidth <= maxWidth) {
                            add(theComponent);
                            add(Box.createHorizontalStrut(1));
                        }
                        else {
                            overflowComponents.add(theComponent);
                        }
                    }
                }
            }//end of for(...)
            // Glue pushes the right-side components to the far edge; it is added only when there
            // is at least one of them.
            if(rightComponents.size() > 0) add(Box.createHorizontalGlue());
            //right..
            Iterator i = rightComponents.iterator();
            while(i.hasNext()) {
                // Unlike the left loop, this loop does not skip null entries.
                theComponent = (Component) i.next();
                if(maxWidth == -1) {
                    add(theComponent);
                    add(Box.createHorizontalStrut(1));
                }
                else {
                    theWidth += theComponent.getPreferredSize().getWidth() + 1;
                    if(theWidth <= maxWidth) {
                        add(theComponent);
                        add(Box.createHorizontalStrut(1));
                    }
                    else {
                        overflowComponents.add(theComponent);
                    }
                }
            }//end of while(...)
        }
        // The child list has changed, so layout and painting must be redone.
        revalidate();
        repaint();
    }//end rebuild(..)

    public boolean isCollapsed() {
        return collapsed;
    }
    public void setCollapsed(boolean collapsed) {
        if(this.collapsed == collapsed) return;
        this.collapsed = collapsed;
        scheduleRebuild();
    }
    public int getPreferredWidth() {
        // Sums preferred width plus 1 over all non-null components, ignoring collapsed and
        // maxWidth.
        int theWidth = 0;
        
        Component theComponent;
        for(int i=0; i<leftComponents.size(); i++) {
            theComponent = (Component) leftComponents.get(i);
            if(theComponent != null) theWidth += theComponent.getPreferredSize().getWidth() + 1;
        }
        for(int i=0; i<rightComponents.size(); i++) {
            theComponent = (Component) rightComponents.get(i);
            if(theComponent != null) theWidth += theComponent.getPreferredSize().getWidth() + 1;
        }
        return theWidth;
    }//end of getPreferredWidth(..)
    
    public int getFittingWidth() {
        int theWidth = 0;
        
        Component theComponent;
        for(int i=0; i<leftComponents.size(); i++) {
            theComponent = (Component) leftComponents.get(i);
            if(theComponent != null) {
                int toAdd = theComponent.getPreferredSize().width + 1;
                // Stops at the first component that does not fit, matching the set rebuild shows.
                // When maxWidth is -1 nothing fits, so the result is 0 unless there are no
                // components.
                if(theWidth + toAdd <= maxWidth) {
                    theWidth += toAdd;
                }
                else return theWidth;
            }
        }
        for(int i=0; i<rightComponents.size(); i++) {
            theComponent = (Component) rightComponents.get(i);
            if(theComponent != null) {
                int toAdd = theComponent.getPreferredSize().width + 1;
                if(theWidth + toAdd <= maxWidth) {
                    theWidth += toAdd;
                }
                else return theWidth;
            }
        }
        return theWidth;
    }//end of getFittingWidth(..)
    
    public boolean isOverflowing() {
        // Always false without a limit. It compares the full preferred width, not the last layout.
        return (getPreferredWidth() > maxWidth) && (maxWidth != -1);
    }
    
    public ObjectList getOverflowComponents() {
        // Returns the live list that the next rebuild refills.
        return overflowComponents;
    }
    
    //---
    //private members
    private void setComponentOpaque(Component component, boolean opaque) {
        try {
            JComponent theComponent = (JComponent) component;
            theComponent.setOpaque(opaque);
        }
        catch(Exception e) {}
    }//end of setComponentOpaque(..)
    
    private ToolBarListener listener;
    
    public void setComponentsFlag(boolean flag) {
        //left..
        Component theComponent;
        if(leftComponents != null) {
            Iterator i = leftComponents.iterator();
            while(i.hasNext()) {
                theComponent = (Component) i.next();
                if(theComponent == null) continue;
                // The AbstractToolButton check comes first, so a component of both types only gets
                // setOffsetContent.
                if(theComponent instanceof AbstractToolButton) {
                    ((AbstractToolButton) theComponent).setOffsetContent(flag);
                }
                else if(theComponent instanceof ActionButtonBase) {
                    ((ActionButtonBase) theComponent).setAnimated(flag);
                }
            }//end of while(...)
        }
        //right..
        if(rightComponents != null) {
            Iterator i = rightComponents.iterator();
            while(i.hasNext()) {
                theComponent = (Component) i.next();
                if(theComponent == null) continue;
                if(theComponent instanceof AbstractToolButton) {
                    ((AbstractToolButton) theComponent).setOffsetContent(flag);
                }
                else if(theComponent instanceof ActionButtonBase) {
                    ((ActionButtonBase) theComponent).setAnimated(flag);
                }
            }//end of while(...)
        }
    }//end of setComponentsFlag(...)
    
}//end of class ToolBar
