/*
 * Popup dialog that edits the chart object returned by chart.copy() in a PieSettingsEditor inside
 * a scroll pane, with an OK/Cancel pane below it. The dialog passes itself to the editor and
 * implements PieChartControl; it forwards slice, title and type events to the editor panel and
 * recomputes whether OK is enabled from the title and slice state. The Ok and Cancel commands set
 * the confirmed flag and request closing. A caller then checks isConfirmed and calls setChart to
 * have the editor apply its settings to a chart. Colors come from the PieEditorHost, and dispose
 * destroys both panels.
 */
package CVS.accountsummary.sliceeditor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.chart.view.ChartType;
import CVS.accountsummary.model.PieChart;
import CVS.accountsummary.model.TemplateRegistry;
import CVS.accountsummary.ui.PieEditorHost;
import CVS.order.FeedSource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

/**
 * Dialog implementation for config panel content.
 */
public class PieEditorDialog extends PopupContent 
        implements PieChartControl {

    /**
     * Pie chart model.
     */
    private PieChart chart;
    
    /**
     * Settings panel.
     */
    private PieSettingsEditor editorPanel;
    
    /**
     * Control panel.
     */
    private OkCancelPane buttonPanel;
    
    /**
     * Confirmation flag.
     */
    private boolean confirmed;

    /**
     * Color provider.
     */
    private PieEditorHost colorProvider;
    
    /**
     * Creates dialog with chart.
     * 
     * @param existingCharts list of existing charts
     * @param chart chart model
     * @param feedSource column's source
     * @param colorProvider color provider
     */
    public PieEditorDialog(final TemplateRegistry existingCharts, final PieChart chart, 
            final FeedSource feedSource, final PieEditorHost colorProvider) {
        // The dialog works on the object returned by copy(), not on the chart passed in; a null
        // chart throws here.
        this.chart = chart.copy();
        this.colorProvider = colorProvider;
        
        // initEditor must run before layoutDialog, because layoutDialog adds the panels that
        // initEditor creates.
        initEditor(existingCharts, feedSource);
        layoutDialog();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Cleanup runs only when canClose() returns false.
        if (canClose()) {
            return;
        }
        
        super.dispose();
        chart = null; 
        if (editorPanel != null) {
            editorPanel.destroy();
            editorPanel = null;
        }
        
        if (buttonPanel != null) {
            // The dialog's action listener is removed before the button pane is disposed, so the
            // pane sends no more commands to this dialog.
            buttonPanel.removeListener(getActionListener());
            buttonPanel.dispose();
            buttonPanel = null;
        }
        
        colorProvider = null;
    }

    /**
     * Creates editor panel.
     * 
     * @param existingCharts chart list
     * @param feedSource column's source
     */
    private void initEditor(final TemplateRegistry existingCharts, final FeedSource feedSource) {
        buttonPanel = new OkCancelPane();
        buttonPanel.addListener(getActionListener());
        // The editor gets the working chart and this dialog, which it uses as its PieChartControl.
        editorPanel = new PieSettingsEditor(existingCharts, chart, feedSource, this);
    }

    /**
     * Builds dialog layout.
     */
    private void layoutDialog() {
        JScrollPane settingsScroller = new JScrollPane(editorPanel);
        settingsScroller.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        setTitle(Messages.getMessage("General", "id_edit_pie"));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Both panels exist by now, so the overridden setFont passes this font to them;
        // updateButtonWidths below measures text with this font, so it must come after.
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        add(settingsScroller);
        add(Box.createVerticalStrut(10));
        updateButtonWidths();
        add(buttonPanel);
    }

    /**
     * Update width of the button panel.
     */
    private void updateButtonWidths() {
        if (buttonPanel == null) {
            return;
        }
        
        FontMetrics metrics = getFontMetrics(getFont());
        
        // Width is the wider of the Ok and Cancel labels plus 120, with a minimum of 160. For
        // example, labels 20 and 40 pixels wide give 40 + 120 = 160, and a 60-pixel label gives
        // 180. Height is the font height plus 10, with a minimum of 35, so a 16-pixel font gives
        // 35.
        int w = Math.max(
                Math.max(metrics.stringWidth(Messages.getMessage("General", "Ok")), 
                metrics.stringWidth(Messages.getMessage("General", "Cancel"))) + 120, 160);
        int h = Math.max(metrics.getHeight() + 10, 35);
        
        buttonPanel.setControlSize("Ok", w, h);
        buttonPanel.setControlSize("Cancel", w, h);
    }

    /**
     * Sets chart to the panel.
     * 
     * @param chart chart
     */
    public void setChart(final PieChart chart) {
        if (editorPanel == null) {
            return;
        }
        
        // The editor panel writes its settings into the given chart; after dispose this call does
        // nothing.
        editorPanel.applyTo(chart);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCommand(final String command) {
        // The command strings match the control names used with OkCancelPane; any other command
        // goes to the superclass.
        if ("Ok".equals(command)) {
            confirmed = true;
            requestClose();
            
        } else if ("Cancel".equals(command)) {
            confirmed = false;
            requestClose();
        } else {
            super.onCommand(command);
        }        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (editorPanel != null) {
            editorPanel.setFont(font);
        }
        if (buttonPanel != null) {
            buttonPanel.setFont(font);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void enableConfirm() {
        // The OK button and the editor's save state are enabled together, and only while both
        // panels exist.
        if (buttonPanel == null || editorPanel == null) {
            return;
        }
        
        buttonPanel.enableControl("Ok");
        editorPanel.enableSave();
    }
    
    /**
     * {@inheritDoc}
     */
    public void disableConfirm() {
        if (buttonPanel == null || editorPanel == null) {
            return;
        }
        
        buttonPanel.disableControl("Ok");
        editorPanel.disableSave();
    }
    
    /**
     * @return true if the dialog was confirmed
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void beforeShow() {
        super.beforeShow();
        
        if (editorPanel != null) {
            // The preview is resized and the slice selection cleared each time, before the
            // dialog's size is computed.
            editorPanel.refreshPreviewSize();
            editorPanel.removeSelectedSlice();
        }
        
        // The dialog is at least 350 pixels tall: a preferred height of 280 becomes 350, while 420
        // stays 420.
        int height = Math.max(getPreferredSize().height, 350);
        setPreferredSize(new Dimension(getPreferredSize().width, height));
        onAction();
        
        fitToScreen();              
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void titleChanged(String field) {
        if (editorPanel == null || buttonPanel == null) {
            return;
        }
        
        updateOkForText(field);
    }

    /**
     * Enables or disables OK button, depending on textbox state.
     * 
     * @param text textbox text
     */
    private void updateOkForText(final String text) {
        // OK is enabled only when the title has non-blank text and canAddSlice() is false; a title
        // of "  " disables it.
        if (!isBlank(text) && !editorPanel.canAddSlice()) {
            buttonPanel.enableControl("Ok");
        } else {
            buttonPanel.disableControl("Ok");
        }
    }
    
    /**
     * @param text input text
     * @return true if text is null or empty(ignoring white spaces) 
     */
    private boolean isBlank(final String text) {
        if (text == null) {
            return true;
        }
        // Text made only of whitespace counts as blank after trim, so "   " returns true.
        return text.trim().isEmpty();
    }
       
    /**
     * {@inheritDoc}
     */
    @Override
    public void sliceRemoved(int sliceIndex) {
        if (editorPanel == null) {
            return;
        }
        // The OK state is set before the editor panel handles the removal.
        updateOkForIndex(sliceIndex);
        editorPanel.onSliceRemoved(sliceIndex);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void sliceAdded(int sliceIndex) {
        if (editorPanel == null) {
            return;
        }
        updateOkForIndex(sliceIndex);
        editorPanel.onSliceAdded(sliceIndex);
        onAction();
        fitToScreen();
    }
    
    /**
     * Updates OK button.
     * 
     * @param index slice index
     */
    private void updateOkForIndex(int index) {
        if (buttonPanel == null || chart == null) {
            return;
        }
        // The title is read from the working chart, not from text passed in; a negative index or a
        // blank title disables OK.
        if (index < 0 || isBlank(chart.getTitle())) {
            buttonPanel.disableControl("Ok");
        } else {
            buttonPanel.enableControl("Ok");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void slicesChanged() {
        if (editorPanel == null) {
            return;
        }
        editorPanel.reloadSlices();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void sliceSelected(int sliceIndex) {
        if (editorPanel == null) {
            return;
        }
        editorPanel.onSliceSelected(sliceIndex); 
    }
    
    /**
     * {@inheritDoc}
     */
    @Override     
    public void chartTypeChanged(ChartType chartType) {
        if (editorPanel == null) {
            return;
        }
        editorPanel.onTypeChanged(chartType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sliceClicked(int index) {
        if (editorPanel == null) {
            return;
        }
        
        editorPanel.selectSlice(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getBackgroundColor() {
        // After dispose the color provider is null, so both color getters return null.
        if (colorProvider == null) {
            return null;
        }
        return colorProvider.getBaseColor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getForegroundColor() {
        if (colorProvider == null) {
            return null;
        }
        return colorProvider.getHighlightColor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOkEnabled(boolean enable) {
        // A false argument leaves the OK button unchanged; only a true argument changes its state.
        if (enable) {
            buttonPanel.enableControl("Ok");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChartType getChartType() {
        if (chart == null) {
            return null;
        }
        return chart.getChartType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateSize() {
        // The dialog width is the editor's preferred width plus 30; this needs editorPanel, so it
        // is valid only before dispose.
        setContentWidth(editorPanel.getPreferredSize().width + 30);
        onAction();
        fitToScreen();
    }
}
