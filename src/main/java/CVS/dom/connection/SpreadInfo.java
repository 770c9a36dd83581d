/*
 * Holds the identity of a spread: its id, secondary id, exchange, spread type and login settings.
 * A descriptive string is built once in the constructor and returned by toString. Equality and
 * hashing use spreadId alone, so infos with the same id act as one key even when their other
 * fields differ.
 */
package CVS.dom.connection;

import CVS.r.order.AccountSettings;
import CVS.order.OrderFeature;
import CVS.util.StringBuilderPool;

import java.io.Serializable;
import java.util.Objects;

/**
 * Spread identified by its spread id, with secondary id, exchange, spread type and login info.
 */
public class SpreadInfo implements Serializable
{
	private String spreadId;
	private String secondaryId;
	private String exchange;
	private AccountSettings loginInfo;
	private OrderFeature spreadType;
	private String description;

	public SpreadInfo(String spreadId)
	{
		// Uses the id as the secondary id too, with exchange "BMD", type ENLT and no login
		// settings.
		this(spreadId, spreadId, "BMD", OrderFeature.ENLT, null);
	}

	public SpreadInfo(String spreadId, String secondaryId, String exchange,
						  OrderFeature spreadType, AccountSettings loginInfo)
	{
		this.spreadId = spreadId;
		this.secondaryId = secondaryId;
		this.exchange = exchange;
		// A null type is stored as ENLT.
		this.spreadType = spreadType != null ? spreadType : OrderFeature.ENLT;
		this.loginInfo = loginInfo;

		StringBuilder sb = StringBuilderPool.borrow();
		// The description uses the spreadType argument, so a null argument prints as "null" even
		// though the field holds ENLT.
		sb.append("PNTSpreadInfo[").append(spreadType).append(" ");
		sb.append("spreadId=").append(spreadId).append(" ");
		sb.append("secondaryId=").append(secondaryId).append(" ");
		sb.append("exchangeStr=").append(exchange).append(" ");
		sb.append("loginInfo=").append(loginInfo).append("]");
		description = sb.toString();
		StringBuilderPool.recycle(sb);
	}

	public String getSpreadId()
	{
		return spreadId;
	}

	public String getSecondaryId()
	{
		return secondaryId;
	}

	public OrderFeature getSpreadType()
	{
		return spreadType;
	}

	public String getExchange()
	{
		return exchange;
	}

	public AccountSettings getLoginInfo()
	{
		return loginInfo;
	}

	// equality and hash code depend on the spread id only
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		if (o == this)
		{
			return true;
		}

		if (o instanceof SpreadInfo)
		{
			SpreadInfo another = (SpreadInfo) o;
			// Two null ids count as equal; a single null id never equals a non-null one.
			if (spreadId == null && another.spreadId == null)
			{
				return true;
			}
			if (spreadId == null || another.spreadId == null)
			{
				return false;
			}

			return spreadId.equals(another.spreadId);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Gives 31 plus the id's hash, so a null id hashes to 31, which agrees with equals
		// treating null ids as equal.
		int hash = 1;
		hash = hash * 31 + Objects.hashCode(this.spreadId);

		return hash;
	}

	@Override
	public String toString()
	{
	    return description != null ? description : "PNTSpreadInfo spreadId=" + spreadId;
	}

}
