/*
 * Builds a titled settings panel that edits a private copy of the given GC properties and shows
 * live memory use. The top row places the interval and threshold editors beside a memory readout
 * and a clear button, with a warning label below. After the layout exists, a scheduled
 * UpdateMemoryTask refreshes the readout through updateMemoryText. The clear button runs a
 * collection and refreshes the readout at once. release cancels the task and detaches the button
 * listener.
 */
package CVS.G.gc;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ErrorReporter;
import CVS.util.GcInvoker;
import CVS.util.MemoryTool;
import CVS.util.TimerRegistry;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class GCPropertiesPane
extends DisposablePanel
implements ActionListener
{
  private UpdateMemoryTask updateTask;
  
  private JButton clearButton;
  private JLabel memoryLabel;
  private GCProperties props;

  public GCPropertiesPane(final GCProperties iProps)
  {
    super();

    // Editing a clone leaves the caller's object untouched; the edited values are read back
    // through getProps.
    props = (GCProperties) iProps.clone();

    String sClearNow = Messages.getMessage("Properties", "id_clear_now");
    clearButton = new JButton(sClearNow);
    // actionPerformed matches this exact command string, so both must change together.
    clearButton.setActionCommand("Garbage Collector");
    clearButton.addActionListener(this);
    clearButton.setFont(getFont());

    // The layout must be built before the task is scheduled, because it creates memoryLabel, which
    // every task run writes to.
    buildLayout();
    
    // memory update task: every five seconds
    try
    {
      updateTask = new UpdateMemoryTask(this);
      // The 500 ms first delay lets the first timed refresh come soon after the panel is built.
      TimerRegistry.getInstance().getDefaultGroup().schedule(
              updateTask, 
              500L, 
              5000L);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass(), "GCPropertiesPane.GCPropertiesPane() - ");
    }
  }

  @Override
  public void release()
  {
    // When canClose() returns true, the method returns before any cleanup, including
    // super.release().
    if(canClose())
      return;
    try
    {
      // Cancelling the task stops the timer-driven refreshes of this pane's label.
      updateTask.cancelSafely();
      clearButton.removeActionListener(this);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, this.getClass(), "GCPropertiesPane.release() - ");
    }
    super.release();
  }

  private void buildLayout()
  {
    // configuration
    final JPanel intervalPanel = createIntervalPanel();
    final JPanel memoryPanel = createMemoryPanel();
    final JLabel warningLabel = createWarningLabel();

    // Finalize it
    final JPanel topPanel = new JPanel(new GridLayout());
    // A default GridLayout puts its children in one row with equal widths, so the settings and
    // memory panels share the top row evenly.
    topPanel.add(intervalPanel);
    topPanel.add(memoryPanel);
    setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.weightx = 1.0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    // gridx is fixed at 0 and gridy is left relative, so each add goes below the previous one.
    gc.gridx = 0;
    gc.insets = new Insets(0, 0, 5, 0);
    add(topPanel, gc);
    gc.gridwidth = 2;
    gc.anchor = GridBagConstraints.NORTH;
    add(warningLabel, gc);

    final TitledBorder border = BorderFactory.createTitledBorder(
            Messages.getMessage("Properties", "id_gc"));
    setBorder(border);
    border.setTitleFont(getFont());
  }

  private JPanel createIntervalPanel()
  {
    final String sInterval = Messages.getMessage("Properties", "id_interval_b_collection"); // NLS
    final String sThreshold = Messages.getMessage("Properties", "id_used_threshold"); // NLS

    // labels
    final AutoSizeLabel intervalLabel = new AutoSizeLabel(sInterval);
    final JComponent comboInterval = createPropertyEditor("GC Interval Time");
    final AutoSizeLabel secLabel = new AutoSizeLabel(" " + Messages.getMessage("Properties", "id_sec"));
    final AutoSizeLabel thresholdLabel = new AutoSizeLabel(sThreshold);
    final JComponent comboThreshold = createPropertyEditor("GC Threshold Memory");
    final AutoSizeLabel percentLabel = new AutoSizeLabel(" %");

    // Create interval panel
    final JPanel mainPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.WEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.weightx = 1.0;

    gc.gridy = 0;
    gc.insets = new Insets(0, 0, 5, 0);
    // In each row the text label takes all spare width (weightx 1), while the editor and unit
    // label keep their fixed size at the right edge.
    mainPanel.add(intervalLabel, gc);
    gc.anchor = GridBagConstraints.EAST;
    gc.weightx = 0.0;
    mainPanel.add(comboInterval, gc);
    // The extra right inset of 5 applies only to the unit label at the end of the row.
    gc.insets = new Insets(0, 0, 5, 5);
    mainPanel.add(secLabel, gc);

    gc.weightx = 1.0;
    gc.gridy = 1;
    gc.anchor = GridBagConstraints.WEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.insets = new Insets(0, 0, 5, 0);
    mainPanel.add(thresholdLabel, gc);
    gc.anchor = GridBagConstraints.EAST;
    gc.weightx = 0.0;
    mainPanel.add(comboThreshold, gc);
    gc.insets = new Insets(0, 0, 5, 5);
    mainPanel.add(percentLabel, gc);

    return mainPanel;
  }

  private JComponent createPropertyEditor(String pName)
  {
    final int cellHeight;
    final int cellWidth;
    final FontMetrics fm;

    fm = FallbackFont.getMetrics(getFont());
    // This relies on props having a property with this name; both callers pass names that
    // GCProperties registers.
    final JComponent comboInterval = props.getEditor(pName);
    // Min, preferred and max are set to one size, so layout never stretches the editor. For a font
    // 15 pixels high with 'W' 11 wide, this gives 96 by 21.
    cellHeight = fm.getHeight() + 6;
    cellWidth = fm.charWidth('W') * 6 + 30;
    Dimension dimension = new Dimension(cellWidth, cellHeight);
    comboInterval.setMinimumSize(dimension);
    comboInterval.setPreferredSize(dimension);
    comboInterval.setMaximumSize(dimension);
    comboInterval.setFont(getFont());
    return comboInterval;
  }

  private JLabel createWarningLabel()
  {
    String warningString = Messages.getMessage("Properties", "id_warning_unstable"); // NLS
    final ImageIcon warningIcon = IconLoader.loadIcon("Warning");
    JLabel label = new JLabel(warningString, warningIcon, SwingConstants.CENTER);
    label.setToolTipText(warningString);
    label.setFont(getFont());
    return label;
  }

  private JPanel createMemoryPanel()
  {
    String sMemory = Messages.getMessage("General", "Memory") + ":"; // NLS
    JLabel usedMemoryLabel = new JLabel(sMemory);
    memoryLabel = new JLabel();
    // memoryLabel is created just before this call because updateMemoryText writes into it.
    updateMemoryText();
    usedMemoryLabel.setFont(getFont());
    memoryLabel.setFont(getFont());

    // The FlowLayout has zero gaps, so the 5-pixel strut is the only space between the caption and
    // the value.
    final JPanel memoryPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    memoryPanel.add(usedMemoryLabel);
    memoryPanel.add(Box.createHorizontalStrut(5));
    memoryPanel.add(memoryLabel);

    // finalize
    GridBagConstraints gc;
    final JPanel clearButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    clearButtonPanel.add(clearButton);
    final JPanel rightPanel = new JPanel(new GridBagLayout());
    gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.anchor = GridBagConstraints.EAST;
    gc.weightx = 1.0;
    // Both sub-panels share these constraints with gridx 0, so the clear button sits under the
    // memory text, both anchored east.
    gc.insets = new Insets(0, 0, 5, 0);
    rightPanel.add(memoryPanel, gc);
    rightPanel.add(clearButtonPanel, gc);
    return rightPanel;
  }

  final void updateMemoryText()
  {
    // Used memory is the maximum minus the available amount. Sizes are shown in whole megabytes by
    // integer division.
    long totalMemory = MemoryTool.getMaxMemory();
    long availableMemory = MemoryTool.getAvailableMemory();
    long usedMemory = totalMemory - availableMemory;

    long presUsed = usedMemory / (1024 * 1024);
    long presTotal = totalMemory / (1024 * 1024);

    // The free percentage is floored. With a 2048 MB maximum and 512 MB available this gives 25,
    // and the text reads 1536MB / 2048MB (25% followed by the localized free word).
    String sMemory = String.valueOf(Math.round(Math.floor((availableMemory * 100.0) / totalMemory)));
    StringBuilder buf = new StringBuilder(String.valueOf(presUsed));
    buf.append("MB / ");
    buf.append(presTotal);
    buf.append("MB");
    buf.append(" (");
    buf.append(sMemory);
    buf.append("% ");
    buf.append(Messages.getMessage("Properties", "id_free"));
    buf.append(")");
    String sMemoryText = buf.toString(); // NLS
    memoryLabel.setText(sMemoryText);
  }

  @Override
  public Font getFont()
  {
    // Every component here takes its font from this method, so if no plain default font is
    // available, the panel's inherited font is used.
    Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    if(f == null)
      return super.getFont();
    return f;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();
    if(command.equals("Garbage Collector"))
    {
      // The label is refreshed right away instead of waiting for the next timer run.
      GcInvoker.collect();
      updateMemoryText();
    }
  }

  public GCProperties getProps()
  {
    return props;
  }

}
