/*
 * Shows the in-game options as a dialog and saves every change at once to the
 * "dominoesblockdrawoptions" preferences, which the game screen also reads. These options cover
 * the sound switch, the orientation lock, and domino and text size steps stored as indices into
 * multipliers. onAttach prepares the click sound and the base text size. onCreateView restores the
 * saved values before it attaches listeners, so restoring does not trigger saves or clicks. Each
 * button handler changes an index within its bounds, saves it, then refreshes the label and
 * buttons, and plays a click unless sound is off. The owner learns of closing through
 * DismissListener.
 */
package com.dralavo.dominoes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dralavo.dominoes.free.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class OptionsDialogFragment extends DialogFragment {

    /**
     * Steps offered for both sizes, shown as labels such as "-4x" or "+2x". Valid indices run from
     * 0 to 6.
     */
    private final int[] multipliers = {-4, -3, -2, 1, 2, 3, 4};
    /**
     * Index 3 holds multiplier 1, the neutral step, and is the default for both sizes.
     */
    private final int defaultSizeIndex = 3;

    private SwitchMaterial soundSwitch;
    private SwitchMaterial blockOrientationSwitch;
    private TextView dominoSizeValue;
    private TextView textSizeValue;
    private View dominoSizeMinusButton;
    private View dominoSizePlusButton;
    private View textSizeMinusButton;
    private View textSizePlusButton;

    private SoundPool soundPool;
    private int clickSoundId;
    private int dominoSizeIndex = defaultSizeIndex;
    private int textSizeIndex = defaultSizeIndex;
    /**
     * Text size in sp at the default index. textSizeFor offsets it by 2 sp per step.
     */
    private float baseTextSize;

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Called from onDismiss, so it fires however the dialog is closed, not only from the close
     * button.
     */
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The sound pool is created here and released in onDestroyView. After that, playClick
        // finds it null and plays nothing.
        initSound(context);
        baseTextSize = computeBaseTextSize(context);
    }

    private void initSound(Context context) {
        // With one stream allowed, clicks do not overlap.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        clickSoundId = soundPool.load(context, R.raw.click, 1);
    }

    /**
     * Converts the px dimension to sp by dividing by scaledDensity. For example, 36 px at a
     * scaledDensity of 3 gives 12 sp. A missing context, a non-positive density or any exception
     * gives 12.
     */
    private float computeBaseTextSize(Context context) {
        if (context == null) {
            return 12f;
        }
        try {
            float dimension = context.getResources().getDimension(R.dimen.textsize_text);
            float density = context.getResources().getDisplayMetrics().scaledDensity;
            if (density > 0) {
                return dimension / density;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 12f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be bound before loadOptions sets them. Listeners are attached
        // last, so setChecked during restore does not save or play.
        View view = inflater.inflate(R.layout.options_in_game, container, false);
        bindViews(view);
        loadOptions();
        applyTextSize(view, textSizeFor(textSizeIndex));
        updateTextSizeButtons(view);
        updateDominoSizeButtons(view);
        bindListeners(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (soundPool != null) {
            // Nulling the pool here is what makes the later playClick calls return early.
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Makes the dialog window only as large as its content.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);        }
    }

    private void bindViews(View view) {
        soundSwitch = view.findViewById(R.id.sound_switch);
        blockOrientationSwitch = view.findViewById(R.id.block_orientation_switch);
        dominoSizeValue = view.findViewById(R.id.dominoesize_value);
        textSizeValue = view.findViewById(R.id.textsize_value);
        dominoSizeMinusButton = view.findViewById(R.id.dominoesize_minus_button);
        dominoSizePlusButton = view.findViewById(R.id.dominoesize_plus_button);
        textSizeMinusButton = view.findViewById(R.id.textsize_minus_button);
        textSizePlusButton = view.findViewById(R.id.textsize_plus_button);

        // The platform click sound is turned off on these views because playClick plays the app's
        // own click, which follows the stored sound setting.
        soundSwitch.setSoundEffectsEnabled(false);
        blockOrientationSwitch.setSoundEffectsEnabled(false);
        dominoSizeMinusButton.setSoundEffectsEnabled(false);
        dominoSizePlusButton.setSoundEffectsEnabled(false);
        textSizeMinusButton.setSoundEffectsEnabled(false);
        textSizePlusButton.setSoundEffectsEnabled(false);
    }

    /**
     * Returns with the default indices when not attached to an activity. A stored "sound" of 0
     * means sound is on, and missing keys read as on, unlocked, and index 3.
     */
    private void loadOptions() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }
        int sound = prefs.getInt("sound", 0);
        soundSwitch.setChecked(sound == 0);

        boolean blockOrientation = prefs.getBoolean("block_orientation", false);
        blockOrientationSwitch.setChecked(blockOrientation);

        dominoSizeIndex = prefs.getInt("domino_size_index", defaultSizeIndex);
        textSizeIndex = prefs.getInt("text_size_index", defaultSizeIndex);

        updateDominoSizeText();
        updateTextSizeText();
    }

    private void bindListeners(View view) {
        View closeButton = view.findViewById(R.id.optionsmenu_close);
        closeButton.setSoundEffectsEnabled(false);
        // The close button gets its click listener here rather than in bindViews because it is not
        // kept in a field.
        closeButton.setOnClickListener(this::onCloseClicked);
        dominoSizeMinusButton.setOnClickListener(this::onDominoSizeMinusClicked);
        dominoSizePlusButton.setOnClickListener(this::onDominoSizePlusClicked);
        textSizeMinusButton.setOnClickListener(this::onTextSizeMinusClicked);
        textSizePlusButton.setOnClickListener(this::onTextSizePlusClicked);

        soundSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onSoundSwitchChanged(buttonView, isChecked)
        );
        blockOrientationSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onBlockOrientationChanged(buttonView, isChecked)
        );
    }

    private void onCloseClicked(View v) {
        // The click plays before dismiss, while the sound pool still exists; dismissing leads to
        // onDestroyView, which releases it.
        playClick(false);
        dismiss();
    }

    private void onDominoSizeMinusClicked(View v) {
        decreaseDominoSize();
        playClick(false);
    }

    private void onDominoSizePlusClicked(View v) {
        increaseDominoSize();
        playClick(false);
    }

    private void onTextSizeMinusClicked(View v) {
        decreaseTextSize();
        playClick(false);
    }

    private void onTextSizePlusClicked(View v) {
        increaseTextSize();
        playClick(false);
    }

    private void onSoundSwitchChanged(CompoundButton button, boolean checked) {
        // Turning sound on forces the click, because the stored value still says off until
        // saveSound runs. Turning it off plays nothing.
        if (checked) {
            playClick(true);
        }
        saveSound(checked);
    }

    private void onBlockOrientationChanged(CompoundButton button, boolean checked) {
        playClick(false);
        saveBlockOrientation(checked);
    }

    /**
     * forceSound skips the stored setting. Otherwise a click plays only when "sound" is 0. A
     * missing activity or a released pool plays nothing.
     */
    private void playClick(boolean forceSound) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null || soundPool == null) {
            return;
        }
        int sound = prefs.getInt("sound", 0);
        if (forceSound || sound == 0) {
            AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
            // The music stream's current volume is used for both channels, matching the stream the
            // game screen sets for its volume keys.
            float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * A multiplier of 1 gives "1x", one above 1 gets a plus sign, and a negative one keeps its own
     * minus. For example, index 5 gives "+3x" and index 0 gives "-4x".
     */
    private void updateDominoSizeText() {
        int multiplier = multipliers[dominoSizeIndex];
        String text;
        if (multiplier == 1) {
            text = "1x";
        } else if (multiplier > 1) {
            text = "+" + multiplier + "x";
        } else {
            text = multiplier + "x";
        }
        dominoSizeValue.setText(text);
    }

    private void updateTextSizeText() {
        int multiplier = multipliers[textSizeIndex];
        String text;
        if (multiplier == 1) {
            text = "1x";
        } else if (multiplier > 1) {
            text = "+" + multiplier + "x";
        } else {
            text = multiplier + "x";
        }
        textSizeValue.setText(text);
    }

    /**
     * At each end of the range the button is hidden but keeps its space, so the layout does not
     * shift. It is also disabled so it cannot be pressed.
     */
    private void updateDominoSizeButtons(View view) {
        boolean minusVisible = dominoSizeIndex > 0;
        dominoSizeMinusButton.setVisibility(minusVisible ? View.VISIBLE : View.INVISIBLE);
        dominoSizeMinusButton.setEnabled(minusVisible);
        boolean plusVisible = dominoSizeIndex < multipliers.length - 1;
        dominoSizePlusButton.setVisibility(plusVisible ? View.VISIBLE : View.INVISIBLE);
        dominoSizePlusButton.setEnabled(plusVisible);
    }

    private void updateTextSizeButtons(View view) {
        boolean minusVisible = textSizeIndex > 0;
        textSizeMinusButton.setVisibility(minusVisible ? View.VISIBLE : View.INVISIBLE);
        textSizeMinusButton.setEnabled(minusVisible);
        boolean plusVisible = textSizeIndex < multipliers.length - 1;
        textSizePlusButton.setVisibility(plusVisible ? View.VISIBLE : View.INVISIBLE);
        textSizePlusButton.setEnabled(plusVisible);
    }

    private float textSizeFor(int index) {
        // Each step from the default adds or removes 2 sp. With a 12 sp base, index 0 gives 6 sp
        // and index 6 gives 18 sp.
        return baseTextSize + (index - defaultSizeIndex) * 2f;
    }

    /**
     * Walks the whole view tree and sets every TextView to the same size. The switches are
     * included, since they are TextViews too.
     */
    private void applyTextSize(View view, float size) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextSize(group.getChildAt(i), size);
            }
        }
    }

    /**
     * Locking fixes the orientation that matches the current display rotation, for example
     * ROTATION_90 to LANDSCAPE and ROTATION_180 to REVERSE_PORTRAIT. An unknown rotation falls
     * back to NOSENSOR. Unlocking returns control to the sensor in all four directions.
     */
    private void setOrientationLock(boolean lock) {
        if (getActivity() == null) {
            return;
        }
        if (lock) {
            int rotation;
            // Activity.getDisplay exists from API 30. Older versions ask the window manager for
            // the default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                rotation = getActivity().getDisplay().getRotation();
            } else {
                rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            }
            int orientation;
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                    break;
            }
            getActivity().setRequestedOrientation(orientation);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * The bound check keeps the index inside multipliers, so a press at the end does nothing and
     * saves nothing. The button refresh is skipped when no view exists.
     */
    private void increaseDominoSize() {
        if (dominoSizeIndex < multipliers.length - 1) {
            dominoSizeIndex++;
            updateDominoSizeText();
            saveDominoSize(dominoSizeIndex);
            if (getView() != null) {
                updateDominoSizeButtons(getView());
            }
        }
    }

    private void decreaseDominoSize() {
        if (dominoSizeIndex > 0) {
            dominoSizeIndex--;
            updateDominoSizeText();
            saveDominoSize(dominoSizeIndex);
            if (getView() != null) {
                updateDominoSizeButtons(getView());
            }
        }
    }

    /**
     * Text steps also resize every label in the open dialog at once, using the new index.
     */
    private void increaseTextSize() {
        if (textSizeIndex < multipliers.length - 1) {
            textSizeIndex++;
            updateTextSizeText();
            saveTextSize(textSizeIndex);
            if (getView() != null) {
                applyTextSize(getView(), textSizeFor(textSizeIndex));
                updateTextSizeButtons(getView());
            }
        }
    }

    private void decreaseTextSize() {
        if (textSizeIndex > 0) {
            textSizeIndex--;
            updateTextSizeText();
            saveTextSize(textSizeIndex);
            if (getView() != null) {
                applyTextSize(getView(), textSizeFor(textSizeIndex));
                updateTextSizeButtons(getView());
            }
        }
    }

    /**
     * Returns null when the fragment is not attached, and every caller checks for this. The file
     * name is shared with the game activity, so changes here reach the game.
     */
    private SharedPreferences getPreferences() {
        if (getActivity() != null) {
            return getActivity().getSharedPreferences("dominoesblockdrawoptions", Activity.MODE_PRIVATE);
        }
        return null;
    }

    private void saveSound(boolean enabled) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }
        // Stored as 0 for on and 1 for off, the encoding that loadOptions and playClick read.
        prefs.edit().putInt("sound", enabled ? 0 : 1).apply();
    }

    private void saveBlockOrientation(boolean locked) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }
        // Saved first, then applied to the activity right away, while the dialog is still open.
        prefs.edit().putBoolean("block_orientation", locked).apply();
        setOrientationLock(locked);
    }

    private void saveDominoSize(int index) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }
        prefs.edit().putInt("domino_size_index", index).apply();
    }

    private void saveTextSize(int index) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }
        prefs.edit().putInt("text_size_index", index).apply();
    }
}
