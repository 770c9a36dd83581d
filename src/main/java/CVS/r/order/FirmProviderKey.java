/*
 * Immutable key made of a feed provider, a firm id and a user name, for use in hash-based lookups.
 * Both constructors reject a null part with a RuntimeException, taking the parts either as
 * arguments or from an AccountSettings mode, firm entry and user-name entry. equals and hashCode
 * agree, because equal keys always have equal names.
 */
package CVS.r.order;

import CVS.order.FeedSource;
import CVS.order.text.codec.BuySellCodec;
import CVS.util.StringBuilderPool;

import java.io.Serializable;

public class FirmProviderKey implements Serializable {
	
	private FeedSource provider;
	private String firmId;
	private String name;
	
	public FirmProviderKey(final FeedSource provider_, final String firmId_, final String name_) {
		if (provider_ == null)
			throw new RuntimeException("Wrong parameter provider='null'");
		if (firmId_ == null)
			throw new RuntimeException("Wrong parameter firmId='null'");
		if (name_ == null)
			throw new RuntimeException("Wrong parameter name='null'");
		
		provider = provider_;
		firmId = firmId_;
		name = name_;
	}
	
	public FirmProviderKey(final AccountSettings authenticationParameters_) {
		if (authenticationParameters_ == null)
			throw new RuntimeException("Wrong parameter authenticationParameters='null'");
	
		// All three parts are read before any is checked, so a settings object missing one of them
		// fails with the same messages as the explicit constructor.
		final FeedSource provider_ = authenticationParameters_.getMode();
		final String firmId_ = authenticationParameters_.getString(AccountSettings.firmKey);
		final String name_ = authenticationParameters_.getString(AccountSettings.usernameKey);
		
		if (provider_ == null)
			throw new RuntimeException("Wrong parameter provider='null'");
		if (firmId_ == null)
			throw new RuntimeException("Wrong parameter firmId='null'");
		if (name_ == null)
			throw new RuntimeException("Wrong parameter name='null'");
		
		provider = provider_;
		firmId = firmId_;
		name = name_;
	}

	public boolean equals(final Object object) {
		if (object instanceof FirmProviderKey) {
			final FirmProviderKey firmProviderKey = (FirmProviderKey)object;
			
			// The provider is compared by reference, while firm id and name are compared as string
			// values.
			return firmProviderKey.provider == provider && firmProviderKey.firmId.equals(firmId) && firmProviderKey.name.equals(name);
		}
		
		return false;
	}
	
	/**
	 * Hashes only the name, so keys for the same user under different providers or firms share a
	 * bucket and are told apart by equals.
	 */
	public int hashCode() {
		return name.hashCode();
	}
	
	public String getFirmId() {
		return firmId;
	}
	
	public String getName() {
		return name;
	}
	
	public String toString() {
		// The builder is borrowed from a shared pool and recycled only after toString has produced
		// the result, which has the form [provider, firm, name], with the provider text coming
		// from BuySellCodec.
		final StringBuilder builder_ = StringBuilderPool.borrow();
		
		builder_.append('[');
		builder_.append(BuySellCodec.format(provider));
		builder_.append(", ");
		builder_.append(firmId);
		builder_.append(", ");
		builder_.append(name);
		builder_.append(']');

		final String result_ = builder_.toString();
		
		StringBuilderPool.recycle(builder_);
		
		return result_;
	}
}
