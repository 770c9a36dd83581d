/*
 * Base popup for editing a drawing's properties. It wraps the given container in a PropertyGroup,
 * edits that group's model, and lays out a content panel above an Ok/Cancel bar. Subclasses
 * override buildContentPanel and use createPropertyRow to get uniformly sized label-and-editor
 * rows. onCommand records whether Ok or Cancel closed the popup, which callers read through
 * isOkPressed. dispose detaches the button listener, disposes the bar and releases the
 * PropertyGroup.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PrimitivePropertiesDialog extends PopupContent
{
	/**
	 * Holds the PropertyGroup's model, not the container passed to the constructor; it is null
	 * when wrapping failed.
	 */
	private PropertyContainer model;

	private PropertyGroup modelEditor;
	private OkCancelPane buttonPanel;

	/**
	 * Set only by onCommand; it stays false until Ok is chosen.
	 */
	public boolean okPressed;

	public PrimitivePropertiesDialog(String title, PropertyContainer model)
	{
		setTitle(title);
		
		try
		{
			this.modelEditor = new PropertyGroup(model);
			this.model = modelEditor.getModel();
		}
		catch (Throwable e)
		{
			// On failure the model stays null and the error is reported. The default
			// buildContentPanel copes with a null model, but overrides that call model.getProperty
			// do not.
			this.model = null;
			ErrorReporter.report(e, getClass(), "PrimitivePropertiesDialog - PrimitivePropertiesDialog() - " + model);
		}
		setResizable(false);
		okPressed = false;
		
		buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5);
		FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		int buttonWidth = Math.max(metrics.stringWidth("Ok"), metrics.stringWidth("Cancel"))+30;
		int buttonHeight = metrics.getHeight() +10;
		buttonPanel.setControlSize("Ok", buttonWidth, buttonHeight);
		buttonPanel.setControlSize("Cancel", buttonWidth, buttonHeight);
		buttonPanel.revalidate();
		buttonPanel.addListener(getActionListener());

		// buildLayout calls the overridable buildContentPanel while this constructor runs, before
		// subclass constructors and field initializers. Subclass fields assigned there must
		// therefore have no initializers, or those initializers would overwrite them.
		buildLayout();
	}

	@Override
	public void dispose()
	{
		if(canClose())
			return;
		buttonPanel.removeListener(getActionListener());
		buttonPanel.dispose();
		// modelEditor is null when wrapping the model threw in the constructor.
		if (modelEditor != null)
		{
			modelEditor.release();
		}
		super.dispose();
	}
	
	public boolean isOkPressed()
	{
		return okPressed;
	}

	private void buildLayout()
	{
		// A subclass may return null; an empty panel then takes its place.
		ComponentPanel contentPanel = buildContentPanel(model);
		if (contentPanel == null)
		{
			contentPanel = new ComponentPanel();
		}
		setLayout(new BorderLayout(5, 5));
		add(contentPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Default content: one row per property in container order, separated by 5 px struts. The
	 * Positioning property is left out of the loop and appended last.
	 */
	protected ComponentPanel buildContentPanel(PropertyContainer properties)
	{
		ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		// Without a model the panel is left empty.
		if(properties == null)
			return mainPanel;

		ObjectListView objects = properties.getModel();
		for (int i = 0; i < objects.size(); i++)
		{
			// Every entry in the container's list must be a Property, or this cast throws.
			Property property = (Property)objects.get(i);
			if (!property.getName().equals("Positioning"))
			{
				if(i > 0)
					mainPanel.add(Box.createVerticalStrut(5));
				mainPanel.add(createPropertyRow(Messages.getMessage("Charts", property.getName()), property));
			}
		}

		Property positionProperty = properties.getProperty("Positioning");
		if (positionProperty != null)
		{
			mainPanel.add(Box.createVerticalStrut(5));
			JComponent positioningComponent = positionProperty.getOrCreateComponent();
			// Clearing the three size limits lets the layout use the positioning editor's own
			// natural size.
			positioningComponent.setPreferredSize(null);
			positioningComponent.setMinimumSize(null);
			positioningComponent.setMaximumSize(null);
			mainPanel.add(positioningComponent);
		}
		return mainPanel;
	}

	/**
	 * Final so every dialog shares one sizing rule: editors are six W widths plus 30 px wide and
	 * one line plus 6 px high, so a 10 px W and a 15 px line give 90 by 21.
	 */
	protected final ComponentPanel createPropertyRow(String name, Property property)
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		FontMetrics metrics = FallbackFont.getMetrics(font);
		int componentWidth = metrics.charWidth('W') * 6 + 30;
		int componentHeight = metrics.getHeight() + 6;
		Dimension dimension = new Dimension(componentWidth, componentHeight);
		final ComponentPanel rowPanel = new ComponentPanel();

		//The "enable for all resolutions" button gets its label from the row,
		//so its own text is cleared
		if(property.getName().equals("enable for all resolutions"))
		{
			final AbstractButton component = (AbstractButton)property.getOrCreateComponent();
			component.setText("");
			return RowFactory.createRow(Messages.getMessage("Properties", "id_enable_for_all_resolutions"), component);
		}

		// Boolean properties carry their label as the checkbox text, sized to the label width plus
		// 30 px for the box; a 70 px label gives a 100 px wide checkbox.
		if (PropertyFactory.getInstance().typeName(property).equals("bool"))
		{
			rowPanel.setLayout(new BorderLayout());

			// A property typed bool must supply a JCheckBox editor for this cast to succeed.
			JCheckBox component = (JCheckBox)property.getOrCreateComponent();
			component.setFont(font);
			component.setText(name);
			int checkBoxWidth = metrics.stringWidth(name) + 30;
			Dimension checkBoxSize = new Dimension(checkBoxWidth, componentHeight);
			component.setMinimumSize(checkBoxSize);
			component.setPreferredSize(checkBoxSize);
			component.setMaximumSize(checkBoxSize);

			rowPanel.add(component);
		}
		else
		{
			rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));

			final JLabel nameLabel = new JLabel(name);
			nameLabel.setFont(font);

			final JComponent component = property.getOrCreateComponent();
			component.setFont(font);
			component.setMinimumSize(dimension);
			component.setPreferredSize(dimension);
			component.setMaximumSize(dimension);

			rowPanel.add(nameLabel);
			// The strut keeps at least 10 px after the label, and the glue pushes the fixed-size
			// editor to the right edge, so editors in stacked rows line up.
			rowPanel.add(Box.createHorizontalStrut(10));
			rowPanel.add(Box.createHorizontalGlue());
			rowPanel.add(component);
		}
		return rowPanel;
	}

	@Override
	protected void onCommand(String command)
	{
		// Ok and Cancel both close the popup and differ only in okPressed; any other command goes
		// to the base class.
		if (command.equals("Ok"))
		{
			okPressed = true;
			requestClose();
		}
		else if (command.equals("Cancel"))
		{
			okPressed = false;
			requestClose();
		}
		else
		{
			super.onCommand(command);
		}
	}

	/**
	 * Returns the PropertyGroup's model that the editors change, or null if the constructor
	 * failed.
	 */
	public PropertyContainer getModel()
	{
		return model;
	}
}
