/*
 * Panel with a combo box of month ranges. setMonths wraps each ImageListener in a MonthItem and
 * gives the list to MonthComboModel. notifyMonth passes a chosen ImageListener to each
 * MonthListener in the order they were added. getSelectedMonth lets StripsPanel read the current
 * month when a date is chosen.
 */
package CVS.contractview;

import java.awt.BorderLayout;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class MonthSelector extends ComponentPanel
{
    private TextComboBox combo;
    private ObjectList listeners;
    private MonthComboModel model;
    private MonthComboListener comboListener;

    public MonthSelector()
    {
        combo = new TextComboBox("");
        model = new MonthComboModel(this);
        combo.setModel(model);
        comboListener = new MonthComboListener(this);
        combo.addComboListener(comboListener);
        
        listeners = new ObjectList(1);

        // The panel's size is shifted by 150 by 20, and the combo then fills it through
        // BorderLayout's center.
        moveBy(150,20);
        setLayout(new BorderLayout());
        add(combo,BorderLayout.CENTER);
    }

    @Override
    public void cleanup()
    {
        if (canClose())
            return;

        listeners.release();
        combo.removeComboListener(comboListener);
        comboListener = null;
        model.clear();
        combo.dispose();
    
        super.cleanup();
    }

    public void setMonths(ObjectListView p)
    {
        // Keeps p's order, so each combo position matches the same index in p. The model then
        // selects the first MonthItem.
        ObjectList avp = new ObjectList(p.size());
        for (int i = 0; i < p.size(); i++)
        {
            ImageListener month = (ImageListener)p.get(i);
            avp.add(new MonthItem(this,month));
        }
        model.setItems(avp.getView());
    }

    public ImageListener getSelectedMonth()
    {
        // Returns the month of the model's current selection, or null when nothing is selected,
        // for example before setMonths has run.
        MonthItem item = (MonthItem)model.getSelectedItem();
        return item == null ? null : item.getMonth();
    }

    public void addMonthListener(MonthListener listener)
    {
        listeners.add(listener);
    }

    public void removeMonthListener(MonthListener listener)
    {
        listeners.removeIdentity(listener);
    }

    void notifyMonth(ImageListener month)
    {
        // Listeners are called in registration order. One that throws stops the remaining ones.
        for (int i = 0; i < listeners.size(); i++)
        {
            MonthListener listener = (MonthListener)listeners.get(i);
            listener.onMonth(month);
        }
    }
}
