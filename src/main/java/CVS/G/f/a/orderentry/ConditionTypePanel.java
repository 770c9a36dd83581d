package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.G.f.c.expression.Operator;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;

/**
 * Panel enabling the user to select how to combine the current and the next
 * condition with an operator (AND or OR or none)
 */
class ConditionTypePanel extends ComponentPanel implements StringActionListener, MouseListener
{
    /**
     * Action strings are the operators' toString() values, so actionPerformed can match a button's
     * action string against them.
     */
    public static final String AND_ACTION  = Operator.AND.toString();
    public static final String OR_ACTION   = Operator.OR.toString();
    public static final String NONE_ACTION = Operator.NONE.toString();

    /** radio button selecting an 'OR' */
    private RadioButton orButton;
    /** radio button selecting an 'AND' */
    private RadioButton andButton;
    /** invisible radio button for disabling both above buttons */
    private RadioButton hiddenButton;
    /** label with the question */
    private JLabel questionLabel;
    /** reference to the owning wizard. */
    private AbstractWizard owner;

    /**
     * Creates a boolean type panel.
     */
    public ConditionTypePanel(AbstractWizard wizard)
    {
        // setup radio buttons
        owner = wizard;
        orButton = new RadioButton(OR_ACTION, Messages.getMessage("General", "OR"));
        orButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        andButton = new RadioButton(AND_ACTION, Messages.getMessage("General", "AND"));
        andButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // The hidden button sits in the same group. Selecting it clears both visible buttons,
        // which is how NONE is shown, since a group cannot otherwise go back to no selection.
        hiddenButton = new RadioButton(NONE_ACTION, Messages.getMessage("General", "id_finish_uppercase"));
        hiddenButton.setVisible(false);

        ButtonGroup group = new ButtonGroup();
        group.add(hiddenButton);
        group.add(andButton);
        group.add(orButton);

        orButton.addStringActionListener(this);
        orButton.addMouseListener(this);
        andButton.addStringActionListener(this);
        andButton.addMouseListener(this);
        // The hidden button gets no mouse listener, but it still reports its action, so selecting
        // NONE disables Next.
        hiddenButton.addStringActionListener(this);

        questionLabel = new JLabel(Messages.getMessage("OrderEntry", "Would you like to add more conditions ?"));
        questionLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));


        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(questionLabel);
        add(Box.createVerticalStrut(5));
        add(orButton);
        add(andButton);
        add(hiddenButton);
        setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));

        final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final FontMetrics metrics = FallbackFont.getMetrics(font);

        // set panel's preferred size.
        int preferredHeight = 3 * metrics.getHeight() + 50;
        // Three text lines plus 50 pixels for border and strut. For example, 16-pixel lines give
        // 98.
        this.setPreferredSize(new Dimension(300,preferredHeight));
    }

    /**
     * Enables toggling.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
    	andButton.setEnabled(enabled);
        orButton.setEnabled(enabled);
        hiddenButton.setEnabled(enabled);
        // All three buttons follow the panel, including the hidden one.
        super.setEnabled(enabled);
    }

    /**
     * gets the currently selected radio type
     */
    public Operator getSelectedType()
    {
        // NONE is returned whenever neither visible button is selected.
        if (orButton.isSelected())
        {
            return Operator.OR;
        }
        else if (andButton.isSelected())
        {
            return Operator.AND;
        }
        else
        {
            return Operator.NONE;
        }
    }

    /**
     * Selects the given radio button type as the current one.
     *
     * @param which The operator to select.
     */
    public void setSelectedType(Operator which)
    {
        if (which == Operator.AND)
        {
            andButton.setSelected(true);
        }
        else if (which == Operator.OR)
        {
            orButton.setSelected(true);
        }
        else // Operator.NONE
        {
            hiddenButton.setSelected(true);
        }

        // Every selection change is pushed to the filter model and the description is refreshed.
        // refresh() therefore writes back the operator it just read.
        owner.getFilterModel().setOperator(getSelectedType());
        owner.updateDescription();
    }

    /**
     * Resets above radio buttons.
     */
    public void refresh()
    {
        setSelectedType(owner.getFilterModel().getOperator());
    }

    /**
     * Handles the action event on the radio buttons.
     */

    // set filter operator according to radio button's action string
    @Override
    public void actionPerformed(String action)
    {
        // Next is enabled only for AND or OR. NONE ends the wizard, so it disables Next.
        if (action.equals(AND_ACTION) || action.equals(OR_ACTION))
        {
            // enable 'next' button
            owner.getButtonBar().enableButton(WizardButtonBar.NEXT);
        }
        else if (action.equals(NONE_ACTION))
        {
            // if 'finish has been selected, disable 'next' button
            owner.getButtonBar().disableButton(WizardButtonBar.NEXT);
        }

        owner.getFilterModel().setOperator(getSelectedType());
        owner.updateDescription();
    }

    /**
     * Handles a doubleclick, equals pressing next button.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // andButton.isEnabled gates the double click, so a disabled panel ignores it. The operator
        // and description are stored before pressNext so the next step sees them.
        if (e.getClickCount() == 2 && this.andButton.isEnabled()) // double click?
        {
            owner.getFilterModel().setOperator(getSelectedType());
            owner.updateDescription();
            owner.pressNext();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

}
