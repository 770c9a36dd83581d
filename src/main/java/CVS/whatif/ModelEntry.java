/*
 * Base what-if entry carrying a security; construction requires a non-null WhatIfModel2.
 */
package CVS.whatif;

import CVS.contract.Contract;

class ModelEntry
{
  public Contract security;

  ModelEntry(final WhatIfModel2 owner)
  {
    super();

    if (owner == null)
    {
      throw new NullPointerException();
    }
  }
}
