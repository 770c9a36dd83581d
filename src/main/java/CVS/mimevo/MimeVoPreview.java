/*
 * Theme editor page showing a color swatch and a small live spread matrix preview. The constructor
 * subscribes to the theme's settings and destroy unsubscribes. Every property change calls
 * refreshPreview, which copies the settings into a headless SpreadMatrixManager and redraws the
 * ruler. refreshPreview needs createContentPanel to have run first, since it uses the manager,
 * font and ruler created there.
 */
package CVS.mimevo;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contentpanes.spreadmatrix.chart.ThemeSwatchPanel;
import CVS.chart.ui2.HorizontalRuler;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MimeVoPreview extends ThemePanel implements PropertyListener{
	private SpreadMatrixManager manager;
	private Font plainFont;
	private HorizontalRuler ruler;

	public MimeVoPreview(ModuleConfig paramModuleConfig) {
		super(paramModuleConfig);
		this.getConfig().getSettings().addChangeListener(this);
	}
    @Override
    public void destroy() {
    	this.getConfig().getSettings().removeChangeListener(this);
        super.destroy();   
    }
	@Override
	public String getThemeKey() {		
		return "Spread Matrix";
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel result = new JPanel();		
		this.plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		ThemeSwatchPanel swatch = new ThemeSwatchPanel(this.getConfig().getSettings());
		result.setFont(this.plainFont);
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
		result.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		result.add(swatch);		
		/* preview */
		this.manager = SpreadMatrixManager.createNoGui();
		this.ruler = new HorizontalRuler(this.manager);
		ComponentPanel bc1 = new ComponentPanel();
		bc1.setLayout(new BoxLayout(bc1, BoxLayout.X_AXIS));
		TitledBorder previewBorder = BorderFactory.createTitledBorder("Preview");
		previewBorder.setTitleFont(this.plainFont);
		bc1.setBorder(previewBorder); 
		// The preview box is six default columns plus 12 pixels wide and five default rows high.
		bc1.setWidth2((this.manager.getDefaultColumnWidth() * 6) + 12);
		bc1.setHeight2(this.manager.getDefaultRowHeight() * 5);
		bc1.add(this.ruler);
		result.add(bc1);		
		
		this.refreshPreview();		
		return result;		
	}
	protected void refreshPreview() {
		this.manager.getSettings().getSettings().copyFrom(this.getConfig().getSettings());
		// The preview uses the default plain font size rather than the theme's Font Size setting.
		this.manager.setBaseFontSize((float) this.plainFont.getSize());
		this.manager.getCellRenderer().refreshFromContext();
		this.ruler.refresh();		
	}
	@Override
	public void propertyChanged(Property prop) {
		this.refreshPreview();		
	}

}
