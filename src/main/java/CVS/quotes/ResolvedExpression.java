/*
 * Wraps a parsed strategy expression, which refers to legs by position. resolve rewrites the
 * expression with the leg contracts' names, and resolveArgs turns those names back into contracts.
 * Term coefficients are extracted on first request and cached.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.G.expression.Term;
import CVS.G.expression.Expression2;
import CVS.G.expression.LinearExpression;
import CVS.collections.DoubleList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;

import java.util.Objects;

/**
 * Utility class to store a pre-compiled expressions object and restore the names of 
 * the inputs (contract symbols) when necessary.
 */
public class ResolvedExpression
{
   private Expression2 expression;
   /**
    * Null until the first coefficient request. After that it is reused until the object is
    * discarded.
    */
   private DoubleList coefs;
   
   /**
    * The manager is required to be non-null but is not stored.
    */
   ResolvedExpression(StrategyManager manager, Expression2 expression)
   {
      super();
      Objects.requireNonNull(manager);
      this.expression = expression;
   }
   
   final void releaseExpression()
   {
      expression.release();
   }
   
   @SuppressWarnings("unchecked") private void buildCoefs()
   {
      // Build only once; later calls reuse the cached list.
      if (coefs!=null)
         return;
      LinearExpression tree = new LinearExpression(expression);
      CVS.collections.ObjectListView toks = tree.getTree();
      coefs = new DoubleList(toks.size());
      Term t;
      try
      {
         for (int i=0; i<toks.size(); i++)
         {
            t = (Term)toks.get(i);
            // One coefficient per term, in the linear tree's order, so getCoef(i) matches term i.
            coefs.add(t.getCoefficient());
         }
      }
      catch (Throwable e)
      {
         // On failure the error is reported and the partially filled list is kept, so later calls
         // see fewer coefficients instead of retrying.
         ErrorReporter.report(e, getClass(), "build coefs vector based on the expression: " + 
               expression);
      }
      // The temporary tree is released on both the success and the failure path.
      tree.release();
   }
   
   /**
    * Example: canonical form "L[1]-L[2]" with legs A and B becomes "A-B". If "L[0]" appears
    * anywhere, placeholders are read as zero-based, so L[0] maps to the first leg.
    */
   public String resolve(Strategy strategy)
   {
      String s = expression.getCanonicalForm();
      // Strips every "@LS" marker before placeholders are replaced.
      s = s.replaceAll("@LS", "");
      boolean skip = s.contains("L[0]"); // legs are numbered from 0 instead of 1
      ObjectListView legs = strategy.getLegs();
      Contract sym;
      // A leg count that differs from the expression's input count means some legs are strategies.
      // Their legs are spliced in one level deep, so placeholders index the flattened list.
      if (legs.size()!=expression.size())
      { // need to extract any nested strategies in the legs list...
         CVS.collections.ObjectList contracts = new CVS.collections.ObjectList(
               expression.size());
         ContractFactory fac = ContractFactory.getInstance();
         for (int j=0; j<legs.size(); j++)
         {
            sym = (Contract)legs.get(j);
            if (fac.isStrategy(sym))
            {
               contracts.addAll(fac.asStrategy(sym).getLegs());
            }
            else
               contracts.add(sym);
         }
         for (int i=contracts.size()-1; i>=0; i--) // highest index first, so L[1] does not match inside L[10]
         {
            sym = (Contract)contracts.get(i);
            s = s.replace("L["+(skip?i:i+1)+"]", sym.getName()); 
         }
         // The temporary contract list is released once names are substituted.
         contracts.release();
      }
      else
         for (int i=legs.size()-1; i>=0; i--) // highest index first, so L[1] does not match inside L[10]
         {
            sym = (Contract)legs.get(i);
            s = s.replace("L["+(skip?i:i+1)+"]", sym.getName()); 
         }
      return s;
   }
   
   /**
    * Re-parses the resolved text and looks up each name it contains, in the order copyNames
    * returns them. Any exception during resolving, parsing or lookup makes the result null.
    */
   @SuppressWarnings("unchecked") public CVS.collections.ObjectList resolveArgs(
         Strategy strategy)
   {
      try
      {
         String resExpr = resolve(strategy);
         Expression2 exp = new Expression2(resExpr);
         java.util.Vector<String> syms = exp.copyNames();
         exp.release();
         CVS.collections.ObjectList ret = new CVS.collections.ObjectList(syms.size());
         ContractFactory cfac = ContractFactory.getInstance();
         for (int i=0; i<syms.size(); i++)
            ret.add(cfac.findContract(syms.elementAt(i)));
         return ret;
      }
      catch (Throwable e2)
      {
         return null;
      }
   }
   
   public int getCoefCount()
   {
      buildCoefs();
      return coefs.size();
   }
   
   public double getCoef(int idx)
   {
      buildCoefs();
      return coefs.get(idx);
   }

   /**
    * An argument that is not a ResolvedExpression fails the cast, and a null argument throws when
    * its expression is read. Both cases are caught and return false.
    */
   @Override public boolean equals(Object obj)
   {
      try
      {
         ResolvedExpression other = (ResolvedExpression)obj;
         if (other==this)
            return true;
         return expression.equals(other.expression);
      }
      catch (Throwable e)
      {
         return false;
      }
   }

   @Override public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Hashes only the wrapped expression, matching equals, which compares just that field.
      result = prime * result + (expression == null ? 0 : expression.hashCode());
      return result;
   }
}
