/*
 * Builds the birthday customisation screen: a Background preview, a name field, a row of
 * background thumbnails, a phrase picker dialog and a share action. Typing updates the preview's
 * name. Tapping a thumbnail swaps its image, and the phrase dialog's adapter sets the phrase on
 * the same Background instance. Some thumbnails stay hidden until a rewarded ad is watched or ads
 * are disabled, and revealAll then shows the whole row. Sharing exports the preview to a PNG,
 * shows an interstitial, then sends the file through an ACTION_SEND intent whose request code
 * onActivityResult checks.
 */
package mensagens.amor.carinho.personalizar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import mensagens.amor.carinho.Analytics;
import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;

public class ActivityPersonalizarAniversario extends AppCompatActivity {
    private Background background;
    /**
     * Background choices built in onCreate; the thumbnail row is generated from this list in the
     * same order, and entry 0 is the initial background.
     */
    private final ArrayList images = new ArrayList();
    /**
     * Phrase strings from the birthday string array; this same list object is handed to
     * AdapterFrases, and entry 0 is the initial phrase.
     */
    private final ArrayList phrases = new ArrayList();
    /**
     * Reward thumbnail, appended as the last child of container only while the reward is still
     * locked; revealAll sets it GONE once unlocked.
     */
    private LinearLayout rewardButton = null;
    /**
     * Horizontal row of thumbnails filled in onCreate.
     */
    private LinearLayout container;

    /**
     * Shows a rewarded ad. Closing it without a reward leaves the row unchanged. A granted reward
     * persists the unlock flag, so later onCreate calls skip the reward button, and it reveals the
     * row right away.
     */
    private void onRewardClick(View view) {
        Anuncios.showRewardedAd(this, new Anuncios.OnRewaredResult() {
            @Override // mensagens.amor.carinho.Anuncios.OnRewaredResult
            public void onRewardClosed() {
            }

            @Override // mensagens.amor.carinho.Anuncios.OnRewaredResult
            public void onRewardGranted() {
                Utilidades.putBooleanPref("dados_rewarded", "rewarded_personalizar", true);
                ActivityPersonalizarAniversario.this.revealAll();
            }
        });
    }

    /**
     * Unhides the thumbnail row; any exception from the views is caught and ignored so the screen
     * goes on.
     */
    private void revealAll() {
        try {
            // Every child is made visible, the reward button included, so hiding the button has to
            // come after this loop, not before.
            for (int i = 0; i < this.container.getChildCount(); i++) {
                this.container.getChildAt(i).setVisibility(View.VISIBLE);
            }
            this.rewardButton.setVisibility(View.GONE);
        } catch (Exception unused) {
        }
    }

    /**
     * Opens a dialog that lists the phrases in a vertical RecyclerView. The adapter is attached
     * after builder.show() because it needs the shown AlertDialog to dismiss it when a phrase is
     * tapped.
     */
    public void abrirFrases(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_frases, (ViewGroup) null);
        builder.setView(inflate);
        // The dialog returned here is discarded; show() below builds the one that is displayed and
        // passed to the adapter.
        builder.create();
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        AlertDialog alertDialog = builder.show();
        recyclerView.setAdapter(new AdapterFrases(this.phrases, alertDialog, this.background));
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share flow uses request code 1001 when no interstitial was shown. Only in that case,
        // and only when showAskReviewDialog returns false, is an in-app review attempted.
        if (requestCode == 1001 && !Utilidades.showAskReviewDialog(this)) {
            Utilidades.maybeRequestReview(this);
        }
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_personalizar_aniversario);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Anuncios.loadInterstitialAd(this);
        Background back = (Background) findViewById(R.id.background);
        this.background = back;
        EditText nomeEditText = (EditText) findViewById(R.id.nomeEditText);
        this.container = (LinearLayout) findViewById(R.id.container);
        // The cursor goes to the end of any preset text, and the preview starts with that text as
        // the name before the watcher is attached.
        nomeEditText.setSelection(nomeEditText.getText().length());
        this.background.setNome(nomeEditText.getText().toString());
        // The phrases must be loaded before get(0); an empty string array would make get(0) throw.
        this.phrases.addAll(Arrays.asList(getResources().getStringArray(R.array.frases_aniversario)));
        this.background.setFrase((String) this.phrases.get(0));
        // Each entry pairs a drawable with a text block and a text colour as a packed ARGB int.
        // Background.drawText multiplies the block's rectangle and text size by the bitmap size
        // divided by 100, so those numbers are percentages of the image.
        this.images.add(new ImagemBackground(R.drawable.a_aniversario, new BlocoTexto(new RectBloco(4.0f, 42.0f, 57.0f, 50.0f), 4.5f, 1, 2), -1));
        this.images.add(new ImagemBackground(R.drawable.b_aniversario, new BlocoTexto(new RectBloco(10.0f, 3.5f, 80.0f, 40.0f), 4.5f, 2, 2), -1));
        this.images.add(new ImagemBackground(R.drawable.c_aniversario, new BlocoTexto(new RectBloco(27.5f, 7.7f, 49.0f, 42.0f), 3.2f, 2, 2), -16777216));
        this.images.add(new ImagemBackground(R.drawable.d_aniversario, new BlocoTexto(new RectBloco(18.0f, 26.0f, 64.0f, 54.0f), 5.0f, 1, 2), -16777216));
        this.images.add(new ImagemBackground(R.drawable.e_aniversario, new BlocoTexto(new RectBloco(12.5f, 14.0f, 39.0f, 68.0f), 4.3f, 4, 2), -16777216));
        this.images.add(new ImagemBackground(R.drawable.f_aniversario, new BlocoTexto(new RectBloco(29.0f, 24.0f, 45.0f, 56.0f), 4.0f, 4, 2), -16777216));
        // The first entry is shown at start; thumbnail taps replace it later.
        this.background.setBitmapBackground((ImagemBackground) this.images.get(0));
        nomeEditText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke pushes the full text to the preview, which redraws with %nome%
                // replaced by it.
                ActivityPersonalizarAniversario.this.background.setNome(s.toString());
            }
        });
        // Thumbnails are 60 dp squares with 3 dp on each side; the reward button reuses the same
        // params so it matches them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utilidades.dpToPx(60.0f), (int) Utilidades.dpToPx(60.0f));
        layoutParams.setMargins((int) Utilidades.dpToPx(3.0f), 0, (int) Utilidades.dpToPx(3.0f), 0);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int count = 0;
        // count is 1-based, so the lock check applies from the fourth thumbnail onward.
        for (final ImagemBackground imagemBackground : (ArrayList<ImagemBackground>) this.images) {
            count++;
            LinearLayout container = new LinearLayout(this);
            container.setLayoutParams(layoutParams);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(imageLayoutParams);
            container.addView(imageView);
            imageView.setImageResource(imagemBackground.getResId());
            // The final loop variable is captured, so each thumbnail sets its own background.
            container.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ActivityPersonalizarAniversario.this.background.setBitmapBackground(imagemBackground);
                }
            });
            // only the first three backgrounds are free until the reward is earned
            if (count > 3 & !Utilidades.getBoolPref("dados_rewarded", "rewarded_aniversario")) {
                container.setVisibility(View.GONE);
            }
            this.container.addView(container);
        }
        // Created even on the unlocked path so revealAll has a view to hide.
        this.rewardButton = new LinearLayout(this);
        // Unlocked when the reward flag is set or ads are off; either condition alone takes the
        // revealAll branch.
        if (Utilidades.getBoolPref("dados_rewarded", "rewarded_personalizar") | !Confs.adsEnabled) {
            revealAll();
        } else {
            // Locked path: the reward thumbnail reuses the thumbnail params and is added after all
            // backgrounds, so it sits at the end of the row.
            this.rewardButton.setLayoutParams(layoutParams);
            ImageView rewardImageView = new ImageView(this);
            rewardImageView.setLayoutParams(imageLayoutParams);
            this.rewardButton.addView(rewardImageView);
            this.container.addView(this.rewardButton);
            rewardImageView.setImageResource(R.drawable.reward);
            this.rewardButton.setOnClickListener(view -> onRewardClick(view));
        }
        Anuncios.showBannerHeader(this, (LinearLayout) findViewById(R.id.banner_header));
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the share menu and tints its share icon black.
        getMenuInflater().inflate(R.menu.menu_share_image, menu);
        menu.findItem(R.id.action_compartilhar).setIcon(Utilidades.tintDrawable(getDrawable(R.drawable.share), Color.BLACK));
        return true;
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId != R.id.action_compartilhar) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // Renders the preview at the bitmap's full resolution into a cache PNG; null means the
            // write failed, which is reported with a toast.
            File image = this.background.exportImage();
            if (image == null) {
                Toasty.normal(this, R.string.error_share_image, Toast.LENGTH_SHORT).show();
                return true;
            }
            // getUriForFile resolves the file through the FileProvider registered under the
            // package name plus ".fileprovider", so the receiving app gets a content URI instead
            // of a file path.
            Uri uriForFile = FileProvider.getUriForFile(Utilidades.getContext(), Utilidades.getContext().getPackageName() + ".fileprovider", image);
            final Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uriForFile);
            try {
                // The share intent starts only from the interstitial callback, after the ad was
                // shown or skipped. The request code records which case happened (1111 shown, 1001
                // not) for onActivityResult.
                Anuncios.showInterstitialAd(this, new Anuncios.OnIntersticialCompleted() {
                    @Override // mensagens.amor.carinho.Anuncios.OnIntersticialCompleted
                    public void onCompleted(boolean shown) {
                        ActivityPersonalizarAniversario.this.startActivityForResult(intent, shown ? 1111 : 1001);
                    }
                });
                // The event is logged as soon as the ad is requested, not when the share
                // completes.
                Analytics.logEventWithAction("compartilhou", "personalizar_aniversario");
            } catch (ActivityNotFoundException unused) {
            }
            return true;
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        // Logs the screen view on each resume, so returning from the share sheet counts again.
        Analytics.trackScreen("Tela personalizar aniversário");
    }
}
