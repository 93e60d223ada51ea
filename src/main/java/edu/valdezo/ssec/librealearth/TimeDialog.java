/*
 * Shows a single-choice list of image intervals above a zone picker and reports to the host on OK.
 * onCreateDialog reads the host's current interval and zone through the listener, so onAttach must
 * have run first. Taps on the list only update currentSelection, which the host reads back through
 * getCurrentSelection when onDialogTimeSelected fires. There is no cancel button.
 */
package edu.valdezo.ssec.librealearth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

/**
 * Which image times to list (every image, every 2nd or every 4th: selections 0, 1 and 2) and the
 * zone they are shown in. It opens on the host's current choice and zone. The zone radio buttons'
 * clicks go to the host's onRadioButtonClicked through the layout. The host activity must
 * implement TimeDialogListener, or attaching the dialog throws.
 */
public class TimeDialog extends DialogFragment {

    public interface TimeDialogListener {
        public void onDialogTimeSelected(DialogFragment dialog);

        public int getListChoice();

        public String getCurrentTimeZone();
    }

    TimeDialogListener mListener;

    /**
     * Index into the three choices, 0 to 2; seeded from the host each time the dialog is built,
     * then changed by each tap.
     */
    private int currentSelection;

    public int getCurrentSelection() {
        return currentSelection;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (TimeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TimeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        currentSelection = mListener.getListChoice();

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.time_dialog, null);
        // Any zone other than "TIME_UTC" checks the local button.
        int zone = mListener.getCurrentTimeZone().equals("TIME_UTC") ? R.id.tz_utc : R.id.tz_loc;
        ((RadioButton) dialogView.findViewById(zone)).setChecked(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Time Options");
        builder.setSingleChoiceItems(
                new String[] {"Every image", "Every 2nd image", "Every 4th image"},
                currentSelection,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap only records the index; nothing reaches the host until OK.
                        currentSelection = which;
                    }
                }
        );
        builder.setView(dialogView);
        builder.setPositiveButton(
                R.string.positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogTimeSelected(TimeDialog.this);
                    }
                }
        );

        return builder.create();
    }
}
