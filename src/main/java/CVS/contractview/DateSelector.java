/*
 * Panel that shows a combo box of dates and passes a chosen StripKey to registered DateListeners.
 * setDates wraps each key in a DateItem and hands the list to DateComboModel, which backs the
 * combo box. notifyDate calls the listeners in the order they were added.
 */
package CVS.contractview;

import java.awt.BorderLayout;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class DateSelector extends ComponentPanel
{
    private TextComboBox combo;
    private ObjectList listeners;
    private DateComboModel model;
    private DateComboListener comboListener;

    public DateSelector()
    {
        combo = new TextComboBox("");
        model = new DateComboModel(this);
        combo.setModel(model);
        comboListener = new DateComboListener(this);
        combo.addComboListener(comboListener);
        
        listeners = new ObjectList(1);

        // The panel's size is shifted by 150 by 20 before the combo is placed in the center of a
        // BorderLayout.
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

    public void setDates(ObjectListView p)
    {
        // Each StripKey in p is wrapped in a new DateItem in the same order, so combo positions
        // match p's indices. An empty p leaves the model empty.
        ObjectList avp = new ObjectList(p.size());
        for (int i = 0; i < p.size(); i++)
        {
            StripKey bar = (StripKey)p.get(i);
            avp.add(new DateItem(this,bar));
        }
        model.setItems(avp.getView());
    }

    public void addDateListener(DateListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeDateListener(DateListener listener)
    {
        listeners.removeIdentity(listener);
    }

    void notifyDate(StripKey date)
    {
        // An exception thrown by one listener stops the loop, so any later listeners are not
        // called.
        for (int i = 0; i < listeners.size(); i++)
        {
            DateListener listener = (DateListener)listeners.get(i);
            listener.onDate(date);
        }
    }    
}
