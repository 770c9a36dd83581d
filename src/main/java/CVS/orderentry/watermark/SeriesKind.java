package CVS.orderentry.watermark;

/**
 * Kind of price series; each constant's comment names its quote.
 */
public enum SeriesKind
  {
  //Settlements
  SETTLEMENTS,
  //Last
  LASTS,
  //Bids-Asks
  BIDS_ASKS
  }
