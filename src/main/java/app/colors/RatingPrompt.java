/*
 * Decides when to ask the user for a store rating and shows that request as a custom dialog.
 * shouldPrompt reads a run counter and a rated answer from SettingsManager, and returns true only
 * at fixed run milestones when neither stored answer is present. showDialog builds the dialog from
 * a layout and routes all four clickable views to one listener. On acceptance that listener stores
 * the answer, logs it to analytics and opens the store page.
 */
package app.colors;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.R;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.store.SettingsManager;

public class RatingPrompt {
    private Context context;
    private ErrorLogger logger;

    public RatingPrompt(Context context) {
        this.context = context;
        logger = new ErrorLogger(context);
    }

    public boolean shouldPrompt() {
        boolean shouldPrompt = false;
        try {
            SettingsManager settingsManager = new SettingsManager(context);

            int runs;
            try {
                // A null or non-numeric stored count falls into the catch, which treats it as zero
                // and writes 0 back so later reads parse.
                runs = Integer.parseInt(settingsManager.getSetting(context.getString(R.string.setting_run_count)));
            }
            catch (Exception e) {
                runs = 0;
                settingsManager.storeSetting(context.getString(R.string.setting_run_count), Integer.toString(0), context.getString(R.string.settings_file));
            }

            // hasRated is compared with equals below, so a null value throws into the outer
            // handler and the result stays false.
            String hasRated = settingsManager.getSetting(context.getString(R.string.setting_has_rated));

            // Only the exact counts 5, 50, 100, 500, 1000 and 5000 qualify; a count of 6 or 49
            // never prompts. This method reads the count but does not increment it.
            if (runs != 5 && runs != 50 && runs != 100 && runs != 500 && runs != 1000 && runs != 5000) {
                //Not the right number of runs
            }
            else if (hasRated.equals(context.getString(R.string.rate_now)) || hasRated.equals(context.getString(R.string.rate_declined))) {
                //Already rated or declined
            }
            else {
                //All good
                shouldPrompt = true;
            }

        }
        catch (Exception e) {
            logger.log(context.getString(R.string.tag_rating_prompt), context.getString(R.string.log_point_one), e.getMessage());
        }
        return shouldPrompt;
    }

    public void showDialog(final Activity activity) {
        try {
            final AnalyticsTracker tracker = new AnalyticsTracker(context);
            final Dialog dialog = new Dialog(activity);
            // The title bar must be removed before setContentView, because window features cannot
            // be requested after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rate);

            TextView title = dialog.findViewById(R.id.rate_title);
            TextView rateText = dialog.findViewById(R.id.rate_yes_text);
            TextView noRateText = dialog.findViewById(R.id.rate_no_text);
            TextView button1Text = dialog.findViewById(R.id.rate_button1_text);
            TextView button2Text = dialog.findViewById(R.id.rate_button2_text);
            TextView timestamp = dialog.findViewById(R.id.rate_timestamp);
            LinearLayout button1 = dialog.findViewById(R.id.rate_button1);
            LinearLayout button2 = dialog.findViewById(R.id.rate_button2);
            ImageButton button1Image = dialog.findViewById(R.id.rate_button1_image);
            ImageButton button2Image = dialog.findViewById(R.id.rate_button2_image);
            ImageView titleImage = dialog.findViewById(R.id.rate_title_image);

            button1Image.setImageDrawable(context.getResources().getDrawable(R.drawable.rate_yes_icon));
            button2Image.setImageDrawable(context.getResources().getDrawable(R.drawable.rate_no_icon));
            titleImage.setImageDrawable(context.getResources().getDrawable(R.drawable.rate_title_icon));
            rateText.setText(context.getString(R.string.rate_now));
            noRateText.setText(context.getString(R.string.rate_later));
            // The button captions are hidden; the icons and the yes and no texts carry the labels.
            button1Text.setVisibility(View.GONE);
            button2Text.setVisibility(View.GONE);
            // A blank line, made of two CRLF pairs, separates the title from the body.
            title.setText(context.getString(R.string.rate_message_title) + "\r\n" + "\r\n" + context.getString(R.string.rate_message_body));

            View.OnClickListener buttonClicked = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    // The layout container and the image inside it act as the same button, because
                    // each has its own click listener.
                    if (id == R.id.rate_button1 || id == R.id.rate_button1_image) {

                        SettingsManager settingsManager = new SettingsManager(context);
                        // Storing rate_now before leaving makes shouldPrompt return false from now
                        // on.
                        settingsManager.storeSetting(context.getString(R.string.setting_has_rated), context.getString(R.string.rate_now), context.getString(R.string.settings_file));

                        tracker.formulaButton(null, context.getString(R.string.tag_rating_prompt), context.getString(R.string.rate_now), null, context.getString(R.string.value_none), true);

                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
                        // NEW_TASK starts the store page as its own task, separate from this
                        // activity's stack.
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(goToMarket);
                        dialog.cancel();
                    }
                    else if (id == R.id.rate_button2 || id == R.id.rate_button2_image) {
                        // The later choice only logs and closes the dialog. Nothing is stored, so
                        // the next milestone prompts again.
                        tracker.formulaButton(null, context.getString(R.string.tag_rating_prompt), context.getString(R.string.rate_later), null, context.getString(R.string.value_none), true);
                        dialog.cancel();
                    }
                }
            };

            button1.setOnClickListener(buttonClicked);
            button2.setOnClickListener(buttonClicked);
            button1Image.setOnClickListener(buttonClicked);
            button2Image.setOnClickListener(buttonClicked);

            dialog.show();
        }
        catch (Exception e) {
            logger.log(context.getString(R.string.tag_rating_prompt), context.getString(R.string.log_point_three), e.getMessage());
        }
    }
}
