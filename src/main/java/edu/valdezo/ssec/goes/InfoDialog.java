package edu.valdezo.ssec.goes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * About dialog showing the installed version. The host activity must implement InfoDialogListener,
 * or attaching the dialog throws.
 */
public class InfoDialog extends DialogFragment {

    private static final String TAG = "GOES.ID";

    public interface InfoDialogListener {
        public void onDialogInfoSelected(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    InfoDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the InfoDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {

            // Instantiate the InfoDialogListener so we can send events to the host
            mListener = (InfoDialogListener) activity;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement InfoDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (MainActivity.DEBUG) Log.d(TAG, "Constructing Info Dialog...");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("About GOES");

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.info_dialog, null);

        builder.setView(dialogView);

        // This fallback text is shown only if the package lookup below fails.
        String versionName = "1.0.1 Beta";

        try {
            // Flags of 0 request only the basic package info, which already includes versionName.
            versionName = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // probably not going to happen
        }

        TextView tv = (TextView) dialogView.findViewById(R.id.app_version_and_link);

        String versionText = "Version: " + versionName;
        versionText += "\n\n";
        versionText += "Visit Webpage: http://www.weather-imagery.example";

        final SpannableString s = new SpannableString(versionText);

        // Linkify the text for URLs, e-mail addresses, phone numbers and map addresses
        Linkify.addLinks(s, Linkify.ALL);

        tv.setText(s);
        // Without LinkMovementMethod, the spans added by Linkify are drawn but do not respond to
        // taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // The handler is empty because AlertDialog dismisses itself after any button click. This
        // button exists only to close the dialog.
        builder.setPositiveButton(
                R.string.positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
