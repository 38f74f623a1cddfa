package mensagens.amor.carinho;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

/**
 * Base of the screens with a bottom banner: it keeps the banner and hides it once the ads have been
 * removed (e.g. after a purchase made on another screen).
 */
public abstract class ActivityHideAd extends AppCompatActivity {

    private AdView bottomAd;

    public void setBottomAd(AdView bottomAd) {
        this.bottomAd = bottomAd;
    }

    /**
     * Lets a screen handle the back key itself; true when it did.
     */
    public boolean consumeBack() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bottomAd != null && !Confs.adsEnabled)
            bottomAd.setVisibility(View.GONE);
    }
}
