/*
 * Describes one position for what-if analysis by its side, quantity, contract and price. Positions
 * built from a NetPosition are marked ACCOUNT, and those built directly are VIRTUAL. An option
 * contract is swapped for the perpetual mapper's chain option when one is found. toString builds
 * and caches a text description, and equals and hashCode compare quantity, side, contract and
 * price but not kind.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.text.OrderTextFormatter;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.quotes.ServerAPI;
import CVS.orderentry2.NetPosition;

import java.util.Objects;

public class WhatIfPosition extends LifecycleObject
{
    private PositionKind kind;
    private Contract security;
    private int quantity;
    private Side account;
    private double price;
    private String description;

    public WhatIfPosition(NetPosition paramNetPosition)
    {
        this(paramNetPosition.getSide(), paramNetPosition.getOrderQuantity(), paramNetPosition.getInstrument(), paramNetPosition.getAveragePrice());

        // The delegated constructor sets VIRTUAL, so this assignment must come after it.
        kind = PositionKind.ACCOUNT;
    }

    public WhatIfPosition(Side paramSide, int paramInt, Contract paramContract, double paramDouble)
    {
        account = paramSide;
        price = paramDouble;
        quantity = paramInt;
        security = paramContract;
        // Only option contracts are mapped; a null mapping keeps the given contract.
        if (ContractFactory.getInstance().isOption(paramContract))
        {
            Contract contract = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveChainOption(security);
            if (contract != null)
            {
                security = contract;
            }
        }
        kind = PositionKind.VIRTUAL;
    }

    public PositionKind getKind()
    {
        return this.kind;
    }

    public Contract getSecurity()
    {
        return this.security;
    }

    public int getQuantity()
    {
        return this.quantity;
    }

    public Side getAccount()
    {
        return this.account;
    }

    public double getPrice()
    {
        return this.price;
    }

    @Override
    public String toString()
    {
        // Built on first use and cached. It reads the PriceConverter settings only here, so call
        // resetDescription when they change.
        if (this.description == null)
        {
            StringBuilder localStringBuilder = new StringBuilder();

            char n = security.getPriceSymbol();
            // In decimal mode, the PriceConverter character replaces the contract's own price symbol.
            if (PriceConverter.isDecimal())
            {
                char n1 = PriceConverter.getPriceFormatChar(security);
                if (n != n1)
                    n = n1;
            }

            // Yields the side label, quantity, contract and price, e.g. a 5-lot gives "<side
            // label> 5 <contract> @<price>".
            localStringBuilder.append(OrderTextFormatter.describeSideLabelLong(account));
            localStringBuilder.append(' ');
            localStringBuilder.append(quantity);
            localStringBuilder.append(' ');
            localStringBuilder.append(security);
            localStringBuilder.append(" @");
            localStringBuilder.append(PriceConverter.formatValue(price, n));
            this.description = localStringBuilder.toString();
        }

        return this.description;
    }

    @Override
    public boolean equals(Object paramObject)
    {
        try
        {
            // A null argument passes the cast and then fails on field access, and any other type
            // fails the cast; both are caught and give false.
            WhatIfPosition localWhatIfPosition1 = (WhatIfPosition) paramObject;
            // Double.compare makes NaN equal NaN and 0.0 differ from -0.0; kind and the cached
            // description are ignored.
            return ((this.quantity == localWhatIfPosition1.quantity) && (this.account == localWhatIfPosition1.account) && (this.security.equals(localWhatIfPosition1.security)) && (Double.compare(this.price, localWhatIfPosition1.price) == 0));
        }
        catch (Throwable e1)
        {
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        @SuppressWarnings("unused")
		int i = 31;
        // Combines the same four fields that equals compares, and Double.hashCode agrees with
        // Double.compare, so equal positions hash alike.
        return 31 * (31 * (31 * (31 * 1 + Objects.hashCode(this.security)) + Double.hashCode(this.price)) + Integer.hashCode(this.quantity))
                + Objects.hashCode(this.account);
    }

    public void resetDescription()
    {
        // The next toString call rebuilds the description from the current PriceConverter
        // settings.
        this.description = null;
    }
}
