package CVS.orderentry2;

import CVS.orderentry.AccountType;

import java.util.Objects;

/**
	PositionLeg maintains positions (trading or risk) for an AccountGroup.
*/
public class PositionLeg extends AccountGroup2 {

TradingRiskPosition owner;
boolean setFlag2=true;
boolean setFlag3=false;
final TradingRiskPosition parentPosition;

public PositionLeg(TradingRiskPosition newParentPosition,AccountType newAccountType,String newName) {
	super(newAccountType,newName);
	// parentPosition must not be null. owner is set separately by the caller and may still be
	// null, in which case toString falls back to the superclass.
	parentPosition=Objects.requireNonNull(newParentPosition);
}

public TradingRiskPosition getOwner() {
	return owner;
}

//////////////////////////////////////// PERMISSIONS /////////////////////////////////
/**
	return true if the contract can be (or should be) traded.
*/
@Override
public boolean isTrading() {
	// With setFlag2 false, every trading permission is off, whatever accounts the leg holds.
	if (!setFlag2)
		return false;
	return super.isTrading();
}

@Override
public boolean isCare() {
	if (!setFlag2)
		return false;
	return super.isCare();
}

@Override
public boolean canTrade() {
	if (!setFlag2)
		return false;
	return super.canTrade();
}

@Override
public boolean isEfp() {
	if (!setFlag2)
		return false;
	return super.isEfp();
}

@Override
public boolean isRisk() {
	// Risk comes from the flag alone, not from the accounts held.
	return setFlag3;
}

@Override
public String toString() {
	if (owner != null) {
		if (setFlag3) {
			// Only a risk leg with settings and a non-RISK account type adds "-RSK"; other owned
			// legs show the owner's name unchanged.
			if (getAccountType()!=AccountType.RISK && getSettings()!=null)
				return owner.toString()+"-RSK";
		}
		return owner.toString();
	}
	return super.toString();
}

/**
	returns the name followed by the suffix of this leg.
*/
public String buildDisplayName() {
	if (getSettings()!=null) {
		String suffix="";
		if (setFlag2)
			suffix="_trading";
		// If both flags are set, "_risk" wins because it is assigned last.
		if (setFlag3)
			suffix="_risk";
		return toString()+suffix;
	}
	return toString();
}

} // End Class
