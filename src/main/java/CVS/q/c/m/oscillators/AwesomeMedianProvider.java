/*
 * Adapts the oscillator's cached median price to ValueFunction so its moving averages can read it
 * bar by bar.
 */
package CVS.q.c.m.oscillators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class AwesomeMedianProvider implements ValueFunction
{

  final AwesomeOscillator owner;
  
  public AwesomeMedianProvider(AwesomeOscillator owner) 
  {
    this.owner = Objects.requireNonNull(owner);
  }
    
  @Override
  public double value(Object data) {
    return owner.getMedianPrice(data);
  }     
}
