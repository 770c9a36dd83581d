/*
 * Puts a spread matrix content panel in its own root pane and exposes it through the
 * SpreadPanelBase methods. Apart from getRootPane, every override forwards its call straight to
 * that panel: disposal, refresh, property changes, font metrics and the index and row lists.
 */
package CVS.mimevo2;

import CVS.collections.IntList;
import CVS.collections.ObjectListView;
import CVS.mimevo.SpreadMatrixManager;
import CVS.chart.ui2.OptionCellRenderer;
import CVS.modules.spreadmatrix.ui.SpreadMatrixContentPanel;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JRootPane;

public class MimeVoPage extends SpreadPanelBase {

    private final SpreadMatrixContentPanel matrixPanel;
    private final JRootPane rootPane;
    private final OptionCellRenderer matrixController;

    public MimeVoPage(SpreadMatrixManager host) {
        
        matrixController = new OptionCellRenderer(host);
        rootPane = new JRootPane();
        matrixPanel = new SpreadMatrixContentPanel(host);
        // The panel becomes the content pane here, so getRootPane always returns a pane that
        // already holds the matrix.
        rootPane.setContentPane(matrixPanel);
        
    }

    @Override
    public void dispose() {
        // unset the matrix
        matrixPanel.dispose();
        
    }
    
    @Override
    public JRootPane getRootPane() {
        return rootPane;
    }

    @Override
    public FontMetrics getMetrics() {
        return matrixPanel.getMetrics();
    }

    @Override
    public void setProperty(String key, String value) {
        matrixPanel.setProperty(key, value, true);
        
    }

    @Override
    public void refresh() {
        matrixPanel.refresh();
        
    }

    @Override
    public FontMetrics getMetrics(final Font font) {
        // Uses the component's getFontMetrics for the given font, while getMetrics() asks the
        // panel for its own metrics.
        return matrixPanel.getFontMetrics(font);
    }

    @Override
    public IntList getIntList() {
        return matrixPanel.getIntList();
    }

    public ObjectListView getContentView() {
        return matrixPanel.getRowList();
    }

    @Override
    public SpreadMatrixContentPanel getMatrixPanel() {
        return matrixPanel;
    }

}
