/*
 * Lets the user mark an order as a give-up and pick its counterparty. A check box pairs with a
 * combo box that loadCounterparts fills from GiveUpManager for the current search text.
 * setCounterpart uses the exchange of the counterpart's firm as that text. One GiveUpListener is
 * registered on both components and calls back into updateEnabled and fireGiveUp. fireGiveUp
 * passes the order key to each registered StringActionListener. The loading flag decides whether
 * combo changes notify anyone, and destroy detaches the shared listener and disposes both
 * components once.
 */
package CVS.order.session;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.clearing.firms.GiveUpManager;
import CVS.clearing.firms.OrderItem;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;

/**
 * Give-up editor: a give-up check box and a combo box with the counterparts
 * found for the current search text. Registered listeners are notified with
 * the order key when the give-up selection changes.
 */
public class GiveUpEditor extends TransparentPanel {
    
    /**
     * Passed unchanged to every give-up listener as the action string.
     */
    private String orderKey;
   
    /**
     * Package-private so CounterpartyRenderer can reset its font on each render.
     */
    TextComboBox counterpartyCombo;
    private CVSCheckBox giveUpCheckBox;

    /**
     * Starts empty, and an empty text means no counterparts are loaded. setSearchText reloads the
     * combo only when the text actually differs.
     */
    private String searchText;
    
    /**
     * The registered give-up listeners, released in destroy.
     */
    private ObjectList listeners;

    /**
     * Set by the first destroy call, so later calls return at once and canClose reports true.
     */
    private boolean disposed;
    /**
     * Blocks only autoSelectGiveUp; selectGiveUp still checks the box on a read-only editor.
     */
    private boolean readOnly;
    /**
     * Stored and returned here but not read by any code in this editor.
     */
    private boolean defaultOn;

    /**
     * loadCounterparts sets this false while it adds items and true afterwards.
     * GiveUpListener.putObject fires only while it is true, so the fill itself notifies nobody. It
     * starts false, so combo changes before the first non-null load notify nobody.
     */
    boolean loading;

    /**
     * Package-private because the combo box and renderer read these fonts back from the editor.
     */
    Font boldFont;
    Font italicFont;

    /**
     * Kept so destroy can remove the same instance from both components.
     */
    private GiveUpListener listener;
    
    /**
     * The combo is enabled exactly when the check box is selected and the combo holds at least one
     * item. GiveUpListener calls this on each check change before notifying listeners, so they see
     * the updated state.
     */
    final void updateEnabled() {

        if (giveUpCheckBox.isSelected()) {
            if (counterpartyCombo.getItemCount() != 0) {
                counterpartyCombo.setEnabled(true);
            } else {
                counterpartyCombo.setEnabled(false);
            }
        } else {
            counterpartyCombo.setEnabled(false);
        }


    }

    /**
     * Giveup with border
     * @param orderKey
     */
    public GiveUpEditor(String orderKey) {
        this(orderKey, true);
    }

    /**
     *
     * @param orderKey
     * @param withBorder true if editor should have titled border
     */
    public GiveUpEditor(String orderKey, boolean withBorder) {
        this.orderKey = orderKey;
        
        this.listeners = new ObjectList(1);
        // The fonts are assigned before the combo and renderer are built, because both read them
        // from this editor.
        this.boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        this.italicFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_ITALIC);

        this.counterpartyCombo = new CounterpartyComboBox(this,"Counterparty");
        this.counterpartyCombo.setRenderer(new CounterpartyRenderer(this));
        this.giveUpCheckBox = new CVSCheckBox("", "Give-Up");
        this.giveUpCheckBox.setOpaque(false);
        
        this.searchText = "";
      
       
        // A single listener handles both components. Check changes update enablement and fire,
        // while combo values fire only while loading is true.
        this.listener = new GiveUpListener(this);
        this.giveUpCheckBox.addCheckListener(listener);
        this.counterpartyCombo.addComboListener((ValueListener) listener);      

        // Runs last, after every component it lays out exists.
        this.configureLayout(withBorder);
    }

    /**
     * Disposes editor.
     */
    @Override
    public void destroy() {
        if(this.disposed) return;
        this.disposed = true;
        // Listeners are released before the components are detached and disposed.
        this.listeners.release();
        this.giveUpCheckBox.removeCheckListener(listener);
        this.counterpartyCombo.removeComboListener((ValueListener) listener);       
        listener = null;
        this.counterpartyCombo.dispose();
        this.giveUpCheckBox.dispose();      
    }

    @Override
    public boolean canClose() {
        // Reports true only after destroy has run.
        return this.disposed;
    }

   

    /**
     * Loads the counterparts for the firm of the given counterpart and selects it.
     *
     * @param counterpart
     * 
     */
    public void setCounterpart(OrderItem counterpart) {
        // The firm's exchange becomes the search text. If it differs from the current text, the
        // combo is reloaded before the selection is made, so the counterpart is chosen from the
        // new items. A null counterpart or firm leaves the items as they are.
        if (counterpart != null && counterpart.getFirm() != null) setSearchText(counterpart.getFirm().getExchange());
        this.counterpartyCombo.setSelectedItem(counterpart);
       
    }

   
    /**
     * Returns a counterpart selected in the combo box
     */
    public OrderItem getCounterpart() {

        // Casts whatever the combo has selected. A non-OrderItem selection would throw
        // ClassCastException.
        OrderItem item = (OrderItem) this.counterpartyCombo.getSelectedItem();

        return item;
    }

    /**
     * Configures editor content: checkbox and combo box.
     */
    private void configureLayout(boolean withBorder) {    
        // Bold font metrics are used to raise the combo height if the text would not fit.
        FontMetrics metrics = getFontMetrics(this.boldFont);
        
        if (withBorder) setBorder(BorderFactory.createTitledBorder(""));

        this.giveUpCheckBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
       
        this.giveUpCheckBox.setSelected(false);
       
        // An initial width of 400; each later load or addCounterpart replaces it through
        // resizeCounterpartCombo.
        this.counterpartyCombo.applyWidth(400);
        this.counterpartyCombo.setFont(this.boldFont);
        
        // The height is fixed only when the bold text is taller than the combo's preferred height.
        if (metrics.getHeight() > this.counterpartyCombo.getPreferredSize().getHeight())
            this.counterpartyCombo.setFixedHeight(metrics.getHeight());
        
        this.counterpartyCombo.setAlignmentX(JComboBox.RIGHT_ALIGNMENT);        
        // The combo starts disabled with no selection, matching the unchecked box.
        this.counterpartyCombo.setEnabled(false);
        this.counterpartyCombo.setSelectedItem(null);

        // Left to right: check box, combo, a 3 px strut, then glue that takes any spare width on
        // the right.
        this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        this.add(this.giveUpCheckBox);
        this.add(this.counterpartyCombo);
        this.add(Box.createHorizontalStrut(3));
        this.add(Box.createHorizontalGlue());
        this.giveUpCheckBox.setFixedWidth(this.giveUpCheckBox.getMinimumTextWidth());
      
    }

    public int getGiveUpMode() {
        return giveUpCheckBox.getMinimumTextWidth();
    }

    /**
     * Adds a listener notified when the give-up selection changes.
     * 
     */
    public void addGiveUpListener(StringActionListener listener) {
        this.listeners.add(listener);
    }

    public void removeGiveUpListener(StringActionListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * Each listener gets the order key. An exception from one listener is reported and the loop
     * continues, so later listeners still run.
     */
    final void fireGiveUp() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            StringActionListener listener = (StringActionListener) iterator.next();
            try {
                listener.actionPerformed(this.orderKey);
            } catch (Exception e) {
                ErrorReporter.report(e,getClass(),"OrderEntry/Give-up Order Editor - actionPerformed: "+orderKey);
            }

        }
    }

    public boolean isGiveUpSelected() {
       return this.giveUpCheckBox.isSelected();
    }

    
    /**
     * Unlike updateEnabled, this enables the combo even when it holds no items.
     */
    public void selectGiveUp() {
        this.giveUpCheckBox.setSelected(true);
        this.counterpartyCombo.setEnabled(true);
    }

   
    public void autoSelectGiveUp() {    
        // Checks the box only when GiveUpManager defaults to give-up, the combo has items, and the
        // editor is not read-only.
        if(GiveUpManager.getInstance().isDefaultToGiveUp() && !hasNoCounterparts() && !this.readOnly){
            this.selectGiveUp();
        }       
    }
    
    public boolean hasNoCounterparts() {
        return this.counterpartyCombo.getItemCount()==0;
    }

    public boolean isDefaultOn() {
        return this.defaultOn;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

   
    public void clearGiveUp() {
        this.giveUpCheckBox.setSelected(false);
        this.counterpartyCombo.setEnabled(false);
    }

    
    /**
     * Equal text keeps the current items and selection. Any change reloads the combo from scratch.
     */
    public void setSearchText(String text) {

        if (!this.searchText.equals(text)) {
            this.searchText = text;
            loadCounterparts();
        }
    }

    /**
     * Marks the editor read-only; a read-only editor is not selected automatically.
     *
     * @param readOnly
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setDefaultOn(boolean defaultOn) {
        this.defaultOn = defaultOn;
    }

    /**
     * Loads counterparts for the current search text.
     */
    public void loadCounterparts() {
      
        try {
            // Clearing first means an empty search text ends with an empty combo, with its enabled
            // state left untouched.
            this.counterpartyCombo.removeAllItems();
            
            if(searchText.isEmpty()){
                return;
            }
            
            ObjectListView set = GiveUpManager.getInstance().getItemsForExchange(searchText);

            // A null result disables the combo and unchecks the box. An empty but non-null result
            // takes the branch below and adds nothing.
            if (set != null) {
                this.loading = false;

                Iterator itr = set.iterator();
                int appropriateWidth = 0;
                FontMetrics metrics = getFontMetrics(this.boldFont);
                int width;
                OrderItem item;

                while (itr.hasNext()) {
                    item = (OrderItem) itr.next();

                    this.counterpartyCombo.addItem(item);
                    // Each label is measured with "25" appended as padding, and the widest one is
                    // kept for sizing.
                    width = metrics.stringWidth(item.toString() + "25");

                    if (width > appropriateWidth)
                        appropriateWidth = width;

                }

                // Combo changes notify listeners again only from here on.
                this.loading = true;
                autoSelectGiveUp();

                // A box that is already checked gets its combo enabled for the new list. This
                // happens even when autoSelectGiveUp did not select it.
                if(isGiveUpSelected() && !this.counterpartyCombo.isEnabled())
                    this.counterpartyCombo.setEnabled(true);

                resizeCounterpartCombo(this.boldFont, appropriateWidth);
                
            } else {
                counterpartyCombo.setEnabled(false);
                giveUpCheckBox.setSelected(false);
            }

        } catch (Throwable e) {
            // Any failure during the load is reported and not rethrown, so the combo may be left
            // partly filled.
            ErrorReporter.report(e,getClass(),"GiveUpOrderEditor - loadCounterparts");
        } 
    }

  
    /**
     * A null item is ignored. Otherwise the item is appended, selected, and the combo is widened
     * to fit it.
     */
    public void addCounterpart(OrderItem item) {
        if (item == null)
            return;
        this.counterpartyCombo.addItem(item);
        this.counterpartyCombo.setSelectedItem(item);
        sizeForCounterpart(item);

    }

    private void sizeForCounterpart(OrderItem item) {

        // An added counterpart is measured in the italic font, with the same "25" padding as
        // loaded items.
        FontMetrics metrics = getFontMetrics(this.italicFont);
        int width = metrics.stringWidth(item.toString() + "25");
        resizeCounterpartCombo(this.italicFont, width);
    }

    private void resizeCounterpartCombo(Font font, int width) {
        // The cap grows by 27 px per point above 12: size 12 gives 400 and size 14 gives 454. At
        // size 12, a width of 300 becomes 320, while a width of 500 is capped to 420.
        int appropriateWidth = 400 + 27*(font.getSize()-12);

        if (width > appropriateWidth)
            this.counterpartyCombo.applyWidth(appropriateWidth+20);
        else
            this.counterpartyCombo.applyWidth(width+20);
    }

  

}
