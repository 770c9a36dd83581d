/*
 * Contract for reading a row's cell values by column name, either generically or as text, double,
 * monetary, percentage or integer values.
 */
package CVS.account.risk.monitor;

public interface ArmValueAccessor
{
    String getStringValue(DataRow row, String column);
	double getDoubleValue(DataRow row, String column);
    Object getValue(AccountRiskData row, String tag, AccountColumnModel model);
    MonetaryValue getMonetaryValue(AccountRiskData row, String column);
    Percentage getPercentageValue(AccountRiskData row, String column);
    IntegerValue getNumericalValue(AccountRiskData row, String column);
}
