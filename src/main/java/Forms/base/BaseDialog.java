package Forms.base;

import Forms.dialogs.ParentDialog;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Base of the program's dialogs: a JDialog that knows the child dialog it has open.
 */
public class BaseDialog extends JDialog implements ParentDialog {
    private Window childDialog;

    public BaseDialog(Window owner, String title) {
        super(owner, title);
    }

    @Override
    public void setChildDialog(Window childDialog) {
        this.childDialog = childDialog;
    }
}
