/*
 * Shows one strategy leg as a horizontal row: a buy/sell combo, a quantity spinner, a contract
 * field and a remove button, placed left to right by a BoxLayout. Edits to the spinner and combo
 * reach handleComponentChange through a LegChangeListener, which writes the new value into the
 * StrategyLeg and then tells the LegListener owner. Contract edits arrive through
 * handleContractChange. Every owner callback carries legIndex, so the owner must call setLegIndex
 * whenever rows shift. A LegHighlight paints over the row after normal painting to show hover,
 * selection and side, and mouse events are forwarded into the contract field's own coordinates.
 */
package CVS.uds.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.BoxLayout;

class LegPane extends ComponentPanel
{
    private LegListener owner;
    private LegChangeListener handler;
    private StrategyLeg leg;
    private int legIndex;
    private BuySellComboBox legType;
    private ContractModel contractModel;
    private ContractField contract;
    private IntegerEditor numSpinner;
    private RemoveButton remove;
    private LegHighlight legPainter;

    public LegPane(LegListener owner, StrategyLeg init, int index)
    {
        this.leg = init;
        this.legIndex = index;
        this.owner = owner;
        legPainter = new LegHighlight();

        Contract con = init.getContract();
        contractModel = new ContractModel(this);
        contract = new ContractField(contractModel, con);
        // The editor limits quantity to 1..10000 and starts from the leg's stored value.
        numSpinner = new IntegerEditor("qty", init.getQuantity(), 1, 10000);
        numSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
        numSpinner.setWidth2(50);
        numSpinner.setOpaque(false);
        legType = new BuySellComboBox(this, "type");
        // Combo and painter both take the leg's side, so the colour and the selection agree from
        // the start.
        legType.setSelectedItem(init.getSide());
        legPainter.setSide(init.getSide());
        remove = new RemoveButton(this);

        layoutComponents();

        // Listeners are attached only after the initial values are set, so those setup calls
        // cannot reach handleComponentChange through this handler.
        handler = new LegChangeListener(this);
        numSpinner.addEnterEscapeListener(handler);
        legType.addComboListener((ValueListener) handler);
        setDropTarget(new LegDropTarget(this));
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        // Listeners come off before the editors are destroyed, so teardown cannot trigger change
        // callbacks.
        numSpinner.removeEnterEscapeListener(handler);
        legType.removeComboListener((ValueListener) handler);
        handler = null;

        numSpinner.destroy();
        legType.dispose();
        remove.release();
        contract.destroy();
        legPainter.release();

        owner = null;
        leg = null;
        super.destroy();
    }

    private void layoutComponents()
    {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(Box.createHorizontalStrut(5));
        add(legType);
        add(Box.createHorizontalStrut(5));
        add(numSpinner);
        add(contract);
        add(Box.createHorizontalStrut(5));
        add(Box.createHorizontalGlue());
        add(remove);
        add(Box.createHorizontalStrut(5));
        setHeight2(30);
    }

    public void highlightOn()
    {
        legPainter.markHovered();
        repaint();
    }

    public void highlightOff()
    {
        legPainter.markSelected();
        repaint();
    }

    public void resetHighlight()
    {
        legPainter.reset();
        repaint();
        contract.clearHighlight();
    }

    public StrategyLeg getLeg()
    {
        return leg;
    }

    void handleComponentChange(String name)
    {
        // Each branch updates the leg before notifying the owner, so the owner reads the new
        // value; "remove" changes nothing and only reports the index.
        if (name == "remove") {
            owner.onLegClicked(legIndex);
        }
        else if (name == "qty") {
            // StrategyLeg clamps this to at least 1.
            leg.setQuantity(numSpinner.getValue());
            owner.onChanged();
        }
        else if (name == "type") {
            // setSide ignores null, and the painter rereads the leg's side, so a null selection
            // leaves both unchanged.
            leg.setSide((LegSide) legType.getSelectedItem());
            legPainter.setSide(leg.getSide());
            owner.onChanged();
        }
    }

    public void forwardMousePressed(int x, int y)
    {
        // Subtracts the field's position to get field-relative coordinates: a press at (120, 15)
        // with the field at (100, 5) becomes (20, 10).
        int move_x = x - contract.getX();
        int move_y = y - contract.getY();
        contract.mousePressed(move_x, move_y);
    }

    public void forwardMouseDragged(int x, int y)
    {
        int move_x = x - contract.getX();
        int move_y = y - contract.getY();
        contract.mouseDragged(move_x, move_y);
    }

    public void forwardMouseReleased(int x, int y)
    {
        int move_x = x - contract.getX();
        int move_y = y - contract.getY();
        contract.mouseReleased(move_x, move_y);
    }

    void handleContractChange(Contract con)
    {
        // Owner exceptions are caught and reported with the leg index and contract, so they stop
        // here instead of reaching the field's event handling.
        try {
            owner.onLegChanged(legIndex, con);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UDS - contract from leg [" + legIndex + "] changed to " + con);
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // Drawn after the normal painting so the highlight sits on top of the background.
        super.paintComponent(g);
        legPainter.paintHighlight(g, getWidth(), getHeight());
    }

    public void setLegIndex(int index)
    {
        this.legIndex = index;
    }
    
    public int getLegIndex()
    {
        return legIndex;
    }

    /**
     * Example with 'W' 10 px wide and text 16 px high: h = 26, side 70, qty 50, contract 110,
     * total 277; being under 300, the contract widens to 133 and the row becomes 300 by 32.
     */
    public void applyFont(Font font)
    {
        try {
            FontMetrics fm = FallbackFont.getMetrics(font);

            int h = fm.getHeight();
            h = h + 10;
            // Sets a 24 px floor, so a 12 px font still gives a 24 px row.
            if (h < 24)
                h = 24;

            int side_type = fm.charWidth('W')*3;
            side_type += 40;

            int size = fm.charWidth('W')*2;
            size += 30;

            int contract_width = fm.charWidth('W')*10;
            contract_width += 10;

            legType.setFont(font);
            legType.applySize(side_type, h);

            numSpinner.setFont(font);
            numSpinner.setFieldSize(size, h);

            contract.applyFont(font);
            contract.applySize(contract_width, h);
            remove.setButtonSize(h, h);

            int total_width = side_type+size+contract_width;
            total_width += h;
            total_width += 21;

            // the contract field takes up the remaining width below 300
            if (total_width < 300) {
                contract.applySize(300-side_type-size-h-21, h);
                total_width = 300;
            }

            // Passes the computed row size, with 6 px added to the height.
            moveBy(total_width,h+6);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UDS - Builder - UDSLegPane - update font");
        }
    }
}
