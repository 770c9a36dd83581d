/*
 * Shows the font settings as a titled form of four rows, each the editor component of a
 * FontSettings property. The size and family rows start enabled only when their override switch is
 * on. A FontOverrideListener on the whole container keeps them in step after later changes, and
 * destroy removes that listener and destroys the form.
 */
package CVS.q.G.lookSettings;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.form.ComponentFactory;
import CVS.ComponentsV2.form.FormPanel;
import CVS.ComponentsV2.form.NamedComponentList;
import CVS.algo.ui2.Translations;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public class FontSettingsPanel extends TransparentPanel 
{
    private final FontOverrideListener listener;   
    private final FontSettings fontSettings;
    /**
     * Package-visible so FontOverrideListener can toggle its rows.
     */
    final FormPanel fontPanel;
    
    public FontSettingsPanel( FontSettings fs ) 
    {
        this.fontSettings = fs;        
        this.fontPanel =  this.createFontPanel();
        this.listener = new FontOverrideListener( this );
        // Registered on the whole container, so the listener sees every font property change and
        // filters by name.
        this.fontSettings.getPropertyContainer().addChangeListener( this.listener );
        this.buildLayout();
    }

    @Override
    public void destroy()
    {
        if( this.canClose() ) return;
        this.fontSettings.getPropertyContainer().removeChangeListener( this.listener );
        this.fontPanel.destroy();
        super.destroy();
    }

    private void buildLayout() 
    {
        this.setLayout( new BorderLayout() );
        this.add( this.fontPanel );
    }

    private FormPanel createFontPanel() 
    {
        NamedComponentList nclist = new NamedComponentList();

        nclist.add( Translations.translate( "override size" ), this.fontSettings.getPropertyComponent( "overrideFontSize" ) );
        // "font size" is the row key used by setRowEnabled here and in FontOverrideListener; the
        // translated text is only the visible label.
        nclist.add( "font size", Translations.translate( "size" ), this.fontSettings.getPropertyComponent( "fontSize" ) );
        nclist.add( Translations.translate( "override font" ), this.fontSettings.getPropertyComponent( "overrideFontFamily" ) );
        // the family component gets no fixed size hints
        String label = Translations.translate("family");
        JComponent family = this.fontSettings.getPropertyComponent( "fontFamily" );
        nclist.add( "font family", label, family );
        family.setPreferredSize( null );
        family.setMinimumSize( null );
        family.setMaximumSize( null );

        FormPanel panel = ComponentFactory.createTitledFormPanel( nclist, Translations.translate("font") );

        // The listener reacts only to later changes, so the starting enabled state is taken from
        // the current values here.
        Boolean fso = (Boolean)this.fontSettings.getPropertyContainer().getProperty("overrideFontSize").getValue();
        panel.setRowEnabled( "font size", fso.booleanValue() );
        
        Boolean  ffo = (Boolean)this.fontSettings.getPropertyContainer().getProperty("overrideFontFamily").getValue();
        panel.setRowEnabled( "font family", ffo.booleanValue() );

        return panel;
    }

}
