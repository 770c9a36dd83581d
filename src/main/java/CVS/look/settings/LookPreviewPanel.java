/*
 * Editing form for a LookSettings. Each row pairs a localized label with the editor component that
 * the settings' property creates for an id, sized from the font metrics. The left column holds the
 * general colors and the font editor, and the right column groups the card, header and list
 * colors. The panel listens to the "background" and accent color properties and derives the
 * dependent colors: a new background is copied into both table row backgrounds and used to compute
 * the grid color, and a new accent sets the light accent to its brighter form. dispose removes
 * those two listeners and disposes the font editor.
 */
package CVS.look.settings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.shapes.TitledBorder3;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

class LookPreviewPanel extends ComponentPanel implements PropertyListener
{
	/**
	 * Shared with the caller, not copied; row components write straight into its properties.
	 */
	private final LookSettings settings;
	private FontEditor	accentPicker;
	
	public LookPreviewPanel(LookSettings lookSettings)
	{
		settings = lookSettings;
		// The font editor works on the settings' font provider, so font edits also land in the
		// same settings.
		accentPicker = FontUtils.createEditor(settings.getLookProvider(), true, false);
		
		layoutComponents();
	
		// The same two properties are unregistered in dispose; adding one here means removing it
		// there too.
		settings.getProperties().getProperty("background").addChangeListener(this);
		settings.getProperties().getProperty("background accent color").addChangeListener(this);
	}
	
	@Override
	public void dispose()
	{
		// Does nothing when canClose() is true or when there are no settings.
		if (canClose() || settings == null)
			return;
		
		accentPicker.dispose();
		
		settings.getProperties().getProperty("background").removeChangeListener(this);
		settings.getProperties().getProperty("background accent color").removeChangeListener(this);
		
		super.dispose();
	}

	private void layoutComponents()
	{
		// A single cell with weights of 1 and BOTH fill lets the main panel take all the space.
		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
		
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = java.awt.GridBagConstraints.BOTH;

		setLayout(new java.awt.GridBagLayout());
		add(createMainPanel(), gbc);
		
		setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 10));
	}
	
	private JPanel createPropertiesPanel()
	{
		ComponentPanel evenBgRow = createRow("table even bg", Messages.getMessage("Properties", "id_even_row_background"));
		ComponentPanel oddBgRow = createRow("table odd bg", Messages.getMessage("Properties", "id_odd_row_background"));
	
		
		ComponentPanel topBg = createRow("background card color", Messages.getMessage("General","Background"));
		ComponentPanel topFg = createRow("foreground card color", Messages.getMessage("General","Foreground"));
		
		ComponentPanel bottomBg = createRow("background header color", Messages.getMessage("General","Background"));
		ComponentPanel bottomFg = createRow("foreground header color", Messages.getMessage("General","Foreground"));
		
		JPanel listPanel = new TransparentPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "id_list")));
		
		JPanel cardPanel = new TransparentPanel();
		cardPanel.setLayout(new BoxLayout(cardPanel, BoxLayout.Y_AXIS));
		cardPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "id_card")));
		
		JPanel headerPanel = new TransparentPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
		headerPanel.setBorder(new TitledBorder3(Messages.getMessage("Properties", "id_header")));
		
		listPanel.add(evenBgRow);
		listPanel.add(oddBgRow);
		
		cardPanel.add(topBg);
		cardPanel.add(topFg);
		
		headerPanel.add(bottomBg);
		headerPanel.add(bottomFg);
		
		JPanel content = new TransparentPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		// The groups stack top to bottom as card, header, then list.
		content.add(cardPanel);
		content.add(headerPanel);
		content.add(listPanel);
		
		return content;
	}
	
	private JPanel createColorsPanel()
	{
		ComponentPanel bgRow = createRow("background", Messages.getMessage("General","Background"));
		ComponentPanel fgRow = createRow("foreground", Messages.getMessage("General","Foreground"));
		ComponentPanel accRow = createRow("background accent color", "Accent");
		
		JPanel stdPanel = new TransparentPanel();
		stdPanel.setLayout(new BoxLayout(stdPanel, BoxLayout.Y_AXIS));
		stdPanel.setBorder(new TitledBorder3("General"));
		
		stdPanel.add(bgRow);
		stdPanel.add(fgRow);
		stdPanel.add(accRow);

		JPanel colorsPanel = new TransparentPanel();
		colorsPanel.setLayout(new BoxLayout(colorsPanel, BoxLayout.Y_AXIS));
		
		colorsPanel.add(stdPanel);
		colorsPanel.add(accentPicker);

		return colorsPanel;
	}
	
	private JPanel createMainPanel()
	{
		JPanel colorsPanel = createColorsPanel();
		JPanel propertiesPanel = createPropertiesPanel();
		
		JPanel mainPnl = new TransparentPanel();
		mainPnl.setLayout(new BoxLayout(mainPnl, BoxLayout.X_AXIS));
		
		mainPnl.add(colorsPanel);
		mainPnl.add(propertiesPanel);
		mainPnl.setBorder(new TitledBorder3(Messages.getMessage("Properties", "Look")));
	
		return mainPnl;
	}
	
	private ComponentPanel createRow(String id, String title)
	{
		AutoSizeLabel label = new AutoSizeLabel(title); 
		// id must name a defined property; for an unknown id getComponent returns null and the
		// sizing below cannot run.
		JComponent component = settings.getComponent(id);

		// Uses the overridden getFont, so every row is measured with the default plain font when
		// one is available.
		final Font font = getFont();
		final FontMetrics metrics = FallbackFont.getMetrics(font);
		
		// Every row gets the same fixed size; for a line height of 14 and a 'W' width of 10 that
		// is 90 by 20 pixels. Setting minimum, preferred and maximum alike stops BoxLayout from
		// stretching the editor.
		final int height = metrics.getHeight() + 6;
		final int width = metrics.charWidth('W') * 6 + 30;
		
		final Dimension size = new Dimension(width, height);
		
		component.setMinimumSize(size);
		component.setPreferredSize(size);
		component.setMaximumSize(size);
		
		component.setFont(font);
		
		final int sBox = 3;
		ComponentPanel row = new ComponentPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(label);
		row.add(Box.createHorizontalStrut(sBox));
		// The glue pushes the editor to the right edge, so editors line up whatever the label
		// width.
		row.add(Box.createHorizontalGlue());
		row.add(component);
		
		row.setBorder(BorderFactory.createEmptyBorder(sBox, sBox, sBox, sBox));
		
		return row;
	}
	
	@Override
	public Font getFont()
	{
		// Falls back to the component's own font when the factory has no default.
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		if (f == null)
		{
			return super.getFont();
		}
		
		return f;
	}

	@Override
	public void propertyChanged(Property property)
	{
        if (property.getName().equals("background"))
        {
            Color color = (Color) property.getValue();

            PropertyContainer props = settings.getProperties();
            
            // Any background change overwrites both row backgrounds, replacing any separate
            // even/odd choice.
            props.getProperty("table even bg").setValue(color);
            props.getProperty("table odd bg").setValue(color);
            
            // The grid color is computed with the new background passed as both arguments.
            Color c = ThemeColors.computeGridColorAgainst(color, color);
            props.getProperty("grid").setValue(c);
            
        }
        else if(property.getName().equals("background accent color"))
        {
            Color color = (Color) property.getValue();
            
            // DARK_BLUE, the default accent, is skipped, so the light accent keeps its current
            // value.
            if(color.equals(LookSettings.DARK_BLUE))
            {
            	// ignore
            	return;
            }
            
            PropertyContainer props = settings.getProperties();
            
            // brighter() divides each channel by 0.7 and caps it at 255; ACCENT_BLUE (86,128,179)
            // becomes (122,182,255).
            Color bright = color.brighter(); 
            
            props.getProperty("background light accent color").setValue(bright);
        }
	}
}
