/*
 * Popup form for editing arrow properties. The constructor builds two titled columns of rows from
 * a PropertyContainer, one for the arrow shape and one for text and cloud settings, places a font
 * editor beside them and puts OK/Cancel buttons below. Each row's control comes from its property
 * through getOrCreateComponent, and createControl resizes it to suit the plain label font. The Ok
 * and Cancel commands set the confirmed flag and request closing, so a caller reads isConfirmed
 * and getArrowProperties afterwards. dispose detaches the button listener and clears the container
 * reference.
 */
package CVS.chart;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

class ArrowPropertiesPanel extends CVS.ComponentsV2.PopupContent
{
    /**
     * Container whose named properties supply the row controls; dispose sets it to null.
     */
    private PropertyContainer arrowProperties;
    private OkCancelPane buttons;
    /**
     * True only after an Ok command; a new panel and a Cancel command both leave it false.
     */
    private boolean confirmed;
    private FontEditor styleEditor;
    /**
     * Plain default font used for labels, border titles and controls, and as the basis of every
     * row-height measurement.
     */
    private Font labelFont;

    public ArrowPropertiesPanel( PropertyContainer arrowProps,
                                 FontSettings fontSettings )
    {
        setTitle( CVS.i18n.Messages.getMessage( "Charts", "P&F Arrow Properties" ) );
        arrowProperties = arrowProps;
        // Must be set before buildLayout, which applies this font and measures rows with it.
        labelFont =
            CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(
                CVS.ComponentsV2.FontStyle.STYLE_PLAIN );
        buttons = new OkCancelPane(BoxLayout.X_AXIS, 10);
        buttons.addListener( getActionListener() );
        // Created before buildLayout because the layout adds the editor as the right-hand block of
        // the form.
        styleEditor = FontUtils.createEditor( fontSettings, true );
        buildLayout();
        confirmed = false;
    }


    @Override
    public void dispose()
    {
        if( canClose() ) return;

        buttons.removeListener( getActionListener() );
        buttons.dispose();
        styleEditor.dispose();
        // Once dispose gets this far, getArrowProperties returns null.
        arrowProperties = null;
        super.dispose();
    }


    private void buildLayout()
    {
        // Shape properties panel
        ComponentPanel shapePanel = new ComponentPanel();

        ComponentPanel shapePropertyPanel = new ComponentPanel();
        shapePropertyPanel.setLayout( new BoxLayout( shapePropertyPanel, BoxLayout.Y_AXIS ) );

        // The shape column holds four rows: the unlabeled fill checkbox, then labeled fill colour,
        // border colour and size rows, separated by small struts.
        shapePropertyPanel.add( createRow( arrowProperties.getProperty( "Should Fill" ) ) );
        shapePropertyPanel.add( Box.createVerticalStrut( 5 ) );
        shapePropertyPanel.add( createLabeledRow(
            CVS.i18n.Messages.getMessage( "Charts", "Fill Color" ),
            arrowProperties.getProperty( "Fill Color" ) ) );

        shapePropertyPanel.add( Box.createVerticalStrut( 3 ) );
        shapePropertyPanel.add( createLabeledRow(
            CVS.i18n.Messages.getMessage( "Charts", "Border Color" ),
            arrowProperties.getProperty( "Border Color" ) ) );

        shapePropertyPanel.add( Box.createVerticalStrut( 3 ) );
        shapePropertyPanel.add( createLabeledRow(
            CVS.i18n.Messages.getMessage( "Charts", "Size" ),
            arrowProperties.getProperty( "Size" ) ) );

        shapePropertyPanel.add( Box.createVerticalStrut( 2 ) );

        // Glue takes up any extra height the grid gives this column, so the rows stay packed at
        // the top.
        shapePropertyPanel.add( Box.createVerticalGlue() );

        TitledBorder propertyPanelBorder =
            BorderFactory.createTitledBorder(CVS.i18n.Messages.getMessage( "Charts", "Arrow" ) );
        propertyPanelBorder.setTitleFont( labelFont );
        shapePropertyPanel.setBorder( propertyPanelBorder );

        // Text properties panel
        ComponentPanel textPanel = new ComponentPanel();
        textPanel.setLayout( new BoxLayout( textPanel, BoxLayout.Y_AXIS ) );

        // The text column has three rows against the shape column's four, which is why it ends
        // with an extra row-height strut.
        textPanel.add( createRow( arrowProperties.getProperty( "Show Cloud" ) ) );
        textPanel.add( Box.createVerticalStrut( 5 ) );
        textPanel.add( createLabeledRow(
            CVS.i18n.Messages.getMessage( "Charts", "Text Color" ),
            arrowProperties.getProperty( "Font Color" ) ) );

        textPanel.add( Box.createVerticalStrut( 5 ) );
        textPanel.add( createLabeledRow(
            CVS.i18n.Messages.getMessage( "Charts", "Cloud Color" ),
            arrowProperties.getProperty( "Cloud Color" ) ) );

        // Pad the text column with one extra row height
        textPanel.add( Box.createVerticalStrut( 5 ) );
        textPanel.add( Box.createVerticalStrut( measureRowHeight( labelFont )));

        // A bordered panel for contents
        propertyPanelBorder =
            BorderFactory.createTitledBorder( CVS.i18n.Messages.getMessage( "Properties", "Text" ));
        propertyPanelBorder.setTitleFont( labelFont );
        textPanel.setBorder( propertyPanelBorder );

        // Two columns
        shapePanel.setLayout( new GridLayout(1, 2, 10, 10) );
        // GridLayout(1, 2) gives both columns equal width, with a 10-pixel gap between them.
        shapePanel.add( shapePropertyPanel );
        shapePanel.add( textPanel );

        ComponentPanel formPanel2 = new ComponentPanel();

        formPanel2.setLayout( new BoxLayout( formPanel2, BoxLayout.X_AXIS ) );
        formPanel2.add( shapePanel );
        formPanel2.add( Box.createHorizontalStrut( 10 ));
        // The font editor sits to the right of the two columns, after a 10-pixel spacer.
        formPanel2.add( styleEditor );
        setLayout( new BorderLayout( 10, 10 ) );
        add( formPanel2, BorderLayout.CENTER );
        add( buttons, BorderLayout.SOUTH );
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }


    /**
     * The control sits alone at WEST, so it keeps its preferred width instead of stretching across
     * the row.
     */
    private ComponentPanel createRow( Property property )
    {
        ComponentPanel rowPanel = new ComponentPanel();
        rowPanel.setLayout( new BorderLayout() );

        rowPanel.add( createControl( property ), BorderLayout.WEST );
        return rowPanel;
    }


    /**
     * The label goes at WEST and the control at EAST, so controls line up on the column's right
     * edge and the space between them stretches.
     */
    private ComponentPanel createLabeledRow( String labelText, Property property )
    {
        JLabel label = new JLabel( labelText );
        label.setFont( labelFont );

        ComponentPanel rowPanel = new ComponentPanel();
        rowPanel.setLayout( new BorderLayout() );

        rowPanel.add( label, BorderLayout.WEST );
        rowPanel.add( createControl( property ), BorderLayout.EAST );

        return rowPanel;
    }


    private JComponent createControl( Property property )
    {
        if( property == null ) return null;

        // Every control gets the label font first, then a size that depends on its type; other
        // component types keep their own size.
        JComponent control = property.getOrCreateComponent();
        control.setFont( labelFont );

        int rowHeight = measureRowHeight( labelFont );

        if( control instanceof CVSCheckBox )
        {
            CVSCheckBox checkBox = (CVSCheckBox) control;
            checkBox.setFixedHeight( rowHeight );
        }
        else
        if( control instanceof JComboBox )
        {
            @SuppressWarnings("unchecked")
            JComboBox<Object> combo = (JComboBox<Object>) control;
            // Width is the widest item text plus 20 (from measureComboWidth), plus 10. For
            // example, items 40 and 55 pixels wide give 75, so the combo is fixed at 85 wide by
            // the row height. An empty combo gets a width of 10.
            int comboWidth = measureComboWidth( combo ) + 10;
            Dimension comboSize = new Dimension( comboWidth, rowHeight );
            combo.setPreferredSize( comboSize );
            combo.setMaximumSize( comboSize );
            combo.setMinimumSize( comboSize );
        }
        else
        if( control instanceof ColorSwatch )
        {
            ColorSwatch swatch = (ColorSwatch) control;
            // Swatch width fits six 'W' characters plus 30, and its height is the text height plus
            // 6. With a 'W' 9 pixels wide and a height of 15, this gives 84 by 21.
            FontMetrics fm =
                CVS.ComponentsV2.FallbackFont.getMetrics( labelFont );
            swatch.setFixedSize(
                fm.charWidth( 'W' ) * 6 + 30,
                fm.getHeight() + 6 );
        }

        return control;
    }


    private int measureRowHeight( Font font )
    {
        FontMetrics fm =
            CVS.ComponentsV2.FallbackFont.getMetrics( font );

        // The result is the font height plus 3, with a floor of 20: height 15 gives 20 and height
        // 19 gives 22. When there are no metrics, the result is 0.
        return fm == null ? 0 : Math.max( fm.getHeight() + 3, 20 );
    }


    private int measureComboWidth( JComboBox<Object> combo )
    {
        if( combo == null ) return 0;

        FontMetrics fm =
            CVS.ComponentsV2.FallbackFont.getMetrics(
                combo.getFont() );

        int maxWidth = 0;

        for( int i = 0; i < combo.getItemCount(); i++ )
        {
            Object item = combo.getItemAt( i );
            // Null items are skipped; each other item's toString width is padded by 20, and the
            // largest is kept.
            if( item != null )
            {
                maxWidth = Math.max( maxWidth,
                    fm.stringWidth( item.toString() ) + 20 );
            }
        }

        return maxWidth;
    }


    @Override
    protected void onCommand( String command )
    {
        // Ok and Cancel both close through requestClose and differ only in the flag; any other
        // command goes to the superclass.
        if( command.equals( "Ok" ))
        {
            confirmed = true;
            requestClose();
        }
        else if( command.equals( "Cancel" ))
        {
            confirmed = false;
            requestClose();
        }
        else super.onCommand( command );
    }

    /**
     * Read once the panel has closed to tell whether Ok was chosen.
     */
    public boolean isConfirmed()
    {
        return confirmed;
    }

    public PropertyContainer getArrowProperties()
    {
        return arrowProperties;
    }
}
