/*
 * Frame request that carries an account from a master frame to its slave frames and turns it into
 * an AccountLoadDescriptor for each slave pane.
 */
package CVS.M.linked;

import CVS.collections.ObjectListView;
import load.descriptors.AccountLoadDescriptor;
import load.descriptors.ArmMode;
import load.descriptors.Descriptor;
import CVS.orderentry2.AccountDescription;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ObservableBase;

import java.util.Objects;

class AccountRequest  
	extends FrameRequest {
	
	private AccountDescription account;
	
	public AccountRequest(ObservableBase frame, ObjectListView frames, AccountDescription account) {
		super(frame, frames);
		this.account = account;
		}
	
	
	@Override
	protected void release() {
		super.release();
		
		account = null;
		}
	
	
	@Override
	Descriptor createAction(AbstractContentPane contentPane) {
		ObservableBase frame = getFrame();
		
		// Only a source whose frame type is exactly "Account Risk Monitor" selects ARM_GROUP mode;
		// any other source, or a null frame, gets the plain descriptor.
		if(frame != null && "Account Risk Monitor".equals(frame.getFrameType())) {
			return new AccountLoadDescriptor(account, ArmMode.ARM_GROUP);
			}
		
		return new AccountLoadDescriptor(account);
		}
	
	
	@Override
	String describe() {
		return "Account changed to " + account + " from " + getFrame().getTitle2();
		}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Equality needs the same frame and frame list from FrameRequest plus an equal account;
		// GroupLoader uses it to skip a repeated load.
		if (!super.equals(obj)) return false;
		
		AccountRequest that = (AccountRequest) obj;
		return Objects.equals(account, that.account);
		}
	}
