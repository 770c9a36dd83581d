package CVS.order.entry.widgets;

/**
 * The ActionTask of the order preview panel.
 */
class SpreadLeggerPanel extends ActionTask {

    SpreadLeggerPanel(OrderPreviewPanel panel, String command) {
        super(command, panel::getOrder, panel::refresh, panel::setPanelBusy, panel.orderControls::setTitle3);
    }
}
