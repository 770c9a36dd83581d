package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The set of contracts the multi-contract picker assembles: an ordered list the picker inserts
 * into before or after the selected entry, replaces or removes selected entries in. Every change,
 * and every change of selection, is told to the listeners with this panel's id.
 */
class ContractSetPanel extends ComponentPanel implements ListSelectionListener {

    private final String id;

    private final DefaultListModel<Contract> model = new DefaultListModel<>();

    private final JList<Contract> list = new JList<>(this.model);

    private final ObjectList listeners = new ObjectList(1);

    private ContractList2 result;

    ContractSetPanel(String id, ContractList contracts) {
        this.id = id;
        if (contracts != null) {
            for (int i = 0; i < contracts.size(); i++) {
                Contract contract = contracts.getItem(i);
                if (contract != null) {
                    this.model.addElement(contract);
                }
            }
        }
        this.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.list.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.list.addListSelectionListener(this);
        JScrollPane scroll = new JScrollPane(this.list);
        scroll.setPreferredSize(new Dimension(200, 200));
        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);
    }

    public void addListener(StringActionListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(StringActionListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * The contracts of the set, in order. The list returned stays valid until the next call or
     * until the panel is disposed.
     */
    public ContractList getContractList() {
        if (this.result != null) {
            this.result.release();
        }
        this.result = new ContractList2();
        for (int i = 0; i < this.model.size(); i++) {
            this.result.add(this.model.get(i));
        }
        return this.result;
    }

    public boolean hasSelection() {
        return !this.list.isSelectionEmpty();
    }

    /**
     * Inserts before the first selected entry, or at the start when nothing is selected.
     */
    public void insertBefore(ObjectListView contracts) {
        int index = this.list.getMinSelectionIndex();
        insertAt(index < 0 ? 0 : index, contracts);
    }

    /**
     * Inserts after the last selected entry, or at the end when nothing is selected.
     */
    public void insertAfter(ObjectListView contracts) {
        int index = this.list.getMaxSelectionIndex();
        insertAt(index < 0 ? this.model.size() : index + 1, contracts);
    }

    /**
     * Puts the contracts where the first selected entry is, after removing the selected entries.
     */
    public void replaceSelected(ObjectListView contracts) {
        int index = this.list.getMinSelectionIndex();
        if (index < 0) {
            return;
        }
        removeSelectedEntries();
        insertAt(index, contracts);
    }

    public void removeSelected() {
        removeSelectedEntries();
        fireChanged();
    }

    /**
     * Drops the selection; the entries stay.
     */
    public void clearSelected() {
        this.list.clearSelection();
    }

    private void removeSelectedEntries() {
        int[] selected = this.list.getSelectedIndices();
        for (int i = selected.length - 1; i >= 0; i--) {
            this.model.remove(selected[i]);
        }
    }

    private void insertAt(int index, ObjectListView contracts) {
        if (contracts == null || contracts.size() == 0) {
            return;
        }
        int at = index;
        for (int i = 0; i < contracts.size(); i++) {
            Contract contract = (Contract) contracts.get(i);
            if (contract != null) {
                this.model.add(at++, contract);
            }
        }
        // The inserted entries become the selection, so a following insert goes after them.
        this.list.setSelectionInterval(index, at - 1);
        this.list.ensureIndexIsVisible(at - 1);
        fireChanged();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            fireChanged();
        }
    }

    private void fireChanged() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((StringActionListener) this.listeners.get(i)).actionPerformed(this.id);
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        this.list.removeListSelectionListener(this);
        this.listeners.release();
        if (this.result != null) {
            this.result.release();
            this.result = null;
        }
        super.dispose();
    }
}
