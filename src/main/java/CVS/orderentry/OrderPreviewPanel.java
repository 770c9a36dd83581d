package CVS.orderentry;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.window.WindowContent;
import CVS.collections.ObjectListView;
import CVS.contract.CfdContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FxContract;
import CVS.contract.Instrument2;
import CVS.contract.StockInstrument;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.theme.LayoutVersion;
import CVS.orderentry2.AccountDescription;
import CVS.order.cxlr.OrderControlSubset;
import CVS.order.cxlr.OrderControls;
import CVS.order.cxlr.OrderPreviewContext;
import CVS.order.entry.widgets.ModernPreviewContent;
import CVS.order.entry.widgets.PreviewEQTContent;
import CVS.order.entry.widgets.PreviewStocksContent;
import CVS.order.entry.widgets.QuantityOrderPanel;
import CVS.order.entry.widgets.ViewFieldPane;
import CVS.orderentry3.OrderEntryWindow;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;

/**
 * Panel that shows an order preview.
 */
public class OrderPreviewPanel extends OrderEntryWindow implements OrderControls, OrderControlSubset, OrderContextProvider {
	private GlassPanePainter overlay;
	private JLayeredPane layeredPane;
	private OrderPreviewContext preview;
	private boolean previewEnabled = false;

	/**
	 * @param order
	 * @param account
	 * @param level
	 */
	public OrderPreviewPanel(AccountDescription order, MultiLegOrder account, int level) {
		this(order, account, level, null);
	}

	/**
	 * @param order
	 * @param account
	 * @param level
	 * @param event
	 */
	public OrderPreviewPanel(AccountDescription order, MultiLegOrder account, int level, OrderEvent event) {
		// Construction failures are reported, not thrown.
		try {
            Contract contract = null;
            if (account != null)
                contract = account.getCurrentLegSecurity();

            // pick a preview that matches the contract kind
            if (contract != null) {
                // OTC is tested before the contract class, so an OTC contract of any class gets
                // the modern preview. A CFD with a multiplier of zero or less falls
                // through to the layout choice.
                if (ContractFactory.getInstance().isOtc(contract))
                    preview = new ModernPreviewContent(this, order, account, level, event);
                else if (contract instanceof FxContract)
                    preview = new QuantityOrderPanel(this, order, account, level, event);
                else if (contract instanceof CfdContract) {
                    CfdContract cfd = (CfdContract)contract;
                    if (cfd.getMultiplier() > 0)
                        preview = new ViewFieldPane(this, order, account, level, event);
                } else if (contract instanceof StockInstrument)
                    preview = new PreviewStocksContent(this, order, account, level, event);
                else if (contract instanceof Instrument2)
                    preview = new PreviewEQTContent(this, order, account, level, event);
            }

			// V2 selects the modern layout; V1 and any other value select the classic one.
			if (preview == null) {
				LayoutVersion layout = OrderEntrySettings.getInstance().getOrderPreviewLayout();
				if (layout == LayoutVersion.V1)
					preview = new ClassicPreviewContent(this, order, account, level, event);
				else if (layout == LayoutVersion.V2)
					preview = new ModernPreviewContent(this, order, account, level, event);
                else
					preview = new ClassicPreviewContent(this, order, account, level, event);
			}
			// The overlay sits on layer 1 above the preview on layer 0. It is non-opaque so the
			// preview shows through.
			this.overlay = new GlassPanePainter(this);
			this.overlay.setOpaque(false);

			this.layeredPane = new JLayeredPane();
			this.layeredPane.add(this.preview.getView(), Integer.valueOf(0));
			this.layeredPane.add(this.overlay, Integer.valueOf(1));
			// Glue above and below keeps the layered pane vertically centred.
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.add(Box.createVerticalGlue());
			this.add(this.layeredPane);
			this.add(Box.createVerticalGlue());

			// Sizes the window to the preview's preferred size right after construction.
			hide4();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OP - create the preview");
		}
	}

	/**
	 * Releases the preview and this window.
	 */
	@Override
	public void release() {
		if (canClose())
			return;

		this.preview.releasePreview();
		super.release();
	}

	/**
	 * Sets whether the panel may be displayed.
	 * @param enabled
	 */
	public void setPreviewEnabled(boolean enabled) {
		this.previewEnabled = enabled;
		super.requestClose();
	}

	/**
	 * Returns this component.
	 * 
	 * @return This object.
	 */
	@Override
	public Component getComponent() {
		return super.getComponent();
	}

	/**
	 * Sets the window title.
	 * 
	 * @param title
	 */
	@Override
	public void setStatus(String title) {
		super.setTitle(title);
	}

	@Override
	public void setTitle3(String title) {
		StringActionListener actionListener = this.getActionListener();
		if (actionListener != null)
			actionListener.actionPerformed(title);
	}

	/**
	 * @return Returns the previewEnabled.
	 */
	public boolean isPreviewEnabled() {
		return previewEnabled;
	}

	/**
	 * Returns the current preview account.
	 * @return
	 */
	public MultiLegOrder getPreviewAccount() {
		return this.preview.getOrder();
	}

	/**
	 * Returns the current preview model.
	 * @return
	 */
	public OrderGroup getPreviewModel() {
		return this.preview.getQuoteSource();
	}

	/**
	 * Returns the current preview model.
	 * @return
	 */
	@Override
	public AccountDescription getModel() {
		return this.preview.getModel();
	}

	/** 
	 * Resizes the layered pane and its layers to the given size.
	 */
	@Override
	public void setSize2(Dimension value) {
		// JLayeredPane has no layout manager by default, so its size is pinned and each layer gets
		// explicit bounds. The bounds come from this panel's preferred size, not from value, and
		// the enclosing dialog is repacked afterwards.
		super.setSize2(value);

		try {
			Dimension size = this.getPreferredSize();
			if (this.layeredPane != null) {
				this.layeredPane.setPreferredSize(value);
				this.layeredPane.setMaximumSize(value);
				this.layeredPane.setMinimumSize(value);
			}

			if (this.overlay != null)
				this.overlay.setBounds(0, 0, size.width, size.height);
			if (this.preview != null)
				this.preview.getView().setBounds(0, 0, size.width, size.height);
			JDialog dialog = (JDialog)SwingUtils.findAncestorOfType(this, JDialog.class);
			if (dialog != null)
				dialog.pack();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OP - update the preview size");
		}
	}

	/**
	 * Attaches the panel to the popup.
	 * @param popup
	 */
	@Override
	protected void attachPopup(WindowContent popup) {
		super.attachPopup(popup);
		SwingUtils.invokeAndWait(new PreviewWindowUpdater(this, popup));
	}

	@Override
	public void hide4() {
		if (canClose())
			return;

		// Without a preview, resizing is deferred to OrderPanelRefreshTask on the event queue.
		if (this.preview == null) {
			SwingUtils.invokeLater(new OrderPanelRefreshTask(this));
		} else {
			try {
				Dimension size = this.preview.getView().getPreferredSize();
				Insets insets = getInsets();
				// Preview preferred size plus insets. For example, 300x200 with 5 on every side
				// gives 310x210.
				Dimension newSize = new Dimension(size.width + insets.left + insets.right, size.height + insets.top
					+ insets.bottom);
				this.setSize2(newSize);
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "OP - assure the window size");
			}
		}
	}

	/** 
	 * Overridden to assure that the window stays on the visible screen.
	 */
	@Override
	public void show4() {
		// Does nothing until a popup is attached.
		WindowContent content = this.getPopup();
		if (content == null)
			return;

		try {
			ScreenHelper manager = ScreenHelper.getInstance();
			Rectangle screen = manager.getUsableBounds(getGraphicsConfiguration());
			Rectangle bounds = content.getBounds();

			// Only the right and bottom edges are pulled back inside the usable screen, and the
			// size is unchanged. For example, a screen 1920 wide with a popup at x=1800 and width
			// 300 moves the popup to x=1620.
			if (bounds.x + bounds.width > screen.x + screen.width)
				bounds.x = screen.x + screen.width - bounds.width;
			if (bounds.y + bounds.height > screen.y + screen.height)
				bounds.y = screen.y + screen.height - bounds.height;
			content.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OP - assure the window on the screen");
		}
	}

	/** 
	 * Repaints the overlay.
	 */
	@Override
	public void refresh() {
		// Only the overlay is repainted; the preview is left as is.
		this.overlay.repaint();
	}
	
	final ObjectListView getPreviewImage() {
        return this.preview.getStyle();
    }

	/** Host of the classic preview: keeps the window on the screen. */
	@Override
	public void keepOnScreen() {
		show4();
	}

	/** Host of the classic preview: sizes the window to the preview. */
	@Override
	public void fitWindowToContent() {
		hide4();
	}

	@Override
	public void setPreviewTitle(String title) {
		setStatus(title);
	}

	@Override
	public void setPreviewVisible(boolean visible) {
		setPreviewEnabled(visible);
	}

	/** Forwards the preview's action (Submit, Cancel, Ticket) to the window's listener. */
	@Override
	public void handleAction(String actionCommand) {
		setTitle3(actionCommand);
	}
}
