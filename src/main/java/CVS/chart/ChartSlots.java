/*
 * Keeps an ordered list of chart slots, three at construction, and writes and reads them as XML.
 * saveSettings adds one slot element per slot, with the chart's XML as its child when one is set;
 * loadSettings releases the current slots and rebuilds the list from the slot children, so the
 * count afterwards follows the stored settings.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

public class ChartSlots extends LifecycleObject {
    private ObjectList slots;

    ChartSlots(PrimitiveGroup group) {
        super();
        this.slots = new ObjectList(3);
        Objects.requireNonNull(group);
        for (int i = 0; i < 3; i++) {
            ChartSlot el = new ChartSlot(this);
            slots.add(el);
        }
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            ChartSlot el = (ChartSlot) slots.get(i);
            el.release();
        }
        slots.release();
        super.release();
    }

    public int getSlotCount() {
        return slots.size();
    }

    public ChartSlot getSlot(int index) {
        return (ChartSlot) slots.get(index);
    }

    public void saveSettings(XmlNode config) {
        for (int i = 0; i < slots.size(); i++) {
            ChartSlot slot = (ChartSlot) slots.get(i);
            XmlNode el = new XmlNode("slot");
            SeriesDescriptor chart = slot.getChart();
            if (chart != null) {
                el.addChild(SeriesDescriptor.toXml(chart));
            }
            config.addChild(el);
        }
    }

    public void loadSettings(XmlNode config) {
        Vector<XmlNode> els;

        try {
            for (int i = 0; i < slots.size(); i++) {
                ChartSlot slot = (ChartSlot) slots.get(i);
                // Old slots are released and dropped before parsing, so a failure partway leaves
                // only the slots built so far.
                slot.release();
            }
            slots.clear();
            int limit = config.getChildCount();
            // The capacity counts every child, including ones that are not slots.
            slots.ensureCapacity(limit);
            els = (Vector<XmlNode>) config.getChildren();
            for (XmlNode n : els) {
                if (!n.getCode().equals("slot")) {
                    continue;
                }
                ChartSlot slot = new ChartSlot(this);
                slots.add(slot);
                // Only the first child is decoded; an empty or undecodable slot element still adds
                // an empty slot, so later slots keep their positions.
                if (n.getChildCount() > 0) {
                    XmlNode node = (XmlNode) n.getChildren().firstElement();
                    SeriesDescriptor entry = SeriesDescriptor.fromXml(node);
                    if (entry != null) {
                        slot.setChart(entry);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,
                    getClass(), "load settings in QCC2 charts pad");
        }
    }

}
