/*
 * Mutable holder for one leg's side, quantity, contract and optional label; the three-argument
 * constructor leaves the label null.
 */
package CVS.uds.ui;

import CVS.contract.Contract;

public class StrategyLeg
{
    private LegSide side;
    private int quantity;
    private Contract contract;
    private String label;

    public StrategyLeg(LegSide side, int quantity, Contract contract)
    {
        this(side, quantity, contract, null);
    }

    public StrategyLeg(LegSide side, int quantity, Contract contract, String label)
    {
        this.side = side;
        this.quantity = quantity;
        this.contract = contract;
        this.label = label;
    }

    public LegSide getSide()
    {
        return side;
    }

    public void setSide(LegSide side)
    {
        // A null side is ignored, so the leg keeps its previous side.
        if (side == null)
            return;

        this.side = side;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        // Clamped to at least 1, so 0 or -5 becomes 1; the constructor does not clamp.
        this.quantity = Math.max(quantity, 1);
    }

    public Contract getContract()
    {
        return contract;
    }

    public void setContract(Contract contract)
    {
        this.contract = contract;
    }

    public String getLabel()
    {
        return label;
    }
}
