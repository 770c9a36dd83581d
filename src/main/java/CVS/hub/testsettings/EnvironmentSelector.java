/*
 * A horizontal bar with a label and two radio buttons that choose between production and UAT. It
 * remembers the current Environment. On each button action it works the value out again from the
 * production button and calls the listener only when the value has really changed. destroy
 * detaches the buttons and clears the listener, so later actions notify nobody.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.auth3.Environment;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

class EnvironmentSelector extends ComponentPanel implements StringActionListener
{
	private EnvironmentListener listener;
	private AutoSizeLabel activeLabel;
	private RadioButton prodTab;
	private RadioButton uatTab;
	/**
	 * Holds the last environment reported to the listener, or the constructor argument before any
	 * change.
	 */
	private Environment environment;

	public EnvironmentSelector(Environment environment, EnvironmentListener listener)
	{
		this.listener = listener;
		this.activeLabel = new AutoSizeLabel(Messages.getMessage("General", "id_active"));
		this.prodTab = new RadioButton("prod", Messages.getMessage("General", "id_settings_tab_production"));
		this.uatTab = new RadioButton("uat", Messages.getMessage("General", "id_settings_tab_uat"));

		RadioGroup radioGroup = new RadioGroup();
		radioGroup.addRadio(prodTab);
		radioGroup.addRadio(uatTab);

		if (environment == Environment.PROD)
			prodTab.setSelected(true);
		else
			uatTab.setSelected(true);

		// The argument is stored unchanged, so passing null selects the UAT button while
		// getEnvironment still returns null until the first click.
		this.environment = environment;

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(Box.createHorizontalStrut(15));
		this.add(activeLabel);
		this.add(Box.createHorizontalStrut(20));
		this.add(prodTab);
		this.add(Box.createHorizontalStrut(20));
		this.add(uatTab);
		this.add(Box.createHorizontalGlue());
		this.setHeight2(80);
		this.setBackground(new Color(240, 240, 240));
		activeLabel.setForeground(Color.BLACK);
		prodTab.setForeground(Color.BLACK);
		prodTab.setOpaque(false);
		uatTab.setForeground(Color.BLACK);
		uatTab.setOpaque(false);

		prodTab.addActionListener(this);
		uatTab.addActionListener(this);
	}

	@Override
	public void destroy()
	{
		if (canClose())
			return;

		prodTab.removeActionListener(this);
		uatTab.removeActionListener(this);

		prodTab.dispose();
		uatTab.dispose();

		listener = null;
		super.destroy();
	}

	public Environment getEnvironment()
	{
		return environment;
	}

	@Override
	public void actionPerformed(String command)
	{
		final Environment currentEnvironment = this.environment;
		// Only the production button is checked, so any state other than "production selected"
		// maps to UAT.
		final Environment newEnvironment = prodTab.isSelected() ? Environment.PROD : Environment.UAT;
		// Clicking the button that is already selected still fires an action, but it produces no
		// notification.
		if (newEnvironment != currentEnvironment)
		{
			this.environment = newEnvironment;
			// A local copy lets the null check and the call use the same reference, even if
			// destroy clears the field in between.
			EnvironmentListener listener = this.listener;
			if (listener != null)
				listener.onEnvironmentChanged(newEnvironment);
		}
	}

	public void applyFont(Font font)
	{
		//Font init
		final Font tempFont = FontFactory.deriveFontBySize(font, font.getSize() + 4);
		final Font finalFont = FontFactory.deriveFontByStyle(tempFont, FontStyle.STYLE_BOLD);

		//Apply font
		activeLabel.setFont(finalFont);
		prodTab.setFont(finalFont);
		uatTab.setFont(finalFont);
	}
}
