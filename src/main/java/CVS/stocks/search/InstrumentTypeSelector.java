/*
 * Panel showing one check box per product type in a selection map, stacked vertically with glue
 * between them. refresh(map) stores the map and rebuilds the boxes on the Swing event thread,
 * using each type's Boolean as the box's initial state. All boxes share one CheckBoxActionHandler.
 * Whenever the boxes are rebuilt or the panel is destroyed, that listener is detached and each box
 * is disposed.
 */
package CVS.stocks.search;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.derivatives2.ProductType;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class InstrumentTypeSelector extends ComponentPanel {

    /**
     * Keys are ProductType values and values are Booleans; the caller's map is held by reference.
     */
    Map selectionMap = null;
    ObjectList checkBoxes = null;
    private ComponentPanel checkBoxPanel;
    /**
     * Created once and shared by every box, so clearCheckBoxes can remove it from each one.
     */
    private ActionListener checkBoxListener;

    public InstrumentTypeSelector() {
        initFields();
        initLayout();
    }

    @Override
    public void destroy() {
        if (canClose()) return;
        super.destroy();
        if (checkBoxes != null) {
            clearCheckBoxes();
            checkBoxes.release();
            checkBoxes = null;
        }
        if (checkBoxPanel != null) {
            checkBoxPanel.destroy();
            checkBoxPanel = null;
        }
    }

    private void clearCheckBoxes() {
        if (checkBoxes == null) return;
        CVSCheckBox checkBox;
        for (Iterator iter = checkBoxes.iterator(); iter.hasNext(); ) {
            checkBox = (CVSCheckBox) iter.next();
            // The listener is removed before disposal, so a disposed box no longer reaches the
            // handler.
            checkBox.removeActionListener(checkBoxListener);
            checkBox.dispose();
        }
        checkBoxes.clear();
    }

    private void initFields() {
        checkBoxes = new ObjectList(1);
        checkBoxPanel = new ComponentPanel();
        checkBoxListener = new CheckBoxActionHandler(this);
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.PAGE_AXIS));
        this.add(checkBoxPanel);
    }

    public void refresh(Map map) {
        setSelectionMap(map);
        rebuildCheckBoxes();
    }

    private void rebuildCheckBoxes() {
        // the check boxes are rebuilt on the event thread only
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(this::rebuildCheckBoxes);
            return;
        }
        // Nothing is built until a map has been set; a null map leaves any earlier boxes in place.
        if (canClose() || selectionMap == null) return;
        clearCheckBoxes();
        // clearCheckBoxes only empties the list, so removeAll is also needed to take the old boxes
        // and glue off the panel.
        checkBoxPanel.removeAll();
        CVSCheckBox checkBox;
        ProductType instType;
        for (Iterator instIter = selectionMap.keySet().iterator(); instIter.hasNext(); ) {
            instType = (ProductType) instIter.next();
            checkBox = new CVSCheckBox(instType.getCode(), instType.getName());
            // Each value must be a non-null Boolean, or the cast or the unboxing fails.
            checkBox.setSelected(((Boolean) selectionMap.get(instType)).booleanValue());
            checkBox.addActionListener(checkBoxListener);
            checkBoxes.add(checkBox);
            checkBoxPanel.add(checkBox);
            checkBoxPanel.add(Box.createGlue());
        }
        // Revalidating and repainting make the panel lay out and show the new boxes.
        this.revalidate();
        this.repaint();
    }

    private int indexOfCommand(String cmd) {
        CVSCheckBox box;
        for (Iterator iter = checkBoxes.iterator(); iter.hasNext(); ) {
            box = (CVSCheckBox) iter.next();
            if (box.getActionCommand().equals(cmd)) return checkBoxes.indexOf(box);
        }
        return -1;
    }

    public void setSelectionMap(Map map) {
        selectionMap = map;
    }

}
