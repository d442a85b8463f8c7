/*
 * Posts three report requests, one per report type, each on its own background AsyncTask. Each
 * task saves a value cut from the server response into settings under its type name. The body is
 * the post prefix, report action, app name and type concatenated without URL encoding. Each step
 * of the HTTP exchange logs a distinct log point and returns on failure, so nothing is stored
 * unless the whole response was read and contains the marker.
 */
package app.colors;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import res.R;
import app.logging.ErrorLogger;
import app.store.SettingsManager;

public class ReportSender {

    private Context context;
    private ErrorLogger logger;
    /**
     * Holds only the most recently launched type. Each ReportTask keeps its own copy, which
     * shadows this field inside the task.
     */
    private String type;

    public ReportSender(Context context) {
        this.context = context;
        logger = new ErrorLogger(context);
    }

    /**
     * Each type gets a fresh task, because an AsyncTask instance can be executed only once.
     */
    public void sendReports() {
        type = context.getString(R.string.report_type_one);
        ReportTask reportTask = new ReportTask(type);
        reportTask.execute();

        type = context.getString(R.string.report_type_two);
        reportTask = new ReportTask(type);
        reportTask.execute();

        type = context.getString(R.string.report_type_three);
        reportTask = new ReportTask(type);
        reportTask.execute();
    }

    class ReportTask extends AsyncTask<Void, Void, Void> {

        private String type;

        public ReportTask(String type) {
            this.type = type;
        }

        /**
         * Below API level 19 no request is sent and nothing is stored.
         */
        protected Void doInBackground(Void... n) {

            if (Build.VERSION.SDK_INT < 19) return null;

            String appName = context.getString(R.string.report_app_name);
            // Unlike the feedback upload, these values are concatenated as-is, without URL
            // encoding.
            String data = context.getString(R.string.post_prefix) + context.getString(R.string.post_report_action) + appName;
            data = data + context.getString(R.string.post_param_type) + type;
            byte [] output;

            try {
                // Encoding with the configured charset fixes the byte count sent in the length
                // header.
                output = data.getBytes(context.getString(R.string.post_encoding));
            }
            catch(UnsupportedEncodingException e) {
                logger.log(context.getString(R.string.tag_report_sender), context.getString(R.string.log_point_one), e.getMessage());
                e.printStackTrace();
                return null;
            }

            int outputLength = output.length;

            //create the URL
            URL url;

            try {
                url = new URL (context.getString(R.string.report_url));
            }
            catch (MalformedURLException e) {
                logger.log(context.getString(R.string.tag_report_sender), context.getString(R.string.log_point_two), e.getMessage());
                e.printStackTrace();
                return null;
            }

            HttpURLConnection connection;

            try {
                connection = (HttpURLConnection) url.openConnection();
            }
            catch (IOException e) {
                logger.log(context.getString(R.string.tag_report_sender), context.getString(R.string.log_point_three), e.getMessage());
                e.printStackTrace();
                return null;
            }

            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(false);

            try {
                connection.setRequestMethod(context.getString(R.string.post_method));
            }
            catch(ProtocolException e) {
                logger.log(context.getString(R.string.tag_report_sender), context.getString(R.string.log_point_four), e.getMessage());
                e.printStackTrace();
                // From this point a connection object exists, so each failure path disconnects it
                // before returning.
                connection.disconnect();
                return null;
            }

            connection.setRequestProperty(context.getString(R.string.request_header_one), context.getString(R.string.request_value_one));
            connection.setRequestProperty(context.getString(R.string.request_header_two), context.getString(R.string.request_value_two));
            connection.setRequestProperty(context.getString(R.string.request_header_three), context.getString(R.string.request_value_three));
            connection.setRequestProperty(context.getString(R.string.request_header_four), context.getString(R.string.request_value_four));
            connection.setRequestProperty(context.getString(R.string.request_header_length), Integer.toString(outputLength));
            connection.setUseCaches(false);

            DataOutputStream outputStream;

            try {
                outputStream = new DataOutputStream(connection.getOutputStream());
            }
            catch(IOException e) {
                logger.log(context.getString(R.string.tag_report_sender), context.getString(R.string.log_point_five), e.getMessage());
                e.printStackTrace();
                connection.disconnect();
                return null;
            }

            try {
                outputStream.write(output);
                outputStream.close();
            }
            catch(IOException e) {
                logger.log(context.getString(R.string.tag_report_sender), context.getString(R.string.log_point_six), e.getMessage());
                e.printStackTrace();
                connection.disconnect();
                return null;
            }

            BufferedInputStream input;

            try {
                // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply ends the
                // task here without storing anything.
                input = new BufferedInputStream(connection.getInputStream());
            }
            catch(IOException e) {
                logger.log(context.getString(R.string.tag_report_sender), context.getString(R.string.log_point_seven), e.getMessage());
                e.printStackTrace();
                connection.disconnect();
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                // The reader is closed only on this success path; closing it also closes the
                // wrapped stream.
                reader.close();
            }
            catch(IOException e) {
                logger.log(context.getString(R.string.tag_report_sender), context.getString(R.string.log_point_eight), e.getMessage());
                e.printStackTrace();
                connection.disconnect();
                return null;
            }

            String result = sb.toString();
            connection.disconnect();
            //store the value found in the response under the report type
            String param = context.getString(R.string.report_result_param);

            // The response must be longer than 13 characters and contain the marker before it is
            // sliced; any other reply is ignored.
            if (result.length() > 13 && result.contains(context.getString(R.string.report_result_marker))) {

                SettingsManager settingsManager = new SettingsManager(context);
                // The value starts five characters after the first occurrence of the result
                // parameter and stops two characters before the end. Because every line was given
                // a trailing newline, that cut drops the final newline plus one more character.
                result = result.substring(result.indexOf(param) + 5, result.length() - 2);
                // The type string itself is the settings key, so each report type overwrites only
                // its own stored value.
                settingsManager.storeSetting(type, result, context.getString(R.string.settings_file));
            }

            return null;
        }

        /**
         * Nothing happens on the main thread after a report; the result shows only through the
         * stored setting.
         */
        protected void onPostExecute(Void n) {
            super.onPostExecute(n);
        }
    }
}
