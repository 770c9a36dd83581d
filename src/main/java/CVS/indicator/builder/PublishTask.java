/*
 * Asks the user to confirm publishing and, on confirmation, serializes the owner editor's current
 * indicator to XML, tags it with its own code as subject_type and hands it to a HubPublisher. The
 * map fills the confirmation message; IndicatorEditor.publish runs the task through
 * ThreadSupport.invokeAndWait.
 */
package CVS.indicator.builder;

import CVS.CVSApplication;
import CVS.Hub.HubPublisher;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.ConfirmWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Objects;

class PublishTask extends RunnableTask {

    final HashMap map;
    final IndicatorEditor owner;

    PublishTask(IndicatorEditor owner, HashMap map) {
        super();
        this.map = map;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
        final ConfirmWindow w = new ConfirmWindow(Messages.getMessage("General", "id_publish_indicator", map),
                true, MessageWindow.infoLevel,
                FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        w.show(CVSApplication.getInstance().getActiveWindow2(),
                Messages.getMessage("MenuItems", "id_publish_new_indicator"), true);
        // The answer is read before destroy releases the window.
        final boolean confirmed = w.isConfirmed();

        w.destroy();
        if (confirmed) {
            try {
                XmlNode tree = ComputationXml.writeIndicator(owner.indicator);
                tree.setAttribute("subject_type",
                        tree.getCode());
                HubPublisher r = new HubPublisher();
                r.publishSubject(tree);
                r.release();
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "Publish - save custom indicator");
            }
        }
    }
}
