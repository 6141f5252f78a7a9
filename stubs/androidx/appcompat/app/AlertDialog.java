// Stand-in for androidx.appcompat's AlertDialog, written from the project's calls: the platform AlertDialog does the work.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Holds the platform dialog the builder made. Listeners receive that platform dialog as their
 * DialogInterface.
 */
public class AlertDialog {

    private final android.app.AlertDialog dialog;

    /**
     * In androidx, AlertDialog is itself a Dialog. This stub only wraps a platform dialog, so none
     * of Dialog's other methods are here.
     */
    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /** Collects the settings on a platform builder, themed by the context. */
    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** One radio row per entry of the string array; tapping a row calls the listener with its index. */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                DialogInterface.OnClickListener listener) {
            builder.setSingleChoiceItems(itemsId, checkedItem, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public AlertDialog show() {
            AlertDialog alertDialog = new AlertDialog(builder.create());
            alertDialog.show();
            return alertDialog;
        }
    }
}
