/*
 * Search control that swaps one container panel between a search button and a FilterEditor.
 * Pressing the button arrives as the "button" command and brings up the editor with focus. Editor
 * changes arrive as "editor", and when the text differs from filterText, every registered
 * FilterListener receives it. setFilter changes the text without notifying anyone. When the editor
 * loses focus, showButton puts the button back.
 */
package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.toolbar.HoverBorderButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;

public class ShortcutsFilterBar extends LifecycleObject implements StringActionListener {
    
    //-----------------------------------------------------------------------

    private boolean editing = false;    
    private HoverBorderButton button;
    private FilterEditor editor;
    private ComponentPanel container;
    private ObjectList listeners;
    /**
     * The last text applied; change events are compared against it so unchanged text raises no
     * notification.
     */
    private String filterText = "";
    private boolean iconShown;
    private boolean textShown;
    
    //-----------------------------------------------------------------------

    public ShortcutsFilterBar()
    {
        // The commands "button" and "editor" given here are what actionPerformed later tells
        // apart. The bar listens to the button's actions and the editor's changes.
        button = new HoverBorderButton("button",
                                       IconLoader.loadIcon("search"),
                                       null);
        editor = new FilterEditor(this, "editor");
        button.addActionListener(this);
        editor.addChangeListener(this);
        container = new ComponentPanel();
        container.setLayout(new BorderLayout());
        container.add(button, BorderLayout.CENTER);
        listeners = new ObjectList(1);
        iconShown = true;
        textShown = false;
    }

    //-----------------------------------------------------------------------

    public void setIconShown(boolean shown)
    {
        // Returning early when nothing changes avoids reloading the icon.
        if (iconShown == shown) {
            return;
        }
        iconShown = shown;
        if (iconShown) {
            button.setIcon(IconLoader.loadIcon("search"));
        } else {
            button.setIcon((ImageIcon)null);
        }
    }    
    
    public void setTextShown(boolean shown)
    {
        if (textShown == shown) {
            return;
        }
        textShown = shown;
        if (textShown) {
            button.setLabel(
                    Messages.getMessage("General", "id_search"));
        } else {
            button.setLabel((String)null);
        }
    }
    
    public void setButtonFont(Font font) 
    {
        button.setFont(font);
    }

    @Override
    public void release()
    {
        // A second release returns here, so listeners and components are detached only once.
        if (isReleased2()) {
            return;
        }
        listeners.release();
        button.removeActionListener4(this);
        editor.removeChangeListener(this);
        editor.dispose();
        button.dispose();
        super.release();
    }

    public boolean isEditing()
    {
        return editing;
    }
    
    public void setEditing(boolean flag)
    {
        editing = flag;
    }

    public void setFilter(String filter)
    {
        try {
        
            // Null is treated as an empty filter.
            if (filter == null) {
                filter = "";
            }
            if (filter.equals(filterText)) {
                return;
            }
            // filterText is updated before editor.setText. Any change event the editor raises then
            // finds equal text, and listeners are not notified.
            filterText = filter;
            editor.setText(filterText); 
        
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), 
                                "Shortcuts Bar - filter - set filter: "+filter);
        }    
    }    
    
    public Component getComponent()
    {
        return container;
    }
    
    //-----------------------------------------------------------------------    

    final void showButton()
    {
        try {
        
            // The button is reset before it is shown again.
            button.reset();
            container.removeAll();
            container.setLayout(new BorderLayout());
            container.add(button, BorderLayout.CENTER);
            // After removeAll and add, revalidate and repaint are needed so Swing lays out the
            // swapped child.
            container.revalidate();
            container.repaint();
        
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), 
                                "Shortcuts Bar - filter - switch to button");
        }
    }

    private void showEditor()
    {
        try {
        
            editor.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            container.removeAll();
            container.setLayout(new BorderLayout());
            container.add(editor, BorderLayout.CENTER);
            container.revalidate();
            container.repaint();
            // Focus is requested after the editor has been added, so it is already in the
            // container.
            editor.requestFocus();
        
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), 
                                "Shortcuts Bar - filter - switch to editor");
        }
    }   
    
    @Override
    public void actionPerformed(String s2)
    {
        try {
        
        // The command is compared by reference with the literals given to the button and editor in
        // the constructor.
        if (s2 == "button") {
            showEditor();
        } else if (s2 == "editor") {
            String text = editor.getText(); 
            // Only a real change is forwarded. Typing that leaves the text equal to the last
            // applied filter notifies no one.
            if (!text.equals(filterText)) {
                filterText = text;
                notifyFilterListeners();
            }
        }
        
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), 
                                "Shortcuts Bar - filter - action performed: "+s2);
        }     
    }    
    
    public void addFilterListener(FilterListener listener)
    {
        listeners.add(listener);
    }

    public void removeFilterListener(FilterListener listener)
    {
        listeners.removeIdentity(listener);
    }   
    
    private void notifyFilterListeners()
    {
        try {
        
            String text = filterText;
            // The whole loop shares one try block, so a listener that throws ends the loop for the
            // listeners after it.
            for (int i = 0; i < listeners.size(); i++) {
                FilterListener listener = (FilterListener)listeners.get(i);
                listener.filterChanged(text);
            }    
        
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), 
                                "Shortcuts Bar - filter - notify listeners");
        }                 
    }
        
    //-----------------------------------------------------------------------
    
}
