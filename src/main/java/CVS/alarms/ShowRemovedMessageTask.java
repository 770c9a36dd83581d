package CVS.alarms;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.TextWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the dropped-alarm report in a text window at the size AlarmManager computed, titled with
 * the localised warning, over the active window. The manager is checked but not kept.
 */
class ShowRemovedMessageTask extends RunnableTask {
  final StringBuffer message;
  final int width;
  final int height;

  ShowRemovedMessageTask(final AlarmManager mgr, final StringBuffer sb, final int w, final int h) {
    super();
    message = sb;
    width = w;
    height = h;
    Objects.requireNonNull(mgr);
  }

  @Override
  protected void execute() {
    TextWindow tw = new TextWindow(
            message.toString(),
            false,
            FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
            width,
            height,
            null);
    tw.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General", "Warning"), true);
    tw.destroy();
  }
}
