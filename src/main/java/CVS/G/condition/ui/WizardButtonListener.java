/*
 * Opens a SuggestionPopup for the condition panel when the wizard button fires.
 */
package CVS.G.condition.ui;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Dimension;
import java.util.Objects;

/**
 * Display popup to make it easier to write filter.
 */
class WizardButtonListener implements StringActionListener {

    final FilterConditionDialog owner;
    
    private ConditionPanel panel;
    
    WizardButtonListener(FilterConditionDialog owner, ConditionPanel panel) {
        this.owner = Objects.requireNonNull(owner);        
        this.panel = panel;
    }

    public void actionPerformed(String str) {
        SuggestionPopup popup = new SuggestionPopup(owner, panel);
        // The popup matches the value editor's current width, is 200 pixels tall, and is anchored
        // at the editor's top-left corner.
        popup.setPreferredSize(new Dimension(panel.getValueEditor().asComponent().getSize().width, 200));
        popup.show(panel.getValueEditor().asComponent(), 0, 0);
    }
}
