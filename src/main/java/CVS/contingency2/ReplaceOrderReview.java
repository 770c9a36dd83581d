package CVS.contingency2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparentPanel;
import CVS.order.algo.AbstractOrder;
import CVS.dom.connection.CVSOrder;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * Review of a replace order operation.
 * 
 */
class ReplaceOrderReview extends PopupContent {

	/**
	 * State of the contingent order operation.
	 */
	private InteractiveReplaceOperation context;

	/**
	 * The controls for the review.
	 */
	private ReplaceControlsPane controls;

	/**
	 * Contingency summary panel.
	 */
	private ContingencySummaryPane contingencySummary;

	/**
	 * Order summary panel.
	 */
	private OrderSummaryPane orderSummary;

	/**
	 * Outcome of the review.
	 */
	private ReviewOutcome outcome;

	/**
	 * Constructor to create the replace order review.
	 * @param operation State of the contingent order.
	 */
	public ReplaceOrderReview(InteractiveReplaceOperation operation) {
		// Starts at DO_NOTHING, so closing the popup without one of the three commands leaves
		// nothing to do.
		super();
		
		//
		// parameters
		//
		this.context = operation;
		
		//
		// save the initial state
		//
		this.outcome = ReviewOutcome.DO_NOTHING;
		
		//
		// create the controls
		//
		this.controls = new ReplaceControlsPane(operation.getEntry(), Messages.getMessage("OrderEntry", "id_replace"), Messages.getMessage("OrderEntry", "id_terminate"));
		// The listener attached here is detached in dispose, which passes getActionListener()
		// again.
		this.controls.applyTheme(getActionListener());
		
		//
		// create the summaries
		//
		CVSOrder order = operation.getTarget();
		// The Replace row shows the live target order, and the With row shows the entry with the
		// filled quantity taken off.
		this.contingencySummary = new ContingencySummaryPane(order);
		
		//
		// create the order description
		//
		MultiLegOrder leg = buildAdjustedOrder(operation.getTarget(), operation.getEntry());
		this.orderSummary = new OrderSummaryPane(leg);
		
		//
		// build the components
		//
		buildContent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// Stops here when canClose() is true, before the panes are disposed.
		if (canClose())
			return;

		//
		// remove the theme
		//
		this.controls.removeTheme(getActionListener());
		
		//
		// stop the components
		//
		this.controls.dispose();
		this.contingencySummary.dispose();
		this.orderSummary.dispose();

		//
		// forget the parameters
		//
		this.context = null;
		
		// super.dispose runs last, after the panes are stopped and the context is cleared, so
		// later calls to buildContent or updateSizes return early.
		super.dispose();
	}
	
	/**
	 * Create a copy of the order with the quantity adjusted to remove any filled quantity.
	 * @param order The CVS order.
	 * @param leg The multi-leg order.
	 * @return The adjusted order.
	 */
	private MultiLegOrder buildAdjustedOrder(CVSOrder order, MultiLegOrder leg) {
		// Only the new MultiLegOrder built from leg gets the reduced quantity. Example: a current
		// leg quantity of 10 with 3 filled shows 7.
		MultiLegOrder adjusted = new MultiLegOrder(leg);
		int quantity = leg.getCurrentLegQuantity();
		adjusted.setCurrentLegQuantity(quantity - order.getFilledQty());
		return adjusted;
	}

	/**
	 * Close the review.
	 */
	public void hide5() {
		requestClose();
	}

	/**
	 * Build the contents of the popup.
	 */
	private void buildContent() {
		// The context is null once dispose has run, and building is skipped then.
		InteractiveReplaceOperation operation = this.context;
		
		//
		// sanity check
		//
		if (operation == null)
			return;
		
		// Any failure is reported and leaves the popup partly built instead of failing
		// construction.
		try {
			//
			// set the font
			//
			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
			this.controls.setFont(font);
			
			//
			// build title
			//
			String title = "";
			
			//
			// get the describe order text
			//
			AbstractOrder order = operation.getDetails().getOrderInfo();
			// Without an order in the params the title stays empty.
			if (order != null) {
				title = order.getOrderType().getDisplayName() + " on " + order.getContract();
			}
			
			AutoSizeLabel titleLabel = new AutoSizeLabel(title);
			titleLabel.setFont(font);
			
			//
			// create a panel for the title
			//
			TransparentPanel headerPanel = new TransparentPanel();
			headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
			headerPanel.add(Box.createHorizontalGlue());
			headerPanel.add(titleLabel);
			headerPanel.add(Box.createHorizontalGlue());
			headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
			//
			// create the replace label
			//
			AutoSizeLabel replaceLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_replace") + ":");
			replaceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			
			//
			// create the replace panel
			//
			TransparentPanel replacePanel = new TransparentPanel();
			replacePanel.setLayout(new BoxLayout(replacePanel, BoxLayout.X_AXIS));
			replacePanel.add(Box.createHorizontalGlue());
			replacePanel.add(replaceLabel);
			replacePanel.add(Box.createHorizontalStrut(20));
			replacePanel.add(this.contingencySummary);
			replacePanel.add(Box.createHorizontalGlue());
			
			//
			// create the with label
			//
			AutoSizeLabel withLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_with") + ":");
			withLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			
			//
			// create the with panel
			//
			TransparentPanel withPanel = new TransparentPanel();
			withPanel.setLayout(new BoxLayout(withPanel, BoxLayout.X_AXIS));
			withPanel.add(Box.createHorizontalGlue());
			withPanel.add(withLabel);
			withPanel.add(Box.createHorizontalStrut(20));
			withPanel.add(this.orderSummary);
			withPanel.add(Box.createHorizontalGlue());
			
			//
			// set the width of the labels
			//
			String replaceText = replaceLabel.getText();
			String withText = withLabel.getText();
			FontMetrics metrics = replaceLabel.getFontMetrics(replaceLabel.getFont());
			// Both labels take the width of the wider text, so the summaries in both rows start at
			// the same x position.
			int maxWidth = Math.max(metrics.stringWidth(replaceText), metrics.stringWidth(withText));
			replaceLabel.setFixedWidth(maxWidth);
			withLabel.setFixedWidth(maxWidth);
			
			//
			// create the info panel using the previous panels
			//
			TransparentPanel contentPanel = new TransparentPanel();
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			contentPanel.add(headerPanel);
			contentPanel.add(Box.createVerticalGlue());
			contentPanel.add(replacePanel);
			contentPanel.add(withPanel);
			contentPanel.add(Box.createVerticalGlue());
			// The content area is fixed at 500 by 150 pixels. The summaries' text widths are set
			// from the popup width later, in updateSizes.
			contentPanel.setFixedSize(500, 150);
			
			//
			// create the bottom panel
			//
			TransparentPanel bottomPanel = new TransparentPanel();
			bottomPanel.setLayout(new BorderLayout(0, 5));
			bottomPanel.add(this.controls, BorderLayout.SOUTH);
			
			//
			// add the info and bottom panel to this
			//
			setLayout(new BorderLayout());
			add(contentPanel, BorderLayout.CENTER);
			add(bottomPanel, BorderLayout.SOUTH);
			
			//
			// set the border
			//
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			setBackground(Color.WHITE);
			
			//
			// set the title
			//
			setTitle(Messages.getMessage("OrderEntry", "Account") + ": " + operation.getContract());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CONT - review - build content");
		}
	}
	
	/**
	 * Get the outcome of the review.
	 * @return the state of the contingency.
	 */
	public ReviewOutcome getOutcome() {
		return this.outcome;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCommand(String command) {
		// Command names must match the action names of the buttons and shortcuts in
		// ReplaceControlsPane: Submit, Stop, and Dismiss from Escape. Anything else goes to the
		// superclass.
		if (command == "Submit") {
			this.outcome = ReviewOutcome.REPLACE_ORDER;
			requestClose();
		} else if (command == "Stop") {
			this.outcome = ReviewOutcome.DELETE_CONTINGENCY;
			requestClose();
		} else if (command == "Dismiss") {
			this.outcome = ReviewOutcome.DO_NOTHING;
			requestClose();
		} else {
			super.onCommand(command);
		}
	}

	/**
	 * Update the size of the dialog
	 */
	public void updateSizes() {
		// Runs after the first paint, when getSize gives the real popup width. Both panes get the
		// same width and subtract their own action label width.
		InteractiveReplaceOperation operation = this.context;
		
		//
		// sanity check
		//
		if (operation == null)
			return;
		
		//
		// adjust the text width
		//
		int width = getSize().width;
		this.contingencySummary.setTextWidth(width);
		this.contingencySummary.update(operation.getTarget());

		//
		// adjust the order
		//
		MultiLegOrder leg = buildAdjustedOrder(operation.getTarget(), operation.getEntry());
		this.orderSummary.setTextWidth(width);
		this.orderSummary.update(leg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFirstPaint() {
		super.onFirstPaint();
		
		// Deferred to a later event so the size is read after the first layout and paint.
		ThreadSupport.invokeLater(new RefreshTask(this));
	}
}
