package CVS.contingency2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.i18n.Messages;
import CVS.order.algo.AbstractOrder;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Review popup for an interactive operation. It shows the order summary with the action
 * bar and stores the operator's choice in {@link #outcome}, which
 * {@link InteractivePlaceOrder} reads after the popup closes.
 */
class ReviewDialog
  extends PopupContent
{
  private InteractiveOrderOperation owner;
  private ReplaceControlsPane actionBar;
  private OrderSummaryPane orderSummary;
  private ReviewResult outcome;


  
  /**
   * Constructor builds the review popup for the operation that is being reviewed.
   */
  public ReviewDialog(InteractiveOrderOperation operation)
  {
    owner = operation;
    // Stays DO_NOTHING unless one of the three commands runs, so closing the popup any other way
    // reads as "do nothing".
    outcome = ReviewResult.DO_NOTHING;
    actionBar = new ReplaceControlsPane(operation.getEntry(), Messages.getMessage("OrderEntry", "id_place"), Messages.getMessage("OrderEntry", "id_terminate"));
    actionBar.applyTheme(getActionListener());
    orderSummary = new OrderSummaryPane(operation.getEntry());
    buildContent();
  }




  /**
   * Release the summary and the action bar and drop the owning operation.
   */
  @Override
  public void destroy()
  {
    if (canClose())
      return;
    orderSummary.destroy();
    actionBar.removeTheme(getActionListener());
    actionBar.destroy();
    // With no owner, buildContent and updateSummary return without doing anything.
    owner = null;
    super.destroy();
  }



  /**
   * Request that the popup close.
   */
  public void close()
  {
    requestClose();
  }



  /**
   * Build the visible content that presents the order summary and attach the action bar.
   */
  private void buildContent()
  {
    InteractiveOrderOperation operation = owner;
    if (operation == null)
      return;

    // A failure here is reported and leaves the popup holding whatever was built so far.
    try
    {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      actionBar.setFont(font);
      String label = "";
      AbstractOrder orderInfo = operation.getDetails().getOrderInfo();

      // The label stays empty when the operation has no order info.
      if (orderInfo != null)
        label = orderInfo.getOrderType().getDisplayName() + " on " + orderInfo.getContract();

      AutoSizeLabel orderText = new AutoSizeLabel(label);
      orderText.setFont(font);
      TransparentPanel labelPanel = new TransparentPanel();
      labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
      labelPanel.add(Box.createHorizontalGlue());
      labelPanel.add(orderText);
      labelPanel.add(Box.createHorizontalGlue());
      labelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      TransparentPanel infoPanel = new TransparentPanel();
      infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));
      infoPanel.add(Box.createHorizontalGlue());
      infoPanel.add(orderSummary);
      infoPanel.add(Box.createHorizontalGlue());
      TransparentPanel theContent = new TransparentPanel();
      theContent.setLayout(new BoxLayout(theContent, BoxLayout.Y_AXIS));
      theContent.add(labelPanel);
      theContent.add(Box.createVerticalGlue());
      theContent.add(infoPanel);
      theContent.add(Box.createVerticalGlue());
      theContent.setFixedSize(500, 150);
      TransparentPanel panel = new TransparentPanel();
      panel.setLayout(new BorderLayout(0, 5));
      panel.add(actionBar, BorderLayout.SOUTH);
      setLayout(new BorderLayout());
      add(theContent, BorderLayout.CENTER);
      add(panel, BorderLayout.SOUTH);
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      setBackground(Color.WHITE);
      setTitle(Messages.getMessage("OrderEntry", "Account") + ": " + operation.getContext());
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "CONT - review - build content");
    }
  }



  /**
   * Return the outcome selected by the operator.
   */
  public ReviewResult getOutcome()
  {
    return outcome;
  }



  /**
   * Map the action bar commands to the review outcome and close the popup.
   */
  @Override
  protected void onCommand(String command)
  {
    // Each known command records its outcome before requesting the close, so getOutcome is set
    // once the popup returns.
    if (command == "Submit")
    {
      outcome = ReviewResult.PLACE_ORDER;
      requestClose();
    }
    else if (command == "Stop")
    {
      outcome = ReviewResult.DELETE_CONTINGENCY;
      requestClose();
    }
    else if (command == "Dismiss")
    {
      outcome = ReviewResult.DO_NOTHING;
      requestClose();
    }
    else
    {
      super.onCommand(command);
    }
  }



  /**
   * Fit the summary to the popup width and refresh it from the operation's entry.
   */
  public void updateSummary()
  {
    InteractiveOrderOperation operation = owner;
    if (operation == null)
      return;
    // Uses the popup's current width, which is why onFirstPaint defers this call.
    int width = getSize().width;
    orderSummary.setTextWidth(width);
    orderSummary.update(operation.getEntry());
  }



  /**
   * Schedule a summary refresh after the base handling.
   */
  @Override
  protected void onFirstPaint()
  {
    super.onFirstPaint();
    // Queued on the event thread, so the summary refresh runs after this paint handling finishes.
    SwingUtils.invokeLater(new ReviewResizeTask(this));
  }
}
