package CVS.ui.symbols;

import CVS.contract.Security;
import CVS.ui.format.LayoutUtils;
import CVS.eventbased.strikes.SessionMonitor;

import java.util.Optional;

/** Wraps a {@link Security} symbol to allow it to be displayed as a line
 * item in a {@code JList}.	 */
public class SymbolListItem
{
	/** See {@link #getInstrumentRepresentation()}	 */
	private final String instrumentRepresentation;

	/** The wrapped symbol	 */
	private final Security symbol;
	
	private final String symbolName;

	/** Optional detail attached to the symbol.	 */
	private SessionMonitor detail;
	
	public SymbolListItem(Security s)	{

		symbol = s;
		// Both names are read once here, so the item keeps showing them even if the Security later
		// reports different ones.
		symbolName = s.getSymbolName();
		// The description drops the futures prefix from the short name. Width measuring and
		// rendering both use this stripped form.
		instrumentRepresentation = LayoutUtils.stripFuturesPrefix(s.getNameShort());
	}

	public Security getSymbol()	{
		return symbol;
	}

	public String getSymbolName()	{
		return symbolName;
	}

	public String getInstrumentRepresentation()	{
		return instrumentRepresentation;
	}

	public Optional<SessionMonitor> getDetail()	{
		return Optional.ofNullable(detail);
	}

	public void setDetail(SessionMonitor detail)	{
		this.detail = detail;
	}

	@Override
	public String toString()	{

		StringBuilder sb = new StringBuilder();
		sb.append("ListSymbol{");
		sb.append("instrumentRepresentation='").append(instrumentRepresentation).append('\'');
		sb.append(", symbol=").append(symbol);
		sb.append('}');
		return sb.toString();
	}



}
