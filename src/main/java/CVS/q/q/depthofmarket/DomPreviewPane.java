package CVS.q.q.depthofmarket;

import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

// DoM preview pane
public class DomPreviewPane
  extends LayeredPreviewPanel
{
    // -----------------------------------------------------
    // data members
    
    // components
    private LadderTable table;

    // -----------------------------------------------------
    // constructor

    // default
    public DomPreviewPane(ModuleConfig moduleTheme)
    {
        // super
        super(moduleTheme);
    }

    // -----------------------------------------------------
    // methods

    // creates the preview table
    private void updateBounds()
    {
        // apply settings
        this.table = new LadderTable(createModel());
    }

    // -----------------------------------------------------
    // target process

    @Override
    public void close()
    {
        // not close 
        if (canClose()) return;

        // release
        table.release();

        // super close
        super.close();
    }

    // -----------------------------------------------------
    // getters
    
    // creates content for the preview
    @Override
    protected ComponentPanel createContent()
    {
        // create table
        updateBounds();

        // components panel
        ComponentPanel previewPanel = new ComponentPanel();

        // add components
        JScrollPane scrollPane = new JScrollPane(table);
        // The table sits in a scroll pane, so rows beyond the preview height can be scrolled.
        previewPanel.setLayout(new BorderLayout());
        previewPanel.add(scrollPane, BorderLayout.CENTER);

        // Fixed at 80 and 550, independent of the size set by the properties editor.
        previewPanel.setHeight2(80);
        previewPanel.setWidth2(550);
        
        // return panel
        return previewPanel;
    }
    
    // creates model
    private DomSettings createModel()
    {
        // cast properties holder
        DomTheme moduleProperties = (DomTheme)getConfig();
        // create settings
        DomSettings settings = new DomSettings();
        // sync preferences
        settings.importColors(moduleProperties);
        // return
        return settings;
    }
    
    // -----------------------------------------------------
    // handlers

    // handles repaint request
    @Override
    public void repaintPreview()
    {
        // The table exists only after createContent, so earlier calls do nothing. Each repaint
        // builds fresh settings from the current theme colors.
        if (this.table != null)
        {
            // apply settings
            table.setSettings(createModel());
            // refresh content
            table.refresh();
        }
    }

    // -----------------------------------------------------
    // states

    // checks whether the preview is available
    @Override
    public boolean isActive()
    {
        // check limit
        return Provisioning.getInstance().
            hasLimit(5);
    }

    // -----------------------------------------------------
} // end of class
