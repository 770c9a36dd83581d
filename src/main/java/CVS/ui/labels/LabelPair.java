/*
 * Holds a descriptive name label and a value label, lays them out as one horizontal transparent
 * row, and pushes fonts, value text and theme colours to them. Because a Swing component can have
 * only one parent, each call to toPanel moves both labels into the newly built panel.
 */
package CVS.ui.labels;

import CVS.ComponentsV2.TransparentPanel;
import CVS.look.settings.LookSettings;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A {@code LabelPair} contains two {@link JLabel}s.	*/
public class LabelPair	{

	private final JLabel nameLabel;

	private final JLabel valueLabel;


	/** Creates an instance with the specified name- and value-labels.
	 * @param nameLabel Displays a descriptive name for some value	 */
	public LabelPair(JLabel nameLabel, JLabel valueLabel)	{

		this.nameLabel = nameLabel;
		this.valueLabel = valueLabel;
	}

	public JLabel getNameLabel()	{
		return nameLabel;
	}

	public JLabel getValueLabel()	{
		return valueLabel;
	}

	public void applyFonts(Font nameLabelFont, Font valueLabelFont)	{
		nameLabel.setFont(nameLabelFont);
		valueLabel.setFont(valueLabelFont);
	}


	public JPanel toPanel()	{

		JPanel panel = new TransparentPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(nameLabel);
		// The 4-pixel strut keeps a minimum gap between the labels, and the glue takes up any
		// extra width, so the value label sits against the right edge of a wide row.
		panel.add(Box.createHorizontalStrut(4));
		panel.add(Box.createHorizontalGlue());
		panel.add(valueLabel);

		return panel;
	}

	public void setValue(String newText)	{
		valueLabel.setText(newText);
	}

	public void applyTheme(LookSettings colors)	{

		Color cFore = colors.getColor("foreground");
		Color cBack = colors.getColor("background");

		// Identical foreground and background would make the text invisible, so a contrasting
		// colour from ColorUtil replaces the foreground; both labels then share that one colour.
		if (cBack.equals(cFore)) {
			cFore = ColorUtil.findContrastColor(cFore, null, false);
		}

		nameLabel.setForeground(cFore);
		setValueForeground(cFore);
	}

	public void setValueForeground(Color c)	{
		valueLabel.setForeground(c);
	}

}
