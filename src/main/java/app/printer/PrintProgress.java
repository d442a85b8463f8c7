/*
 * Tracks the state of one print run and mirrors it on three views in the hosting activity: a
 * progress bar, a done icon and an alert icon. showProgress starts a run by clearing the flags and
 * stamping the start time. showError records a message and sets pending. finishPrint computes the
 * elapsed seconds, marks the run done and increments a stored print counter. View changes go
 * through runOnUiThread, so the methods can be called from worker threads. The Context-only
 * constructor leaves activity and views null, so those instances only hold state.
 */
package app.printer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import res.IdRes;
import res.StringIds;
import app.store.SettingsManager;

import java.util.Calendar;
import java.util.Date;

public class PrintProgress {


    /**
     * Limits the error analytics event to one per run; showProgress clears it.
     */
    private boolean dialogShown;
    private String message;
    private String statusText;
    private Date startTime;
    private Date endTime;
    /**
     * Elapsed time of the last finished run, in whole seconds.
     */
    private long time = 0;
    private Activity activity;
    private int count;
    private boolean done;
    /**
     * Set by showError and cleared by showProgress or clearPending, so callers can poll for an
     * unhandled error.
     */
    private boolean pending;
    private ProgressBar progressBar;
    private ImageView doneView;
    private ImageView alertView;
    private ErrorLogger logger;
    private Context context;
    /**
     * Empty string passed as the label of each analytics event.
     */
    private String dialogTitle;

    /**
     * The views are looked up by id in this activity, so its layout must contain all three for the
     * UI runnables to work.
     */
    public PrintProgress(Activity act) {
        if (act != null) {
            this.context = act.getApplicationContext();
            activity = act;
            logger = new ErrorLogger(context);
            try {
                message = context.getString(StringIds.empty_text);
                doneView = (ImageView) act.findViewById(IdRes.print_done_icon);
                alertView = (ImageView) act.findViewById(IdRes.print_alert_icon);
                progressBar = (ProgressBar) act.findViewById(IdRes.print_progress_bar);
                dialogTitle = context.getString(StringIds.empty_text);
            } catch (Exception e) {
                logger.logError(context.getString(StringIds.log_tag_print_progress), context.getString(StringIds.log_step_setup), e.getMessage());
            }
        }
    }

    /**
     * No activity and no views: showProgress and finishPrint skip their view work, and showError's
     * runOnUiThread call throws into its catch.
     */
    public PrintProgress(Context c) {
        this.context = c;
        logger = new ErrorLogger(context);
    }


    /**
     * Clears only the status text, done and count; pending, message and dialogShown are reset only
     * by showProgress.
     */
    public void reset() {
        statusText = context.getString(StringIds.empty_text);
        done = false;
        count = 0;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getMessage() {

        return message;
    }


    public int getCount() {
        return count;
    }

    public void incrementCount() {
        count++;
    }

    /**
     * Must run before finishPrint, which subtracts startTime; without it startTime is null,
     * finishPrint's catch logs the failure and done stays false.
     */
    public void showProgress(final LinearLayout linlaHeaderProgress) {
        try {
            pending = false;
            done = false;
            dialogShown = false;
            count = 0;
            message = context.getString(StringIds.empty_text);
            startTime = Calendar.getInstance().getTime();
            statusText = context.getString(StringIds.status_started);
            if (activity != null) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            linlaHeaderProgress.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            alertView.setVisibility(View.GONE);
                            doneView.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    logger.logError(context.getString(StringIds.log_tag_print_progress), context.getString(StringIds.log_step_send), e.getMessage());
                }
            }


        } catch (Exception e) {
            if (context != null)
                logger.logError(context.getString(StringIds.log_tag_print_progress), context.getString(StringIds.log_step_init), e.getMessage());
        }
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isDone() {
        return done;
    }

    public void clearPending() {
        pending = false;
    }

    public void setStatusText(String text) {
        statusText = text;
    }

    /**
     * message and pending change at once on the calling thread; the icon changes happen later on
     * the UI thread.
     */
    public void showError(final String error) {
        message = error;
        pending = true;
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    progressBar.setVisibility(View.GONE);
                    doneView.setVisibility(View.GONE);
                    alertView.setVisibility(View.VISIBLE);
                    try {
                        // the error is reported only once per print
                        if (!dialogShown) {
                            new AnalyticsTracker(context).logEvent(null, context.getString(StringIds.log_tag_print_progress), context.getString(StringIds.print_error_prefix) + " " + error, null, dialogTitle, true);
                        }
                        dialogShown = true;
                    } catch (Exception e) {
                    }


                }
            });

        } catch (Exception e) {
            logger.logError(context.getString(StringIds.log_tag_print_progress), context.getString(StringIds.log_step_show_error), e.getMessage());
        }
    }


    public void finishPrint() {
        try {
            endTime = Calendar.getInstance().getTime();
            // Integer division drops the fraction: 12,750 ms gives time = 12.
            long diff = endTime.getTime() - startTime.getTime();
            time = diff / 1000;
            done = true;
            message = context.getString(StringIds.empty_text);
            final String contentString = " " + context.getString(StringIds.print_time_prefix) + time + " " + context.getString(StringIds.print_time_unit) + context.getString(StringIds.print_time_suffix);
            statusText = context.getString(StringIds.status_finished) + contentString;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        doneView.setVisibility(View.VISIBLE);
                        alertView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        try {
                            new AnalyticsTracker(context).logEvent(null, context.getString(StringIds.log_tag_print_progress), contentString, null, dialogTitle, true);
                            SettingsManager dataHandler = new SettingsManager(context);

                            // A missing or non-numeric stored count is treated as 0, so the first
                            // finished print stores "1".
                            int prints = 0;
                            try {
                                prints = Integer.parseInt(dataHandler.getSetting(context.getString(StringIds.print_count_key)));
                            } catch (Exception e) {
                            }
                            prints++;
                            dataHandler.storeSetting( context.getString(StringIds.print_count_key), Integer.toString(prints), context.getString(StringIds.print_count_section));
                         } catch (Exception e) {
                            logger.logError(context.getString(StringIds.log_tag_print_progress), context.getString(StringIds.log_step_finish), e.getMessage());
                        }


                    }
                });

            }
        } catch (Exception e) {
            if (context != null)
                logger.logError(context.getString(StringIds.log_tag_print_progress), context.getString(StringIds.log_step_finish_print), e.getMessage());
        }
    }

}
