/*
 * Shows a product's legend image in an alert with one OK button. onCreateDialog returns the dialog
 * at once with an empty ImageView and starts a background download of the legend; when the
 * download finishes, the picture goes into the view already on screen. setProductId must be called
 * before the dialog is created, because the legend URL is built from the id at that point. OK
 * reports back through the listener cast from the host in onAttach.
 */
package edu.valdezo.ssec.librealearth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a product's range and legend, the image the imagery server serves for the product id. The
 * host activity must implement ProdInfoDialogListener, or attaching the dialog throws.
 */
public class ProdInfoDialog extends DialogFragment {

    private static final String TAG = "LRE.PID";

    public interface ProdInfoDialogListener {
        public void onDialogInfoSelected(DialogFragment dialog);
    }

    ProdInfoDialogListener mListener;

    private String productId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (ProdInfoDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ProdInfoDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the task's completion callback can fill it in.
        final ImageView legend = new ImageView(getActivity());

        // The legend is fetched off the main thread and shown when it arrives.
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                if (Constants.DEBUG) Log.d(TAG, "Fetching legend, URL " + urls[0]);
                // try-with-resources closes the stream whether decoding succeeds or throws.
                try (InputStream is = new URL(urls[0]).openStream()) {
                    return BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed download yields null, which onPostExecute skips, so the legend
                    // stays blank.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the main thread, so the view can be set here; the null
                // check also covers data BitmapFactory could not decode.
                if (bitmap != null) legend.setImageBitmap(bitmap);
            }
        }.execute(Constants.SERVER + "/api/legend?products=" + productId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Product Range and Legend");
        builder.setView(legend);
        builder.setPositiveButton(
                R.string.positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogInfoSelected(ProdInfoDialog.this);
                    }
                }
        );

        return builder.create();
    }
}
