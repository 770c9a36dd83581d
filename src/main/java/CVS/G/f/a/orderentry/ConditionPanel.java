/*
 * Edits one condition of the wizard's expression: an operator chosen from a combo box and a value
 * typed into an input field whose kind depends on the field's value type. When refresh rebuilds
 * the layout, the owner wizard's model supplies the field name, value and operator. Edits flow
 * back into that model through onValueChanged, changed and OperatorChangeListener, each followed
 * by updateDescription. The updating flag is shared with OperatorChangeListener so that events
 * raised while the panel fills its own widgets are not written back. buildComponents must run
 * before refresh, since refresh reuses the labels, combo box and button it creates.
 */
package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.G.f.c.expression.Operator;
import CVS.G.f.c.expression.OperatorCellRenderer;
import CVS.util.filter.manager.expression.ValueType;
import CVS.i18n.Messages;
import app.ui.input.ChangeListener2;
import app.ui.input.InputField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

class ConditionPanel extends ComponentPanel implements StringActionListener , ChangeListener2
{
    private TextComboBox operatorBox;
    private InputField valueField;
    private AutoSizeLabel fieldLabel;
    private AutoSizeLabel conditionLabel;
    private AutoSizeLabel valueLabel;
    private BevelButton possibleValuesButton;
    AbstractWizard owner;
    /**
     * True while refresh is clearing and refilling the combo box; the constructor also leaves it
     * true, so no edit reaches the model until the first refresh has finished.
     */
    boolean updating;
    /**
     * When false, refresh leaves out the operator row and shows only the value row and the
     * possible values button.
     */
    private boolean showValueField = true;
    private Font labelFont;
    private FontMetrics fontMetrics;
    private int fieldWidth;
    private int fieldHeight;

    public ConditionPanel( AbstractWizard owner , boolean showValueField )
    {
        this.owner = owner;
        this.showValueField = showValueField;
        buildComponents();
        updating = true;
    }

    /**
     * Selects the combo entry whose text equals the operator's label, setting both the selection
     * and the editor text; a null label or a label with no matching entry leaves the box as it
     * was.
     */
    public void selectValue( Operator operator )
    {
        String label = operator.getLabel();
        if ( label == null ) {
            return;
        }
        for ( int i = 0 ; i < operatorBox.getModel().getSize() ; i++ ) {
            String elementAt = ( String ) operatorBox.getModel().getElementAt( i );
            if ( elementAt.equals( label ) ) {
                operatorBox.setSelectedItem( elementAt );
                operatorBox.getEditor().setItem( elementAt );
                return;
            }
        }
    }

    public Operator getSelectedOperator()
    {
        // Falls back to EQUALS when the box has not been built or nothing is selected; otherwise
        // it maps the shown label back to an operator.
        if ( operatorBox == null || operatorBox.getSelectedIndex() == -1 ) {
            return Operator.EQUALS;
        }
        return Operator.fromLabel( ( String ) operatorBox.getSelectedItem() );
    }

    /**
     * The field text is always set. The model is written only when not refreshing.
     */
    public void onValueChanged( String text )
    {
        // report change to value text box
        valueField.setText( text );
        if ( updating == false ) {
            owner.getFilterModel().setValue( getValueText() );
            owner.updateDescription(); // update filter description
        }
    }

    public String getValueText()
    {
        return valueField.getText();
    }
    
    public void buildComponents()
    {
        // default font resources
        labelFont = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
        fontMetrics = CachedFont.getMetrics( labelFont );
        // Width is twelve widths of W, but at least 160 pixels: a W of 11 pixels gives 132, so 160
        // is used, while a W of 15 pixels gives 180.
        fieldWidth = Math.max( fontMetrics.stringWidth( "W" ) * 12 , 160 );
        // Height is the font height plus 5, but at least 20: a 13 pixel font gives 18, which is
        // raised to 20, and a 17 pixel font gives 22.
        fieldHeight = Math.max( fontMetrics.getHeight() + 5 , 20 );
        Dimension dimension = new Dimension( fieldWidth , fieldHeight );

        // this is for the field name
        fieldLabel = new AutoSizeLabel( "" );
        fieldLabel.setAlignmentX( Component.LEFT_ALIGNMENT );
        fieldLabel.setFont( labelFont );
        conditionLabel = new AutoSizeLabel( Messages.getMessage( "OrderEntry" ,
                                                                   "Condition:" ) +
                                             " " );
        conditionLabel.setFont( labelFont );

        // this is for the value
        valueLabel = new AutoSizeLabel( Messages.getMessage( "OrderEntry" , "Value:" ) );
        valueLabel.setFont( labelFont );

        operatorBox = new TextComboBox( "Operators Combo Box" );
        operatorBox.setPreferredSize( dimension );
        operatorBox.setMaximumSize( dimension );
        // Operator selections reach the model through OperatorChangeListener, which checks this
        // panel's updating flag before writing.
        operatorBox.addActionListener( new OperatorChangeListener( this ) );
        operatorBox.setRenderer( new OperatorCellRenderer() );

        // possible values button
        possibleValuesButton = new BevelButton( "Possible Values" );
        possibleValuesButton.setText( Messages.getMessage( "OrderEntry" , "Possible Values" ) );
        possibleValuesButton.setFixedSize( dimension );
        possibleValuesButton.setFont( labelFont );
        // actionPerformed compares the command against the untranslated string Possible Values,
        // not the localized text set above.
        possibleValuesButton.addListener( this );
    }

    public void refresh()
    {
        removeAll(); // refresh this container
        // Events raised while the combo box is emptied and refilled reach listeners that ignore
        // them while this flag is set, so the model keeps its operator.
        updating = true;
        operatorBox.removeAllItems();
        String fieldName = owner.getFilterModel().getName();
        ValueType valueType = owner.getContext().getFilterType( fieldName );
        // A new input field is created on every refresh from the value type of the field named in
        // the model, so the input kind follows the selected attribute; the previous field was
        // taken out of the layout by removeAll above.
        valueField = valueType.createInputField(); // now take into account the type
        valueField.setFont( labelFont );
        valueField.addListener( this );
        JComponent component = valueField.asComponent();
        // Only the operators this value type offers are listed, in the order its collection
        // iterates.
        Iterator iterator = valueType.getOperators().iterator();
        while ( iterator.hasNext() ) {
            operatorBox.addItem( (( Operator ) iterator.next()).getLabel() );
        }
        fieldLabel.setText( Messages.getMessage( "OrderEntry" , "Field:" ) + " " + owner.getFilterModel().getName().toString() );
        // The flag is cleared before the value and operator are restored, so any change events
        // those calls raise are not suppressed and reach the model listeners.
        updating = false;
        if ( owner.getFilterModel().getValue() != null ) {
            valueField.setText( owner.getFilterModel().getValue() );
        } else {
            valueField.setText( "" );
        }
        if ( owner.getFilterModel().getOperator() != null ) {
            selectValue( owner.getFilterModel().getOperator() );
        } else {
            // With no operator in the model, EQUALS is preselected if this value type lists it.
            selectValue( Operator.EQUALS );
        }
        setLayout( new BorderLayout( 5 , 5 ) );
        setBorder( BorderFactory.createEmptyBorder( 10 , 10 , 10 , 10 ) );
        ComponentPanel rows = new ComponentPanel();
        rows.setLayout( new BoxLayout( rows , BoxLayout.Y_AXIS ) );
        add( fieldLabel , BorderLayout.NORTH );
        if ( showValueField == false ) { // hide condition dropdown box from quick filter state
            rows.add( buildRow( valueLabel , component ) );
            rows.add( Box.createVerticalStrut( 5 ) );
            rows.add( buildRow( new AutoSizeLabel( "" ) , possibleValuesButton ) );
        } else {
            rows.add( buildRow( conditionLabel , operatorBox ) );
            rows.add( Box.createVerticalStrut( 5 ) );
            rows.add( buildRow( valueLabel , component ) );
            rows.add( Box.createVerticalStrut( 5 ) );
            rows.add( buildRow( new AutoSizeLabel( "" ) , possibleValuesButton ) );
        }
        add( rows , BorderLayout.CENTER );
    }

    /**
     * Lays out one left-aligned row: the label, a 5 pixel gap, then glue that pushes the field to
     * the right edge.
     */
    private ComponentPanel buildRow( JComponent label , JComponent field )
    {
        ComponentPanel row = new ComponentPanel();
        row.setLayout( new BoxLayout( row , BoxLayout.X_AXIS ) );
        row.setAlignmentX( Component.LEFT_ALIGNMENT );
        row.add( label );
        row.add( Box.createHorizontalStrut( 5 ) );
        row.add( Box.createHorizontalGlue() );
        row.add( field );
        return row;
    }

    public InputField getValueField()
    {
        return valueField;
    }

    public JLabel getValueLabel()
    {
        return valueLabel;
    }

    @Override
    public void actionPerformed( String command )
    {
        // process dialog events
        if ( command.equals( "Possible Values" ) ) {
            String fieldName = owner.getFilterModel().getName();
            // Without an attribute in the model there are no values to list, so the button does
            // nothing.
            if ( fieldName == null ) {
                return;
            }
            PossibleValuesDialog dialog = new PossibleValuesDialog( owner.getFilterModel().getName() , owner.getContext() );
            dialog.showPopupOnTop( this , true );
            // The result is read as soon as showPopupOnTop returns; a confirmed choice goes
            // through onValueChanged, which updates the input field and, outside a refresh, the
            // model.
            if ( dialog.isConfirmed() ) {
                onValueChanged( dialog.getSelectedValue() );
            }
            // The dialog is destroyed whether or not a value was confirmed.
            dialog.destroy();
        }
    }

    @Override
    public void changed()
    { // the value of the input field changed
        // Same model write as onValueChanged. It is skipped during refresh.
        if ( updating == false ) {
            owner.getFilterModel().setValue( getValueText() );
            owner.updateDescription(); // update filter description
        }
    }
}
