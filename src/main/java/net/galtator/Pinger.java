/*
 * Tests whether a host answers in three ways. pingShell runs a ping command from resources and
 * treats exit code 0 as success. isReachable blocks on InetAddress.isReachable with a 200 ms
 * timeout. checkReachableAsync runs that check on a new thread and shows the outcome as a toast.
 * Failures in the synchronous paths are logged with the message passed through
 * ErrorMessageFormatter.
 */
package net.galtator;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.logging.ErrorLogger;
import app.store.ErrorMessageFormatter;

import java.net.InetAddress;

import res.StringIds;

public class Pinger {

    public boolean pingShell(Context aContext, String host) {
        Runtime runtime = Runtime.getRuntime();
        Process mIpAddrProcess = null;
        try
        {
            // Command and host are joined into one string, which Runtime.exec splits on whitespace
            // into arguments.
            mIpAddrProcess = runtime.exec(aContext.getString(StringIds.pingCommand) + " " + host);
            // waitFor blocks until the process exits; any nonzero exit code counts as unreachable.
            int mExitValue = mIpAddrProcess.waitFor();

            if(mExitValue == 0) {
                return true;
            } else {
                return false;
            }
        }
        catch (Exception e) {
            ErrorLogger alertHelper = new ErrorLogger(aContext);
            alertHelper.logError(aContext.getString(StringIds.pingerTag), aContext.getString(StringIds.unknownHostError), new ErrorMessageFormatter(aContext).toSafeString(e.getMessage()));
        }
        finally {
            // Runs on every path, including the returns above, so a started process is destroyed.
            if (mIpAddrProcess != null) {
                mIpAddrProcess.destroy();
            }
        }
        // Reached only after an exception was logged.
        return false;
    }

    public boolean isReachable(String hostName, Context aContext) {
        try  {
            // A failed name lookup or an I/O error ends in the catch and yields false.
            return InetAddress.getByName(hostName).isReachable(200);
        } catch (Exception e) {
            ErrorLogger alertHelper = new ErrorLogger(aContext);
            alertHelper.logError(aContext.getString(StringIds.pingerTag), aContext.getString(StringIds.ioError), new ErrorMessageFormatter(aContext).toSafeString(e.getMessage()));
            return false;
        }
    }

    public void checkReachableAsync(final String hostName, final Context aContext, final Activity aActivity) {

        try  {
            // start returns at once; the outcome reaches the user only as a toast.
            new ReachabilityThread(this, hostName,aActivity,aContext).start();
        } catch (Exception e) {
            ErrorLogger alertHelper = new ErrorLogger(aContext);
            alertHelper.logError(aContext.getString(StringIds.pingerTag), aContext.getString(StringIds.ioError), new ErrorMessageFormatter(aContext).toSafeString(e.getMessage()));
        }
    }

    class ReachabilityThread extends Thread {

        final String host;
        final Activity activity;
        final Context context;

        ReachabilityThread(Pinger pPinger, final String hostName, final Activity aActivity, final Context aContext) {
            host = hostName;
            activity = aActivity;
            context = aContext;
        }

        @Override
        public void run() {

            try {
                // Toasts must be shown from the UI thread, so the result is posted through the
                // activity.
                if (InetAddress.getByName(host).isReachable(200)) {
                    activity.runOnUiThread(new ReachableToast());
                }
                else {
                    activity.runOnUiThread(new UnreachableToast());
                }
            }
            catch (Exception e) {
                // Failures here are only printed, and no toast appears.
                e.printStackTrace();
            }
        }

        class ReachableToast implements Runnable {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(StringIds.hostReachable), Toast.LENGTH_LONG).show();
            }
        }

        class UnreachableToast implements Runnable {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(StringIds.hostUnreachable), Toast.LENGTH_LONG).show();
            }
        }
    }
}
