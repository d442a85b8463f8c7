/*
 * A background service that watches a path taken from settings and, when triggered, renders the
 * first page of a PDF to a bitmap, turns it into a one-note label project and sends that project
 * to the default printer. onCreate reads the mode, the path and the label size, scale, type and
 * rotation from settings. It then starts a 5-second timer that rebuilds the FileObserver whenever
 * watching is false, and a half-second timer that records the observer. Observer events are posted
 * to the main looper, where the chain delayedPrint, printFile, printOn, printLabel runs.
 * printLabel signals success by setting pdfDocument, which printOn then hands to a PrintJob;
 * printDocument reuses printOn with values supplied by the caller.
 */
package talvorix.editors.shared.shared_services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import app.logging.ErrorLogger;

import app.label.LabelExportActivity;
import app.label.LabelManager;

import app.label2.BitmapSaver;
import app.label2.PdfPageRenderer;

import app.model.ConfigItem;
import app.model.Project;
import app.model.ThumbnailItem;

import app.printer.PrintJob;
import app.printer.PrintProgress;

import app.printer2.PrinterSettings;

import app.store.PrinterDatabase;
import app.store.SettingsManager;

import res.StringIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AutomationPDFService extends Service{

    /**
     * The observer built by the latest watchDirectory call; onDestroy stops it.
     */
    private FileObserver directoryObserver = null;
    private String observedPath;
    private Timer scanTimer;
    private TimerTask scanTask;
    private Timer pathTimer;
    private TimerTask pathTask;
    private PrintProgress printHelper;
    /**
     * Handoff between printLabel and printOn: printOn clears it, and printLabel assigns it only
     * after the render and the bitmap save both succeed.
     */
    private Project pdfDocument;

    /**
     * Decimal strings parsed with Double.parseDouble; a value that is not numeric throws
     * NumberFormatException in printLabel.
     */
    private String labelWidth;
    private String labelHeight;
    private String documentType;
    private String documentScale;
    private String documentRotation;

    final Handler mainHandler = new Handler();
    /**
     * running lets onDestroy cancel the timers only after onCreate has set them up. watching is
     * false when no observer is active, and the next scanTask tick then calls watchDirectory
     * again.
     */
    boolean running = false;
    boolean watching = false;
    private ErrorLogger logger;

    /**
     * Works on copies of the size, scale, type and rotation fields. Each early return leaves
     * pdfDocument null, and printOn treats that as a failure.
     */
    private void printLabel(String path, String fileName) {

        String currentRotation = documentRotation;
        String currentHeight = labelHeight;
        String currentWidth = labelWidth;
        String currentScale = documentScale;
        String currentType = documentType;

        Bitmap bitmap = null;
        PdfPageRenderer pdfRenderer = new PdfPageRenderer(getApplicationContext(), path, (int) Double.parseDouble(currentWidth), (int) Double.parseDouble(currentHeight), currentScale, currentRotation, 8);

        // The first rendered page becomes the bitmap. An empty page list throws
        // IndexOutOfBoundsException, which is logged, and bitmap stays null.
        if (pdfRenderer.renderPages() != null) {
            try {
                if (pdfRenderer.renderPages().get(0) != null) {
                    bitmap = pdfRenderer.renderPages().get(0);
                }
            } catch (IndexOutOfBoundsException e) {
                logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            }
        }

        if (pdfRenderer.renderPages() != null) {
            try {
                if (pdfRenderer.renderPages().get(0) != null) {
                    bitmap = pdfRenderer.renderPages().get(0);
                }
            } catch (IndexOutOfBoundsException e) {
                logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            }
        }

        if (bitmap == null){
            Toast.makeText(getApplicationContext(), getString(StringIds.errorPdfConversion), Toast.LENGTH_LONG).show();
            return;
        }

        BitmapSaver bitmapSaver = new BitmapSaver(getApplicationContext(), bitmap, fileName);
        try {
            bitmapSaver.save();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(StringIds.errorPdfConversion), Toast.LENGTH_LONG).show();
            logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            return;
        }
        String currentFile = bitmapSaver.getPath();
        // Removes every dot from the name: "invoice.pdf" becomes "invoicepdf".
        String currentTitle = fileName.replace(".", "");
        // The canvas is one unit smaller than the label on each side: a 100 x 50 label gives a
        // 99.0 x 49.0 canvas.
        String currentHeightCanvas = Double.toString(Double.parseDouble(currentHeight) - 1);
        String currentWidthCanvas = Double.toString(Double.parseDouble(currentWidth) - 1);
        String currentOrientation = getString(StringIds.orientationDefault);
        // Either sideways rotation swaps the canvas sides: 100 x 50 gives width 49.0 and height
        // 99.0. The orientation is the default value in both branches.
        if (currentRotation.equals(getString(StringIds.rotationSideways)) || currentRotation.equals(getString(StringIds.rotationSidewaysFitWidth))) {
            currentOrientation = getString(StringIds.orientationDefault);
            currentHeightCanvas = Double.toString(Double.parseDouble(currentWidth) - 1);
            currentWidthCanvas = Double.toString(Double.parseDouble(currentHeight) - 1);
        }

        ConfigItem configItem = new ConfigItem(getApplicationContext(),
                currentTitle,
                currentWidth,
                currentHeight,
                getString(StringIds.labelTitleDefault),
                currentType,
                currentOrientation,
                getString(StringIds.labelTitleDefault),
                getString(StringIds.labelSettingDefault),
                getString(StringIds.labelTemplateDefault)
        );
        pdfDocument = new Project(configItem);
        // The factor 8 cancels out, so dpi2 / dpi equals (pageWidth / pageHeight) × (height /
        // width), the page's aspect ratio compared with the label's. Example: a 100 x 50 label on
        // an 800 x 600 page gives 0.375, which is below 1. Without a fit-width rotation, the
        // canvas height becomes 49 and the width becomes 600 × 49 / 800 = 36.75. With a fit-width
        // rotation, the page width and height swap roles in each branch.
        if (currentScale.equals(getString(StringIds.scaleFit))) {
            double widthp = Double.parseDouble(currentWidth) * 8;
            double heightp = Double.parseDouble(currentHeight) * 8;
            double dpi = pdfRenderer.getPageHeight() / heightp;
            double dpi2 = pdfRenderer.getPageWidth() / widthp;
            double dpi_test_height = dpi2 / dpi;
            if (dpi_test_height < 1) {
                if (currentRotation.equals(getString(StringIds.rotationFitWidth)) || currentRotation.equals(getString(StringIds.rotationSidewaysFitWidth))) {
                    currentWidthCanvas = Double.toString(Double.parseDouble(currentWidth) - 1);
                    currentHeightCanvas = Double.toString(pdfRenderer.getPageWidth() * (Double.parseDouble(currentWidthCanvas) / pdfRenderer.getPageHeight()));
                } else {
                    currentHeightCanvas = Double.toString(Double.parseDouble(currentHeight) - 1);
                    currentWidthCanvas = Double.toString(pdfRenderer.getPageWidth() * (Double.parseDouble(currentHeightCanvas) / pdfRenderer.getPageHeight()));
                }
            } else {
                if (currentRotation.equals(getString(StringIds.rotationFitWidth)) || currentRotation.equals(getString(StringIds.rotationSidewaysFitWidth))) {
                    currentHeightCanvas = Double.toString(Double.parseDouble(currentHeight) - 1);
                    currentWidthCanvas = Double.toString(pdfRenderer.getPageHeight() * (Double.parseDouble(currentHeightCanvas) / pdfRenderer.getPageWidth()));
                } else {
                    currentWidthCanvas = Double.toString(Double.parseDouble(currentWidth) - 1);
                    currentHeightCanvas = Double.toString(pdfRenderer.getPageHeight() * (Double.parseDouble(currentWidthCanvas) / (pdfRenderer.getPageWidth())));
                }
            }
        }

        // The note points at the saved bitmap file and carries the canvas size worked out above.
        ThumbnailItem thumbnailItem = new ThumbnailItem(currentTitle,
                currentTitle,
                currentTitle,
                "1",
                "1",
                "0",
                currentHeightCanvas,
                currentWidthCanvas,
                currentFile,
                "SAVED",
                getString(StringIds.noteType));
        pdfDocument.addNote(thumbnailItem);

        LabelExportActivity labelExportActivity = new LabelExportActivity(pdfDocument, currentTitle, getApplicationContext(), bitmap);
        labelExportActivity.createShareFile();

        new LabelManager(getApplicationContext(), "LABEL", currentTitle, "", "").deleteLabel();
    }

    private boolean autoMode;

    private String watchPath;

    private SettingsManager settings;

    private void printFile(String path) {
        // The default printer comes from the printer database; a null result reaches printOn's
        // check and only produces a toast.
        String currentTitle =  getString(StringIds.labelTitleDefault);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(getApplicationContext(), getString(StringIds.requiresAndroidVersion) + " 5.0", Toast.LENGTH_LONG).show();
            return;
        }
        PrinterDatabase printerDatabase = new PrinterDatabase(getApplicationContext());
        printOn(printerDatabase.getDefaultPrinter(), path, currentTitle);
    }

    /**
     * Renders page 1 of the PDF at path and prints it on printerSettings, or only shows a Toast
     * when that printer lacks a model or an address.
     */
    private void printOn(PrinterSettings printerSettings, String path, String currentTitle) {
        if (printerSettings == null || printerSettings.getModel() == null || printerSettings.getAddress() == null) {
            Toast.makeText(getApplicationContext(), getString(StringIds.noPrinterConfigured), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), getString(StringIds.printingStarted), Toast.LENGTH_SHORT).show();
            printHelper.showProgress(null);
            // Clearing the field first means the null check below catches a failed render, rather
            // than a project left over from an earlier print.
            pdfDocument = null;
            // The file name is the text after the last "/": "/sdcard/in/a.pdf" gives "a.pdf", and
            // a path with no slash is used whole.
            printLabel(path, path.substring(path.lastIndexOf("/") + 1));
            if (pdfDocument == null) {
                return;
            }
            final PrintJob printJob = new PrintJob(printerSettings, pdfDocument, currentTitle, getApplicationContext(), null, false, null, printHelper);
            // The job runs on a later turn of the current thread's looper, after printOn has
            // returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    printJob.execute();
                }
            });
        }
    }

    /**
     * The same render-and-print path for one chosen document (ActivityPrintDocuments): page 1 of
     * the PDF at path, rendered with the given label size, type, scale and rotation, printed on
     * the given printer. It runs on the caller's thread, which must have a looper.
     */
    public static void printDocument(Context context, String path, PrinterSettings printerSettings, String width,
                                     String height, String type, String scale, String rotation, PrintProgress progress) {
        // The instance is never started by the system, so onCreate does not run and no settings,
        // timers or observer are set up. attachBaseContext gives it a Context, so getString and
        // getApplicationContext work, and only the fields printOn and printLabel read are filled
        // in.
        AutomationPDFService service = new AutomationPDFService();
        service.attachBaseContext(context);
        service.logger = new ErrorLogger(context);
        service.labelWidth = width;
        service.labelHeight = height;
        service.documentType = type;
        service.documentScale = scale;
        service.documentRotation = rotation;
        service.printHelper = progress;
        service.printOn(printerSettings, path, context.getString(StringIds.labelTitleDefault));
    }

    /**
     * Runs on the main thread through the observer's post. It stores a "triggered" state and a
     * timestamp in dd-MM-yyyy HH:mm:ss form, then blocks for 300 ms before printing. If the sleep
     * is interrupted, the error is logged and printing still goes ahead.
     */
    private void delayedPrint(String path) {
        String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        settings.storeSetting(getString(StringIds.keyAutomationState), getString(StringIds.automationTriggered), getString(StringIds.settingsFile));
        settings.storeSetting(getString(StringIds.keyAutomationTime), time, getString(StringIds.settingsFile));
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
        printFile(path);
    }

    /**
     * Sets watching to true before building the observer. In onEvent, every handled event returns
     * early, so watching only drops back to false on event 32768 or when an exception is caught.
     * In those cases scanTask builds a new observer within 5 seconds. If construction fails here,
     * watching is reset straight away so the next tick retries.
     */
    private void watchDirectory(){

        try {

            watching = true;

            directoryObserver =  new FileObserver(watchPath, FileObserver.ALL_EVENTS) {
                @Override
                public void onEvent(int event, final String path) {
                    // 0x8000 (IN_IGNORED): the watch has been removed
                    if (event != 32768) {

                            if (autoMode) {
                                try {
                                    // Auto mode reacts only to MOVED_TO events whose upper-cased
                                    // name ends with the extension string. path is relative to the
                                    // watched folder, so watchPath must end with "/". For example,
                                    // "scan.pdf" is printed as watchPath + "scan.pdf".
                                    if (event == FileObserver.MOVED_TO && path != null) {
                                        if (path.toUpperCase().endsWith(getString(StringIds.pdfExtension))) {
                                            // FileObserver calls onEvent on its own thread, while
                                            // the print chain shows Toasts and creates Handlers,
                                            // so the work is moved to the main looper.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    delayedPrint(watchPath + path);
                                                }
                                            });
                                        }
                                    }
                                    return;
                                } catch (Exception e) {
                                    logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                                }
                            } else {
                                // Outside auto mode, watchPath names a single file, and only a
                                // DELETE_SELF event on it calls delayedPrint, with watchPath as
                                // the path.
                                if (event != FileObserver.DELETE_SELF) {
                                    return;
                                }
                                try {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            delayedPrint(watchPath);
                                        }
                                    });
                                    return;
                                } catch (Exception e) {
                                    logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
                                }

                        }

                    }
                    watching = false;
                }
            };
            directoryObserver.startWatching();

        } catch (Exception e) {
            logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
            watching = false;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding to this service always throws, so it can only be used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        logger = new ErrorLogger(getApplicationContext());

        settings = new SettingsManager(getApplicationContext());
        boolean mode = settings.getSetting(
                getString(StringIds.keyAutomationMode)).equals(getString(StringIds.automationModeAuto));

        String currentPath;
        if (mode) {
            autoMode = true;
            // Example: a stored "/storage/in/doc.pdf" becomes "/storage/in/". The trailing slash
            // is kept because the auto branch of onEvent appends file names straight onto it.
            currentPath = settings.getSetting(
                    getString(StringIds.keyAutomationPath));
            // The settings keep the chosen document; Auto mode watches its folder.
            currentPath = currentPath.substring(0, currentPath.lastIndexOf("/") + 1);
        } else {
            autoMode = false;
            currentPath = settings.getSetting(
                    getString(StringIds.keyAutomationPath));
        }

        watchPath = currentPath;
        // Read once per service instance; later changes in settings take effect only when the
        // service is created again.
        documentRotation = settings.getSetting("documentLabelRotation");
        labelWidth = settings.getSetting("labelDefaultWidth");
        labelHeight = settings.getSetting("labelDefaultHeight");
        documentScale = settings.getSetting("documentLabelScale");
        documentType = settings.getSetting("documentLabelType");

        printHelper = new PrintProgress(getApplicationContext());


        // Timer ticks run on the timer's thread, so the check of watching and the call to
        // watchDirectory are posted to mainHandler. That keeps them on the thread where the
        // service was created. The first tick has no delay, and later ticks follow every 5000 ms.
        scanTask = new TimerTask() {
            public void run() {

                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (!watching) {
                                watchDirectory();
                            }
                        }
                    });
            }
        };


        scanTimer = new Timer();
        scanTimer.scheduleAtFixedRate(scanTask, 0, 5000);

        // Every 500 ms, on the timer's thread, stores the current observer's toString in
        // observedPath and writes it to standard output.
        pathTask = new TimerTask() {
            public void run() {
                if (directoryObserver != null) {
                    observedPath = directoryObserver.toString();
                    System.out.println(observedPath);
                }
            }
        };

        pathTimer = new Timer();
        pathTimer.scheduleAtFixedRate(pathTask, 0, 500);
        running = true;
    }

    @Override
    public void onDestroy() {
        // cancel stops further ticks, purge drops the cancelled task, and stopping the observer
        // ends further events for its path.
        if (running) {
            scanTimer.cancel();
            scanTimer.purge();
            scanTimer = null;
            pathTimer.cancel();
            if (directoryObserver != null) directoryObserver.stopWatching();
            running = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the default restart mode of Service unchanged; no command extras are read.
        return super.onStartCommand(intent, flags, startId);
    }

}
