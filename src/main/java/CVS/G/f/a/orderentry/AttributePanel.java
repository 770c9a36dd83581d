package CVS.G.f.a.orderentry;

import CVS.G.b.a.editor.WizardStep;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.listener.PropertyListener;
import CVS.util.ErrorReporter;
import app.expr.model.ExpressionException;
import CVS.G.f.c.expression.Operator;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Panel containing a list of attributes to be selected from.
 *
 */
class AttributePanel extends ComponentPanel implements PropertyListener, ActionListener
{
	/**
	 * Lets the user pick an attribute and, outside the additional-condition step, include (+) or
	 * exclude (-). Every change is written to the owner's filter model.
	 */
	private JLabel label;


	private ActionValueList attributeList;
	private RadioButton includeButton;
	private RadioButton excludeButton;
	private RadioButton hiddenButton;
	AbstractWizard owner;
	private StringListModel attributeModel;

	/**
	 * Constructor. Creates a new instance.
	 *
	 * @param owner The owning wizard, needed for accessing the filterModel.
	 */
	public AttributePanel(AbstractWizard owner)
	{
		this.owner = owner;
		buildLayout();
	}

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The mode is stored before the try, so it is kept even when setName throws. The
        // description is refreshed in either case.
        owner.getFilterModel().setGroupOperator(getSelectedMode());

        try
        {
            owner.getFilterModel().setGroupOperator(getSelectedMode());
            owner.getFilterModel().setName(getSelectedAttribute());
        }
        catch (ExpressionException exception)
        {
            ErrorReporter.report(exception, getClass());
        }
        owner.updateDescription();

    }


	/**
	 * Same handling as actionPerformed, for changes reported by the attribute list.
	 */
	@Override
	public void onPropertyChanged(String property, Object newValue)
	{
		owner.getFilterModel().setGroupOperator(getSelectedMode());

		try
		{
			owner.getFilterModel().setGroupOperator(getSelectedMode());
			owner.getFilterModel().setName(getSelectedAttribute());
		}
		catch (ExpressionException exception)
		{
			ErrorReporter.report(exception, getClass());
		}
		owner.updateDescription();
	}

	/**
	 * Returns selected attribute.
	 *
	 * @return the selected string attribute
	 */
	public String getSelectedAttribute()
	{
		// Returns null when nothing is selected.
		int index = attributeList.getSelectedIndex();
		if (index != -1)
		{
			return this.attributeModel.getItem(index);
		}

		return null;
	}

	/**
	 * Selects the given attribute string.
	 *
	 * @param attr The attribute to select.
	 */
	public void selectAttribute(String attr)
	{
		// Returns at the first match. Only when nothing matches does this method refresh the
		// description itself.
		for (final String item :
				(ArrayList<String>) this.attributeModel.items)
		{
			if (attr != null && attr.equals(item))
			{
				attributeList.setSelectedIndex(attributeModel.items.indexOf(item));
				attributeList.scrollRectToVisible(attributeList.getCellBounds(attributeList.getSelectedIndex(), attributeList.getSelectedIndex()));
				return;
			}
		}

		// Attribute could not be selected, ensure everything's set
		owner.updateDescription();
	}

	/** Clears the selection. */
	public void clearSelection()
	{
		attributeList.clearSelection();
		try
		{
			// An ExpressionException from clearing the attribute is ignored, and the description is
			// still refreshed.
			owner.getFilterModel().setName((String) null);
		}
		catch (ExpressionException exception)
		{
			// NOP
		}
		owner.updateDescription();
	}

	/**
	 * This method updates this panel according to user's current selections.
	 * Needed, because user can go back and fourth with the wizard steps.
	 */
	public void refresh()
	{
		// The additional-condition step hides include/exclude. The mode is restored only when the
		// model holds one, so a null mode leaves the buttons as they are.
		if (owner.getStep() == WizardStep.ADD_ADDITIONAL_CONDITION)
		{
			includeButton.setVisible(false);
			excludeButton.setVisible(false);
		}
		else
		{
			includeButton.setVisible(true);
			excludeButton.setVisible(true);
		}
		selectAttribute(owner.getFilterModel().getName());
		if (owner.getFilterModel().getGroupOperator() != null)
		{
			setSelectedMode(owner.getFilterModel().getGroupOperator());
		}
		owner.updateDescription();
	}

	/**
	 * Resets attribute selection.
	 */
	public void reset()
	{
		this.clearSelection();
		// Clears the model's mode first. Passing null below selects the hidden button, so neither
		// include nor exclude stays selected.
		owner.getFilterModel().setGroupOperator((Operator) null);
		this.setSelectedMode((Operator) null);
	}

	/**
	 * gets the currently selected radio type.
	 *
	 * @return Operator.PLUS, Operator.MINUS or null
	 */
	public Operator getSelectedMode()
	{
		if (includeButton.isSelected())
		{
			return Operator.PLUS;
		}

		if (excludeButton.isSelected())
		{
			return Operator.MINUS;
		}

		// else nothing is selected
		return null;
	}

	/**
	 * Selects the given radio button type.
	 *
	 * @param which Operator.PLUS, Operator.MINUS or null
	 */
	public void setSelectedMode(Operator which)
	{
		// Only PLUS, MINUS or null change the buttons. Any other operator leaves them untouched.
		if (which == Operator.PLUS)
		{
			includeButton.setSelected(true);
			excludeButton.setSelected(false);
			hiddenButton.setSelected(false);
		}
		else if (which == Operator.MINUS)
		{
			excludeButton.setSelected(true);
			includeButton.setSelected(false);
			hiddenButton.setSelected(false);
		}
		else if (which == null)
		{
			includeButton.setSelected(false);
			excludeButton.setSelected(false);
			hiddenButton.setSelected(true);
		}
	}

	/**
	 * Builds the layout.
	 */
	private void buildLayout()
	{
        final FontMetrics metrics = FallbackFont.getMetrics(
                FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        attributeModel = new StringListModel();
        attributeList = new ActionValueList("Atributes list");
        attributeList.setModel(this.attributeModel);

        // The model is still empty at this point, because attributes are loaded near the end of
        // buildLayout.
        try
        {
                attributeList.setSelectedIndex(0);
        }
        catch (Throwable th)
        {
                // selection might not be possible at the time
        }

        JScrollPane pane = new JScrollPane(attributeList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        attributeList.addMouseListener(new DoubleClickListener2(this));

        label = new JLabel(Messages.getMessage("OrderEntry", "Select an attribute:"));
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        includeButton = new RadioButton("+", Messages.getMessage("OrderEntry", "Include(+)"));
        includeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        excludeButton = new RadioButton("-", Messages.getMessage("OrderEntry", "Exclude(-)"));
        excludeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Hidden group member whose selection clears include and exclude, the same way as in
        // ConditionTypePanel.
        hiddenButton = new RadioButton("hidden", "hidden");
        hiddenButton.setVisible(false);
        ButtonGroup group = new ButtonGroup();
        group.add(includeButton);
        group.add(excludeButton);
        group.add(hiddenButton);

        // include and exclude are rendered beside each other
        ComponentPanel north = new ComponentPanel();

        // Two text lines plus 10 pixels for the label and button row. For example, 16-pixel lines
        // give 42.
        int height = metrics.getHeight() * 2 + 10;
        north.setPreferredSize(new Dimension(300,height));
        north.setMinimumSize(new Dimension(0, height));

        north.setLayout(new BorderLayout(5, 5));
        north.add(label, BorderLayout.NORTH);

        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(includeButton);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(excludeButton);

        north.add(panel, BorderLayout.SOUTH);

        // add combined north panel
        add(north);
        add(pane);

        // The layout is set after the children are added. BoxLayout places whatever children
        // exist, in insertion order.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // set reasonable height in this panel
        int desiredHeight = Math.max(metrics.getHeight() * 6, 120);
        // At least six text lines or 120 pixels. For example, 16-pixel lines give 120 and 25-pixel
        // lines give 150.
        this.setPreferredSize(new Dimension(300,desiredHeight));

        // load attributes incrementally
        for (final String attribute : (Vector<String>)
            this.owner.getContext().getFilterNames())
        {
            attributeModel.items.add(attribute);
        }

        // Listeners are attached last, so filling the list and preselecting during construction
        // never write to the filter model.
        includeButton.addActionListener(this);
        excludeButton.addActionListener(this);
        attributeList.addValueListener(this);
	}
		
}
