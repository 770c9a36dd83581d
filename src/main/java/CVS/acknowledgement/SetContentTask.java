package CVS.acknowledgement;

import CVS.util.RunnableTask;

import java.util.Objects;

// Task to set the HTML content once the browser exists.
class SetContentTask extends RunnableTask
{
    final AcknowledgementHtmlPanel owner;
    final String html;
    
    SetContentTask(AcknowledgementHtmlPanel owner, String html)
    {
        this.owner = Objects.requireNonNull(owner);
        this.html = html;
    }

    @Override
    protected void execute()
    {
        // If the browser failed to initialize, the content is dropped like AddListenerTask's listener.
        this.owner.applyContent(this.html);
    }
}
