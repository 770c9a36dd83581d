package CVS.uds.ui;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * A user-defined strategy as built in the UDS panel: its legs in order, each a side, a quantity
 * and a contract.
 */
public class UdsTrade
{
    private final ObjectList legs = new ObjectList(2);

    public void addLeg(StrategyLeg leg)
    {
        legs.add(leg);
    }

    public void removeLeg(StrategyLeg leg)
    {
        legs.removeIdentity(leg);
    }

    public ObjectListView getLegs()
    {
        return legs.getView();
    }

    /**
     * Frees the leg list; the legs themselves stay with whoever else holds them.
     */
    public void release()
    {
        legs.release();
    }

    /**
     * The legs as "SIDE quantity contract", joined by ", ".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < legs.size(); i++)
        {
            StrategyLeg leg = (StrategyLeg) legs.get(i);
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(leg.getSide()).append(' ').append(leg.getQuantity()).append(' ').append(leg.getContract());
        }
        return sb.toString();
    }
}
