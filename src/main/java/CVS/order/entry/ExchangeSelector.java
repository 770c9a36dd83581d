/*
 * Swing panel that lets the user pick either all exchanges or one exchange from a combo box, and
 * passes the choice to registered ExchangeListeners. Radio clicks reach onExchangeChanged through
 * the radios' action listener, and combo changes arrive through SelectionListener2. Both paths end
 * in notifyListeners, which reads getSelectedExchange and calls each listener. setExchanges
 * refills the combo on the event thread and widens it to the longest entry, and setFont resizes it
 * to the font.
 */
package CVS.order.entry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;

public class ExchangeSelector extends ComponentPanel
{
    private ExchangeSelectionListener selectionHandler;
    private TextComboBox exchangeCombo;
    private RadioButton specificRadio;
    private RadioButton allRadio;
    private DefaultComboBoxModel exchangeModel;
    private SelectionListener2 selectionListener;
    private ObjectList listeners;
    /**
     * True while the all-exchanges radio is chosen; getSelectedExchange then returns the sentinel
     * instead of the combo item.
     */
    private boolean allSelected;

    public ExchangeSelector()
    {
        createComponents();
        layoutComponents();
    }

    @Override
    public void dispose()
    {
        // Nothing is released when canClose() reports true.
        if (canClose())
            return;
        try
        {
            if (listeners != null)
            {
                listeners.release();
                listeners = null;
            }
            if (exchangeCombo != null)
            {
                // The combo listener is detached before disposal so SelectionListener2 stops
                // calling back into this panel.
                if (selectionListener != null)
                    exchangeCombo.removeComboListener(selectionListener);
                exchangeCombo.dispose();
                exchangeCombo = null;
            }
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "ExchangeSelector - release");
        }
    }

    private void createComponents()
    {
        try
        {
            selectionListener = new SelectionListener2(this);
            exchangeModel = new DefaultComboBoxModel();
            selectionHandler = new ExchangeSelectionListener(this);
            exchangeCombo = new TextComboBox(Messages.getMessage("Properties", "Exchanges"));
            exchangeCombo.setModel(exchangeModel);
            exchangeCombo.addComboListener(selectionListener);
            // onExchangeChanged compares against these ids; the specific radio has an empty label
            // and sits next to the combo in layoutComponents.
            specificRadio = new RadioButton("id_specific_exchange", "");
            allRadio = new RadioButton("id_all_exchanges", Messages.getMessage("OrderEntry", "All"));
            RadioGroup radioGroup = new RadioGroup();
            radioGroup.addRadio(allRadio);
            radioGroup.addRadio(specificRadio);
            // The panel starts in single-exchange mode, matching allSelected's initial false.
            specificRadio.setSelected(true);
            specificRadio.addActionListener(selectionHandler);
            allRadio.addActionListener(selectionHandler);
            listeners = new ObjectList(1);
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "ExchangeSelector - initialize");
        }
    }

    private void layoutComponents()
    {
        try
        {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(allRadio);
            // Glue pushes the specific radio and the combo to the right edge, leaving the all
            // radio on the left.
            add(Box.createHorizontalGlue());
            add(specificRadio);
            add(exchangeCombo);
            // The overridden setFont also sizes the combo through updateFont, so createComponents
            // must have run first.
            setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "ExchangeSelector - build content");
        }
    }

    public boolean isAllExchanges()
    {
        return allSelected;
    }

    public void setExchanges(Vector vector)
    {
        if (vector == null || exchangeModel == null)
            return;
        // Off the event thread, the call is re-run synchronously on it through
        // ExchangesUpdateTask, which calls this method again and then passes this check.
        if (!SwingUtils.isOnEventThread())
        {
            SwingUtils.invokeAndWait(new ExchangesUpdateTask(this, vector));
            return;
        }
        try
        {
            exchangeModel.removeAllElements();
            // Elements are cast to String; any other element type throws and is reported, leaving
            // the model partly filled.
            for (String exchange : (Vector<String>) vector)
                exchangeModel.addElement(exchange);
            // Width is recomputed from the new items so the longest exchange name fits.
            int width = getPreferredWidth(exchangeCombo.getFont());
            exchangeCombo.applyWidth(width);
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "ExchangeSelector - set exchanges");
        }
    }

    public String getSelectedExchange()
    {
        String exchange = "";
        try
        {
            // The sentinel "all_exchanges" stands for every exchange; with no selection or no
            // combo the empty string is returned.
            if (allSelected)
                return "all_exchanges";
            if (exchangeCombo != null)
            {
                Object selectedItem = exchangeCombo.getSelectedItem();
                if (selectedItem != null)
                    exchange = selectedItem.toString();
            }
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "ExchangeSelector - get selected exchange");
        }
        return exchange;
    }

    public void addListener(ExchangeListener exchangeListener)
    {
        listeners.add(exchangeListener);
    }

    public void removeListener(ExchangeListener exchangeListener)
    {
        listeners.removeIdentity(exchangeListener);
    }

    final void notifyListeners()
    {
        try
        {
            String exchange = getSelectedExchange();
            // The loop is inside the try, so an exception from one listener stops the remaining
            // ones for this event.
            for (ExchangeListener exchangeListener : (Iterable<ExchangeListener>) listeners)
                exchangeListener.onExchangeSelected(exchange);
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "ExchangeSelector - notify listeners");
        }
    }

    public void setSelectorEnabled(boolean enabled)
    {
        try
        {
            allRadio.setEnabled(enabled);
            specificRadio.setEnabled(enabled);
            // The combo follows the flag only in single-exchange mode; while all is chosen it
            // stays disabled.
            if (specificRadio.isSelected())
                exchangeCombo.setEnabled(enabled);
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "ExchangeSelector - enable/disable selector: " + enabled);
        }
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        updateFont(font);
    }

    private void updateFont(Font font)
    {
        try
        {
            FontMetrics fontMetrics = FallbackFont.getMetrics(font);
            int width = getPreferredWidth(font);
            // Height is the font height plus 6, but at least 25: a 15-pixel font gives 25 and a
            // 22-pixel font gives 28.
            int height = Math.max(fontMetrics.getHeight() + 6,25);
            Dimension dimension = new Dimension(width, height);
            // The combo is null after dispose.
            if (exchangeCombo != null)
            {
                exchangeCombo.setFont(font);
                exchangeCombo.setMaximumSize(dimension);
                exchangeCombo.setPreferredSize(dimension);
                exchangeCombo.setMinimumSize(dimension);
            }
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "ExchangeSelector - update font");
        }
    }

    private int getPreferredWidth(Font font)
    {
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        // The base width fits six W's plus 40, and each item needs its text width plus two W's
        // plus 10. With W 10 pixels wide the base is 100 and the padding 30, so an item 90 pixels
        // wide raises the width to 120 while one 40 pixels wide leaves it at 100.
        int width = fontMetrics.charWidth('W') * 6 + 40;
        int padding = fontMetrics.charWidth('W') * 2 + 10;
        if (exchangeCombo != null)
        {
            for (int index = 0;index < exchangeCombo.getItemCount();index++)
            {
                String itemText = (String)exchangeCombo.getItemAt(index);
                if (itemText != null)
                    width = Math.max(width, fontMetrics.stringWidth(itemText) + padding);
            }
        }
        return width;
    }

    final void onExchangeChanged(String buttonId)
    {
        // allSelected is recomputed only when the event comes from the all-exchanges radio; the
        // combo is then enabled exactly when all is not chosen.
        if (buttonId.equals("id_all_exchanges"))
            allSelected = allRadio.isSelected();
        exchangeCombo.setEnabled(!allSelected);
        notifyListeners();
    }

    public void setAllSelected(boolean b)
    {
        // Only the radio state is set here; allSelected is assigned only in onExchangeChanged,
        // when a radio reports an action.
        allRadio.setSelected(b);
    }
}
