/*
 * A JList that keeps its model in a DefaultListModel field, so callers can edit items without
 * casting. setModel is a no-op and getModel returns the field, so setListModel is the only way to
 * swap models.
 */
package CVS.ComponentsV2;

import CVS.FeatureGate;
import CVS.workspace.KeyStrokes;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Can wrap a class around JList that returns getModel() as DefaultListModel.
 */

public class ModelBackedList extends JList {
    private DefaultListModel model;

    public ModelBackedList() {
        this(new DefaultListModel());
    }

    public ModelBackedList(DefaultListModel model) {
        this.model = model;
        // super.setModel is needed here because this class's own setModel ignores its argument.
        super.setModel(model);
        if (FeatureGate.isBuildAllowedAT()) {
            this.getInputMap().put(KeyStrokes.shiftDelete, "none");
        }
    }

    public DefaultListModel getListModel() {
        return this.model;
    }

    public void setListModel(DefaultListModel model) {
        this.model = model;
        super.setModel(model);
    }

    /**
     * Ignored; use setListModel instead.
     */
    @Override
    public void setModel(ListModel model) {
    }

    @Override
    public ListModel getModel() {
        return this.getListModel();
    }
}
