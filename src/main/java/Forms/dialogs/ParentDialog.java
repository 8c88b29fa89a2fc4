package Forms.dialogs;

import java.awt.Window;

/**
 * A window that keeps track of the child dialog it has open.
 */
public interface ParentDialog {
    void setChildDialog(Window childDialog);
}
