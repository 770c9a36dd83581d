package CVS.order.entry.widgets;

/**
 * The ActionTask of the modern order preview.
 */
class PreviewActionTask extends ActionTask {

    PreviewActionTask(ModernPreviewContent content, String command) {
        super(command, content::getOrder, content::refreshFromFields, content::setHostBusy, content.host::setTitle3);
    }
}
