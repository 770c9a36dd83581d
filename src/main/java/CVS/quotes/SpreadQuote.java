package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.LegSlot;
import CVS.util.ErrorReporter;
import CVS.G.expression.Expression2;
import CVS.G.expression.ExpressionNormalizer;

import java.util.Objects;
import java.util.Vector;

/**
 * Contains all the legs of the security, both long and short.
 * It can also contain legs that don't have contracts as long
 * as they have a weight. 
 * It's quote is the spread from the other legs, each
 * multiplied by the weight.
 */

public class SpreadQuote extends LifecycleObject
{
    /**
     * List of the long legs of the spread.
     */    
    private ObjectList longLegs;

    /**
     * List of the short legs of the spread.
     */
    private ObjectList shortLegs;

    /**
     * List of irregular legs.
     */
    private ObjectList irregularLegs;
    
    /**
     * The owner of this spread quote.
     */
    final MathSpreadQuote owner;
    
    /**
     * Creates a new instance of SpreadQuote
     * for the given instrument
     */
    public SpreadQuote(MathSpreadQuote owner, FormulaInstrument formula)
    {
        super();
        
        this.owner = Objects.requireNonNull(owner);

        ObjectListView irregularLegList = formula.getOrderedLegs();

        longLegs = new ObjectList(irregularLegList.size());
        shortLegs = new ObjectList(irregularLegList.size());

        ObjectList legList = parseLegs(formula);

        // An empty list means the formula could not be reduced to weighted legs. Only then is the
        // formula evaluated as a whole through irregular legs.
        if(legList.size() > 0)
        {                                           
            for(int index = 0; index < legList.size(); index++)
            {                
                SpreadLeg leg = (SpreadLeg) legList.get(index);

                if(leg != null)
                {
                    double weight = leg.getWeight();
                    
                    // Zero, NaN and infinite weights are dropped. If every parsed leg is dropped
                    // this way, no irregular legs are built either and hasLegs() returns false.
                    if(Double.isNaN(weight) == false && Double.isInfinite(weight) == false &&
                        Double.compare(weight, 0.0) != 0)
                    {
                        // Positive weights are long legs, negative ones short legs.
                                    
                        if(Double.compare(weight, 0.0) > 0)
                        {
                            longLegs.add(leg);
                        }
                        else
                        {
                            shortLegs.add(leg);
                        }
                    }
                }
            }    
        }
        else
        {
            this.irregularLegs = this.buildIrregularLegs(formula);
        }
        // The temporary list is released on both paths, after its legs have been sorted into the
        // long and short lists.
        legList.release();        
    }
    
    /**
     * @see CVS.LifecycleObject#release()
     */
    @Override
    public void release()
    {
        // Repeated calls do nothing.
        if(isReleased2()) { return;}
        
        // irregularLegs is only created when direct parsing produced no legs, so it may be null
        // here.
        if(irregularLegs != null)
        {
            irregularLegs.release();
        }

        longLegs.release();
        shortLegs.release();        
        super.release();
    }
        
    /**
     * Builds the legs used as inputs for this spread.
     * The legs are taken from the formula.
     * This is used when we can't figure out the direct components
     * from the formula (e.g. ((zq00*1000+200)/2)-3). We then isolate the 
     * different components of the spread (zq00, zq100, zq200, etc), and 
     * create a leg with a weight of 1 for each of them.
     * 
     */
    private ObjectList buildIrregularLegs(FormulaInstrument formula)
    {
        ObjectListView irregularLegList = formula.getOrderedLegs();        
        ObjectList legs = new ObjectList(irregularLegList.size());
        
        try
        {            
            for(int i = 0; i < irregularLegList.size(); i++)
            {
                Contract contract = (Contract) irregularLegList.get(i);
                // Each contract gets a weight of 1.0. Its actual contribution comes from
                // evaluating the formula itself in evaluateSpread.
                legs.add(new SpreadLeg(this, contract, 1.0));            
            }    
        }
        catch(Throwable x)
        {
            // A failure is reported and the legs built so far are still returned.
            ErrorReporter.report(x, this.getClass(), 
                "Math Spread Quote - create iregular set for: " + formula.getName());   
        }
        
        return legs;
    }

    /**
     * Parses the given formula to determine what the legs are
     */
    private ObjectList parseLegs(FormulaInstrument formula)
    {
        Expression2 mv = null;
        ObjectList legList = null;
        
        try
        {
            String formulaName = formula.buildName();
            
            mv = new Expression2(formulaName);
            Expression2 exp2 = ExpressionNormalizer.normalize(mv);    
            
            // The normalizer may return a new expression. The original is then released and only
            // the normalized one is used, including for the canonical text scanned below.
            if(exp2 != null && exp2 != mv)
            {
                mv.release();
                mv = exp2;
            }
            formulaName = mv.getCanonicalForm();

            // get the names of all legs that we support in the formula.
            // We need to find the weights between the legs.
            Vector vector = mv.copyNames();
            legList = new ObjectList(vector.size());

            for(int newPos, pos = 0; pos < vector.size(); pos++) 
            {
                String legName = (String) vector.elementAt(pos);
                
                if(legName == null) { continue; }
                
                // Leg names are located in order in the remaining canonical text. Everything
                // before the name is its weight prefix, and everything after it is what is left to
                // scan. A name that is not found gives -1, the substring below then throws, and
                // the whole parse falls back to the empty list.
                newPos = formulaName.indexOf(legName);
                
                // See if we have multiple weights at the front.
                String weight = formulaName.substring(0, newPos).trim();                                               
                formulaName = formulaName.substring(newPos+legName.length()).trim();
                
                // The original weight was something like +5-3++8-2 etc.
                // Put these in as multiple legs if there are any.
                
                while(weight.lastIndexOf('+') > 0 || weight.lastIndexOf('-') > 0)
                {
                    int posPlus = weight.indexOf('+', 1);
                    int posMinus = weight.indexOf('-', 1);
                    
                    if(posPlus < 0) posPlus = posMinus;
                    if(posMinus < 0) posMinus = posPlus;
                    newPos = Math.min(posPlus, posMinus);                                                    
                    
                    String tempWeight = weight.substring(0, newPos).trim();
                    weight = weight.substring(newPos);
                    
                    // add the leg
                    double tempWeightValue = this.parseTerm(tempWeight);
                    if(Double.isNaN(tempWeightValue)) { continue; }
                    legList.add(new SpreadLeg(this, null, tempWeightValue));                    
                }
                
                // check for leading plus/minus.
                double realWeight = 1.0;
                                            
                if(weight.startsWith("+"))
                {
                    weight = weight.substring(1).trim();
                }
                else if(weight.startsWith("-"))
                {
                    weight = weight.substring(1).trim();
                    realWeight = -1.0;
                }
                
                // A prefix ending in '*' is the multiplier, so "-3*" gives a weight of -3. A
                // number that fails to parse is ignored and leaves only the sign.
                if(weight.endsWith("*")) 
                {
                    // It's a prepended multiplier
                    String k = weight.substring(0, weight.length()-1).trim();
                    
                    if (k.length() == 0)
                    {
                        throw new Exception("Invalid expression");
                    }
                    
                    try
                    {
                        realWeight = realWeight*Double.parseDouble(k);
                    }
                    catch(Throwable x) {}
                    weight = "";
                }
                
                // Any prefix text left over, such as a bracket, rejects the formula. The empty
                // result then makes the constructor build irregular legs instead.
                if(weight.length() > 0) 
                {
                    throw new Exception("Invalid expression");
                }
            
                // A division right after the name scales its weight: "zq00/2+3" gives weight 0.5
                // and leaves "+3" to scan. A '-' after the slash flips the sign. The divisor must
                // be followed by whitespace, a sign or the end, otherwise the formula is rejected.
                // With no digits the weight stays unchanged.
                if(formulaName.startsWith("/")) 
                {
                    // If the weight component is in the next token, pick it up. 
                    // It should never have a more weights in it, just a plus or 
                    // minus at the front.
                    
                    String trailingWeight = formulaName.substring(1).trim();
                    
                    if (trailingWeight.startsWith("-")) 
                    {
                        realWeight = -realWeight;
                        trailingWeight = trailingWeight.substring(1).trim();
                    }
                    
                    int chPos = 0;
                    
                    while(chPos < trailingWeight.length()) 
                    {
                        char ch = trailingWeight.charAt(chPos);
                        if (Character.isDigit(ch) || ch == '.') 
                        {
                            chPos++;
                        }
                        else 
                        {
                            break;
                        }
                    }
                    
                    if (chPos < trailingWeight.length()) 
                    {
                        char ch = trailingWeight.charAt(chPos);
                        if (!Character.isWhitespace(ch) && ch != '+' && ch != '-') 
                        {
                            throw new Exception("Invalid expression");
                        }                     
                    }
                    
                    try
                    {
                        realWeight = realWeight/Double.parseDouble(
                            trailingWeight.substring(0, chPos));
                    }
                    catch(Throwable x) {}
                    
                    formulaName = chPos < trailingWeight.length() ? trailingWeight.substring(chPos).trim() : "";
                }
                
                Contract instrument;                        
                instrument = ContractFactory.getInstance().findContract(legName);
                legList.add(new SpreadLeg(this, instrument, realWeight));                                                                
            }
            
            // Add the trailing constant components in the string, if any,
            // as legs without a contract.
            
            while(formulaName.length() > 0)
            {
                // Each term runs up to the next sign after its first character, so a leading sign
                // stays with its term: "+200/2-3" gives constant legs of 100 and -3. The first
                // term parseTerm cannot read ends the scan and the rest is ignored.
                int posPlus = formulaName.indexOf('+', 1);
                int posMinus = formulaName.indexOf('-', 1);
                
                if(posPlus < 0) posPlus = posMinus;
                if(posMinus < 0) posMinus = posPlus;
                
                int newPos = Math.min(posPlus, posMinus);
                
                if(newPos < 0) { newPos = formulaName.length(); }
                                     
                String theWeight = formulaName.substring(0, newPos).trim();
                formulaName = formulaName.substring(newPos);
                                                                                        
                double weight = parseTerm(theWeight);

                if(Double.isNaN(weight))
                {
                    break;
                }
                legList.add(new SpreadLeg(this, null, weight));
            }
        
            mv.release();
            return legList;
        }
        catch(Throwable x)
        {
            if(legList != null) { legList.release(); }
            if(mv != null) { mv.release(); }
        }
        // Any failure while parsing yields an empty list, which the constructor takes as the
        // signal to use irregular legs.
        return new ObjectList(0);
    }
    
    /**
     * Converts the given command with weights and constants into 
     * it's value. This makes the following assumptions about the 
     * format of the string:
     *   A token is it's own term
     *      term*some number   is avery simple form
     *
     */
    private double parseTerm(String term)
    {
        // An empty term is NaN so callers can skip it.
        if(term.length() == 0) { return Double.NaN; }
                        
        // if there are multiple terms seperated by division or multiplication,
        // go through them and pick up the multiples and divisions. 
            
        double multFactor = 1.0;
                
        if(term.startsWith("+"))
        {
            term = term.substring(1).trim();
        }
        else if(term.startsWith("-"))
        {
            term = term.substring(1).trim();
            multFactor = -1.0;
        }

        // Factors are applied left to right, each with the operator that preceded it, and the
        // first always multiplies. "-200/2*3" gives -300. A trailing operator without a factor is
        // ignored, so "3*" gives 3.
        char nextOperand = '*';
        
        while(term.length() > 0)
        {
            String factor;
            char currentOperand = nextOperand;

            int posDiv = term.indexOf('/');
            int posMult = term.indexOf('*');
                    
            if(posDiv < 0) posDiv = posMult;
            if(posMult < 0) posMult = posDiv;
                    
            int splicePos = Math.min(posDiv, posMult);
                    
            if(splicePos < 0)
            {
                factor = term;
                term = "";
            }
            else
            {
                factor = term.substring(0, splicePos).trim();
                nextOperand = term.charAt(splicePos);
                term = term.substring(splicePos+1, term.length()).trim();
            }
                    
            // parse and perform the multiply or divide
            
            try
            {
                // Any factor that is not a number, including an empty one from "2**3", makes the
                // whole term NaN. Division by zero gives an infinite result rather than NaN.
                double multiple = Double.parseDouble(factor);

                if(currentOperand == '*')
                {                
                    multFactor = multFactor * multiple;
                }
                else if(currentOperand == '/')
                {
                    multFactor = multFactor / multiple;
                }
            }
            catch(Throwable x) 
            { 
               // Not a number.
               return Double.NaN;
            }
        }
        return multFactor;
    }
    
    /**
     * Returns true if this quote has legs.
     */
    public boolean hasLegs() 
    {
        return this.hasDirectLegs() || this.hasIrregularLegs();
    }    

    /**
     * Returns true if this quote has directly recognized legs.
     */
    private boolean hasDirectLegs() 
    {
        return longLegs.size() > 0 || shortLegs.size() > 0;
    }    
    
    /**
     * Returns true if this quote has irregular legs
     */
    private boolean hasIrregularLegs()
    {
        return this.irregularLegs != null && 
            this.irregularLegs.size() > 0;
    }
    
    /**
     * Determines the best bid value for this spread quote. 
     */
    public double getBid()
    {
        // Long legs contribute their bid and short legs their ask. Short weights are negative, so
        // the ask is subtracted. Legs without a contract add their weight as a constant. For
        // 2*A-B+5 the bid is 2*bidA - askB + 5, and any missing price makes the result NaN.
        if(this.hasDirectLegs())
        {
            double bid = 0.0;
        
            for(int i = 0; i < longLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) longLegs.get(i);
            
                if(leg != null)
                {
                    if(leg.getInstrument() == null)
                    {
                        bid = bid + leg.weight;
                    }
                    else
                    {
                        bid = bid+(leg.bidPrice * leg.weight);
                    }
                }
            }
        
            for(int i = 0; i < shortLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) shortLegs.get(i);
            
                if(leg != null)
                {
                    if(leg.getInstrument() == null)
                    {
                        bid = bid+leg.weight;
                    }
                    else
                    {
                        bid = bid+(leg.askPrice * leg.weight);
                    }
                }
            }
            return bid;
        }
        else if(this.hasIrregularLegs())
        {
            // Without direct legs the whole formula is evaluated with each contract's bid price.
            return this.evaluateSpread("bd");
        }
        // No legs at all gives NaN.
        return Double.NaN;
    }
    
    /**
     * Determines the best ask value for this spread quote.
     */
    public double getAsk()
    {
        // This mirrors getBid: long legs use the ask and short legs the bid, so 2*A-B+5 gives
        // 2*askA - bidB + 5.
        if(this.hasDirectLegs())
        {
            double ask = 0.0;
        
            for(int i = 0; i < longLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) longLegs.get(i);
            
                if(leg != null)
                {
                    if(leg.getInstrument() == null)
                    {
                        ask = ask+leg.weight;
                    }
                    else
                    {
                        ask = ask + (leg.askPrice * leg.weight);
                    }
                }
            }
        
            for(int i = 0; i < shortLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) shortLegs.get(i);
            
                if(leg != null)
                {
                    if(leg.getInstrument() == null)
                    {
                        ask = ask + leg.weight;
                    }
                    else
                    {
                        ask = ask + (leg.bidPrice * leg.weight);
                    }
                }
            }
            return ask;
        }
        else if(this.hasIrregularLegs())
        {
            return this.evaluateSpread("ak");
        }
        
        return Double.NaN;
    }
    
    /**
     * Calculates the available bid quantity
     */
    public double getBidQuantity()
    {        
        // The quantity is the smallest limit/|weight| over legs with a contract, using the same
        // side each leg contributes to getBid. Constant legs are skipped. A long leg of weight 3
        // with bidLimit 10 gives 3.33, and a short leg of weight -2 with askLimit 5 gives 2.5, so
        // the result is 2.
        if(this.hasDirectLegs())
        {
            double quantity = Double.NaN;

            for(int i = 0; i < this.longLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) longLegs.get(i);
        
                if(leg != null && leg.getInstrument() != null)
                {
                    double weight = Math.abs(leg.weight);
                
                    if(Double.compare(weight, 1.0) < 0)
                    {
                        // if the weight is < 1.0, it can be only 1 of the separates legs,
                        // not fractional parts of them. 
                    
                        weight = 1.0;
                    }
                
                    // If we are missing a price for one of the legs, then
                    // set it to unavailable.
                
                    if(Double.isNaN(leg.bidPrice))
                    {
                        return Double.NaN;
                    }
                    else
                    {
                        double qty = leg.bidLimit / weight;
                        // A NaN limit is skipped rather than making the result NaN. If every limit
                        // is NaN the result stays NaN.
                        if(Double.isNaN(qty) == false)
                        {
                            if(Double.isNaN(quantity)) { quantity = qty; }
                            quantity = Math.min(quantity, qty);
                        }
                    }
                }
            }
        
            // Now do the short legs
        
            for(int i = 0; i < this.shortLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) shortLegs.get(i);
        
                if(leg != null && leg.getInstrument() != null)
                {
                    double weight = Math.abs(leg.weight);
                    if(Double.compare(weight, 1.0) < 0) 
                    {
                        weight = 1.0;
                    }
                
                    if(Double.isNaN(leg.askPrice))
                    {
                        return Double.NaN;
                    }
                    else
                    {
                        double qty = leg.askLimit / weight;
                    
                        if(Double.isNaN(qty) == false)
                        {
                            if(Double.isNaN(quantity)) { quantity = qty; }
                            quantity = Math.min(quantity, qty);
                        }
                    }
                }
            }
        
            // The 0.001 tolerance lets 2.9995 count as 3, while 2.998 floors to 2.
            if(Double.isNaN(quantity) == false)
            {
                // Handle rounding errors.
                quantity = Math.floor(quantity + 0.001);
            }
            return quantity;
        }
        else if(this.hasIrregularLegs())
        {
            // Irregular legs always report a quantity of 1.0, regardless of the leg limits.
            return 1.0;
        }
        return Double.NaN;
    }
        
    /**
     * Calculates the available ask quantity
     */
    public double getAskQuantity()
    {
        // This mirrors getBidQuantity on the sides used by getAsk: long legs' ask limits and short
        // legs' bid limits.
        if(this.hasDirectLegs())
        {
            double quantity = Double.NaN;
            
            for(int i = 0; i < this.longLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) longLegs.get(i);
            
                if(leg != null && leg.getInstrument() != null)
                {
                    double weight = Math.abs(leg.weight);
                
                    if(Double.compare(weight,1.0) < 0)
                    {
                        // if the weight is < 1.0, it can be only 1 of the separates legs, 
                        // not fractional parts of them.
                    
                        weight = 1.0;
                    }
                
                    // If we are missing a price for one of the legs, then
                    // set it to unavailable.
                
                    if(Double.isNaN(leg.askPrice))
                    {
                        return Double.NaN;
                    }
                    else
                    {
                        double qty = leg.askLimit / weight;
                    
                        if(Double.isNaN(qty) == false)
                        {
                            if(Double.isNaN(quantity)) { quantity = qty; }
                            quantity = Math.min(quantity, qty);
                        }
                    }
                }
            }                
            // Now do the short legs
        
            for(int i = 0; i < this.shortLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) shortLegs.get(i);
            
                if(leg != null && leg.getInstrument() != null)
                {
                    double weight = Math.abs(leg.weight);
                
                    if(Double.compare(weight, 1.0) < 0)
                    {                        
                        weight = 1.0;
                    }
                
                    if(Double.isNaN(leg.bidPrice))
                    {
                        return Double.NaN;
                    }
                    else
                    {
                        double qty = leg.bidLimit / weight;
                    
                        if(Double.isNaN(qty) == false)
                        {
                            if(Double.isNaN(quantity)) { quantity = qty; }
                            quantity = Math.min(quantity, qty);
                        }
                    }
                }
            }
        
            if(Double.isNaN(quantity) == false)
            {
                // Handle rounding errors.
                quantity = Math.floor(quantity + 0.001);
            }
            return quantity;
        }
        else if(this.irregularLegs != null && this.irregularLegs.size() >0)
        {
            return 1.0;
        }
        return Double.NaN;
    }
    
   
    /**
     * Sets the leg ask price and ask limit used to evaluate this quote
     */
    public void setLegPrices(Contract contract, double ask, double askLimit)
    {
        // check each long leg
        for(int i = 0; i < this.longLegs.size(); i++)
        {
            // Every leg holding the contract is updated, in all three lists, so a contract
            // repeated in the formula gets the same price everywhere. Legs without a contract are
            // never matched.
            SpreadLeg leg = (SpreadLeg) longLegs.get(i);
        
            if(leg != null && leg.getInstrument() != null && leg.getInstrument().equals(contract))
            {
                leg.askPrice = ask;
                leg.askLimit = askLimit;
            }
        }
        
        // check each short leg
        for(int i = 0; i < this.shortLegs.size(); i++)
        {
            SpreadLeg leg = (SpreadLeg) shortLegs.get(i);
            
            if(leg != null && leg.getInstrument() != null && leg.getInstrument().equals(contract))
            {
                leg.askPrice = ask;
                leg.askLimit = askLimit;
            }
        }
               
        // Check each irregular leg
        if(this.irregularLegs != null)
        {
            for(int i = 0; i < this.irregularLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) irregularLegs.get(i);
                if(leg != null && leg.getInstrument() != null && leg.getInstrument().equals(contract))
                {
                    leg.askPrice = ask;
                    leg.askLimit = askLimit;
                }
            }
        }
    }

    /**
     * Sets the leg bid price and bid limit used to evaluate this quote
     */
    public void setLegQuotes(Contract contract, double bid, double bidLimit)
    {
        // check each long leg
        for(int i = 0; i < this.longLegs.size(); i++)
        {
            // getBid needs ask prices for short legs and getAsk needs bid prices for long legs.
            // Both this and setLegPrices must have run for either side to be a number.
            SpreadLeg leg = (SpreadLeg) longLegs.get(i);
        
            if(leg != null && leg.getInstrument() != null && leg.getInstrument().equals(contract))
            {
                leg.bidPrice = bid;
                leg.bidLimit = bidLimit;
            }
        }
        
        // check each short leg
        for(int i = 0; i < this.shortLegs.size(); i++)
        {
            SpreadLeg leg = (SpreadLeg) shortLegs.get(i);
            
            if(leg != null && leg.getInstrument() != null && leg.getInstrument().equals(contract))
            {
                leg.bidPrice = bid;
                leg.bidLimit = bidLimit;
            }
        }
        
        
        // Check each irregular leg
        if(this.irregularLegs != null)
        {
            for(int i = 0; i < this.irregularLegs.size(); i++)
            {
                SpreadLeg leg = (SpreadLeg) irregularLegs.get(i);
                if(leg != null && leg.getInstrument() != null && leg.getInstrument().equals(contract))
                {
                    leg.bidPrice = bid;
                    leg.bidLimit = bidLimit;
                }
            }
        }
    }
    
    /**
     * Evaluates the spread of this quote using the current 
     * bid/ask price. The side depends on what was specified
     * to the method
     */
    private double evaluateSpread(String side)
    {
        if(this.irregularLegs == null || this.irregularLegs.size() == 0)
        {
            return Double.NaN;
        }
        
        // The owner's formula is cast to FormulaInstrument, so it must be one.
        FormulaInstrument formula = (FormulaInstrument) owner.getUnderlying();
        
        // The price record loaded here is handed back through unlockLegs after evaluation.
        ObjectListView legList = formula.loadPriceRecord();
        
        for(int i = 0; i < legList.size(); i++)
        {
            LegSlot leg = (LegSlot) legList.get(i);
            
            if(leg != null)
            {
                Contract instrument = leg.getSecurity();
                
                for(int x = 0; x < this.irregularLegs.size(); x++)
                {
                    SpreadLeg legSlot = (SpreadLeg) irregularLegs.get(x);
                                        
                    if(legSlot != null && legSlot.getInstrument() != null && legSlot.getInstrument().equals(instrument))
                    {                                                                                            
                        // side is compared by reference: only the "ak" literal selects ask prices,
                        // and any other value selects bid. The slot's weight carries the leg price
                        // into the evaluation. Only the first matching irregular leg is used, and
                        // slots for other securities keep what loadPriceRecord gave them.
                        leg.setWeight(side == "ak" ? legSlot.askPrice : legSlot.bidPrice);    
                        break;
                    }
                }
            }
        }
        
        // Now run the evaluation
        double spread = formula.evaluate(legList);
        
        // Unload the prices.
        formula.unlockLegs(legList);        
        return spread;
    }    
}
