package CVS.G.condition.ui;

import app.ui.input.ChangeListener2;

import java.util.Objects;

/**
 * Called whenever the value is changed from the text editor.
 */
class ValueChangeListener implements ChangeListener2 {

    final ConditionPanel panel;
    
    ValueChangeListener(ConditionPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }
    
    @Override
    public void changed() {
        // Typed text is stored trimmed and upper-cased, so " abc " is stored as "ABC".
        panel.condition.setValue(panel.valueEditor.getText().trim().toUpperCase());
    }
}
