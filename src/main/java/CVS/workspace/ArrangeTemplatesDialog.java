/*
 * Popup dialog that edits the quote data-source settings. Construction sizes it from the default
 * font and then loads the current settings into a panel; Apply writes the panel's settings back
 * and then closes. TemplatesLoader fills the panel field that TemplatesSaver later reads, so
 * saving depends on loading having completed.
 */
package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.ApplyCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;

class ArrangeTemplatesDialog extends PopupContent {

    CVS.quotes.DataSourcePanel panel;
    
    ComponentPanel contentPanel;
    
    private ApplyCancelPane buttonBar;
    
    public ArrangeTemplatesDialog() {        
        super();
     
        setTitle(Messages.getMessage("General", "id_QDS"));
        
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // The metrics are taken before the size cap below, so the button widths follow the
        // uncapped font.
        FontMetrics fm = CVS.ComponentsV2.FallbackFont.getMetrics(f);
        
        if (f.getSize() > 31) {
            f = FontFactory.deriveFontBySize(f, 31.0F);
        }
        
        // Scale factor relative to a 16-point font, never below 1: size 24 gives 1.5 and a 1350 by
        // 525 content area, while size 12 stays at 900 by 350.
        double intensity = Math.max(f.getSize() / 16.0, 1.0);
        
        Dimension size = new Dimension((int)(900 * intensity), (int)(350 * intensity));
        // Both buttons get the width of ten "W" characters, so they match whatever their labels
        // are.
        int buttonWidth = fm.stringWidth("W") * 10;
        
        this.buttonBar = new ApplyCancelPane(0, 10);
        this.buttonBar.setControlWidth("Apply", buttonWidth);
        this.buttonBar.setControlWidth("Cancel", buttonWidth);
        this.buttonBar.addListener(getActionListener());
        
        this.contentPanel = new ComponentPanel();
        this.contentPanel.setSize2(size);
        
        this.setLayout(new BorderLayout(10, 10));
        this.add(contentPanel, BorderLayout.CENTER);
        this.add(this.buttonBar, BorderLayout.SOUTH);
        
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        this.loadTemplates();
    }
    
    @Override
    public void dispose() {
        if (canClose()) return;
                
        if (this.panel != null) {
            this.panel.dispose();
        }
        // The listener added in the constructor is removed before the bar is disposed.
        this.buttonBar.removeListener(getActionListener());
        this.buttonBar.dispose();
        super.dispose();
    }
    
    private void loadTemplates() {
        new TemplatesLoader(this, true).startDefault();
    }
    
    private void saveTemplates() {
        new TemplatesSaver(this, true).startDefault();
    }    
    
    @Override
    protected void onCommand(String command) {
        if (command == "Apply") {
            // The saver is built before the close request, so it reads the panel's settings while
            // the panel still exists.
            this.saveTemplates();
            requestClose();
        } else if (command == "Cancel") {
            requestClose();
        } else {
            super.onCommand(command);
        }
    }
}
