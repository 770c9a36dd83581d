package CVS.options.allmonths;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * A pick in the row's contract field loads the picked contracts, as an entry typed in the field
 * does.
 */
class RowFieldListener implements StartStopListener
{
  final ContractRowPanel owner;

  RowFieldListener( ContractRowPanel owner )
  {
    this.owner = Objects.requireNonNull( owner );
  }

  @Override
  public void onStart()
  {
    owner.reload();
  }

  @Override
  public void onStop()
  {
    // empty
  }
}
