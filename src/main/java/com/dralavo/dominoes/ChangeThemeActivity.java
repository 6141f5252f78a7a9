/*
 * Shows the theme picker, where the player chooses a table background and a domino style, previews
 * both, and unlocks the two paid themes. The "DominoPrefs" preferences hold all of the screen's
 * state: the purchased flags, the trial expiry times and the selected ids. Purchases go through
 * the billing listener callbacks, and one-hour trials are granted after a rewarded ad. Each unlock
 * path writes preferences and then calls refreshThemeSelection, which rebuilds visibility,
 * checkmarks and preview from those stored values.
 */
package com.dralavo.dominoes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dralavo.dominoes.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the billing listener, so onPurchased and onError report the outcome of
 * purchase flows started from this screen.
 */
public class ChangeThemeActivity extends AppCompatActivity implements BillingManager2.BillingListener {

    private BillingManager2 billing;
    /**
     * Holds at most one loaded rewarded ad. It is cleared as soon as the ad is shown, because a
     * rewarded ad can be shown only once.
     */
    private RewardedAd rewardedAd;
    /**
     * Set while a load request is pending, so that repeated taps cannot start overlapping loads.
     */
    private boolean adLoading = false;
    private LinearLayout previewContainer;

    // Listas para manejar las opciones de fondos y fichas
    private List<ThemeOption> backgroundOptions = new ArrayList<>();
    private List<ThemeOption> dominoOptions = new ArrayList<>();

    // Clase auxiliar para manejar las opciones de temas
    private static class ThemeOption {
        String themeId;
        FrameLayout button;
        ImageView check;
        /**
         * Used only for background options, as the preview's background drawable. Domino options
         * pass 0 and never read it.
         */
        int backgroundRes;

        ThemeOption(String id, FrameLayout btn, ImageView chk, int bgRes) {
            themeId = id;
            button = btn;
            check = chk;
            backgroundRes = bgRes;
        }
    }

    // ----------------------------------------------------------------------------------
    // Chequea si el trial del tema dado aún está activo.
    // ----------------------------------------------------------------------------------
    private boolean isTrialActive(String themeId) {
        // Only "wood" and "neon" have trials. Any other id keeps expiry at 0, so the comparison
        // below returns false.
        SharedPreferences prefs = getSharedPreferences("DominoPrefs", 0);
        long expiry = 0;

        if (themeId.equals("wood")) {
            expiry = prefs.getLong("trial_wood_expiry", 0);
        } else if (themeId.equals("neon")) {
            expiry = prefs.getLong("trial_neon_expiry", 0);
        }

        // The expiry is an absolute wall-clock time in milliseconds. For example, with expiry T +
        // 3,600,000 the trial is active until the clock reaches that value.
        return System.currentTimeMillis() < expiry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_theme);

        // Referencia al contenedor de previsualización
        previewContainer = findViewById(R.id.theme_preview_container);

        // Botón de cierre
        findViewById(R.id.themes_close).setOnClickListener(v -> finish());

        // Configurar opciones de fondos y fichas
        setupBackgroundOptions();
        setupDominoOptions();

        // Botones de compra
        setupBuyButtons();

        // Aplicar selección guardada al abrir
        refreshThemeSelection();

        // Inicializa el BillingManager
        billing = new BillingManager2(this, this);
        // The option lists must already be filled before refreshThemeSelection runs, since it
        // iterates them. Billing starts afterwards, and once connected, onBillingConnected asks
        // for existing purchases.
        billing.startConnection(this::onBillingConnected);

        setupTrialButtons();
        loadRewardedAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billing != null) {
            // The null check covers a destroy that happens before onCreate reached the billing
            // setup.
            billing.endConnection();
        }
    }

    // Callback de error
    @Override
    public void onError(int responseCode, String message) {
        // The log keeps the response code and message, while the user only sees a generic retry
        // message.
        Log.e("Billing", "Erro (" + responseCode + "): " + message);
        Toast.makeText(this, "Error. Please try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchased(String productId) {
        // These product ids must match the ones passed to launchPurchaseFlow. Any other id is
        // ignored.
        if (productId.equals("wood_theme_id")) {
            unlockTheme("purchased_wood");
        } else if (productId.equals("neon_theme_id")) {
            unlockTheme("purchased_neon");
        }
    }

    // Callback de conexión
    private void onBillingConnected() {
        billing.queryPurchases();
    }

    // Listener de selección de fondo
    private void onBackgroundSelected(ThemeOption option, View view) {
        SharedPreferences prefs = getSharedPreferences("DominoPrefs", 0);

        // A locked theme is normally hidden, but a trial can expire while the screen stays open
        // and the button remains visible until the next refresh. In that case the tap is ignored
        // without saving anything.
        if ((option.themeId.equals("wood") &&
                !prefs.getBoolean("purchased_wood", false) &&
                !isTrialActive("wood")) ||
                (option.themeId.equals("neon") &&
                        !prefs.getBoolean("purchased_neon", false) &&
                        !isTrialActive("neon"))) {
            return;
        }

        selectOption(option, backgroundOptions, "selected_bg");
        // Updates the preview right away instead of waiting for a full refresh.
        previewContainer.setBackgroundResource(option.backgroundRes); // Feedback inmediato
    }

    // Listener de selección de ficha
    private void onDominoSelected(ThemeOption option, View view) {
        SharedPreferences prefs = getSharedPreferences("DominoPrefs", 0);

        if ((option.themeId.equals("wood") &&
                !prefs.getBoolean("purchased_wood", false) &&
                !isTrialActive("wood")) ||
                (option.themeId.equals("neon") &&
                        !prefs.getBoolean("purchased_neon", false) &&
                        !isTrialActive("neon"))) {
            return;
        }

        selectOption(option, dominoOptions, "selected_domino");
        updatePreviewDominoes(option.themeId); // Feedback inmediato
    }

    // Listeners de compra
    private void onBuyWoodClicked(View v) {
        // The outcome arrives asynchronously through onPurchased or onError, not from this call.
        billing.launchPurchaseFlow("wood_theme_id");
    }

    private void onBuyNeonClicked(View v) {
        billing.launchPurchaseFlow("neon_theme_id");
    }

    private void onTrialWoodClicked(View v) {
        showTrialAd("wood");
    }

    private void onTrialNeonClicked(View v) {
        showTrialAd("neon");
    }

    private void onRewardEarned(String key, RewardItem reward) {
        // Starts the trial, then preloads the next ad, because showTrialAd cleared the one that
        // was just used.
        startTrial(key);
        loadRewardedAd();
    }

    // Método auxiliar para refrescar selección y visibilidad
    private void refreshThemeSelection() {
        SharedPreferences prefs = getSharedPreferences("DominoPrefs", 0);
        // Visibility is updated first, so that locked options are already hidden when the
        // checkmarks are set.
        updateThemeVisibility();

        String selectedBg = prefs.getString("selected_bg", "classic");
        String selectedDomino = prefs.getString("selected_domino", "classic");

        // Si el tema está bloqueado, resetea a classic
        if (selectedBg.equals("wood") &&
                !prefs.getBoolean("purchased_wood", false) &&
                !isTrialActive("wood")) {
            selectedBg = "classic";
        }

        if (selectedBg.equals("neon") &&
                !prefs.getBoolean("purchased_neon", false) &&
                !isTrialActive("neon")) {
            selectedBg = "classic";
        }

        if (selectedDomino.equals("wood") &&
                !prefs.getBoolean("purchased_wood", false) &&
                !isTrialActive("wood")) {
            selectedDomino = "classic";
        }

        if (selectedDomino.equals("neon") &&
                !prefs.getBoolean("purchased_neon", false) &&
                !isTrialActive("neon")) {
            selectedDomino = "classic";
        }

        // Actualizar visuales de fondos
        for (ThemeOption option : backgroundOptions) {
            // If the stored id matches no option in this list, no check is shown and the preview
            // background is left unchanged.
            if (option.themeId.equals(selectedBg)) {
                option.check.setVisibility(View.VISIBLE);
                previewContainer.setBackgroundResource(option.backgroundRes);
            } else {
                option.check.setVisibility(View.GONE);
            }
        }

        // Actualizar visuales de fichas
        for (ThemeOption option : dominoOptions) {
            if (option.themeId.equals(selectedDomino)) {
                option.check.setVisibility(View.VISIBLE);
                updatePreviewDominoes(option.themeId);
            } else {
                option.check.setVisibility(View.GONE);
            }
        }
    }

    // Método unificado para selección
    private void selectOption(ThemeOption selectedOption, List<ThemeOption> optionsList, String prefsKey) {
        // Ocultar checks de todas las opciones
        for (ThemeOption option : optionsList) {
            // Clears every check first, so exactly one option in the list stays marked.
            option.check.setVisibility(View.GONE);
        }

        // Mostrar check en la opción seleccionada
        selectedOption.check.setVisibility(View.VISIBLE);

        // Guardar en preferencias
        SharedPreferences prefs = getSharedPreferences("DominoPrefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background.
        editor.putString(prefsKey, selectedOption.themeId);
        editor.apply();
    }

    // Configuración de opciones
    private void setupBackgroundOptions() {
        // Each id is tied to its own button and check view from the layout. The id string is what
        // gets stored under "selected_bg".
        backgroundOptions.add(new ThemeOption("classic", findViewById(R.id.btn_bg_classic),
                findViewById(R.id.check_bg_classic), R.drawable.tablebg));

        backgroundOptions.add(new ThemeOption("wood", findViewById(R.id.btn_bg_wood),
                findViewById(R.id.check_bg_wood), R.drawable.wood_tablebg));

        backgroundOptions.add(new ThemeOption("neon", findViewById(R.id.btn_bg_neon),
                findViewById(R.id.check_bg_neon), R.drawable.neon_tablebg));

        backgroundOptions.add(new ThemeOption("green", findViewById(R.id.btn_bg_green),
                findViewById(R.id.check_bg_green), R.drawable.green_tablebg));

        backgroundOptions.add(new ThemeOption("dark", findViewById(R.id.btn_bg_dark),
                findViewById(R.id.check_bg_dark), R.drawable.dark_tablebg));

        backgroundOptions.add(new ThemeOption("extradark", findViewById(R.id.btn_bg_extradark),
                findViewById(R.id.check_bg_extradark), R.drawable.extradark_tablebg));

        // The enhanced for loop gives each lambda its own option variable, so every button selects
        // the option it was built for.
        for (ThemeOption option : backgroundOptions) {
            option.button.setOnClickListener(v -> onBackgroundSelected(option, v));
        }
    }

    private void setupDominoOptions() {
        // Domino options pass 0 for backgroundRes because only updatePreviewDominoes, which works
        // from the id, drives their preview.
        dominoOptions.add(new ThemeOption("classic", findViewById(R.id.btn_dominoe_classic),
                findViewById(R.id.check_dominoe_classic), 0));

        dominoOptions.add(new ThemeOption("wood", findViewById(R.id.btn_dominoe_wood),
                findViewById(R.id.check_dominoe_wood), 0));

        dominoOptions.add(new ThemeOption("neon", findViewById(R.id.btn_dominoe_neon),
                findViewById(R.id.check_dominoe_neon), 0));

        dominoOptions.add(new ThemeOption("color", findViewById(R.id.btn_dominoe_color),
                findViewById(R.id.check_dominoe_color), 0));

        for (ThemeOption option : dominoOptions) {
            option.button.setOnClickListener(v -> onDominoSelected(option, v));
        }
    }

    private void setupBuyButtons() {
        // Buy buttons start purchases only. Unlocking happens later, in onPurchased.
        findViewById(R.id.buy_theme_wood).setOnClickListener(v -> onBuyWoodClicked(v));
        findViewById(R.id.buy_theme_neon).setOnClickListener(v -> onBuyNeonClicked(v));
    }

    // Configuración de botones de trial
    private void setupTrialButtons() {
        // Trial buttons are wired after billing is created, and the ad is requested right after,
        // so one may already be loaded by the first tap.
        findViewById(R.id.trial_container_wood).setOnClickListener(v -> onTrialWoodClicked(v));
        findViewById(R.id.trial_container_neon).setOnClickListener(v -> onTrialNeonClicked(v));
    }

    private void showTrialAd(String key) {
        if (rewardedAd != null) {
            // The reward callback carries the theme key to onRewardEarned. If the user closes the
            // ad without earning the reward, no trial starts.
            rewardedAd.show(this, (RewardItem rewardItem) -> onRewardEarned(key, rewardItem));
            // Un anuncio recompensado solo se puede mostrar una vez
            rewardedAd = null;
        } else {
            // With no ad ready, the user gets a loading message and a new load starts, so a later
            // tap can succeed.
            Toast.makeText(this, R.string.loading_video, Toast.LENGTH_SHORT).show();
            loadRewardedAd();
        }
    }

    private void loadRewardedAd() {
        // Both load callbacks clear adLoading, so a failed load allows a retry on the next call.
        if (rewardedAd == null && !adLoading) {
            adLoading = true;
            AdRequest r = new AdRequest.Builder().build();
            RewardedAd.load(
                    this,
                    "ca-app-pub-0000000000000000/0000000000",
                    r,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            adLoading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError err) {
                            rewardedAd = null;
                            adLoading = false;
                        }
                    }
            );
        }
    }

    /**
     * Writes the purchased flag and selects the theme for both background and dominoes in one
     * edit. refreshThemeSelection then reads these values, which is why apply comes before it.
     */
    private void unlockTheme(String key) {
        SharedPreferences prefs = getSharedPreferences("DominoPrefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true);

        // Seleccionar el tema automáticamente
        if (key.equals("purchased_wood")) {
            editor.putString("selected_bg", "wood");
            editor.putString("selected_domino", "wood");
        } else if (key.equals("purchased_neon")) {
            editor.putString("selected_bg", "neon");
            editor.putString("selected_domino", "neon");
        }

        editor.apply();

        // Refrescar la selección y visibilidad
        refreshThemeSelection();

        // Aplicar cambios inmediatos
        ScrollView scrollView = findViewById(R.id.themes_scroll);
        if (scrollView != null) {
            // Scrolls back to the top, where the preview shows the newly applied theme.
            scrollView.smoothScrollTo(0, 0); // Scroll suave al inicio
        }
    }

    private void startTrial(String themeId) {
        SharedPreferences prefs = getSharedPreferences("DominoPrefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // 1000 * 60 * 60 = 3,600,000 ms. The new expiry replaces any earlier one and counts from
        // now, so starting a trial again resets the hour rather than adding to it.
        long expiry = System.currentTimeMillis() + 1000 * 60 * 60; // +1 hora

        if (themeId.equals("wood")) {
            editor.putLong("trial_wood_expiry", expiry);
            editor.putString("selected_bg", "wood");
            editor.putString("selected_domino", "wood");
        } else if (themeId.equals("neon")) {
            editor.putLong("trial_neon_expiry", expiry);
            editor.putString("selected_bg", "neon");
            editor.putString("selected_domino", "neon");
        }

        editor.apply();

        // The theme id is formatted into the localized trial message.
        Toast.makeText(this,
                getString(R.string.trial_active, themeId),
                Toast.LENGTH_LONG).show();

        refreshThemeSelection();

        // Aplicar cambios inmediatos
        ScrollView scrollView = findViewById(R.id.themes_scroll);
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0); // Scroll suave al inicio
        }
    }

    // Actualiza las fichas de previsualización según el tema elegido
    private void updatePreviewDominoes(String domino) {
        // The five preview tiles are always looked up together and set in one pass, so every tile
        // shows the same style.
        ImageView center_d = findViewById(R.id.domino_preview_center);
        ImageView right_d = findViewById(R.id.domino_preview_right);
        ImageView right_d2 = findViewById(R.id.domino_preview_right2);
        ImageView left_d = findViewById(R.id.domino_preview_left);
        ImageView left_d2 = findViewById(R.id.domino_preview_left2);

        int resIdCenter, resIdRight, resIdRight2, resIdLeft, resIdLeft2;

        // Each style uses the same five tile numbers with its own prefix, so the preview layout is
        // identical across styles.
        if (domino.equals("wood")) {
            resIdCenter = R.drawable.wood_d26;
            resIdRight = R.drawable.wood_d20;
            resIdRight2 = R.drawable.wood_d17;
            resIdLeft = R.drawable.wood_d27;
            resIdLeft2 = R.drawable.wood_d21;
        } else if (domino.equals("neon")) {
            resIdCenter = R.drawable.neon_d26;
            resIdRight = R.drawable.neon_d20;
            resIdRight2 = R.drawable.neon_d17;
            resIdLeft = R.drawable.neon_d27;
            resIdLeft2 = R.drawable.neon_d21;
        } else if (domino.equals("color")) {
            resIdCenter = R.drawable.color_d26;
            resIdRight = R.drawable.color_d20;
            resIdRight2 = R.drawable.color_d17;
            resIdLeft = R.drawable.color_d27;
            resIdLeft2 = R.drawable.color_d21;
        } else { // classic
            resIdCenter = R.drawable.d26;
            resIdRight = R.drawable.d20;
            resIdRight2 = R.drawable.d17;
            resIdLeft = R.drawable.d27;
            resIdLeft2 = R.drawable.d21;
        }

        center_d.setImageResource(resIdCenter);
        right_d.setImageResource(resIdRight);
        right_d2.setImageResource(resIdRight2);
        left_d.setImageResource(resIdLeft);
        left_d2.setImageResource(resIdLeft2);
    }

    private void updateThemeVisibility() {
        SharedPreferences prefs = getSharedPreferences("DominoPrefs", 0);
        // A theme counts as unlocked while it is either purchased or in an active trial.
        boolean woodUnlocked = prefs.getBoolean("purchased_wood", false) || isTrialActive("wood");
        boolean neonUnlocked = prefs.getBoolean("purchased_neon", false) || isTrialActive("neon");

        // Opciones extra:
        findViewById(R.id.btn_bg_wood)
                .setVisibility(woodUnlocked
                        ? View.VISIBLE // Tema desbloqueado/trial: mostrar opción
                        : View.GONE    // Tema bloqueado: ocultar opción
                );
        findViewById(R.id.btn_dominoe_wood)
                .setVisibility(woodUnlocked
                        ? View.VISIBLE // Tema desbloqueado/trial: mostrar opción
                        : View.GONE    // Tema bloqueado: ocultar opción
                );

        findViewById(R.id.btn_bg_neon)
                .setVisibility(neonUnlocked
                        ? View.VISIBLE
                        : View.GONE
                );
        findViewById(R.id.btn_dominoe_neon)
                .setVisibility(neonUnlocked
                        ? View.VISIBLE
                        : View.GONE
                );

        // Botones de compra
        findViewById(R.id.buy_theme_wood)
                .setVisibility(prefs.getBoolean("purchased_wood", false) ? View.GONE : View.VISIBLE);

        // Buy buttons depend only on the purchase flag, so they stay visible during a trial.
        findViewById(R.id.buy_theme_neon)
                .setVisibility(prefs.getBoolean("purchased_neon", false) ? View.GONE : View.VISIBLE);

        // Trial containers
        View trialWood = findViewById(R.id.trial_container_wood);
        View trialNeon = findViewById(R.id.trial_container_neon);

        // The trial offer disappears while a trial runs or after a purchase. The null checks allow
        // layouts that omit these containers.
        if (trialWood != null) {
            trialWood.setVisibility(
                    (prefs.getBoolean("purchased_wood", false) || isTrialActive("wood"))
                            ? View.GONE
                            : View.VISIBLE
            );
        }
        if (trialNeon != null) {
            trialNeon.setVisibility(
                    (prefs.getBoolean("purchased_neon", false) || isTrialActive("neon"))
                            ? View.GONE
                            : View.VISIBLE
            );
        }

        // Hide text
        View titleText = findViewById(R.id.unlock_themes_title);
        if (titleText != null) {
            // The title is hidden only when both paid themes are purchased. Trials alone never
            // hide it.
            if (prefs.getBoolean("purchased_wood", false) && prefs.getBoolean("purchased_neon", false)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }
}
