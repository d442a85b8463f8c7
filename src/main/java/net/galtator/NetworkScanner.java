/*
 * Scans the addresses that share the first three parts of the device's local address, with host
 * suffixes 1 to 254. The constructor derives the prefix, and startScan launches one PingTask per
 * suffix. Each task checks reachability in the background, adds reachable hosts to the shared
 * results list, and refreshes the ListView. The status text and progress bar change when the task
 * for suffix 254 finishes, or at once if no prefix exists. Errors are logged, not thrown.
 */
package net.galtator;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.logging.ErrorLogger;

import java.util.ArrayList;
import java.util.StringTokenizer;

import res.LayoutIds;
import res.StringIds;

public class NetworkScanner {

    private String localIp;
    private String baseAddress;
    /**
     * Shared by all PingTasks and backing every adapter made in onPostExecute; it is changed only
     * on the UI thread.
     */
    private ArrayList<String> results = new ArrayList<String>();
    private Activity activity;
    private TextView statusText;
    private ProgressBar progressBar;
    private Context context;
    private ListView listView;
    private ErrorLogger alertHelper;

    public NetworkScanner(Context aContext, ListView aListView, TextView aStatusText, ProgressBar aProgressBar, Activity aActivity){

        context = aContext;
        listView = aListView;
        activity = aActivity;
        statusText = aStatusText;
        progressBar = aProgressBar;
        alertHelper = new ErrorLogger(context);

        try {
            localIp = new LicenseChecker().getLocalAddress(true);

            String point = aContext.getString(StringIds.ipSeparator);

            StringTokenizer st = new StringTokenizer(localIp, point);

            // Fewer than three tokens makes nextToken throw NoSuchElementException, which the
            // catch logs, leaving baseAddress null.
            String token1 = st.nextToken();
            String token2 = st.nextToken();
            String tokoen3 = st.nextToken();

            baseAddress = token1 + point + token2 + point + tokoen3 + point;
        } catch (Exception e) {
            alertHelper.logError(aContext.getString(StringIds.scannerTag), aContext.getString(StringIds.unknownHostError), e.getMessage());
        }
    }

    public void startScan() {
        // No task would ever reach the finish check, so the error is shown and the progress bar
        // hidden here.
        if (baseAddress == null) {
            statusText.setText(context.getString(StringIds.unknownHostError));
            progressBar.setVisibility(View.GONE);
            return;
        }
        try {
            // Uses suffixes 1 to 254 and skips 0 and 255; each host needs a new task, because an
            // AsyncTask executes only once.
            for (int i = 1; i < 255; i++) {

                String currentHost = baseAddress + i;
                new PingTask().execute(currentHost);

            }

        } catch (Exception e) {
            alertHelper.logError(context.getString(StringIds.scannerTag), context.getString(StringIds.closeError), e.getMessage());
        }
    }

    private class PingTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                final String currentHost = params[0];

                Pinger pinger = new Pinger();
                if (pinger.isReachable(currentHost, context)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread so the list changes only on the thread where
                            // the adapter reads it.
                            results.add(currentHost);
                        }
                    });
                }

                // The host is returned whether or not it answered, so the finish check in
                // onPostExecute runs for every suffix.
                return currentHost;
            } catch (Exception e) {
                alertHelper.logError(context.getString(StringIds.scannerTag), context.getString(StringIds.pingError), e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A fresh adapter over the same list is set after each task; this already runs on
                // the UI thread, so the posted notify runs at once.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, LayoutIds.listItem, results);
                listView.setAdapter(arrayAdapter);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        arrayAdapter.notifyDataSetChanged();
                    }
                });

                // last pass ?
                if (result.endsWith(Integer.toString(254))) {
                    // Only the host built with suffix 254 ends in '254'; a null result from a
                    // failed ping ends in the catch below.
                    statusText.setText(context.getString(StringIds.scanFinished) + " " + context.getString(StringIds.scanFinishedDetail));
                    progressBar.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                alertHelper.logError(context.getString(StringIds.scannerTag), context.getString(StringIds.listUpdateError), e.getMessage());
            }
        }
    }
}
