package CVS.trades.recap2;

/**
 * Defines mode for price aggregated outrights
 */
public enum PriceMode {
  // Treat all same contract same side outrights as outrights and group accordingly
  OUTRIGHT,
  
  // This outright is part of a strategy; no total row is shown for it
  OUTRIGHT_FROM_STRATEGY
}
