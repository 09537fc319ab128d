/*
 * Shows a star-rating prompt and decides, through SharedPreferences, when it may appear again.
 * showAfter counts calls in numOfAccess and shows the dialog once the count reaches the given
 * minimum, unless the disabled flag is set. Each answer resets the counter to a negative value,
 * which postpones the next prompt, and a low rating disables the prompt for good. A high enough
 * rating sends the user to the app's store page.
 */
package welnelio.lae.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import welnelio.lae.R;

public class FiveStarsDialog implements DialogInterface.OnClickListener {
    private static final String DEFAULT_TEXT = "Agradecemos tu voto!";
    private static final String DEFAULT_TITLE = "¿Te gusta? Puntuanos!";
    private static final String DEFAULT_NEVER = "Nunca";
    private static final String DEFAULT_NEGATIVE = "Más tarde";
    private static final String DEFAULT_POSITIVE = "VOTAR";
    private static final String SP_NUM_OF_ACCESS = "numOfAccess";
    private static final String SP_DISABLED = "disabled";
    private static final String TAG = "FiveStarsDialog";
    private final Context context;
    SharedPreferences sharedPrefs;
    private boolean isForceMode = false;
    private AlertDialog alertDialog;
    private View dialogView;
    private String title = null;
    private String supportEmail;
    private String rateText = null;
    private TextView contentTextView;
    private RatingBar ratingBar;
    /**
     * Stored by setStarColor but not read by any code here.
     */
    private int starColor = 0xFF00FF00;
    /**
     * Ratings at or above this value count as positive and open the store; the default is 4 stars.
     */
    private int upperBound = 4;


    /**
     * Creates an instance.
     *
     * @param context is used to show the dialog and access the <i>SharedPreferences</i>.
     */
    public FiveStarsDialog(Context context) {

        this.context = context;
        // The preferences file is named after the package, the same file that disable and enable
        // write to.
        sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }


    public FiveStarsDialog(Context context, String email) {

        this.context = context;
        sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        supportEmail = email;
    }

    /**
     * Builds a fresh dialog on each call; alertDialog must exist before onClick or the rating
     * listener runs, which show and showAfter ensure.
     */
    private void build() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.stars, null);

        String dialogTitle = title == null ? DEFAULT_TITLE : title;
        String dialogText = rateText == null ? DEFAULT_TEXT : rateText;

        contentTextView = dialogView.findViewById(R.id.text_content);
        contentTextView.setText(dialogText);

        ratingBar = dialogView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            public void onRatingChanged(final RatingBar ratingBar, float rating,
                                        final boolean fromUser) {
                Log.d(TAG, "### Rating changed : " + rating);
                // Reaching the bound by tapping the stars opens the store at once, without
                // pressing a button.
                if (rating >= upperBound) {
                    openMarket();
                    // With minCalls 5, a counter of -500 needs 505 more showAfter calls before the
                    // prompt can appear again.
                    pospone(-500);
                    alertDialog.hide();
                }
            }
        });


        builder.setTitle(dialogTitle)
                .setView(dialogView)
                .setNegativeButton(DEFAULT_NEGATIVE, this)
                .setPositiveButton(DEFAULT_POSITIVE, this);

        alertDialog = builder.create();

    }

    /**
     * Once set, show() never displays the dialog, whatever the counter says.
     */
    private void disable() {

        Context ctx = context;
        SharedPreferences.Editor editor = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(SP_DISABLED, true);
        editor.apply();

    }

    private void enable() {

        Context ctx = context;
        SharedPreferences.Editor editor = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(SP_DISABLED, false);
        editor.apply();

    }

    /**
     * The counter is overwritten, not adjusted: after "Más tarde" it becomes -45, so with minCalls
     * 5 it takes 50 more calls to reach 5.
     */
    private void pospone(int calls) {

        SharedPreferences.Editor editor = sharedPrefs.edit();
        sharedPrefs.getInt(SP_NUM_OF_ACCESS, 0);
        editor.putInt(SP_NUM_OF_ACCESS, calls);
        editor.apply();

    }

    /**
     * Tries the store app first and falls back to the web page when no activity handles the market
     * URI.
     */
    private void openMarket() {

        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    private void sendEmail() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/email");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "App Report (" + context.getPackageName() + ")");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(sendIntent, "Send mail..."));

    }

    /**
     * If you use this class and you want your users to see the rate dialog you call this.
     */
    public void show() {

        // The disabled flag is the only gate here; the access counter is checked only in
        // showAfter.
        if (!sharedPrefs.getBoolean(SP_DISABLED, false)) {
            build();
            alertDialog.show();
        }

    }

    /**
     * Counts one more call and shows the rate dialog once the count reaches minCalls.
     */
    public void showAfter(int minCalls) {

        // The counter goes up on every call, even when the prompt is disabled.
        build();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        int numOfAccess = sharedPrefs.getInt(SP_NUM_OF_ACCESS, 0);
        numOfAccess++;
        editor.putInt(SP_NUM_OF_ACCESS, numOfAccess);
        editor.apply();

        Log.d(TAG, "### showAfter: " + numOfAccess + " >= " + minCalls);

        // The first time the count reaches minCalls counts, for example the 5th call with minCalls
        // 5 and a fresh counter of 0.
        if (numOfAccess >= minCalls) {
            show();
        }

    }

    /**
     * Callback for button click. Will automatically hide the dialog.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                // Ratings of 3 up to just below upperBound only postpone, while anything under 3
                // also disables the prompt permanently.
                if (ratingBar.getRating() >= upperBound) {
                    openMarket();
                } else if (ratingBar.getRating() < 3) {
                    disable();
                }
                pospone(-400);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // The negative button postpones for the shortest time of the three outcomes.
                pospone(-45);
                break;
        }
        // A neutral or unknown button still hides the dialog without changing the preferences.
        alertDialog.hide();

    }

    /**
     * Each setter returns this so calls can be chained, and must run before show or showAfter,
     * because build reads the fields.
     */
    public FiveStarsDialog setTitle(String title) {

        this.title = title;
        return this;
    }

    public FiveStarsDialog setSupportEmail(String supportEmail) {

        this.supportEmail = supportEmail;
        return this;
    }

    public FiveStarsDialog setRateText(String rateText) {

        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setStarColor(int star) {

        this.starColor = star;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceNumber) {

        this.isForceMode = forceNumber;
        return this;
    }

    public FiveStarsDialog setUpperBound(int bound) {

        this.upperBound = bound;
        return this;
    }


}
