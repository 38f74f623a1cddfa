/*
 * Base activity that hands a sticker pack to WhatsApp or WhatsApp Business through the
 * ENABLE_STICKER_PACK intent. Subclasses call addStickerPack, which checks which apps are
 * installed and whether the pack is already whitelisted in each. It then targets one app, lets the
 * user pick through a chooser, or only shows a toast. Both launch paths use request code ADD_PACK,
 * so onActivityResult can show StickerPackNotAddedMessageFragment on a validation error or a
 * review prompt on any other result, depending on the isAdded flag set by addStickerPack.
 */
package mensagens.amor.carinho.stickers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.dmoral.toasty.Toasty;

import mensagens.amor.carinho.BaseActivity;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

/**
 * Subclass of {@link BaseActivity} that adds the ability to add sticker packs to WhatsApp.
 */
public abstract class AddStickerPackActivity extends BaseActivity {


    private static final String TAG = "AddStickerPackActivity";
    /**
     * Request code for the add intents, which launchChooser and onActivityResult use.
     */
    private static final int ADD_PACK = 200;

    /**
     * Holds the flag last passed to addStickerPack; when it is true, a non-cancelled add result
     * skips the review prompt.
     */
    private boolean isAdded = false;

    @NonNull
    private Intent buildStickerPackIntent(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", "mensagens.amor.carinho.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        return intent;
    }

    private void launchChooser(final String identifier, final String stickerPackName) {
        final Intent intentMostrar = buildStickerPackIntent(identifier, stickerPackName);
        try {
            // Wrapping the intent in a chooser lets the user pick among every installed app that
            // handles the action.
            final Intent choice = Intent.createChooser(intentMostrar, getString(R.string.add_pack_choice));
            startActivityForResult(choice, ADD_PACK);
        } catch (ActivityNotFoundException ex) {
            Toasty.normal(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    private void launchWhatsAppIntent(final String identifier, final String stickerPackName,final String whatsAppPackage) {

        Intent intentMostrar = buildStickerPackIntent(identifier, stickerPackName);
        // Setting the package sends the intent straight to that one app without a chooser.
        intentMostrar.setPackage(whatsAppPackage);
        try {
            startActivityForResult(intentMostrar, ADD_PACK);
        } catch (ActivityNotFoundException ex) {
            Toasty.normal(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }


    protected void addStickerPack(String identifier, String stickerPackName,boolean exibirAnuncio) {
        // Stored here because the result of the launch arrives later in onActivityResult, which
        // reads it.
        isAdded = exibirAnuncio;
        try {
            final PackageManager packageManager = getPackageManager();
            if (WhitelistCheck.isWhatsAppInstalled(packageManager) || WhitelistCheck.isWhatsAppBusinessInstalled(packageManager)) {
                boolean existeWhatsapp = WhitelistCheck.isWhitelistedInWhatsApp(this, identifier);
                boolean existeWhatsappBusiness = WhitelistCheck.isWhitelistedInWhatsAppBusiness(this, identifier);
                // Pack whitelisted only in WhatsApp Business: existeWhatsapp is false, so the
                // intent goes to com.whatsapp. Whitelisted only in WhatsApp: it goes to
                // com.whatsapp.w4b. Whitelisted in both: only the already-added toast appears.
                // Whitelisted in neither: the chooser opens.
                if (existeWhatsapp || existeWhatsappBusiness) {

                    //abre diretamente o whatsapp
                    if (!existeWhatsapp)
                        launchWhatsAppIntent(identifier, stickerPackName,"com.whatsapp");
                    else if (!existeWhatsappBusiness)
                        launchWhatsAppIntent(identifier, stickerPackName,"com.whatsapp.w4b");
                    else if (!existeWhatsapp && !existeWhatsappBusiness)
                        Toasty.normal(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                    else
                        Toasty.normal(this,R.string.pack_existe_sucesso, Toast.LENGTH_LONG).show();
                } else {
                    //abre os aplicativos para instalação
                    launchChooser(identifier,stickerPackName);
                }
            } else {
                // Neither app is installed, so nothing is launched.
                Toasty.normal(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception from the checks or launches ends in the same error toast.
            Toasty.normal(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of the add intents are handled here. A cancel may carry a
        // "validation_error" extra from WhatsApp: it is logged and the user sees that the pack
        // could not be added.
        if (requestCode == ADD_PACK) {
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    final String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        Log.e(TAG, "Validation failed:" + validationError);
                        new StickerPackNotAddedMessageFragment().show(getSupportFragmentManager(), "sticker_pack_not_added");
                    }
                }
            } else {
                // Any result other than a cancel reaches here. The review prompt runs only when
                // isAdded is false, first trying the ask-review dialog and, if that returns false,
                // requesting a review.
                if (!isAdded) {
                    if (!Utilidades.showAskReviewDialog(this))
                        Utilidades.maybeRequestReview(this);
                }
            }
        }
    }

    /**
     * Show error if StickerPack cannot be added.
     */
    public static final class StickerPackNotAddedMessageFragment extends DialogFragment {

        private void onDismissClicked(DialogInterface dialogInterface, int i) {
            dismiss();
        }

        private void onStoreClicked(DialogInterface dialogInterface, int i) {
            openWhatsAppPage();
        }

        private void openUrl(String url) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Restricts the view intent to the Play Store app; if that app is missing,
            // startActivity throws and the catch shows a toast instead.
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toasty.normal(getActivity(), R.string.not_possible_open_link, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Open the WhatsApp Page in the PlayStore.  If something goes wrong in the open URL method
         * will show a message
         */
        private void openWhatsAppPage() {
            // With both apps installed it opens the publisher page, with one it opens that app's
            // listing, and with neither it opens nothing; a detached fragment also does nothing.
            if(getActivity() != null){
                final PackageManager pm = getActivity().getPackageManager();
                boolean whatsapp = WhitelistCheck.isPackageInstalled("com.whatsapp", pm);
                boolean whatsappSmb = WhitelistCheck.isPackageInstalled("com.whatsapp.w4b", pm);
                if (whatsapp && whatsappSmb) {
                    openUrl("https://play.google.com/store/apps/developer?id=WhatsApp+Inc.");
                } else if (whatsapp) {
                    openUrl("http://play.google.com/store/apps/details?id=com.whatsapp");
                } else if (whatsappSmb) {
                    openUrl("http://play.google.com/store/apps/details?id=com.whatsapp.w4b");
                }
            }

        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // OK only dismisses the dialog; the neutral button goes to the store through
            // openWhatsAppPage.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.error_adding_sticker_pack)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onDismissClicked(dialog,which))
                    .setNeutralButton(R.string.add_to_whatsapp, (dialog, which) -> onStoreClicked(dialog,which))
                    .create();
        }
    }
}
