/*
 * Runs every 10 s for OrderFillLogger and first moves the queued entries into flushBuffer. When
 * the logs server is missing or off line, the entries are appended to the local fill file.
 * Otherwise any entries saved in that file are sent first, then the new ones. Each batch sends its
 * fills grouped under one filledLots node and each placedOrder on its own.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.A.logs.LogsServer;
import CVS.A.logs.ServerStatus;
import CVS.util.ScheduledTask;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Flushes the pending order and fill entries to the logs server,
 * or to the local file while the server is off line.
 */
class FlushTask extends ScheduledTask {
  final OrderFillLogger logger;

  FlushTask(OrderFillLogger owner) {
    Objects.requireNonNull(owner);
    this.logger = owner;
  }

  private void flushBatch(ObjectListView p) {
    if (p.size() == 0) {
      return;
    }

    // decide batch size
    int size = 100;

    // split batch into several ones if too big
    if (p.size() > size) {
      // Batches hold at most 100 entries, each flushed by a recursive call. For example, 250
      // entries become the views 0–100, 100–200 and 200–250.
      int batchNumber = 0;
      int left = 0;
      int right = size;

      while (left < p.size()) {
        flushBatch(p.subView(left, right));

        batchNumber++;

        left = batchNumber * size;
        right = Math.min(p.size(), (batchNumber + 1) * size);
      }

      return;
    }

    XmlNode packed = new XmlNode("filledLots");

    for (int i = 0; i < p.size(); i++) {
      XmlNode node = (XmlNode) p.get(i);

      if ("fill".equals(node.getCode())) {
        // The id is the entry's index within this batch, orders included, so ids start again at 0
        // in each batch; entries with any other code are dropped.
        node.setAttribute("id", "" + i);
        packed.addChild(node);
      }
      else if ("placedOrder".equals(node.getCode())) {
        logger.writeEntry(node);
      }
    }

    if (packed.getChildren().size() != 0) {
      logger.writeEntry(packed);
    }
  }

  @Override
  public void execute() {
    // The pendingEvents lock is held so that copying and clearing happen together.
    synchronized (OrderFillLogger.pendingEvents) {
      OrderFillLogger.flushBuffer.addAll(OrderFillLogger.pendingEvents.getView());
      OrderFillLogger.pendingEvents.clear();
    }

    LogsServer context = ServiceLocator.getInstance().getAlertSender().getLogsServer();

    if ((context == null) || (context.getStatus() == ServerStatus.OFFLINE)) {
      logger.fillWriter.append(OrderFillLogger.flushBuffer.getView());
    }
    else {
      XmlNode loadedNode = null;

      if ((loadedNode = logger.fillWriter.flush()) != null) {
        ObjectList toFlush = new ObjectList(loadedNode.getChildCount());
        toFlush.addAll(loadedNode.getChildren().iterator());

        flushBatch(toFlush.getView());

        toFlush.release();
      }

      flushBatch(OrderFillLogger.flushBuffer.getView());
    }

    // Cleared in both branches, since by now the entries are either on disk or sent.
    OrderFillLogger.flushBuffer.clear();
  }
}
