/*
 * Holds an ordered list of ChartSlot objects, three empty ones at first, each of which may carry a
 * ChartKey. saveSettings writes one slot element per slot, and loadSettings rebuilds the list from
 * such elements, so the slot count and order survive a round trip. setSlotCount grows or trims the
 * list in place.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Vector;

public class ChartPad extends LifecycleObject {
    private ObjectList slots;

    ChartPad(SlotContainer owner) {
        super();
        this.slots = new ObjectList(3);

        for (int i = 0; i < 3; i++) {
            ChartSlot slot = new ChartSlot(this);
            this.slots.add(slot);
        }
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            ChartSlot g = (ChartSlot) slots.get(i);
            g.release();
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

    public void setSlotCount(int count) {
        // Trims while the list is longer than count, passing the last index each time, then
        // appends empty slots until count is reached. Going from 3 to 5 adds two empty slots.
        while (slots.size() > count) {
            slots.removeRange(slots.size() - 1, 1);
        }
        while (slots.size() < count) {
            ChartSlot slot = new ChartSlot(this);
            slots.add(slot);
        }
    }


    public void saveSettings(XmlNode owner) {
        for (int i = 0; i < slots.size(); i++) {
            ChartSlot slot = (ChartSlot) slots.get(i);
            XmlNode node = new XmlNode("slot");
            ChartKey key = slot.getContent();
            // A slot element is written even for an empty slot, so empty positions keep their
            // place when loaded back.
            if (key != null) {
                XmlNode keyNode = ChartKey.toXml(key);
                if (keyNode != null) {
                    node.addChild(keyNode);
                }
            }
            owner.addChild(node);
        }
    }

    public void loadSettings(XmlNode owner) {
        try {
            for (int i = 0; i < slots.size(); i++) {
                ChartSlot slot = (ChartSlot) slots.get(i);
                slot.release();
            }
            // The existing slots are released and discarded, so XML with no slot elements leaves
            // the pad with zero slots rather than the initial three.
            this.slots.clear();

            int size = owner.getChildCount();
            this.slots.ensureCapacity(size);
            Vector children = owner.getChildren();
            for (Enumeration e = children.elements(); e.hasMoreElements();) {
                XmlNode node = (XmlNode) e.nextElement();
                // Children with any other name are skipped. Only the first child of a slot element
                // is read as its key, and a key that can't be read leaves that slot empty but
                // still counted.
                if (!node.getCode().equals("slot")) {
                    continue;
                }
                ChartSlot slot = new ChartSlot(this);
                this.slots.add(slot);

                if (node.getChildCount() > 0) {
                    XmlNode keyNode = (XmlNode) node.getChildren().firstElement();
                    ChartKey ck = ChartKey.fromXml(keyNode);
                    if (ck != null) {
                        slot.setContent(ck);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure is reported and swallowed, which leaves only the slots built before it.
            ErrorReporter.report(t, getClass(), "load settings in QCC2 charts pad");
        }
    }
}
