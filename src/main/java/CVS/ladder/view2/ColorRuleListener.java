package CVS.ladder.view2;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Lets the preferences panel adjust dependent colors while it is shown: each changed property goes
 * through the panel's color rules.
 */
class ColorRuleListener implements PropertyListener {
	final LadderPreferencesPanel panel;

	ColorRuleListener(LadderPreferencesPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void propertyChanged(Property property) {
		panel.applyColorRule(property);
	}
}
