/*
 * Popup that edits a copy of the trade ticket settings in a scrollable PreferencesEditor, above a
 * bar with Apply, Default for New and Cancel buttons. Apply writes the editor into the copy, marks
 * the dialog accepted and closes it, so the caller reads getSettings only when isAccepted is true;
 * Cancel closes without accepting. Default for New, after confirmation, also sends the copy to the
 * server setting Trade_Ticket_default.xml and leaves the dialog open. Enter and Escape in the
 * editor trigger Apply and Cancel through a key listener.
 */
package CVS.trade.ticket;

import CVS.quotes.ServerAPI;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class TradeTicketPreferencesDialog extends PopupContent {
    private PreferencesDialogKeyListener keyListener;

    private boolean accepted;
    private TradeSettings settings;
    private FramePrefsPane buttons;
    private LabeledControlPanel buttonBar;
    private PreferencesEditor editor;

    // construction and disposal
    public TradeTicketPreferencesDialog(TradeSettings settings) {
        super();

        // Edits go to a clone that this dialog owns and releases in destroy.
        this.settings = (TradeSettings)settings.clone();

        buttons = createButtons();
        buttonBar = new LabeledControlPanel(buttons, "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);
        editor = new PreferencesEditor();
        editor.loadSettings(settings);

        keyListener = new PreferencesDialogKeyListener(this);

        buildLayout();

        // destroy removes this listener with the matching recursive call.
        SwingUtils2.addKeyListenerRecursively(editor, keyListener);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }

        buttons.removeListener(getActionListener());

        SwingUtils2.removeKeyListenerRecursively(editor, keyListener);

        editor.destroy();
        buttonBar.destroy();
        buttons.destroy();
        settings.release();

        super.destroy();
    }

    // *** ui building
    private void buildLayout() {
        try {
            JScrollPane scrollPane = new JScrollPane(editor);
            configureScrollBars(scrollPane);

            setLayout(new BorderLayout(5, 5));
            add(scrollPane,BorderLayout.CENTER);
            add(buttonBar, BorderLayout.SOUTH);
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - build preferrences dialog");
        }
    }


    // *** button bar
    private FramePrefsPane createButtons() {
        FramePrefsPane buttons = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withCancel().withColumns(0).build();
        buttons.addListener(getActionListener());

        // all buttons share the width of the widest caption
        FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        // The three buttons get the same size, the widest of the Apply and Default for New
        // captions plus 50 by the line height plus 10: caption widths of 40 and 90 give 140. The
        // Cancel caption is not measured.
        int applySize = fm.stringWidth(Messages.getMessage("Properties", "Apply"));
        int defaultForNewSize = fm.stringWidth(Messages.getMessage("Properties", "Default for New"));
        int width = Math.max(applySize, defaultForNewSize) + 50;
        int height = fm.getHeight() + 10;

        buttons.setControlSize("Apply", width, height);
        buttons.setControlSize("Default for New", width, height);
        buttons.setControlSize("Cancel", width, height);
        return buttons;
    }

    private void configureScrollBars(JScrollPane scrollPane) {
        if (scrollPane != null) {
            // Each scroll step moves 20 pixels in either direction.
            scrollPane.getVerticalScrollBar().setUnitIncrement(20);
            scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        }
    }

    // *** settings management
    public TradeSettings getSettings() {
        return settings;
    }

    public boolean isAccepted() {
        return accepted;
    }

    @Override
    protected void onCommand(String command) {
        if (command.equals("Apply")) {
            editor.saveSettings(settings);

            accepted = true;
            requestClose();
        } else if (command.equals("Default for New")) {

            ConfirmationDialog dialog =
                new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
            dialog.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);

            // Only a confirmed dialog saves. The editor is first written into the clone so the
            // stored default matches what is on screen, and the accepted flag is left unchanged.
            if (dialog.wasConfirmed()) {
                editor.saveSettings(settings);
                saveDefaultSettings(settings);
            }
        } else if (command.equals("Cancel")) {
            // Cancel does not undo a Default for New save already written into the clone or sent
            // to the server.
            accepted = false;
            requestClose();
        } else {
            // Any other command goes to PopupContent's own handling.
            super.onCommand(command);
        }
    }

    @Override
    protected void beforeShow() {
        super.beforeShow();
        // Fits the popup to the screen before it is shown, after the superclass has done its own
        // preparation.
        super.fitToScreen();
    }

    private void saveDefaultSettings(TradeSettings settings) {
        try {
            // Sends the whole settings object as XML; a failure is reported and the dialog stays
            // usable.
            XmlNode request = settings.toXml();

            String settingsId = "Trade_Ticket_default.xml";

            ServerAPI serverApi = ServerAPI.getInstance();
            serverApi.sendCachedRequest(settingsId, request);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Trade Ticket - save default settings");
        }
    }
}
