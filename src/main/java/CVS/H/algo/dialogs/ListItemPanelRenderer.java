/*
 * Two-column cell renderer: one reused panel shows a ListItem's name in bold and its description
 * in the plain font beside it. render copies the texts, plus the list's normal or selection
 * colors, onto the panel. The setFont and setForeground overrides push font and color down to both
 * labels. Callers can fix column widths with setNameSize and setDescriptionSize so rows line up.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class ListItemPanelRenderer
        extends JPanel
        implements ListCellRenderer
{
    private final JLabel nameLabel = new JLabel();
    private final JLabel descriptionLabel = new JLabel();

    public ListItemPanelRenderer()
    {
        layoutLabels();
        this.setBackground(Color.WHITE);
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    private void layoutLabels()
    {
        GridBagLayout layout = new GridBagLayout();

        this.setLayout(layout);
        // Default constraints use relative grid positions, so the second add places the
        // description to the right of the name, each with a 5-pixel right inset.
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.insets.right = 5;
        this.add(nameLabel, constraints);

        constraints.insets.right = 5;
        this.add(descriptionLabel, constraints);
    }

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		
		// called from the JPanel constructor before the labels exist
		if (nameLabel == null)
			return;
		
		// The name label gets a bold variant of whatever font the panel receives; the description
		// keeps that font unchanged.
		Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		nameLabel.setFont(boldFont);
		descriptionLabel.setFont(font);
	}

    public void setNameText(String text)
    {
        nameLabel.setText(text);
    }

    public void setDescriptionText(String text)
    {
        descriptionLabel.setText(text);
    }

    public Component render(JList list, ListItem value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // With a null list nothing is updated and the panel is returned as last rendered.
        // RendererWidthPopup reaches this path when it measures preferred width with a null list
        // and value.
        if (list == null)
            return this;

        // A null name or description becomes "", so neither label ever receives null text.
        String name = value.getName();
        if (name == null) name = "";

        String description = value.getDescription();
        if (description == null) description = "";

        // Background and foreground follow the list's selection or normal colors. setForeground
        // below forwards the color to both labels.
        if (isSelected)
        {
            this.setBackground(list.getSelectionBackground());
            this.setForeground(list.getSelectionForeground());
        } else
        {
            this.setBackground(list.getBackground());
            this.setForeground(list.getForeground());
        }

        setNameText(name);
        setDescriptionText(description);

        return this;
    }

    /**
     * Setting both preferred and minimum size keeps the column width constant under GridBagLayout,
     * which would otherwise size each row by its own text.
     */
    public void setDescriptionSize(Dimension size)
    {
        descriptionLabel.setPreferredSize(size);
        descriptionLabel.setMinimumSize(size);
    }

    public void setNameSize(Dimension size)
    {
        nameLabel.setPreferredSize(size);
        nameLabel.setMinimumSize(size);
    }

    @Override
    public void setForeground(Color fg)
    {
        super.setForeground(fg);
        // Mirrors the null guard in setFont, since the same construction-time call path reaches
        // this override too.
        if (nameLabel == null) return;
        nameLabel.setForeground(fg);
        descriptionLabel.setForeground(fg);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value1, int index, boolean isSelected, boolean cellHasFocus)
    {
        ListItem value = (ListItem) value1;
        return render(list, value, index, isSelected, cellHasFocus);
    }
}
