package net.galtator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.printer.PrintProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketSenderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void refusedConnectionGivesTheFailureText() throws Exception {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PrintProgress progress = new PrintProgress(context);
        String reply = new SocketSender("127.0.0.1", port, "~HS", true, "Windows-1252", false, context, progress)
                .execute().get();
        assertEquals(context.getString(res.StringIds.sendFailed), reply);
        assertTrue(progress.isPending());
    }
}
