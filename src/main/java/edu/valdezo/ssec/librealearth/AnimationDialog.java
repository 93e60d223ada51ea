/*
 * Lets the user set the animation speed and choose loop or rock, then hands the choice back to the
 * host activity. onAttach casts the host to the listener. onCreateDialog inflates the layout,
 * seeds the slider and the radio buttons from the host's preferences, and builds an alert whose OK
 * and cancel buttons call the listener. The host reads the slider back through getSeekVal, which
 * works only after onCreateDialog has run, since that is where the slider is found.
 */
package edu.valdezo.ssec.librealearth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

/**
 * Animation speed (a 0 to 100 slider) and loop or rock mode. It opens on the values the host
 * stored in its preferences. The radio buttons' clicks go to the host's onRadioButtonClicked
 * through the layout. The host activity must implement AnimationDialogListener, or attaching the
 * dialog throws.
 */
public class AnimationDialog extends DialogFragment {

    /**
     * OK passes the fragment as a DialogFragment and cancel passes it as an AnimationDialog, so
     * after OK the host must cast to reach getSeekVal.
     */
    public interface AnimationDialogListener {
        public void onDialogAnimSelected(DialogFragment dialog);

        public void onDialogAnimCanceled(AnimationDialog dialog);
    }

    AnimationDialogListener mListener;

    private SeekBar seekBar;

    /**
     * Reads the slider's current position, 0 to 100, not a stored copy; seekBar stays null until
     * onCreateDialog, so an earlier call throws NullPointerException.
     */
    public int getSeekVal() {
        return seekBar.getProgress();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (AnimationDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AnimationDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.animation_dialog, null);

        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        seekBar = (SeekBar) dialogView.findViewById(R.id.anim_speed);
        // With nothing stored, the slider starts at the middle, 50.
        seekBar.setProgress(prefs.getInt("anim_dwell_key", 50));
        // A stored true checks rock; false, or no stored value, checks loop.
        int mode = prefs.getBoolean("anim_mode_key", false) ? R.id.anim_rock : R.id.anim_loop;
        ((RadioButton) dialogView.findViewById(mode)).setChecked(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Animation Options");
        builder.setView(dialogView);
        builder.setPositiveButton(
                R.string.positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogAnimSelected(AnimationDialog.this);
                    }
                }
        );
        builder.setNegativeButton(
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogAnimCanceled(AnimationDialog.this);
                    }
                }
        );

        return builder.create();
    }
}
