/*
 * Wraps a text combo box whose model holds the three book modes, with the first one selected after
 * the rebuild in the constructor. A ComboSelectionListener is attached to the combo box.
 * notifyListeners passes a mode to each registered AggregationListener. setFont sizes the combo
 * box and the panel from the font's metrics.
 */
package CVS.contractview;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.quotes.BookMode;

/**
 * Panel for aggregation combo selection
 */
class AggregationPanel extends ComponentPanel {

    private TextComboBox comboBox;

    private AggregationComboModel model;

    private ComboSelectionListener selectionListener;

    private ObjectList listeners;

    public AggregationPanel() {
        super();

        comboBox = new TextComboBox("");
        model = new AggregationComboModel(this);
        model.rebuild();
        comboBox.setModel(model);
        selectionListener = new ComboSelectionListener(this);
        comboBox.addComboListener(selectionListener);

        listeners = new ObjectList(1);

        moveBy(200, 20);

        setLayout(new BorderLayout());
        add(comboBox, BorderLayout.CENTER);
    }

    @Override
    public void destroy() {
        // When canClose returns true, all of the cleanup below is skipped.
        if (canClose()) return;
        listeners.release();
        // The combo listener is detached before the model is released and the combo box is
        // disposed.
        comboBox.removeComboListener(selectionListener);
        selectionListener = null;
        model.release();
        comboBox.dispose();
        super.destroy();
    }

    public void addListener(AggregationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AggregationListener listener) {
        listeners.removeIdentity(listener);
    }

    void notifyListeners(BookMode mode) {
        for (int i = 0; i < listeners.size(); i++) {
            ((AggregationListener) listeners.get(i)).onAggregationChanged(mode);
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        FontMetrics metrics = FallbackFont.getMetrics(font);
        // size from the font metrics.
        final int width = metrics.charWidth('W') * 6 + 35;
        // For example, with a 'W' that is 10 pixels wide and a line height of 16, width is 10*6+35
        // = 95 and height is 16+6 = 22.
        final int height = metrics.getHeight() + 6;

        // The null check covers calls made before the constructor has assigned comboBox.
        if (comboBox != null) {
            comboBox.setFont(font);
            comboBox.applySize(width, height);
        }

        // The panel gets moveBy with the same computed size, where the constructor used 200 by 20.
        moveBy(width, height);
    }
}
