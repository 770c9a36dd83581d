/*
 * Builds lists of spread order strings for a contract: one method works from the contract's option
 * set, the other from pairs of numbered spread contracts under its root code. Each method fills a
 * fresh list with text from a pooled StringBuilder and reports any Throwable to ErrorReporter. It
 * then returns a view of whatever it had added so far, so an error yields a partial or empty list
 * rather than an exception. Each string names contracts with an @AK or @BD suffix, joined by + and
 * -.
 */
package CVS.quotes.monitor;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionType;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * The SpreadOrderText class is responsible for building spread order text.
 */
class SpreadOrderText
{
    /**
     * Build the list of spread leg orders for the specified contract.
     *
     * @param contract the specified contract.
     *
     * @return the list handler containing the built spread leg orders.
     */
    public static ObjectListView buildSpreadLegOrders(Contract contract)
    {
       final ObjectList orderTextList = new ObjectList();

       try
       {
           // The parameter is replaced by the resolved contract before its option set is looked
           // up.
           contract = ContractFactory.getInstance().resolve(contract);
           final ObjectListView options = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getOptionSet(contract);
           final StringBuilder textBuffer = StringBuilderPool.borrow();

           for(int i = 0; i < options.size(); ++i)
           {
               final ContractDetails option = (ContractDetails) options.get(i);
               final OptionType type = option.getOptionType();
               final long strike = option.getTimestamp();
               final Contract optionContract = option.getContract2();
               final Contract underlying = option.getUnderlying();

               // Each option adds at most one string: a call adds one starting with the call at
               // AK, a put adds one starting with the negated call at BD, and any other type adds
               // none.
               if(type == OptionType.C)
               {
                   // Call leg spread.
                   textBuffer.append(optionContract);
                   textBuffer.append('C');
                   textBuffer.append(strike);
                   textBuffer.append("@AK");
                   textBuffer.append(" - ");
                   textBuffer.append(optionContract);
                   textBuffer.append('P');
                   textBuffer.append(strike);
                   textBuffer.append("@BD");
                   textBuffer.append(" - ");
                   textBuffer.append(underlying);
                   textBuffer.append("@BD");
                   textBuffer.append(" + ");
                   textBuffer.append(strike);
                   // For a call with strike 100 the text reads option C100@AK - option P100@BD -
                   // underlying@BD + 100.
                   orderTextList.add(textBuffer.toString());
               }

               if(type == OptionType.P)
               {
                   // Put leg spread.
                   textBuffer.delete(0, textBuffer.length());
                   // The put text mirrors the call text, with every sign and AK/BD side swapped
                   // and the strike subtracted at the end.
                   textBuffer.append("-");
                   textBuffer.append(optionContract);
                   textBuffer.append('C');
                   textBuffer.append(strike);
                   textBuffer.append("@BD");
                   textBuffer.append(" + ");
                   textBuffer.append(optionContract);
                   textBuffer.append('P');
                   textBuffer.append(strike);
                   textBuffer.append("@AK");
                   textBuffer.append(" + ");
                   textBuffer.append(underlying);
                   textBuffer.append("@AK");
                   textBuffer.append(" - ");
                   textBuffer.append(strike);
                   orderTextList.add(textBuffer.toString());
               }

               // Clearing here lets the call branch append without clearing first; the put
               // branch's own delete then finds the buffer already empty.
               textBuffer.setLength(0);
           }

           StringBuilderPool.recycle(textBuffer);
       }
       catch(final Throwable t)
       {
           ErrorReporter.report(t, SpreadOrderText.class);
       }
       
       return orderTextList.getView();
    }

    /**
     * Build the spread pair orders for the specified contract.
     *
     * @param contract the specified contract.
     *
     * @return the list handler containing the built spread pair orders.
     */
    public static ObjectListView buildSpreadPairOrders(final Contract contract)
    {
        final ObjectList orderTextList = new ObjectList();

        try
        {
            final ContractFactory factory = ContractFactory.getInstance();
            final ObjectList spreadContracts = new ObjectList();

            // Initialize the list of spread contracts.
            for(int i = 1; i < 10; ++i)
            {
                // Candidate codes are the root code with a digit from 1 to 9 and a trailing dash,
                // so root R gives R1- through R9-.
                Contract spreadContract = factory.findContract(contract.getInstrument().getRootCode() + i + "-");
                spreadContract = factory.resolveWithDefaults(spreadContract);

                // A candidate is kept only when canResolve returns false for it after
                // resolveWithDefaults.
                if(!factory.canResolve(spreadContract))
                    spreadContracts.add(spreadContract);
            }

            // Return if there are less than two spread contracts.
            if(spreadContracts.size() < 2)
                return orderTextList.getView();

            // Build a string for each spread pair.
            final StringBuilder textBuffer = StringBuilderPool.borrow();

            // Every ordered pair of distinct kept contracts is visited, both (a, b) and (b, a),
            // and each pair adds two strings; 3 kept contracts give 6 pairs and 12 strings.
            for(int i = 0; i < spreadContracts.size(); ++i)
            {
                for(int j = 0; j < spreadContracts.size(); ++j)
                {
                    if(i == j)
                        continue;

                    final Contract firstContract  = (Contract) spreadContracts.get(i);
                    final Contract secondContract = (Contract) spreadContracts.get(j);

                    textBuffer.append(firstContract);
                    textBuffer.append("@AK");
                    textBuffer.append(" - ");
                    textBuffer.append(secondContract);
                    textBuffer.append("@BD");
                    textBuffer.append(" - ");
                    // The third leg is the first contract joined by a colon to the second's
                    // pricing code and short year, tagged [SP].
                    textBuffer.append(firstContract);
                    textBuffer.append(':');
                    textBuffer.append(secondContract.getPricing().getCode());
                    textBuffer.append(secondContract.getSettings().getShortYear());
                    textBuffer.append("[SP]");
                    textBuffer.append("@BD");
                    orderTextList.add(textBuffer.toString());

                    textBuffer.delete(0, textBuffer.length());
                    // The second string reverses each leg's sign and side, starting with a minus
                    // before the first contract.
                    textBuffer.append(" - ");
                    textBuffer.append(firstContract);
                    textBuffer.append("@BD");
                    textBuffer.append(" + ");
                    textBuffer.append(secondContract);
                    textBuffer.append("@AK");
                    textBuffer.append(" + ");
                    textBuffer.append(firstContract);
                    textBuffer.append(':');
                    textBuffer.append(secondContract.getPricing().getCode());
                    textBuffer.append(secondContract.getSettings().getShortYear());
                    textBuffer.append("[SP]");
                    textBuffer.append("@AK");
                    orderTextList.add(textBuffer.toString());
                    textBuffer.setLength(0);
                }
            }

            StringBuilderPool.recycle(textBuffer);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, SpreadOrderText.class);
        }

        return orderTextList.getView();
    }
}
