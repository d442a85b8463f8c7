/*
 * Sends a feedback form of name, contact and message to a remote endpoint as an HTTP body on a
 * background AsyncTask, then may show a toast with the outcome. send starts UploadTask, whose
 * doInBackground builds the body, opens the connection, writes the bytes and reads the whole
 * response. At the first error it sets the shared failed flag and returns. onPostExecute then runs
 * on the main thread and uses failed and showToast to pick the toast.
 */
package app.colors;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import res.R;
import app.logging.ErrorLogger;

public class DataUploader {

    private Context context;
    private String name;
    private String message;
    private String contact;
    private ErrorLogger logger;
    /**
     * When true, a toast is also shown on success; the failure toast does not depend on this flag.
     */
    boolean showToast;
    /**
     * Shared state: doInBackground clears or sets it, and onPostExecute reads it after the
     * background work has returned.
     */
    boolean failed;


    public DataUploader(Context context, String name, String contact, String message, boolean showToast) {
        this.context = context;
        this.name = name;
        this.message = message;
        this.contact = contact;
        this.showToast = showToast;
        logger = new ErrorLogger(context);
    }

    /**
     * Swallows the IOException from close, so cleanup inside an error path cannot throw over the
     * original failure; null is ignored.
     */
    private void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the outcome is reported only through the toast and the error log. The
     * anonymous Object subclass exists only to read the enclosing method's name, here send, for
     * the log entry.
     */
    public void send() {

        try {

            UploadTask uploadTask = new UploadTask();
            uploadTask.execute();
        }
        catch (Exception e) {
            logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    private class UploadTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... n) {

            // Below API level 19 the task returns before building or sending anything.
            if (Build.VERSION.SDK_INT < 19) return null;

            //Cleared here and set again if anything goes wrong
            failed = false;
            byte [] output;

            try {
                // Values are URL-encoded and joined by '&'. The message is last and has no trailing
                // '&'.
                String charset = context.getString(R.string.post_encoding);
                // The prefix and action are inserted as-is; only the three user values pass
                // through URLEncoder with the configured charset.
                String data = context.getString(R.string.post_prefix) + context.getString(R.string.post_feedback_action) + "&";
                data = data + context.getString(R.string.post_param_name) + URLEncoder.encode(name, charset) + "&";
                data = data + context.getString(R.string.post_param_contact) + URLEncoder.encode(contact, charset) + "&";
                data = data + context.getString(R.string.post_param_message) + URLEncoder.encode(message, charset);
                System.out.println(data);
                // The body is turned into bytes with the same charset used for encoding, so the
                // length header below matches what is written.
                output = data.getBytes(charset);
            }
            catch(UnsupportedEncodingException e) {
                failed = true;
                logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
                return null;
            }

            int outputLength = output.length;

            //create the URL
            URL url;

            try {
                url = new URL(context.getString(R.string.feedback_url));
            }
            catch (MalformedURLException e) {
                failed = true;
                logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
                return null;
            }

            HttpURLConnection connection;
            try {
                connection = (HttpURLConnection) url.openConnection();
            }
            catch (IOException e) {
                failed = true;
                logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
                return null;
            }

            connection.setDoOutput(true);
            // Redirects are not followed automatically, so the body is posted only to the
            // configured URL.
            connection.setInstanceFollowRedirects(false);

            try {
                connection.setRequestMethod(context.getString(R.string.post_method));
            }
            catch(ProtocolException e) {
                failed = true;
                logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
                return null;
            }

            connection.setRequestProperty(context.getString(R.string.request_header_one), context.getString(R.string.request_value_one));
            connection.setRequestProperty(context.getString(R.string.request_header_two), context.getString(R.string.request_value_two));
            connection.setRequestProperty(context.getString(R.string.request_header_three), context.getString(R.string.request_value_three));
            connection.setRequestProperty(context.getString(R.string.request_header_four), context.getString(R.string.request_value_four));
            // The length header carries the byte count of the encoded body, not its character
            // count.
            connection.setRequestProperty(context.getString(R.string.request_header_length), Integer.toString(outputLength));
            connection.setUseCaches(false);

            DataOutputStream outputStream;

            try {
                // Getting the output stream opens the connection implicitly. On failure the
                // connection is disconnected before returning.
                outputStream = new DataOutputStream(connection.getOutputStream());
            }
            catch(IOException e) {
                failed = true;
                connection.disconnect();
                logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
                return null;
            }

            try {
                outputStream.write(output);
                // Closing the stream ends the request body before the response is requested.
                outputStream.close();
            }
            catch(IOException e) {
                failed = true;
                closeQuietly(outputStream);
                connection.disconnect();
                logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
                return null;
            }

            BufferedInputStream input;

            try {
                // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply lands in
                // this catch and marks the upload failed.
                input = new BufferedInputStream(connection.getInputStream());
            }
            catch(IOException e) {
                failed = true;
                connection.disconnect();
                logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
                return null;
            }

            // The response is decoded with the platform default charset and each line is
            // re-terminated with a newline. The text is only printed, never parsed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            catch(IOException e) {
                failed = true;
                closeQuietly(reader);
                connection.disconnect();
                logger.log(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
                return null;
            }

            closeQuietly(reader);
            connection.disconnect();
            String result = sb.toString();
            System.out.println(result);

            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, which is why the toast is created
         * here and not in the background.
         */
        protected void onPostExecute(Void n) {

            super.onPostExecute(n);

            // The failure toast takes priority; the success toast needs both no failure and
            // showToast.
            if (failed) {
                Toast.makeText(context, context.getString(R.string.feedback_failed), Toast.LENGTH_LONG).show();
            }
            else if (showToast) {
                Toast.makeText(context, context.getString(R.string.feedback_sent), Toast.LENGTH_LONG).show();
            }

        }
    }

}
