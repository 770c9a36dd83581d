/*
 * Contract for one activity log entry: timestamp, source, category, severity, icon, message text
 * and styled document, plus styling and matching against another entry.
 */
package CVS.order.log;

import javax.swing.Icon;
import javax.swing.text.SimpleAttributeSet;

public interface LogEntry
{

  public boolean isEmpty();

  public Icon getIcon();

  public long getTimestamp();

  public String getMessage();

  public String getSource();

  public String getCategory();

  public StyledLogDocument getDocument();

  public String getTitle();

  public ParamMap getSeverity();

  public void applyStyle(SimpleAttributeSet attrs);

  public boolean matches(LogEntry other);

  public String getText();


}
