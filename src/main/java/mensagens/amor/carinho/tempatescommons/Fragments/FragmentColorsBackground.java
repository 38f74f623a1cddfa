/*
 * Builds a picker for story backgrounds with three tabs: a grid of fixed solid colors, a grid of
 * preset gradients, and a free color picker. Every choice is wrapped in a BackgroundColor and
 * passed to an OnColorSelected listener, together with the index of the tab that is selected at
 * that moment. Gradients and the picker overlay are gated by a rewarded ad whenever
 * isRewardedRequired says so. That check compares the minutes since the last reward, read from a
 * long preference, with a threshold from remote config, and it needs Confs.adsEnabled to be true.
 * The host ActivityStoryView is told to lock its bottom sheet while the picker is pressed, and the
 * host can call refreshContent to re-check the gate.
 */
package mensagens.amor.carinho.tempatescommons.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.Arrays;

import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;
import mensagens.amor.carinho.tempatescommons.ActivityStoryView;
import mensagens.amor.carinho.tempatescommons.Adapters.AdapterColorBackground;
import mensagens.amor.carinho.tempatescommons.Objects.BackgroundColor;

/**
 * Views, the adapter and storyView are assigned only in onCreateView, so they stay null until the
 * view exists. Callers such as refreshContent must be able to cope with that.
 */
public class FragmentColorsBackground extends Fragment {
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private ColorPickerView colorPickerView;
    private RelativeLayout relativeLayout;
    private LinearLayout linearLayout;
    private AdapterColorBackground adapter;
    /**
     * Assigned only when the host activity is an ActivityStoryView; otherwise it stays null.
     */
    private ActivityStoryView storyView;
    /**
     * Kept so onResume can request a new layout pass on the inflated root.
     */
    private View rootView;

    /**
     * Stays null until setOnColorSelected is called; every call site checks for null, so
     * selections made before that are dropped.
     */
    private OnColorSelected onColorSelected = null;
    /**
     * Raw lists that hold BackgroundColor entries. They are final and live as long as the
     * fragment, so onCreateView clears and refills them each time the view is rebuilt.
     */
    private final ArrayList solidColors = new ArrayList();
    private final ArrayList gradientColors = new ArrayList();
    /**
     * Adds nothing to the default; all setup is in onCreateView because it needs the inflated
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves attaching the view to the fragment machinery,
        // as Fragment.onCreateView expects.
        rootView = inflater.inflate(R.layout.fragment_colors_background, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_colors);
        tabLayout = rootView.findViewById(R.id.tabBackgrounds);
        colorPickerView = rootView.findViewById(R.id.colorPicker);
        relativeLayout = rootView.findViewById(R.id.container_color_picker_advanced);
        linearLayout = rootView.findViewById(R.id.container_color_picker_rewarded);
        // The cast is guarded, so a host of another type leaves storyView null instead of throwing
        // ClassCastException here.
        if (getActivity() != null && getActivity() instanceof ActivityStoryView) {
            storyView = (ActivityStoryView) getActivity();
        }
        // On press the host bottom sheet is locked, and on release it is unlocked, so drags on the
        // picker are not taken as sheet gestures. Only ACTION_DOWN and ACTION_UP are handled;
        // other actions fall through the switch.
        colorPickerView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    storyView.lockBottomSheet();
                    break;
                case MotionEvent.ACTION_UP:
                    storyView.unlockBottomSheet();
                    break;
            }

            // Returning false marks the event as not consumed, so the ColorPickerView still gets
            // it in its own onTouchEvent and keeps tracking the finger.
            return false;
        });
        // Each color change reports through onColorPicked, which wraps the int in a
        // BackgroundColor.
        colorPickerView.setOnColorChangedListener(index -> onColorPicked(index));
        // Clearing first keeps a recreated view from doubling the lists, since the fields outlive
        // the view.
        solidColors.clear();
        gradientColors.clear();
        // Thirty solid entries follow; with the six-column grid set below they fill exactly five
        // rows.
        solidColors.add(new BackgroundColor(Color.WHITE));
        solidColors.add(new BackgroundColor(Color.parseColor("#e6e6e6")));
        solidColors.add(new BackgroundColor(Color.parseColor("#777777")));
        solidColors.add(new BackgroundColor(Color.BLACK));
        solidColors.add(new BackgroundColor(Color.parseColor("#333333")));
        solidColors.add(new BackgroundColor(Color.parseColor("#666666")));
        solidColors.add(new BackgroundColor(Color.parseColor("#c63637")));
        solidColors.add(new BackgroundColor(Color.parseColor("#ff6961")));
        solidColors.add(new BackgroundColor(Color.parseColor("#ff9688")));
        solidColors.add(new BackgroundColor(Color.parseColor("#5086c1")));
        solidColors.add(new BackgroundColor(Color.parseColor("#84b6f4")));
        solidColors.add(new BackgroundColor(Color.parseColor("#b2dafa")));
        solidColors.add(new BackgroundColor(Color.parseColor("#61802c")));
        solidColors.add(new BackgroundColor(Color.parseColor("#77dd77")));
        solidColors.add(new BackgroundColor(Color.parseColor("#a5eea0")));
        solidColors.add(new BackgroundColor(Color.parseColor("#e3b1c8")));
        solidColors.add(new BackgroundColor(Color.parseColor("#fdcae1")));
        solidColors.add(new BackgroundColor(Color.parseColor("#ffe5f0")));
        solidColors.add(new BackgroundColor(Color.parseColor("#8f7193")));
        solidColors.add(new BackgroundColor(Color.parseColor("#c0a0c3")));
        solidColors.add(new BackgroundColor(Color.parseColor("#dfcae1")));
        solidColors.add(new BackgroundColor(Color.parseColor("#fdfd96")));
        solidColors.add(new BackgroundColor(Color.parseColor("#fdfd96")));
        solidColors.add(new BackgroundColor(Color.parseColor("#fffec2")));
        solidColors.add(new BackgroundColor(Color.parseColor("#a68069")));
        solidColors.add(new BackgroundColor(Color.parseColor("#d8af97")));
        solidColors.add(new BackgroundColor(Color.parseColor("#ecd6c0")));
        solidColors.add(new BackgroundColor(Color.parseColor("#F0B365")));
        solidColors.add(new BackgroundColor(Color.parseColor("#FCC883")));
        solidColors.add(new BackgroundColor(Color.parseColor("#F6D2A3")));
        // Each gradient entry holds two to four color stops. The second argument is either a float
        // or a LinearGradientOrientation, and that type picks which BackgroundColor constructor
        // runs.
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#06beb6"),Color.parseColor("#48b1bf"))), 1.0f));
        //azul e branco
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f4f6fb"),Color.parseColor("#b9c5da"),Color.parseColor("#6e8cde"),Color.parseColor("#6e8cde"))), 2.0f));
        //amarelo e laranja
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ffe259"),Color.parseColor("#ffa751"))), 2.0f));
        //colorido
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#3a1c71"),Color.parseColor("#d76d77"),Color.parseColor("#ffaf7b"))), BackgroundColor.LinearGradientOrientation.Vertical));

        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#FF0099"), Color.parseColor("#493240"))), BackgroundColor.LinearGradientOrientation.Vertical));
        //amarelo
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f12711"),Color.parseColor("#f5af19"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        //amarelo 2
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ffe259"),Color.parseColor("#ffa751"))), BackgroundColor.LinearGradientOrientation.Vertical));
        //amarelo rosa
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ff5f6d"),Color.parseColor("#ffc371"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ED213A"),Color.parseColor("#93291E"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        //sky
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#43cea2"),Color.parseColor("#185a9d"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        //rosa
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#7b4397"),Color.parseColor("#dc2430"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#aa4b6b"),Color.parseColor("#6b6b83"),Color.parseColor("#2C5364"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f4c4f3"),Color.parseColor("#fc67fa"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#FBD786"),Color.parseColor("#C6FFDD"),Color.parseColor("#f7797d"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#12c2e9"),Color.parseColor("#c471ed"),Color.parseColor("#2C5364"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#d66d75"),Color.parseColor("#e29587"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#FFE000"), Color.parseColor("#799F0C"))), 2.0f));

        //2 cores roxo e verde
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#8360c3"),Color.parseColor("#2ebf91"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ff512f"),Color.parseColor("#dd2476"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#2193b0"),Color.parseColor("#6dd5ed"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#c21500"),Color.parseColor("#ffc500"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#cc2b5e"),Color.parseColor("#753a88"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#00F260"),Color.parseColor("#0575E6"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#614385"),Color.parseColor("#516395"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#aa4b6b"),Color.parseColor("#6b6b83"),Color.parseColor("#2C5364"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ffd89b"),Color.parseColor("#19547b"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        //azul
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#36d1dc"),Color.parseColor("#5b86e5"))), 2.0f));
        //Morango
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ffafbd"),Color.parseColor("#ffc3a0"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f4c4f3"),Color.parseColor("#fc67fa"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#00F260"),Color.parseColor("#0575E6"))), BackgroundColor.LinearGradientOrientation.Horizontal));

        //azul
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#2b5876"),Color.parseColor("#4e4376"))), BackgroundColor.LinearGradientOrientation.Vertical));

        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#a8e063"),Color.parseColor("#56ab2f"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f857a6"),Color.parseColor("#ff5858"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#2E1437"),Color.parseColor("#948E99"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ffb88c"),Color.parseColor("#de6262"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#CAC531"),Color.parseColor("#F3F9A7"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ee9ca7"),Color.parseColor("#ffdde1"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f5af19"),Color.parseColor("#f12711"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ed4264"),Color.parseColor("#ffedbc"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#C6FFDD"),Color.parseColor("#FBD786"),Color.parseColor("#f7797d"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#948E99"),Color.parseColor("#2E1437"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#aa076b"),Color.parseColor("#61045f"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ffe259"),Color.parseColor("#ffa751"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#F3F9A7"),Color.parseColor("#CAC531"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#1E9600"),Color.parseColor("#FFF200"),Color.parseColor("#FF0000"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ddd6f3"),Color.parseColor("#faaca8"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#8360c3"),Color.parseColor("#2ebf91"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#aa4b6b"),Color.parseColor("#6b6b83"),Color.parseColor("#2C5364"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#141e30"),Color.parseColor("#243b55"))), (float) 0.5f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#bdc3c7"),Color.parseColor("#2c3e50"))), 2.0f));
        //marrom
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#d6ae7b"),Color.parseColor("#eacda3"))), (float) 1.0f));


        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#FFE000"), Color.parseColor("#799F0C"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f4c4f3"),Color.parseColor("#fc67fa"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ffc500"),Color.parseColor("#c21500"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f4e2d8"),Color.parseColor("#ba5370"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#eb3349"),Color.parseColor("#f45c43"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f7bb97"),Color.parseColor("#dd5e89"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#02aab0"),Color.parseColor("#00cdac"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#dd1818"),Color.parseColor("#333333"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ED213A"),Color.parseColor("#93291E"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#c33764"),Color.parseColor("#1d2671"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#aa4b6b"),Color.parseColor("#6b6b83"),Color.parseColor("#2C5364"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#FDFC47"), Color.parseColor("#24FE41"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#B3FFAB"), Color.parseColor("#12FFF7"))), BackgroundColor.LinearGradientOrientation.Horizontal));

        //Pessego
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f12711"), Color.parseColor("#f5af19"))), BackgroundColor.LinearGradientOrientation.Vertical));
        //Chocolate Rosa
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#eecda3"), Color.parseColor("#ef629f"))), BackgroundColor.LinearGradientOrientation.Vertical));

        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ff7e5f"),Color.parseColor("#feb47b"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#aa4b6b"),Color.parseColor("#6b6b83"),Color.parseColor("#2C5364"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#FF0099"), Color.parseColor("#493240"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#4ca1af"), Color.parseColor("#c4e0e5"))), BackgroundColor.LinearGradientOrientation.Horizontal));

        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#FDFC47"), Color.parseColor("#24FE41"))), BackgroundColor.LinearGradientOrientation.Horizontal));

        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#000428"), Color.parseColor("#004e92"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#2C5364"),Color.parseColor("#203A43"),Color.parseColor("#0F2027"))), (float) 1.5f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#0F2027"),Color.parseColor("#203A43"),Color.parseColor("#2C5364"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#734b6d"),Color.parseColor("#42275a"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#4568dc"),Color.parseColor("#b06ab3"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#8360c3"),Color.parseColor("#2ebf91"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#B3FFAB"), Color.parseColor("#12FFF7"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#12c2e9"),Color.parseColor("#c471ed"),Color.parseColor("#2C5364"))), BackgroundColor.LinearGradientOrientation.Vertical));

        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ec6f66"),Color.parseColor("#f3a183"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#D7DDE8"), Color.parseColor("#757F9A"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ff9966"),Color.parseColor("#ff5e62"))), BackgroundColor.LinearGradientOrientation.Horizontal));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#614385"),Color.parseColor("#516395"))), BackgroundColor.LinearGradientOrientation.Vertical));

        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#B3FFAB"), Color.parseColor("#12FFF7"))), BackgroundColor.LinearGradientOrientation.Vertical));


        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#f857a6"),Color.parseColor("#ff5858"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#FDFC47"), Color.parseColor("#24FE41"))), BackgroundColor.LinearGradientOrientation.Vertical));

        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#757F9A"), Color.parseColor("#D7DDE8"))), BackgroundColor.LinearGradientOrientation.Horizontal));

        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#ED213A"),Color.parseColor("#93291E"))), 2.0f));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#aa4b6b"),Color.parseColor("#6b6b83"),Color.parseColor("#2C5364"))), BackgroundColor.LinearGradientOrientation.Vertical));
        gradientColors.add(new BackgroundColor(new ArrayList<Integer>(Arrays.asList(Color.parseColor("#0F2027"), Color.parseColor("#203A43"), Color.parseColor("#2C5364"))), BackgroundColor.LinearGradientOrientation.Vertical));

        // Lets the grid take part in nested scrolling with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(true);
        // Six columns per row, so position p falls in row p / 6 and column p % 6. For example,
        // entry 13 is row 2, column 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        // The adapter must exist before loadTabItems runs on the next line, because loadTabItems
        // calls setItems on it.
        adapter = new AdapterColorBackground();
        // Fills the grid for whichever tab is selected at creation. If that index is 2, or -1 when
        // no tab is selected, loadTabItems does nothing and the adapter gets no items.
        loadTabItems(tabLayout.getSelectedTabPosition());
        recyclerView.setAdapter(adapter);
        // Grid taps go through onBackgroundSelected, where gradients may be gated by a rewarded
        // ad.
        adapter.setOnItemClickListener(color -> onBackgroundSelected(color));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab indexes are fixed here: 0 is solid colors, 1 is gradients and 2 is the color
                // picker. Other indexes are ignored.
                int position = tab.getPosition();
                // Both list tabs share one RecyclerView and adapter. Switching only swaps the item
                // list and hides the picker container.
                if (position == 0 || position == 1) {
                    loadTabItems(position);
                    recyclerView.setVisibility(View.VISIBLE);
                    relativeLayout.setVisibility(View.GONE);
                } else if (position == 2) {
                    // The overlay over the picker is shown while a reward is required, and hidden
                    // otherwise. Visibility is recomputed on each selection of tab 2, so elapsed
                    // time can flip it.
                    if (isRewardedRequired())
                        linearLayout.setVisibility(View.VISIBLE);
                    else
                        linearLayout.setVisibility(View.GONE);
                    relativeLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            // Nothing happens on unselect; the next onTabSelected sets every visibility it needs.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
               
            }

            // Reselecting a tab neither reloads items nor changes visibility.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A tap on the overlay checks the gate again first. If enough time has not passed since
        // the last reward, or ads are off, the overlay is simply hidden with no ad.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRewardedRequired()) {
                    Anuncios.loadRewardedAd(getActivity(), new Anuncios.OnRewaredResult() {
                        @Override
                        public void onRewardGranted() {
                            // The reward time is saved before the overlay is hidden, so later
                            // calls to isRewardedRequired measure from this moment.
                            Anuncios.saveLastRewardedTemplateTime();
                            linearLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRewardClosed() {
                            // If the ad is closed without a reward, the overlay stays visible and
                            // the picker stays covered.
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
            }

        });
        return rootView;
    }

    /**
     * Returns true only when Confs.adsEnabled is set and either no reward time is stored (0) or at
     * least timeFree minutes have passed. Example with timeFree 30: a reward 45 minutes ago gives
     * 45 >= 30, so the gate is on; a reward 10 minutes ago gives 10 < 30 with a nonzero time, so
     * it returns false. If timeFree is 0, the minutes are always >= 0 and the gate is on whenever
     * ads are enabled.
     */
    private boolean isRewardedRequired() {
        long timeFree = Utilidades.getRemoteConfig().getLong("mins_show_rewarded_templates_background");
        long ultExib = getLastRewardedShownTime();

        // The ultExib == 0 test is needed because getMinutesSinceRewarded returns 0 when no time
        // is stored. Without it, a threshold above 0 would leave a user who was never rewarded
        // ungated.
        if (getMinutesSinceRewarded() >= timeFree || ultExib == 0) {
            return true && Confs.adsEnabled;
        } else return false;
    }
    /**
     * Public and static so other code can read the same stored reward time without a fragment
     * instance; it uses the same group and key as getMinutesSinceRewarded.
     */
    public static long getLastRewardedShownTime() {
        return Utilidades.getLongPref("Anuncios", "ultExibRewardedTemplateBackgrounds");
    }
    /**
     * Whole minutes since the stored reward time, using integer division. For example, 119,999 ms
     * elapsed gives 119,999 / 60,000 = 1 minute.
     */
    private long getMinutesSinceRewarded() {
        long lastTime = Utilidades.getLongPref("Anuncios", "ultExibRewardedTemplateBackgrounds");
        // A stored value of 0 or less counts as never shown and yields 0 minutes. If the device
        // clock is behind the stored time, the result can be negative.
        if (lastTime > 0) {
            return (System.currentTimeMillis() - lastTime) / (1000 * 60);
        } else {
            return 0;
        }

    }
    /**
     * Picker colors are wrapped as solid BackgroundColor values and reported with the current tab
     * index, normally 2 while the picker is visible. Picker changes are not gated here; only the
     * overlay covers the picker.
     */
    private void onColorPicked(int color) {
        if (onColorSelected != null) onColorSelected.onSelected(new BackgroundColor(color), tabLayout.getSelectedTabPosition());
    }
    /**
     * Solid colors always pass straight to the listener. Gradients pass straight only while no
     * reward is required; otherwise a rewarded ad is loaded and the choice is delivered only if
     * the reward is granted.
     */
    private void onBackgroundSelected(BackgroundColor color) {

        if (color.isGradient())  {
            if (isRewardedRequired()) {
                Anuncios.loadRewardedAd(getActivity(), new Anuncios.OnRewaredResult() {
                    @Override
                    public void onRewardGranted() {
                        // The reward time is saved first, so the loadTabItems(1) below recomputes
                        // the lock flag from the new time when it rebuilds the gradient
                        // checkmarks.
                        Anuncios.saveLastRewardedTemplateTime();
                        // The ad and the saved reward time still happen when no listener is set;
                        // only the delivery of the color is skipped.
                        if (onColorSelected != null)
                            onColorSelected.onSelected(color, tabLayout.getSelectedTabPosition());
                        // Always reloads the gradient list, even if the user has moved to another
                        // tab while the ad was open, which would replace what the grid shows.
                        loadTabItems(1);
                    }

                    // Closing the ad without a reward drops the chosen gradient, and the current
                    // background is left as it was.
                    @Override
                    public void onRewardClosed() {

                    }
                });
            } else if (onColorSelected != null)
                onColorSelected.onSelected(color, tabLayout.getSelectedTabPosition());
        } else if (onColorSelected != null)
            onColorSelected.onSelected(color, tabLayout.getSelectedTabPosition());
    }

    /**
     * Replaces any earlier listener; passing null stops all delivery.
     */
    public void setOnColorSelected(OnColorSelected onColorSelected) {
        this.onColorSelected = onColorSelected;
    }

    /**
     * Solid colors load without a lock flag. Gradients pass the current result of
     * isRewardedRequired to the adapter for its checkmark display. Any other index leaves the
     * adapter unchanged.
     */
    private void loadTabItems(int index) {
        if (index == 0) {
            adapter.setItems(solidColors);
        } else if (index == 1) {
            adapter.setItemsWithCheckmark(gradientColors, isRewardedRequired());
        }
    }

    /**
     * onCreateView stores rootView, so the null check only matters if the fragment resumes without
     * a view.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("adaa_", "fragment resumed");
        // Requests a new measure and layout of the whole root each time the fragment resumes.
        if (rootView != null)
            rootView.requestLayout();
    }
    /**
     * Host-facing hook to re-check the reward gate, for example after time passes or ad settings
     * change. The adapter null check stops it before the view exists. Tab 0 needs no work because
     * solid colors are never gated.
     */
    public void refreshContent() {
        if (adapter != null) {
            // On the gradient tab, the list is reloaded with a fresh lock flag; on the picker tab,
            // only the overlay visibility is reset.
            if (tabLayout.getSelectedTabPosition() == 1) {
                adapter.setItemsWithCheckmark(gradientColors, isRewardedRequired());
            } else if (tabLayout.getSelectedTabPosition() == 2) {
                if (isRewardedRequired())
                    linearLayout.setVisibility(View.VISIBLE);
                else
                    linearLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * selectedTabIndex is the tab selected when the event fires: 0 for solid colors, 1 for
     * gradients, 2 for the picker. The receiver can use it to tell the source of the color.
     */
    public interface OnColorSelected {
        void onSelected(BackgroundColor color, int selectedTabIndex);
    }
}
