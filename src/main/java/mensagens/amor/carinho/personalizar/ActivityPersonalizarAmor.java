/*
 * Screen where the user types a name, picks a short phrase and a background picture, and shares
 * the resulting image. onCreate connects the Background preview to the name field and the phrase
 * list, and builds one thumbnail per ImagemBackground in a container. Some thumbnails stay hidden
 * until a rewarded ad is watched. Sharing exports the rendered image, exposes it through a
 * FileProvider and launches the share intent after an interstitial. The request code it uses tells
 * onActivityResult whether to try a review prompt.
 */
package mensagens.amor.carinho.personalizar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class ActivityPersonalizarAmor extends AppCompatActivity {


    /**
     * Raw lists: backgrounds holds ImagemBackground entries and frases holds the phrase strings
     * from R.array.frases. Both are filled once in onCreate and read by the click handlers and the
     * phrase dialog.
     */
    private final ArrayList backgrounds = new ArrayList<>();
    private final ArrayList frases = new ArrayList<>();
    /**
     * Preview view that receives the name, phrase and chosen background and later produces the
     * exported image.
     */
    private Background background;
    private LinearLayout container;
    /**
     * Thumbnail that starts the rewarded ad. It is created in onCreate before unlockBackgrounds
     * can run.
     */
    private LinearLayout rewardLayout= null;

    /**
     * Shows every child of the container, then hides the reward thumbnail. The order matters
     * because the loop also makes the reward thumbnail visible when it is a child. Any exception
     * is swallowed.
     */
    private void unlockBackgrounds()
    {

        try {
            for (int a = 0; a < this.container.getChildCount(); a++) {
                this.container.getChildAt(a).setVisibility(View.VISIBLE);

            }
            this.rewardLayout.setVisibility(View.GONE);



        } catch (Exception e) {

        }
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning from the share chooser counts as another screen view.
        Analytics.trackScreen("Tela personalizar amor");
    }


    /**
     * Opens a dialog that lists the phrases. The adapter receives the phrase list, the preview
     * view and the AlertDialog returned by show(), which is why it is attached after show().
     */
    public void abrirFrases(View v)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        View vi = getLayoutInflater().inflate(R.layout.dialog_frases_pequenas, null);
        dialog.setView(vi);

        dialog.create();

        RecyclerView listFrases = (RecyclerView) vi.findViewById(R.id.recycler_view_frases);
        listFrases.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        AlertDialog alert = dialog.show();

        listFrases.setAdapter(new AdapterFrases(this.frases, alert, this.background));



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is used only when the interstitial was not seen. The ask-review dialog comes
        // first; when it is not shown, the in-app review may be.
        if (requestCode != 1001 || Utilidades.showAskReviewDialog(this)) return;
        // The result code is ignored, so closing the chooser without sharing still reaches this
        // point.
        Utilidades.maybeRequestReview(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personalizar_amor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The interstitial is loaded up front so it can be shown when the user shares.
        Anuncios.loadInterstitialAd(this);


        this.background = findViewById(R.id.background_image);
        EditText edit = findViewById(R.id.text_nome_amor);
        this.container = (LinearLayout) findViewById(R.id.container_fundos);
        // Places the cursor after the prefilled text. The next line sends that text to the
        // preview, so a name shows before any typing.
        edit.setSelection(edit.getText().length());
        background.setNome(edit.getText().toString());

        // frases.get(0) below needs a non-empty array; the first phrase is the initial preview
        // text.
        frases.addAll(Arrays.asList(getResources().getStringArray(R.array.frases)));

        background.setFrase((String) frases.get(0));


        // List order sets the thumbnail order and decides which thumbnails are gated; entry 0 is
        // the initial background.
        backgrounds.add(new ImagemBackground(R.drawable.background_coracao, new BlocoTexto(new RectBloco(26.0f, 17.0f, 45.0f, 60.0f), 4.0f, 2, 2), -16777216));
        backgrounds.add(new ImagemBackground(R.drawable.background_balao, new BlocoTexto(new RectBloco(26.5f, 16.0f, 45.0f, 54.0f), 3.5f, 2, 2), -1));
        backgrounds.add(new ImagemBackground(R.drawable.background_livro, new BlocoTexto(new RectBloco(25.0f, 29.0f, 52.0f, 53.0f), 4.7f, 4, 2), -16777216));
        backgrounds.add(new ImagemBackground(R.drawable.background_camera, new BlocoTexto(new RectBloco(3.0f, 62.0f, 60.0f, 36.0f), 4.6f, 4, 2), -16777216));
        backgrounds.add(new ImagemBackground(R.drawable.background_liberdade, new BlocoTexto(new RectBloco(15.0f, 20.0f, 70.0f, 47.0f), 5.2f, 2, 2), -16777216));
        backgrounds.add(new ImagemBackground(R.drawable.background_jeans, new BlocoTexto(new RectBloco(33.5f, 18.0f, 62.0f, 65.0f), 6.0f, 2, 2), -16777216));

        backgrounds.add(new ImagemBackground(R.drawable.background_farol, new BlocoTexto(new RectBloco(47.0f, 23.0f, 50.0f, 55.0f), 5.0f, 2, 2), -1));


        background.setBitmapBackground((ImagemBackground) backgrounds.get(0));

        // Each keystroke pushes the full current text to the preview through onTextChanged; the
        // other two callbacks do nothing.
        edit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) { }
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count)
            {
                background.setNome(s.toString());
            }
        });


        // All thumbnails, including the reward thumbnail, share this one LayoutParams instance:
        // 60dp squares with 3dp side margins.
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(
                (int) Utilidades.dpToPx(60),
                (int) Utilidades.dpToPx(60)
        );
        coverParams.setMargins((int) Utilidades.dpToPx(3), 0, (int) Utilidades.dpToPx(3), 0);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        int i = 0;

        // The loop variable is final, so each click listener keeps its own background.
        for (final ImagemBackground imagemBackground : (ArrayList<ImagemBackground>) this.backgrounds)
        {
            // i is incremented before the check, so the first three entries have i from 1 to 3 and
            // stay visible. With seven entries, the four from i = 4 onward are hidden when the
            // flag is false.
            i++;
            LinearLayout fundoContainer = new LinearLayout(this);
            fundoContainer.setLayoutParams(coverParams);

            ImageView cover = new ImageView(this);
            cover.setLayoutParams(imageParams);

            fundoContainer.addView(cover);

            cover.setImageResource(imagemBackground.getResId());

            fundoContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0)
                {
                    ActivityPersonalizarAmor.this.background.setBitmapBackground(imagemBackground);
                }
            });

            // Only the first three backgrounds are visible until the reward is earned
            if((i  > 3 & !Utilidades.getBoolPref("dados_rewarded", "rewarded_amor"))){
                fundoContainer.setVisibility(View.GONE);
            }

            this.container.addView(fundoContainer);

        }


        // Created even when it is never added to the container, because unlockBackgrounds
        // dereferences it.
        rewardLayout = new LinearLayout(this);

        // If the reward was already earned or ads are disabled, every thumbnail is shown at once
        // and the reward thumbnail is never added. Otherwise the reward thumbnail is appended
        // after the background thumbnails.
        if (Utilidades.getBoolPref("dados_rewarded", "rewarded_personalizar") | !Confs.adsEnabled) {
            unlockBackgrounds();
        } else {

            rewardLayout.setLayoutParams(coverParams);


            ImageView cover = new ImageView(this);
            cover.setLayoutParams(imageParams);

            rewardLayout.addView(cover);


            container.addView(rewardLayout);

            cover.setImageResource(R.drawable.add_new_image);

            rewardLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // When the reward is granted, the flag is stored so later visits unlock during
                    // onCreate, and the current container is unlocked immediately. Closing without
                    // a reward changes nothing.
                    Anuncios.showRewardedAd(ActivityPersonalizarAmor.this, new Anuncios.OnRewaredResult() {
                        @Override
                        public void onRewardGranted() {
                            Utilidades.putBooleanPref("dados_rewarded", "rewarded_personalizar", true);
                            unlockBackgrounds();

                        }

                        @Override
                        public void onRewardClosed() {

                        }
                    });



                }
            });
        }

        Anuncios.showBannerHeader(this, (LinearLayout) findViewById(R.id.linear_layout_header));

    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_customizar, menu);

        MenuItem item = menu.findItem(R.id.action_share);

        Drawable d = Utilidades.tintDrawable(getDrawable(R.drawable.ic_share_black_24dp), Color.BLACK);
        item.setIcon(d);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_share)
        {
            // A null export means there is nothing to share; the user gets a toast and the menu
            // event is still consumed.
            File image = background.exportImage();
            if (image == null) {
                Toasty.normal(this, R.string.error_share_image, Toast.LENGTH_SHORT).show();
                return true;
            }
            // The authority must match the FileProvider declared for this package (package name
            // plus .fileprovider), or getUriForFile throws IllegalArgumentException.
            Uri bmpUri = FileProvider.getUriForFile(Utilidades.getContext(), Utilidades.getContext().getPackageName() + ".fileprovider",     image);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            try {



                // The interstitial callback launches the share intent with 1111 when the ad was
                // seen and 1001 when it was not; onActivityResult acts only on 1001.
                Anuncios.showInterstitialAd(
                        this,
                        new Anuncios.OnIntersticialCompleted() {
                            @Override
                            public void onCompleted(boolean seen) {
                                startActivityForResult(shareIntent,seen ? 1111 : 1001);
                            }
                        }
                );

                // Logged once the interstitial has been requested, whatever the callback later
                // reports.
                Analytics.logEventWithAction("compartilhou", "personalizar_amor");




            } catch (ActivityNotFoundException e) {}
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }



        return super.onOptionsItemSelected(item);
    }


}
