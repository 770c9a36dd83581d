/*
 * Builds the color page of the look dialog: a general box with the background editor and a table
 * form with row and header colors, stacked in one column, with the font panel beside them. Every
 * editor is the component a LookSettings property supplies. While the panel lives, a listener on
 * row background rewrites the grid color, and destroy detaches it and tears down the child panels.
 */
package CVS.q.G.lookSettings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.form.ComponentFactory;
import CVS.ComponentsV2.form.FormPanel;
import CVS.ComponentsV2.form.LabelBorder;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.ComponentsV2.form.NamedComponentList;
import CVS.algo.ui2.Translations;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class ColorSettingsPanel extends ComponentPanel
{
    /**
     * Kept so destroy can remove the same instance the constructor added to row background.
     */
    private final RowBackgroundListener rowListener;
    private final LookSettings settings;
    private final LabeledComponent backgroundPanel;
    private final FontSettingsPanel fontPanel;

    public ColorSettingsPanel(LookSettings settings) 
    {
        this.settings = settings;
        // Must exist before buildLayout, which adds it to the grid; it edits the nested
        // FontSettings rather than the color properties.
        this.fontPanel = new FontSettingsPanel( this.settings.getFontSettings() );        
        String bgLabel = Messages.getMessage("General", "Background" );
        this.backgroundPanel = new LabeledComponent( bgLabel, this.settings.getPropertyComponent( "background" ) );
        this.buildLayout();
        this.rowListener = new RowBackgroundListener( settings );
        // Attached only after the layout is built; from then on each row background change
        // rewrites grid color.
        Property bg = this.settings.getPropertyContainer().getProperty( "row background" );
        bg.addChangeListener( this.rowListener );
        this.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
    }

    @Override
    public void destroy()
    {
        if( this.canClose() || this.settings == null ) return;
        // Must be the same property the constructor registered with, or the listener would stay
        // attached.
        Property bg = this.settings.getPropertyContainer().getProperty( "row background" );
        bg.removeChangeListener( this.rowListener );
        this.fontPanel.destroy();
        this.backgroundPanel.destroy();
        super.destroy();
    }
                
    private void buildLayout() 
    {
        FormPanel colorPanel = this.createTablePanel();        
        JPanel generalPanel = this.createGeneralPanel();

        // Column 0 stacks the general and table boxes, each stretched horizontally; gridy stays
        // RELATIVE, so each add lands below the last one in that column.
        GridBagConstraints gbc = new GridBagConstraints();
        this.setLayout( new GridBagLayout() );

        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.insets.right = 8;
        gbc.insets.bottom = 3;        

        this.add( generalPanel, gbc );
        this.add( colorPanel, gbc );

        gbc.insets.right = 0;
        // The font panel goes in column 1, spans both rows and is anchored to the top; weighty 1.0
        // lets those rows take the spare height.
        gbc.gridheight = 2;
        gbc.gridx = 1;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTH;

        this.add( this.fontPanel, gbc );

        // Both forms get one shared size whose width is the wider label plus 10, e.g. labels of 80
        // and 95 pixels give 105.
        int width = Math.max( this.backgroundPanel.getLabelWidth(), colorPanel.getLabelWidth() ) + 10;
        // Height comes from linearScale with bounds 24 and 44 applied to the font size; this reads
        // the getFont override below.
        int height = (int)SwingUtils2.linearScale(24.0, 44.0, this.getFont().getSize() );
        Dimension d = new Dimension( width, height );
        this.backgroundPanel.setLabelSize( d );        
        colorPanel.setFieldSize( d ); 
    }

    private FormPanel createTablePanel() 
    {
        NamedComponentList named = new NamedComponentList();
        // Labels are translated; the four keys must match those LookSettings defines, or the row
        // gets a null component.
        named.add( Translations.translate("row bg"), this.settings.getPropertyComponent( "row background" ) );
        named.add( Translations.translate("row fg"), this.settings.getPropertyComponent( "row foreground" ) );
        named.add( Translations.translate("header bg"), this.settings.getPropertyComponent( "background header" ) );
        named.add( Translations.translate("header fg"), this.settings.getPropertyComponent( "foreground header" ) );
       
        FormPanel focp = ComponentFactory.createTitledFormPanel( named, Translations.translate("table" ) );        
        return focp;
    }

    private JPanel createGeneralPanel() 
    {
        JPanel panel = new JPanel( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridx = 0;
        panel.add( this.backgroundPanel, gbc );

        // Bold default font for the title of the general box.
        Font font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_BOLD );
        LabelBorder labelBorder = new LabelBorder( Translations.translate("general") );
        labelBorder.setFont( font );
        panel.setBorder( labelBorder );

        return panel;
    }

    /**
     * Prefers the default plain font and falls back to the inherited one when that is null;
     * buildLayout uses it for the row height.
     */
    @Override
    public Font getFont() {

        Font font =  FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
        return ( font == null ) ? super.getFont() : font;
    }

}
