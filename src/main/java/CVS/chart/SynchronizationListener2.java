/*
 * Turns a radio button command into the dialog's synchronization property value, then enables only
 * the controls that mode uses. Year matching folds the day of week and interpolation check boxes
 * into one combined value; week matching folds in interpolation only; the offset mode also accepts
 * the literal command "offset". All three controls start disabled, so an unrecognised command
 * leaves the property unchanged but disables the offset editor and both check boxes.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.util.Objects;

/**
 * Responds to radio button selections by enabling or disabling the synchronization
 * controls associated with each mode.
 */
class SynchronizationListener2 implements StringActionListener
{
  final OverlaySpreadChartDialog2 dialog;

  SynchronizationListener2(OverlaySpreadChartDialog2 dialog)
  {
    super();
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(String command)
  {
    PropertyContainer c = dialog.synchronizationOptions.getProperties();
    Property p = c.getProperty("synchronization");

    boolean bFlag = false;
    boolean iFlag = false;
    boolean dFlag = false;

    if(command.equals(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString()))
    {
      p.setValue(OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS.toString());
    }
    else if(command.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString()))
    {
      // Day of week wins over interpolation: with both boxes ticked, the value is year plus day of
      // week.
      if(dialog.useDayOfWeekBox.isSelected())
      {
        p.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK.toString());
      }
      else if(dialog.useInterpolationBox.isSelected())
      {
        p.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED.toString());
      }
      else
      {
        p.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR.toString());
      }
      // Year mode keeps both check boxes editable, week mode keeps only interpolation, and offset
      // mode keeps only the offset editor.
      iFlag = true;
      dFlag = true;
    }
    else if(command.equals(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString()))
    {
      if(dialog.useInterpolationBox.isSelected())
      {
        p.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED.toString());

      }
      else
      {
        p.setValue(OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS.toString());
      }
      iFlag = true;
    }
    else if(command.equals(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString()) || command.equals("offset"))
    {
      bFlag = true;
      p.setValue(OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET.toString());
    }

    // Enable only the controls that apply to the chosen mode
    c.getProperty("offset").getOrCreateComponent().setEnabled(bFlag);
    dialog.useInterpolationBox.setEnabled(iFlag);
    dialog.useDayOfWeekBox.setEnabled(dFlag);
  }
}
