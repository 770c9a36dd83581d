/*
 * Places the language label above the combo in column 0 and the languages button next to the combo
 * in column 1 of the second row, on a left-anchored GridBagLayout with a transparent panel. The
 * combo is sized 120 by 22.
 */
package app.login.ui.panel;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class WindowsLanguagePanel extends LanguageSelectorPanel {
    public WindowsLanguagePanel(ValueListener valueListener, StringActionListener settingsListener) {
        super(valueListener, settingsListener);
    }

    @Override
    void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        
        constraints.gridx = 0;
        add(label, constraints);
        // The 3-pixel top gap is set after the label is added, so only the combo and the button
        // get it.
        constraints.insets.top = 3;
        add(languageCombo, constraints);
        
        constraints.gridx = 1;
        constraints.gridy = 1;
        add(languagesField, constraints);
        setOpaque(false);
        languageCombo.applySize(120, 22);
    }
}
