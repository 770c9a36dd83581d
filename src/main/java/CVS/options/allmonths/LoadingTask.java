/*
 * Worker task that refreshes the owner's tables and shows a localized loading message with the
 * given percentage in the color bar, keeping both scroll views in place.
 */
package CVS.options.allmonths;

import CVS.util.WorkerThread;
import CVS.i18n.Messages;

import java.awt.Point;
import java.util.HashMap;
import java.util.Objects;

class LoadingTask extends WorkerThread
{

  final int percent;

  final AllMonthsPanel owner;

  LoadingTask(AllMonthsPanel owner, String name, int percent)
  {
    super(name);

    this.percent = percent;

    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void doWork()
  {

    // Taken before refreshTables and reapplied to each scroll pane afterwards so neither view
    // jumps while loading.
    Point position = owner.scrollPane.getViewport().getViewPosition();

    Point leftPosition = owner.leftScroll.getViewport().getViewPosition();

    // The percent is passed as a string under the key "percent" for the id_loading_data message in
    // the Options group.
    final HashMap params = new HashMap(1);

    params.put("percent", String.valueOf(percent));

    String msg = Messages.getMessage("Options", "id_loading_data", params);

    owner.refreshTables();

    // The font is applied before the text is set and the bar revalidated, so the bar's layout uses
    // the current font.
    owner.colorBar.applyFont(owner.fontHolder.getFont());

    owner.colorBar.setText(msg);

    owner.colorBar.revalidate();

    owner.scrollPane.getViewport().setViewPosition(position);

    owner.leftScroll.getViewport().setViewPosition(leftPosition);
  }
}
