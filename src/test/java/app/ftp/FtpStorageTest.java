package app.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.core.socket.ServerSocketFactory;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import app.label.LabelExportActivity;
import app.label.LabelFilesTest;
import app.label.LabelManager;
import app.label.LabelTemplateActivity;
import app.model.Project;
import app.store.AppConfigDatabase;
import res.StringIds;

/**
 * Label storage on FTP, against a real FTP server (MockFtpServer's FakeFtpServer) on 127.0.0.1.
 * The app connects to the FTP default port 21 (it has no port setting), so the server takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpStorageTest {

    private static final ServerSocketFactory LOOPBACK = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());

    private FakeFtpServer server;
    private FileSystem files;
    private Context context;

    @Before
    public void setUp() throws Exception {
        files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        server = new FakeFtpServer() {
            {
                serverSocketFactory = LOOPBACK;
            }

            @Override
            protected Session createSession(Socket socket) {
                Session session = super.createSession(socket);
                try {
                    Field passive = session.getClass().getDeclaredField("serverSocketFactory");
                    passive.setAccessible(true);
                    passive.set(session, LOOPBACK);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return session;
            }
        };
        server.setServerControlPort(21);
        server.addUserAccount(new UserAccount("labels", "secret", "/"));
        server.setFileSystem(files);
        server.start();

        context = RuntimeEnvironment.getApplication();
        LabelFilesTest.firstStart(context);
        AppConfigDatabase settings = new AppConfigDatabase(context);
        settings.getConfig("Storage");
        settings.setConfig("Storage", context.getString(StringIds.storageFtp));
        settings.setConfig("FTPAddress", "127.0.0.1");
        settings.setConfig("FTPUsername", "labels");
        settings.setConfig("FTPPassword", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitFor(String path, boolean present) throws InterruptedException {
        for (int i = 0; i < 100 && files.exists(path) != present; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(path, present, files.exists(path));
    }

    @Test
    public void labelIsSavedListedOpenedAndDeletedOnTheServer() throws Exception {
        LabelTemplateActivity template = new LabelTemplateActivity(context, "unused");
        template.parseTemplate("[[SET-__START]]\n[[SET-___NAME]]ftp\n[[SET-__WIDTH]]40\n[[SET-_HEIGHT]]20\n[[SET-___STOP]]\n"
                + "[[TEX-_START]]=\n[[TEX-___IID]]t1\n[[TEX-_TDATA]]Stored on FTP\n[[TEX-__STOP]]=\n");
        Project label = template.getDocument();

        new LabelExportActivity(label, "ftp", context, Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        waitFor("/ftp.blf", true);
        waitFor("/ftp.png", true);

        LabelManager labels = new LabelManager(context, "LABEL", null, null, null);
        assertEquals(Arrays.asList("ftp"), labels.listNames());
        assertEquals(6, labels.loadThumbnail("ftp").getWidth());
        assertEquals("Stored on FTP", new LabelTemplateActivity(context, "ftp").getDocument().getMarker(0).getTextData());

        new LabelManager(context, "LABEL", "ftp", null, null).deleteLabel();
        waitFor("/ftp.blf", false);
        waitFor("/ftp.png", false);
        assertFalse(files.isDirectory("/ftp.blf"));
        assertTrue(labels.listNames().isEmpty());
    }
}
