package CVS.workspace;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.i18n.Messages;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

/**
 * Popup content showing the connection log list and the auto-show checkbox.
 */
public class SettingsPanel2 extends PopupContent {
    // Flag for the auto-show check.
    private CVSCheckBox autoShowCheckBox;
    // Automatic popups will lock on this object.
    private Object lock = new Object();
    // Our associated status panel.
    final ConnectionStatusItem settings;
    // Pane holding the OK button.
    private OkPane scrollArea;

    /**
	 * Constructs this panel.
	 * 
	 * @param settings
	 *            actual connection log.
	 */
    public SettingsPanel2(ConnectionStatusItem settings) {
        // Required stuff.
        super();
        this.settings = settings;
        // Create the pane for the button area.
        scrollArea = new OkPane(0, 10);
        // The OK pane reports its button through this panel's action listener. destroy removes
        // that same listener before destroying the pane.
        scrollArea.addListener(getActionListener());
        // Build the layout.
        buildLayout();
    }

    /**
	 * Releases the resources.
	 */
    @Override
	public void destroy() {
        // Detach from pane.
        scrollArea.removeListener(getActionListener());
        // Pass to the pane to clear up.
        scrollArea.destroy();
        // Trigger superclass destruction.
        super.destroy();
    }

    /**
	 * Builds the layout.
	 */
    private void buildLayout() {
        // The upper section contains the list.
        ActionValueList list = new ActionValueList("");
        // The list shares the log panel's model rather than a copy, so new events appear here as
        // they arrive.
        list.setModel(settings.eventModel);
        JScrollPane listScroll = new JScrollPane(list);
        // 450 by 200 is used as the minimum, maximum and preferred size, so the box layout never
        // stretches or shrinks the list.
        Dimension dim = new Dimension(450, 200);
        listScroll.setMinimumSize(dim);
        listScroll.setMaximumSize(dim);
        listScroll.setPreferredSize(dim);
        ComponentPanel upper = new ComponentPanel();
        upper.setLayout(new BoxLayout(upper, BoxLayout.X_AXIS));
        upper.add(listScroll);
        upper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The middle section contains a checkbox.
        ComponentPanel middle = new ComponentPanel();
        middle.setLayout(new BoxLayout(middle, BoxLayout.X_AXIS));
        autoShowCheckBox = new CVSCheckBox("", Messages.getMessage("General",
                "Show me each time a new event occures"));
        autoShowCheckBox.setFont(FontFactory
                .getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // The checkbox starts from the panel's current flag. Toggles go back through
        // AutoShowCheckListener.
        autoShowCheckBox.setSelected(settings.popupEnabled);
        autoShowCheckBox.addCheckListener(new AutoShowCheckListener(this));
        middle.add(Box.createHorizontalGlue());
        middle.add(autoShowCheckBox);
        middle.add(Box.createHorizontalGlue());
        // The bottom section contains the OK button.
        scrollArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Synchronize on end of layout.
        synchronized (lock) {
            // Create the layout.
            setLayout(new BorderLayout());
            // The layout is assembled under the same lock that onCommand and beforeShow take, so
            // those never see a partly built panel.
            add(upper, BorderLayout.NORTH);
            add(middle, BorderLayout.CENTER);
            add(scrollArea, BorderLayout.SOUTH);
        }
    }

    /**
	 * Notification coming from button.
	 */
    @Override
	protected void onCommand(String command) {
        // Check if the OK button is pressed.
        if (command == "Ok") {
            // Synchronize on this object.
            synchronized (lock) {
                // Check if canClose() is allowed at the moment.
                if (!this.canClose()) {
                    // Just hide the panel immediately.
                    this.hidePopup();
                    return;
                }
            }
        } else {
            super.onCommand(command);
        }
    }

    /**
	 * Called before showing the popup in layout.
	 */
    @Override
	protected void beforeShow() {
        // Synchronize on this object.
        synchronized (lock) {
            // Check if still can close.
            if (this.canClose())
                return;
            // Play the sound.
            SoundsManager.getInstance().playEventAt(SoundEvent.Warning, this);
            // Do the super call.
            super.beforeShow();
        }
    }
}
