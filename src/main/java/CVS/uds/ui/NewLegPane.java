/*
 * Draws the row under the legs with a recall button and an add button, right-aligned, and routes
 * their clicks to a LegActionListener as onRecall and onAdd. It also listens to UdsManager: any
 * legs, entry or data change rereads the selected entry. A RecallButtonUpdate posted to the event
 * queue then enables the recall button with a tooltip naming that trade, or disables it when there
 * is no entry. applyFont sizes the buttons and the row from the font.
 */
package CVS.uds.ui;

import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

class NewLegPane extends ComponentPanel implements UdsListener {

    private LegActionListener listener;
    
    private KeyHandler buttonListener;
    
    private IconButton addButton;
    private IconButton recallButton;
    
    public NewLegPane(LegActionListener listener) {
        this.listener = listener;
        
        addButton = new IconButton("add",IconLoader.loadIcon("Add"));
        addButton.setToolTipText(Messages.getMessage("UDS","id_add_leg_tooltip"));
        addButton.setButtonSize(24,24);
        recallButton = new IconButton("recall",IconLoader.loadIcon("Undo Small"));
        recallButton.setButtonSize(24,24);
        // Runs before the manager listener is registered, so the button state is set from the
        // start; the update itself happens later on the event queue.
        refreshRecall();
        
        layoutButtons();
        
        buttonListener = new KeyHandler(this);
        addButton.addActionListener(buttonListener);
        recallButton.addActionListener(buttonListener);

        // From here on, manager events reach refreshRecall through the three callbacks below.
        UdsManager.getInstance().addListener(this);
    }
        
    @Override
    public void destroy() {
        if (canClose())
            return;
        
        addButton.removeActionListener(buttonListener);
        recallButton.removeActionListener(buttonListener);
        buttonListener = null;
        
        addButton.dispose();
        recallButton.dispose();
        
        listener = null;
        
        super.destroy();
    }
    
    private void layoutButtons() {
        setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        
        add(Box.createHorizontalStrut(5));
        // The glue after the first strut pushes both buttons to the right edge.
        add(Box.createHorizontalGlue());
        add(recallButton);
        add(Box.createHorizontalStrut(5));
        add(addButton);
        add(Box.createHorizontalStrut(5));
        
        // Fixed height of 30 until applyFont passes new sizes.
        setHeight(30);
    }
    
    /**
     * Dispatches on the button's command; after destroy the listener is null and clicks are
     * ignored.
     */
    void onButton(String actionCommand) {
        if (actionCommand == "add") {
            if (listener != null)
                listener.onAdd();
        }
        else if (actionCommand == "recall") {
            if (listener != null)
                listener.onRecall();
        }
    }
    
    public void applyFont(Font font) {
        try {
            FontMetrics metrics = FallbackFont.getMetrics(font);            
            // Row height is the font height plus 10, at least 24: a 12-pixel font gives 22, raised
            // to 24, and the row gets 24+6 = 30.
            int height = metrics.getHeight()+10;
            height = height<24 ? 24:height;
            
            // The width works out to fifteen W widths plus 93 plus the button size, with a floor
            // of 300: with W 10 pixels wide and a height of 26 it is 150+93+26 = 269, raised to
            // 300.
            int w = metrics.charWidth('W')*3+25 + metrics.charWidth('W')*2 + 25 + metrics.charWidth('W')*10+25 + height + 18;
            w = w<300 ? 300 : w;
            
            addButton.setButtonSize(height,height);
            recallButton.setButtonSize(height,height);
            
            moveBy(w,height+6);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex,getClass(),"UDS - Builder - UDSNewLegPane - update font");
        }
    }
    
    @Override
    public void onLegsChanged(ObjectListView addedLegs) {
        refreshRecall();
    }
    
    @Override
    public void onEntryAdded(UdsEntry entry) {
        refreshRecall();
    }
    
    @Override
    public void onDataChanged() {
        refreshRecall();
    }
    
    /**
     * The selected entry is read now, but the button change is deferred so it happens on the event
     * queue.
     */
    private void refreshRecall() {
        UdsEntry last = UdsManager.getInstance().getSelectedEntry();
        SwingUtils.invokeLater(new RecallButtonUpdate(this,last));
    }
    
    final void updateRecall(UdsEntry last) {
        
        // Returns early when there is no recall button to update.
        if (recallButton == null)
            return;
        
        if (last == null) {
            recallButton.setEnabled(false);
        }
        else {
            recallButton.setEnabled(true);
            showRecallTooltip(last.getTrade());            
        }
    }
    
    private void showRecallTooltip(UdsTrade strategy) {
        String msg = Messages.getMessage("UDS","id_recall_prv_strategy");
        StringBuilder sb = new StringBuilder(msg);
        
        // A null trade leaves only the base message, without the colon.
        if (strategy != null) {
            sb.append(": ");
            sb.append(strategy.toString());
        }

        recallButton.setToolTipText(sb.toString());
    }
}
