package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.AccountType;

/**
	TradingRiskPosition maintains positions (trading and risk) for an AccountGroup.
*/
public class TradingRiskPosition extends AccountGroup2 {

private PositionLeg tradingLeg;
private PositionLeg riskLeg;

public TradingRiskPosition(AccountType newAccountType,String newName) {
	super(newAccountType,newName);
	// The trading leg reports trading permissions but never risk; the risk leg is the reverse.
	// PositionLeg's overrides read these two flags.
	tradingLeg=new PositionLeg(this,newAccountType,newName+"_trading");
	tradingLeg.owner=this;
	tradingLeg.setFlag2=true;
	tradingLeg.setFlag3=false;
	riskLeg=new PositionLeg(this,newAccountType,newName+"_risk");
	riskLeg.owner=this;
	riskLeg.setFlag2=false;
	riskLeg.setFlag3=true;
}

/**
	add the account to this position and to the matching legs.
*/
@Override
public void addAccount(AccountDescription newDescriptor) {
	super.addAccount(newDescriptor);
	// Only edit-blocked descriptors reach the trading leg, and none while that leg's account type
	// is RISK. One descriptor can land in both legs.
	if (OrderEntryUtilities.isEditBlocked(newDescriptor) && tradingLeg.getAccountType()!=AccountType.RISK) // don't record risk as a trading leg
		tradingLeg.addAccount(newDescriptor);
	if (newDescriptor.isRisk())
		riskLeg.addAccount(newDescriptor);
}

/**
	add the list of accounts to the position and to the matching legs.
*/
@Override
public void addAccounts(ObjectListView sortedAccounts) {
	super.addAccounts(sortedAccounts);
	// Each account is tested on its own, so one account can be added to both legs.
	for (final AccountDescription next:(Iterable<AccountDescription>)sortedAccounts) {
		if (OrderEntryUtilities.isEditBlocked(next) && tradingLeg.getAccountType()!=AccountType.RISK) // don't record risk as a trading leg
			tradingLeg.addAccount(next);
		if (next.isRisk())
			riskLeg.addAccount(next);
	}
}

public PositionLeg rebuildSortedAccounts() {
	return tradingLeg;
}

public PositionLeg getRiskLeg() {
	return riskLeg;
}

//////////////////////////////////////// PERMISSIONS /////////////////////////////////
/**
	return true if the contract can be (or should be) traded.
*/
@Override
public boolean isTrading() {
	// An empty trading leg grants no permission, whatever the leg's own checks would return.
	return tradingLeg.size()>0 && tradingLeg.isTrading();
}

@Override
public boolean isCare() {
	return tradingLeg.size()>0 && tradingLeg.isCare();
}

@Override
public boolean canTrade() {
	return tradingLeg.size()>0 && tradingLeg.canTrade();
}

@Override
public boolean isEfp() {
	return tradingLeg.size()>0 && tradingLeg.isEfp();
}

@Override
public boolean isRisk() {
	// Risk depends only on whether any account reached the risk leg.
	return riskLeg.size()>0;
}

@Override
public void setSettings(AccountSettings newSettings) {
	// Both legs need the settings because their toString and buildDisplayName change when settings
	// are present.
	super.setSettings(newSettings);
	tradingLeg.setSettings(newSettings);
	riskLeg.setSettings(newSettings);
}

} // End Class
