package CVS.mimevo2;

import CVS.collections.IntList;
import CVS.modules.spreadmatrix.ui.SpreadMatrixContentPanel;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JRootPane;

/**
 * Grid view of a spread matrix: the root pane that shows it, the font metrics of its cells, the
 * row indices it shows, and its refresh and disposal.
 */
public abstract class SpreadPanelBase {

    public abstract void dispose();

    public abstract JRootPane getRootPane();

    public abstract FontMetrics getMetrics();

    public abstract FontMetrics getMetrics(Font font);

    public abstract void setProperty(String key, String value);

    public abstract void refresh();

    public abstract IntList getIntList();

    public abstract SpreadMatrixContentPanel getMatrixPanel();
}
