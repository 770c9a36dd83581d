/*
 * Converts between internal keys with an FX. or S. prefix and Yahoo-style tickers, in both
 * directions.
 */
package CVS.A.stock;

//
// SymbolMapper: all FX symbols are converted; omitting USD in front and appending "=X"; 
//

public class SymbolMapper {
 
 // Static Helpers 
 
 public static String fromYahooSymbol (String base){

  // For example FX.USDJPY.YAH becomes JPY=X and S.IBM.YAH becomes IBM; a remainder starting with a
  // dot gives null, and keys with neither prefix come back unchanged.
  if(base.startsWith("FX.")){

   base = base.substring("FX.".length());
   if(base.endsWith(".YAH"))
    base = base.substring(0, base.length() - ".YAH".length());
   if(base.startsWith("USD")) base = base.substring("USD".length());
   if(base.startsWith(".")) return null;
   base += "=X";
  }
  else if(base.startsWith("S.")){

   base = base.substring("S.".length());
   if(base.endsWith(".YAH"))
    base = base.substring(0, base.length() - ".YAH".length());
   if(base.startsWith(".")) return null;
  }
  
  return base;
 } 

 public static String toYahooSymbol (String input){

  if (input.endsWith("=X")){
  
   input = input.substring(0, input.length() - "=X".length());
   // Three-letter currencies regain the USD prefix, so JPY=X becomes FX.USDJPY; no .YAH suffix is
   // added.
   if (input.length() == 3) input = "USD" + input;
   input = "FX." + input;
  }
  else input = "S." + input;
 
  return input;
 }
}
