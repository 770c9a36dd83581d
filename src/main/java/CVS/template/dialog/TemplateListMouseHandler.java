package CVS.template.dialog;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.DefaultListModel;

/**
 * Mouse handling of the load dialog's template list: hover tracking for the delete icon, and a
 * click on that icon deletes the template after confirmation.
 */
class TemplateListMouseHandler extends MouseListenerAdapter {
    final TemplateLoadDialog owner;

    TemplateListMouseHandler(TemplateLoadDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void handleMoved(MouseEvent e) {
        owner.onMouseMoved(e);
    }

    @Override
    public void handleExited(MouseEvent e) {
        owner.cellRenderer.setFocusIndex(-1);
        owner.cellRenderer.setHoverIndex(-1);
        owner.templateList.repaint();
    }

    @Override
    public void handleClicked(MouseEvent e) {
        if (!owner.isOverDeleteIcon(e)) {
            return;
        }
        final int index = owner.templateList.locationToIndex(e.getPoint());
        final DefaultListModel model = (DefaultListModel) owner.templateList.getModel();
        final TemplateHolder holder = (TemplateHolder) model.getElementAt(index);
        final Template template = holder.getTemplate();
        final DeleteConfirmDialog dialog = new DeleteConfirmDialog(template.getName());
        dialog.showPopupOnTop(owner, true);
        if (dialog.isConfirmed()) {
            model.removeElement(holder);
            owner.attachPopup(template);
        }
        dialog.dispose();
    }
}
