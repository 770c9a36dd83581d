/*
 * Shows profit for one NetPosition: a detail pad plus total and open P/L rows. setAccount swaps
 * which account this panel listens to, and the account's add and remove callbacks recompute both
 * rows from its ContractProfitEngine.
 */
package app.chart.pad;

import CVS.order.entry3.ContractUtil;
import CVS.orderentry2.ConnectionDataListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;

class ProfitSummaryPanel extends ItemPanel
    implements ConnectionDataListener
{
    private NetPosition account;
    private NetPositionPad detailPanel;
    private ValueRow totalPlLabel;
    private ValueRow openPlLabel;

    public ProfitSummaryPanel()
    {
        detailPanel = new NetPositionPad();
        totalPlLabel = new ValueRow(Messages.getMessage("Charts", "Total P/L") + ":");
        openPlLabel = new ValueRow(Messages.getMessage("Charts", "Open P/L") + ":");
        addItem(detailPanel);
        addItem(totalPlLabel);
        addItem(openPlLabel);
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        // Stops account callbacks before the rows they update are released.
        if (account != null)
        {
            account.removeListener(this);
        }

        ObjectListView display = getItemList();
        for (int i = 0; i < display.size(); ++i)
        {
            LayoutItem item = (LayoutItem)display.get(i);
            item.release();
        }

        super.release();
    }

    public void setAccount(NetPosition _account)
    {
        // Detaching from the old account first keeps a replaced account from updating this panel.
        if (account != null)
        {
            account.removeListener(this);
        }

        account = _account;
        if (account == null)
        {
            totalPlLabel.setValue((Money)null);
            openPlLabel.setValue((Money)null);
            detailPanel.setPosition((NetPosition)null);
        }
        else
        {
            account.addListener(this);
            // Zero amounts in the contract's quote currency give layoutItems a Money to update in
            // place; with no engine position the rows are cleared until one arrives.
            ContractProfitEngine position = account.getPosition();
            CurrencyCode quoteCurrency = position == null ? null : position.getContract().getCurrency().getCurrency();
            totalPlLabel.setValue(position == null ? null : new Money(quoteCurrency, 0.0));
            openPlLabel.setValue(position == null ? null : new Money(quoteCurrency, 0.0));
            layoutItems();
            detailPanel.setPosition(account);
        }

        // A repaint is requested whether the new account is null or not.
        requestRepaint();
    }

    private void layoutItems()
    {
        // With no profit engine the rows keep their current values.
        ContractProfitEngine cp = account.getPosition();

        if (cp != null)
        {
            Money money;
            double noFeeTotal;

            // Each row's Money is updated in place, or created in the contract's currency when the
            // row is empty.
            money = totalPlLabel.getValue();
            if (money == null)
                money = new Money(cp.getContract().getCurrency().getCurrency(), 0.0);
            // Total P/L is total profit plus offset profit, and open P/L is the offset profit
            // alone; total 150 and offset -40 give 110 and -40 before ContractUtil.profitLossValue
            // maps them for the contract.
            noFeeTotal = cp.getTotalProfit() + cp.getOffsetProfit();
            money.setAmount(ContractUtil.profitLossValue(cp.getContract(), noFeeTotal));
            totalPlLabel.setValue(money);

            money = openPlLabel.getValue();
            if (money == null)
                money = new Money(cp.getContract().getCurrency().getCurrency(), 0.0);
            noFeeTotal = cp.getOffsetProfit();
            money.setAmount(ContractUtil.profitLossValue(cp.getContract(), noFeeTotal));
            openPlLabel.setValue(money);
        }
    }

    @Override
    public void onAdded(MessageView m, NetPosition np)
    {
        // Any added message recomputes both rows from the current engine.
        layoutItems();
    }

    @Override
    public void onRemoved(MessageView m, NetPosition np)
    {
        // After a removal, the detail pad is pointed at the NetPosition passed in.
        layoutItems();
        detailPanel.setPosition(np);
    }
}
