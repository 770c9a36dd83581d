/*
 * Builds the order grid view: a scrolling OrderGridTable over an OrderTableModel that reads from
 * the controller, with a right-aligned row of Clear, Park and Send buttons below it. Button fires
 * go to one ColumnPanel created with this panel. dispatchAction maps a button's text to
 * sendOrders, parkOrders or clearOrders, and each of these fans out to every registered
 * GridActionListener. The button row is first built without Park, and refreshButtonPanel rebuilds
 * it with or without Park. destroy detaches the shared fire listener from each button before
 * disposing the buttons and the table.
 */
package CVS.orderentry.grid;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontScaleManager;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.TransparentPanel;
import CVS.collections.ObjectList;
import CVS.util.ImageTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;

public class OrderGridPanel extends ComponentPanel
{
	/* Action Listeners */
	private ColumnPanel actionListener;
	/**
	 * The table and each button are added to this manager so their fonts follow the shared scale.
	 * createButtonPanel adds the buttons again on every call.
	 */
	private FontScaleManager fontManager;
	private ComponentButton sendButton;
	private ComponentButton clearButton;
	private ComponentButton parkButton;
	private OrderGridTable gridTable;
	private OrderTableModel tableModel;
	/**
	 * Receives the send, park and clear calls in the list's iteration order.
	 */
	private ObjectList gridListeners;
        /**
         * Outer container whose EAST slot holds the current button row, so refreshButtonPanel can
         * swap the row without touching the table.
         */
        private ComponentPanel buttonPanel;

	public OrderGridPanel(FontScaleManager fontManager, GridDataModel controller)
	{
		this.fontManager = fontManager;
		this.gridListeners = new ObjectList();
		this.sendButton = new ComponentButton("Send Grid");
		this.clearButton = new ComponentButton("Clear Grid");
                this.parkButton= new ComponentButton("Park Grid");
		// A single listener instance serves all three buttons, so destroy removes that same
		// instance from each one.
		this.actionListener = new ColumnPanel(this);
		this.sendButton.addFireListener(actionListener);
		this.clearButton.addFireListener(actionListener);
                this.parkButton.addFireListener(actionListener);
		// The model registers itself with the controller here; disposing gridTable later disposes
		// the model, which unregisters it.
		this.tableModel = new OrderTableModel(new GridColumnNames(), controller);
		this.gridTable = new OrderGridTable(tableModel);
                this.buttonPanel= new TransparentPanel();
		layoutComponents();
	}

    @Override
    public void destroy() {
        if(canClose())
            return;
        
    	this.sendButton.removeFireListener(this.actionListener);
        this.sendButton.dispose();
    	this.clearButton.removeFireListener(this.actionListener);
        this.clearButton.dispose();
        this.parkButton.removeFireListener(actionListener);
        this.parkButton.dispose();
        this.actionListener= null;
    	// Disposing the table also disposes its model, which removes the model from the
    	// controller's listeners.
    	this.gridTable.dispose();        
    }

	private void layoutComponents()
	{
		// panels
		this.setLayout(new BorderLayout(5, 5));
		this.setBackground(Color.WHITE);

		StyledScrollPane scrollPane = new StyledScrollPane(this.gridTable);
		fontManager.addComponent(gridTable);
                buttonPanel.setLayout(new BorderLayout(5,5));
                buttonPanel.add(createButtonPanel(false),BorderLayout.EAST);
		this.add(scrollPane, BorderLayout.CENTER);
                this.add(buttonPanel,BorderLayout.SOUTH);
		this.moveBy(200, 200);
	}

    /**
     * The same three button instances are restyled and placed into a new panel on each call. Fonts
     * are two points above the defaults: a 12-point default gives 14-point bold for Send and
     * 14-point plain for Clear and Park.
     */
    private ComponentPanel createButtonPanel(boolean allowPark) {
        // Regular fonts for buttons
        Font plain12 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font plain14 = FontFactory.deriveFontBySize(plain12, plain12.getSize() + 2);
        Font bold12 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        Font bold14 = FontFactory.deriveFontBySize(bold12, bold12.getSize() + 2);
        
        ComponentPanel panel = new ComponentPanel();
    	panel.setLayout(new GridBagLayout());
    	panel.setBackground(Color.WHITE);
            
            GridBagConstraints c = new GridBagConstraints();

            sendButton.setText("Send Grid");
            sendButton.setFont(FontFactory.deriveFontBySize(bold14, bold14.getSize()));
            sendButton.setFixedSize(110, 25);
            sendButton.setUI(StyledButtonUI.createConfirmation());

            fontManager.addComponentWithOffset(sendButton, 5, true);

            ImageIcon xs = IconLoader.loadIcon("Close cross");
            // A red copy of the close cross marks the Clear button.
            ImageIcon redxs = ImageTools.colorizeIcon(xs, Color.RED);
            clearButton.setText("Clear Grid");
            clearButton.setFont(FontFactory.deriveFontBySize(plain14, plain14.getSize()));
            clearButton.setFixedSize(110, 25);
            clearButton.setUI(StyledButtonUI.createRegular());
            clearButton.setIcon(redxs);
            clearButton.sizeToContent();

            fontManager.addComponentWithOffset(clearButton, 5, true);
          
            // The pin is scaled to the cross icon's width and height, so both buttons show icons
            // of the same size.
            ImageIcon pin = ImageTools.colorizeIcon(ImageTools.scaleIcon(IconLoader.loadIcon("Pin"),
                    xs.getIconWidth(), xs.getIconHeight()), Color.BLACK);
            parkButton.setText("Park Grid");
            parkButton.setFont(FontFactory.deriveFontBySize(plain14, plain14.getSize()));
            parkButton.setFixedSize(110, 25);
            parkButton.setUI(StyledButtonUI.createRegular());
            parkButton.setIcon(pin);
            parkButton.setSelectedIcon(pin);

            fontManager.addComponentWithOffset(parkButton, 5, true);
            
            // Clear sits in column 0 with weight 1.0, so it takes all spare width and, anchored
            // EAST, sits right next to the buttons that follow.
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 0, 5, 0);
            c.weightx = 1.0;
            panel.add(clearButton, c);

            // With allowPark, Park goes to column 1 and Send to column 2, each with a 10-pixel
            // left gap. Otherwise Send takes column 1 and Park is not added at all.
            if (allowPark) {
                c.gridx = 1;
                c.gridy = 0;
                c.weightx = 0.0;
                c.insets.left = 10;
                panel.add(parkButton, c);

                c.gridx = 2;
                c.insets.left = 10;
                panel.add(sendButton, c);
            } else {
                c.gridx = 1;
                c.insets.left = 10;
                c.weightx = 0.0;
                panel.add(sendButton, c);
            }
            return panel;
    }
    
    /**
     * Replaces the current button row. Pass true to show Park between Clear and Send.
     */
    public void refreshButtonPanel(boolean allowPark)
    {
        
        buttonPanel.removeAll();
        buttonPanel.setLayout(new BorderLayout(5, 5));
        buttonPanel.add(createButtonPanel(allowPark), BorderLayout.EAST);        
    }
        
	/**
	 * Matches the exact button text, case included; any other string does nothing.
	 */
	void dispatchAction(String action)
	{
		if (action.equals("Clear Grid"))
			clearOrders();

		if (action.equals("Send Grid"))
			sendOrders();
                
                if (action.equals("Park Grid"))
                    parkOrders();
	}
    
    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // Returns early while gridTable is not yet assigned, so only the panel's own font changes.
        if (gridTable == null)
            return;
        gridTable.setFont(font);
        clearButton.setFont(font);
        sendButton.setFont(font);
    }

    /**
     * Add OrderGridPanel Listeners
     */
    public void addGridListener(GridActionListener gridListener) { gridListeners.add(gridListener); }
    
    /**
     * Matches by identity, so only the same listener instance that was added is removed.
     */
    public void removeGridListener(GridActionListener gridListener) { gridListeners.removeIdentity(gridListener); }

    // Send the orders in the grid
    public void sendOrders()
    {
        // The cast relies on addGridListener being the only way entries reach the list.
        for (GridActionListener gridListener : (Iterable<GridActionListener>)gridListeners)
        {
            gridListener.sendOrders();
        }
    }
    
    public void parkOrders()
    {
        for (GridActionListener gridListener : (Iterable<GridActionListener>)gridListeners)
        {
            gridListener.parkOrders();
        }
    }

    // Clear the grid of orders
    public void clearOrders()
    {
        for (GridActionListener gridListener : (Iterable<GridActionListener>)gridListeners)
        {
            gridListener.clearOrders();
        }
    }
}
