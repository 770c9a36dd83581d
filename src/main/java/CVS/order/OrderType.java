package CVS.order;

/**
 * Enumeration for all the possible OrderType field values.
 */
public enum OrderType
{
  /**
   * Declaration order fixes ordinal(), so moving a constant changes every later ordinal.
   */
  LIMIT,
  MKT,
  STOP,
  STL,
  STWL,
  OB,
  MIT,
  MOO,
  MOC,
  SOO,
  SOC,
  SCO,
  SLCO,
  SCOL,
  OBOO,
  OBOC,
  CAB,
  EVEN,
  TAS,
  FUNARI,
  MKTLMT,
  LOD,
  HOD
}
