package CVS.order.cxlr;

import CVS.ComponentsV2.ActionCallback;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.accounts.combo.ContingencyEditor;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.orderentry.OrderContextProvider;
import CVS.orderentry.OrderEditorPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMode;
import CVS.orderentry.VirtualPLEngine;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry3.EntryPreviewPanel;
import CVS.order.entry3.OrderEntryUtil;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * V1 ("classic") new-order preview content: the ticket's legs, account, leg quotes, status and the
 * submit/cancel buttons, shown in an OrderControlSubset host window.
 */
public class OrderPreviewPanel extends FormRowBuilder
    implements StringActionListener, ActionCallback, OrderContextProvider{
    final OrderControlSubset host;//window showing this panel
    final MultiLegOrder order;//previewed ticket
    final AccountPreviewPane accountPanel;
    final VirtualPLEngine legModel;//leg quotes and P/L of the ticket
    final LegStatusPanel statusPanel;//leg quotes row
    final StatusMessagePanel statusBar;//messages and last ticks
    final OrderButtonPanel ticketButtons;
    final ContingencyEditor contingencyEditor;
    final OrderEditorPanel[] quantityFields;
    final PriceEditor[] priceFields;
    /**
     * Leg prices as first shown, NaN until the first quote or order price.
     */
    final double[] originalPrices;
    double originalLimit=Double.NaN;
    private final EntryPreviewPanel entryPreview;
    private final PreviewLastTickController lastTickController;
    private final QuoteListener quoteListener;
    private final SubmitOrderJob submitJob;
    private final AncestorFocusListener focusListener;
    private final ColoredButton advancedButton;
    private final ActionForwarder advancedListener;
    private final TransparentPanel advancedPanel;
    private boolean advancedView=false;
    
    public OrderPreviewPanel(OrderControlSubset host,AccountDescription account,MultiLegOrder order){
        this.host=host;
        this.order=order;
        int legs=order.getLegCount();
        MessageView view=account==null?null:account.getDescriptor();
        accountPanel=new AccountPreviewPane("account",view,2);
        accountPanel.addListener(this);
        entryPreview=new EntryPreviewPanel(order,false,true);
        legModel=new VirtualPLEngine(order,true,true);
        legModel.setAccountSource(this);
        lastTickController=new PreviewLastTickController(order,legModel);
        statusBar=new StatusMessagePanel(lastTickController);
        statusBar.setPreferredSize(new Dimension(100,50));
        statusPanel=new LegStatusPanel();
        originalPrices=new double[legs];
        Arrays.fill(originalPrices,Double.NaN);
        quantityFields=new OrderEditorPanel[legs];
        priceFields=new PriceEditor[legs];
        char pfi=OrderEntryUtil.getTicketPfi(order);
        for (int i=0;i<legs;i++){
            quantityFields[i]=new OrderEditorPanel("Quantity",order.getLegQuantity(i),1,
                Integer.MAX_VALUE,1,order.getLegSecurity(i),OrderMode.PLACE_ORDER);
            priceFields[i]=new PriceEditor("Price",pfi,order.getPrice());
        }
        contingencyEditor=new ContingencyEditor(new OrderValidationRule(this));
        contingencyEditor.setOpaque(false);
        contingencyEditor.bind(null,order);
        ticketButtons=new OrderButtonPanel(order,false);
        ticketButtons.applyStyle(this);
        submitJob=new SubmitOrderJob(this,ticketButtons,"Submit");
        advancedButton=new ColoredButton("Advanced");
        advancedListener=new ActionForwarder(this);
        advancedButton.addActionListener(advancedListener);
        advancedPanel=new TransparentPanel();
        advancedPanel.setLayout(new BorderLayout());
        advancedPanel.add(contingencyEditor,BorderLayout.CENTER);
        advancedPanel.setVisible(false);
        buildLayout();
        host.setPreviewTitle(Messages.getMessage("OrderEntry","id_order_preview_uppercase"));
        quoteListener=new QuoteListener(this);
        legModel.addListener(quoteListener);
        focusListener=new AncestorFocusListener(this);
        addAncestorListener(focusListener);
        // Routed (claimed) tickets keep their quantities and prices.
        if (order.isRouted()){
            SwingUtils.invokeLater(new PaneReleaseTask(this));
        }
        TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(new PaneRefreshTask(this),0L);
    }
    private void buildLayout(){
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        add(addLabeledRow(new JLabel(Messages.getMessage("OrderEntry","Account")),accountPanel));
        add(entryPreview);
        TransparentPanel legRows=new TransparentPanel();
        legRows.setLayout(new GridLayout(0,2,6,3));
        for (int i=0;i<quantityFields.length;i++){
            legRows.add(quantityFields[i]);
            legRows.add(priceFields[i]);
        }
        add(legRows);
        add(new BevelPanel(this));
        add(statusPanel);
        add(statusBar);
        add(advancedPanel);
        add(new BevelPanel(this));
        TransparentPanel buttons=new TransparentPanel();
        buttons.setLayout(new BorderLayout());
        buttons.add(advancedButton,BorderLayout.WEST);
        buttons.add(ticketButtons,BorderLayout.CENTER);
        add(buttons);
    }
    @Override
    public AccountDescription getModel(){
        return accountPanel.getSelectedAccount();
    }
    @Override
    public void actionPerformed(String command){
        try{
            if ("Submit".equals(command)){
                if (!ticketButtons.isButtonEnabled("Submit")||!contingencyEditor.commit()){
                    return;
                }
                for (int i=0;i<quantityFields.length;i++){
                    order.setLegQuantity(i,quantityFields[i].getQuantity());
                }
                submitJob.submitNow();
                host.handleAction(command);
                submitJob.scheduleSubmit();
            }else if ("Cancel".equals(command)||"Ticket".equals(command)){
                host.handleAction(command);
            }else{
                //account or other field changed
                refresh();
            }
        }catch(Throwable e){
            ErrorReporter.report(e,getClass(),"OP - action performed: "+command);
        }
    }
    /**
     * Page callback of the contingency editor: lays the window out again.
     */
    @Override
    public void onAction(){
        fitWindowSize();
        repack();
    }
    final void refresh(){
        entryPreview.updateText(order);
        contingencyEditor.setSelectedItem(getModel());
        contingencyEditor.refresh();
        if (statusPanel.isVisible()){
            statusPanel.setLegs(legModel);
        }
        fitWindowSize();
        repack();
    }
    final void toggleAdvancedView(){
        advancedView=!advancedView;
        advancedPanel.setVisible(advancedView);
        fitWindowSize();
        repack();
    }
    /**
     * A claimed ticket keeps the quantities and prices it was routed with.
     */
    final void disableClaimedFields(){
        for (int i=0;i<quantityFields.length;i++){
            quantityFields[i].setEnabled(false);
            if (priceFields[i]!=null){
                priceFields[i].setEnabled(false);
            }
        }
    }
    final void fitWindowSize(){
        setSize2(getPreferredSize());
        host.fitWindowToContent();
    }
    final void repack(){
        revalidate();
        host.keepOnScreen();
    }
    private static boolean isDefaultFocus(String value){
        return value.equals(OrderEntrySettings.getInstance().getValue("order preview - default focus"));
    }
    final boolean isDefaultFocusYes(){
        return isDefaultFocus("Yes");
    }
    final boolean isDefaultFocusNo(){
        return isDefaultFocus("No");
    }
    final boolean isDefaultFocusQuantity(){
        return isDefaultFocus("Quantity");
    }
    final boolean isDefaultFocusPrice(){
        return isDefaultFocus("Price");
    }
    @Override
    public void destroy(){
        if (canClose()){
            return;
        }
        removeAncestorListener(focusListener);
        legModel.removeListener(quoteListener);
        legModel.release();
        lastTickController.release();
        submitJob.release();
        ticketButtons.removeStyle(this);
        ticketButtons.destroy();
        advancedButton.destroy();
        accountPanel.removeListener(this);
        accountPanel.dispose();
        contingencyEditor.dispose();
        for (int i=0;i<quantityFields.length;i++){
            quantityFields[i].destroy();
            priceFields[i].destroy();
        }
        statusBar.dispose();
        super.destroy();
    }
    
    /**
     * One "name: price" label per leg of the quoted ticket; empty while no quote is held.
     */
    static class LegStatusPanel extends TransparentPanel{
        LegStatusPanel(){
            setLayout(new GridLayout(0,1));
        }
        void setLegs(VirtualPLEngine legs){
            removeAll();
            for (int i=0;legs.contractAt(i)!=null;i++){
                double price=legs.getPrice(i);
                add(new JLabel(legs.contractName(i)+": "+(Double.isNaN(price)?"-":String.valueOf(price))));
            }
            revalidate();
        }
        void removeLegs(VirtualPLEngine legs){
            removeAll();
            revalidate();
        }
    }
}
