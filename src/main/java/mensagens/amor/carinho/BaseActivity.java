/*
 * Abstract activity base on ActivityHideAd. It routes consumeBack to the normal back handling and
 * reports the event as handled. It also provides a dialog fragment that shows a message and an OK
 * button taken from its arguments.
 */
package mensagens.amor.carinho;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public abstract class BaseActivity
        extends ActivityHideAd
{

    /**
     * Always returns true, so callers treat the back event as handled after onBackPressed runs.
     */
    @Override
    public boolean consumeBack() {
        onBackPressed();
        return true;
    }

    public static final class MessageDialogFragment extends DialogFragment {

        private void dismissDialog(DialogInterface dialog, int which) {
            dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The arguments need an int "title_id" and a string "message". getInt yields 0 when
            // the key is missing, and 0 means the dialog shows no title.
            int titleId = getArguments().getInt("title_id");
            String message = getArguments().getString("message");
            MessageDialogFragment fragment = MessageDialogFragment.this;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog,
                                                             which) -> {
                        // Tapping OK dismisses the fragment, not just the dialog, so the fragment
                        // is removed along with it.
                        fragment.dismissDialog(dialog, which);
                    });

            if (titleId != 0) {
                builder.setTitle(titleId);
            }
            return builder.create();
        }
    }
}
