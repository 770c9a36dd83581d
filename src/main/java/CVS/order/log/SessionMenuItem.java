/*
 * Menu item that carries a command name and rebroadcasts it as a plain string. It registers itself
 * as its own ActionListener. On a click it passes its action command to each StringActionListener
 * added through addCommandListener, in the order added. An exception from one listener is
 * reported, and the remaining listeners still run.
 */
package CVS.order.log;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JMenuItem;

class SessionMenuItem extends JMenuItem implements ActionListener {
    
    /**
     * In the archive window this list holds the SessionActionRouter, which forwards the command to
     * onCommand.
     */
    private ObjectList listeners;
    final ActivityArchiveWindow window;

    public SessionMenuItem(ActivityArchiveWindow window, String command, String label) {
        super();
        Objects.requireNonNull(window);
        this.window = window;
        // Listeners receive this command string, not the label, so the label can be translated
        // while the command stays fixed.
        setActionCommand(command);
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        setText(label);
        addActionListener(this);
        listeners = new ObjectList(1);
    }
    
    public void addCommandListener(StringActionListener listener) {
        listeners.add(listener);
    }

    private void fireCommand(String cmd) {
        for(StringActionListener listener: (Iterable<StringActionListener>) listeners) {
            try {
                listener.actionPerformed(cmd);
            } catch (Exception e) {
                ErrorReporter.report(e, 
                                     getClass(), 
                                     "OrderEntry/OrderEntryActivityLog/CVSOrderActivityArchiveWindow" 
                                     + " - actionPerformed: " + cmd);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        fireCommand(event.getActionCommand());
    }
}
