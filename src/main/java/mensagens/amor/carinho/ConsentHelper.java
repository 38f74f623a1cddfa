package mensagens.amor.carinho;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;

/**
 * The user's consent for ads (the app's own helper over the consent information; Google's UMP
 * library is not served). The privacy options are required where the consent information says the
 * user may be in the EEA. They let the user choose personalised or non-personalised ads; the choice
 * is kept in the preferences "Dados" and handed to Anuncios.
 */
public class ConsentHelper {

    private static ConsentHelper instance;
    private static Activity activity;

    private final boolean privacyOptionsRequired;

    public ConsentHelper(Context context) {
        privacyOptionsRequired = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();

        if (Utilidades.getBoolPref("Dados", "anunciosNaoPersonalizados"))
            Anuncios.setNonPersonalizedAds(true);

        instance = this;
    }

    public static ConsentHelper getInstance() {
        return instance;
    }

    /**
     * The activity the privacy options are shown over.
     */
    public static void init(Activity activity) {
        ConsentHelper.activity = activity;
    }

    public boolean isPrivacyOptionsRequired() {
        return privacyOptionsRequired;
    }

    public static void showPrivacyOptions() {
        String[] options = {activity.getString(R.string.anuncios_personalizados), activity.getString(R.string.anuncios_nao_personalizados)};
        int checked = Utilidades.getBoolPref("Dados", "anunciosNaoPersonalizados") ? 1 : 0;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacidade_anuncios)
                .setSingleChoiceItems(options, checked, (dialog, which) -> {
                    Utilidades.putBooleanPref("Dados", "anunciosNaoPersonalizados", which == 1);
                    Anuncios.setNonPersonalizedAds(which == 1);
                    dialog.dismiss();
                })
                .show();
    }
}
