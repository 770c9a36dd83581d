/*
 * Builds a space-separated display name for a contract from a list of tokens. nameTokens picks a
 * case by what ContractFactory reports. An option reuses its underlying's tokens and adds put/call
 * and expiry. A simple contract gives name, month and year. A bundle gives its first leg's tokens
 * plus count, period and category. Other strategies join their legs with colons, and anything else
 * uses getName. Recursion through legs and underlyings builds a new list at each level.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

public class ContractNames {

	public static String fullName(Contract o) {
		
		ObjectList tokens = nameTokens(o);

		StringBuffer name = new StringBuffer();
		for (int i = 0; i < tokens.size(); i++) {
			if (i > 0) {
				name.append(" ");
			}
			String token = (String) tokens.get(i);
			name.append(token);
		}
		
		return name.toString();
	}

	private static ObjectList nameTokens(Contract o) {

		ObjectList buffer = new ObjectList(3);

		// A null contract yields no tokens, so fullName returns an empty string.
		if (o == null)
			return buffer;

		try {
			
			ContractFactory factory = ContractFactory.getInstance();

			if (factory.isOption(o)){
				// underlying tokens followed by option type and expiry;
				Contract instrument = factory.resolve(o);
				ObjectList underlying = nameTokens(instrument);
				ContractDetails details = factory.asOption(o);

				// Without option details, both strings stay empty and only the underlying's tokens
				// are added.
				String right = details != null ? ((details.getOptionType() == OptionType.PUT) ? Messages.getMessage("General", "Put") : Messages.getMessage("General", "Call")) : "";
				String expiryTsp = details != null ? String.valueOf(details.getTimestamp()) : "";				
				
				buffer.addAll(underlying.getView());
				if (right.length()>0){
					buffer.add(right);
				}				
				if (expiryTsp.length()>0){
					buffer.add(expiryTsp);
				}
			}

			else if (factory.isSimpleContract(o)) {

				// The normalized form, when there is one, supplies the name, month and year; a
				// null result keeps the original contract.
				if (factory.canResolve(o)){
					Contract p = factory.normalize(o);
					if (p!=null){
						o = p;
					}
				}

				String name = o.getInstrument().getName();
				String settlement = o.getPricing() != null ? o.getPricing().getMonthName() : "";
				String coupon = o.getSettings() != null ? String.valueOf(o.getSettings().getYear()) : "";
				
				buffer.add(name); // name
				if (settlement.length()>0){
					buffer.add(settlement);
				}
				if (coupon.length()>0){
					buffer.add(coupon);
				}
			}

			else if (factory.isStrategy(o)) {

				Strategy strategy = factory.asStrategy(o);
				StrategyType type = strategy.getCategory();
				String scope = type != null ? type.getDescription() : "";

				if (Strategies.isBundle(strategy)) {

					// A bundle is named after its first leg only. With count 1 and MONTHLY it adds
					// "1" and the singular month word. Count 0 omits the number but still adds the
					// plural word.
					ObjectList legOne = nameTokens((Contract) strategy.getLegs().first());

					Cadence public_session = Strategies.getSession(strategy);
					String count = public_session.getCount() > 0 ? String.valueOf(public_session.getCount()) : "";
					String session;
					if (public_session.getPeriod() == Period.MONTHLY) {
						session = public_session.getCount() == 1 ? Messages.getMessage("General", "Month") : Messages.getMessage("General", "Months");
					} else if (public_session.getPeriod() == Period.YEARLY) {
						session = public_session.getCount() == 1 ? Messages.getMessage("General", "Year") : Messages.getMessage("General", "Years");
					} else {
						session = "";
					}

					buffer.addAll(legOne.getView());
					if (count.length()>0){
						buffer.add(count);
					}
					if (session.length()>0){
						buffer.add(session);
					}
					
					if (scope.length()>0){
						scope = "["+scope+"]";
						buffer.add(scope);
					}
				}

				else {

					ObjectListView legs = strategy.getLegs();
					ObjectList legAbove = null;

					for (int i = 0; i < legs.size(); i++) {
						
						Contract leg = (Contract) legs.get(i);
						ObjectList legTokens = nameTokens(leg);
						if (legAbove == null) {
							buffer.addAll(legTokens.getView());
						} else {
							buffer.add(":");
							
							// Shared leading tokens are dropped, but once one token differs every
							// later token is kept. For example, a previous leg [A, B, C] and a
							// current leg [A, D, C] add ": D C".
							boolean append = false; // skip leading tokens shared with the previous leg;
							for (int a = 0; a < legTokens.size(); a++) {
								String token = (String) legTokens.get(a);
								String legTokenOne = (String) legAbove.get(a);
								if (append || legTokenOne == null || !legTokenOne.equals(token)) {
									buffer.add(token);
									append = true;
								}
							}
						}
						legAbove = legTokens;
					}
				}
			} else {
				// Contracts that are not options, simple contracts or strategies fall back to
				// their plain name.
				buffer.add(o.getName());
			}
		} catch (Throwable t) {
			// Errors are reported rather than thrown, so the caller still gets the tokens added
			// before the failure.
			ErrorReporter.report(t, ContractNames.class, "create full contract name tokens for: "+o);
		}

		return buffer;
	}
}
