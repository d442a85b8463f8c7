/*
 * Manages one label or list file, named at construction, across four storage back ends: a folder
 * tree on external storage, the app's private files directory, FTP and a server. The mode is read
 * from the "Storage" setting. The constructor and resolvePaths turn the kind and name into File
 * fields (data file, target copy, thumbnail, directory) and a file extension. Most public methods
 * then branch on storageMode: the two file modes use those fields, while FTP and server work goes
 * through AsyncTask subclasses whose get() blocks the caller until the reply arrives. Server
 * replies are kept in lastResult. loadThumbnail and importAll overwrite name, fileName or
 * dataFile, so later calls on the same instance see those new values.
 */
package app.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import res.R;
import app.ftp.FtpBitmapLoader;
import app.ftp.FtpLineReader;
import app.ftp.FtpProjectLister;
import app.ftp.FtpUploadTask;
import app.ftp.FtpUploader;
import app.logging.ErrorLogger;
import app.model.Project;
import app.printer.ServerSyncTask;
import app.store.AppConfigDatabase;
import app.store.LabelHistoryDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

/**
 * One instance carries the state for a single file name and kind; its path fields are only valid
 * after resolvePaths has run for the current storageMode.
 */
public class LabelManager {

    /**
     * Root of the external tree; the directory constants below are its direct subfolders, and
     * createDirectories builds them in this order.
     */
    private static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "TalvorixLabels";
    private static final String labelsDir = Environment.getExternalStorageDirectory() + File.separator + "TalvorixLabels" + File.separator + "Labels";
    private static final String importDir = Environment.getExternalStorageDirectory() + File.separator + "TalvorixLabels" + File.separator + "Import";
    private static final String listsDir = Environment.getExternalStorageDirectory() + File.separator + "TalvorixLabels" + File.separator + "Lists";
    /**
     * The only directory constant exposed outside the class.
     */
    public static final String imagesDir = Environment.getExternalStorageDirectory() + File.separator + "TalvorixLabels" + File.separator + "Images";
    private static final String templatesDir = Environment.getExternalStorageDirectory() + File.separator + "TalvorixLabels" + File.separator + "PCTemplates";

    private Context context;
    private File imageFile;
    private File dataFile;
    private File thumbFile;
    /**
     * Starts as the bare name; resolvePaths rewrites it into a full path with the extension before
     * it becomes dataFile.
     */
    private String fileName;
    /**
     * Like fileName, rewritten by resolvePaths into the path used for targetFile.
     */
    private String newName;
    private String kind;
    /**
     * Text written to the data file by saveContent and sent to FTP or the server; copyLabel and
     * publishLabel replace it with regenerated label text.
     */
    private String content;
    private String name;
    /**
     * Keeps the bare new name after newName has been turned into a path; used for the thumbnail
     * path and as the project's new title.
     */
    private String newTitle;
    /**
     * Set only by resolvePaths; listNames uses it to pick which files to return.
     */
    private String extension;
    /**
     * Directory that listNames scans in the file modes.
     */
    private File dirFile;
    private File targetFile;
    /**
     * Reply of the last server task; it is non-null from the start so the equals checks after
     * get() still run when get() threw on the first call.
     */
    private String lastResult = "";
    private ErrorLogger logger;
    private String currentDir;
    private AppConfigDatabase preferences;
    /**
     * Copy of the setting taken once in the constructor; later changes to the stored setting do
     * not reach this instance.
     */
    private String storageMode;
    /**
     * Last server task started; its result is read at once with get().
     */
    private AsyncTask<String, String, String> runningTask;

    /**
     * Constructeur.
     *
     * @param context is the context which creates this object
     * @param kind is the kind of file. Can be "GoLabel", "LIST", "LABEL", "BRIDGE"
     * @param name is the file name
     * @param content is the content of the file
     * @param newName is the new file name
     */
    public LabelManager(Context context, String kind, String name, String content, String newName) {
        this.context = context;
        fileName = name;
        this.kind = kind;
        this.content = content;
        this.name = name;
        this.newName = newName;
        newTitle = newName;
        logger = new ErrorLogger(context);
        preferences = new AppConfigDatabase(this.context);
        // Read before resolvePaths, because every path it builds depends on this mode.
        storageMode = preferences.getConfig("Storage");
        // A kind of "GoLabel" or "BRIDGE" uses local storage while FTP or server storage is selected.
        if ((kind.equals("GoLabel") || kind.equals("BRIDGE")) && (storageMode.equals(context.getResources().getString(R.string.storageFtp)) || storageMode.equals(context.getResources().getString(R.string.storageServer)))) {
            storageMode = context.getResources().getString(R.string.storageLocal);
        }
        // Needs storageMode already set, including the local override above.
        resolvePaths();
    }

    /**
     * Copie un fichier.
     *
     * @param src is the source file
     * @param dst is the destination file
     */
    private void copyFile(File src, File dst) throws IOException {
        // Copies in 1024-byte chunks until read reports end of stream; an existing dst is
        // overwritten.
        InputStream in = new FileInputStream(src);
        // The nested try blocks close the input even when the output cannot be opened, and close
        // both streams when a read or write fails.
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Crée en mémoire interne ou externe les dossiers nécessaire pour le
     * logiciel.
     */
    public void createDirectories() {
        // The private folders are always created; none of them depends on external storage.
        File file = new File(context.getFilesDir(), "Labels");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(context.getFilesDir(), "Lists");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(context.getFilesDir(), "Images");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(context.getFilesDir(), "PCTemplates");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(context.getFilesDir(), "Import");
        if (!file.exists()) {
            file.mkdir();
        }
        // The external tree is created only while external storage is mounted.
        Boolean extStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (extStorageAvailable) {
            // mkdir creates a single level, so the root must exist before its subfolders are made.
            file = new File(rootDir);
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(labelsDir);
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(listsDir);
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(imagesDir);
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(templatesDir);
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(importDir);
            if (!file.exists()) {
                file.mkdir();
            }
        }
    }

    /**
     * Removes the file in the current storage mode, then always drops its history entry.
     */
    public void deleteLabel() {

        // In FTP mode the paths are resolved by the non-local branch, so imageFile is set for
        // labels and null for lists.
        if (storageMode.equals(context.getResources().getString(R.string.storageFtp))) {
            if (imageFile != null) {
                // The task is started without waiting for it to finish.
                new FtpUploader(context, this.name + this.extension, this.name + ".png").execute();
            } else {
                new FtpUploader(context, this.name + this.extension, null).execute();
            }
        } else if (storageMode.equals(context.getResources().getString(R.string.storageServer))) {

            // Every kind other than "LABEL" is sent as a list deletion.
            String transaction = "DELETE_LIST";
            if (kind.equals("LABEL")) {
                transaction = "DELETE_LABEL";
            }
            // get() blocks the calling thread until the server task returns.
            runningTask = new ServerSyncTask(context, transaction, name, null).execute();
            try {
                lastResult = runningTask.get();
            } catch (InterruptedException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.deleteInterrupted), e.getMessage());
                e.printStackTrace();
            } catch (ExecutionException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.deleteExecFailed), e.getMessage());
                e.printStackTrace();
            }
            // Any reply other than "SUCCEED" shows the failure toast, including a stale lastResult
            // left over when get() threw.
            if (!lastResult.equals("SUCCEED")) {
                Toast.makeText(context, context.getResources().getString(R.string.deleteFailed), Toast.LENGTH_LONG).show();
            }
        } else {
            // Unresolved paths surface as a NullPointerException here and are logged; the boolean
            // returned by delete is not checked.
            try {
                dataFile.delete();
            } catch (NullPointerException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.deleteLabelFailed), e.getMessage());
                Toast.makeText(context, context.getResources().getString(R.string.deleteFailed), Toast.LENGTH_LONG).show();
            }
            try {
                imageFile.delete();
            } catch (NullPointerException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.deleteImageFailed), e.getMessage());
                e.printStackTrace();
            }
        }

        // Runs in every mode, whether or not the deletion succeeded.
        LabelHistoryDatabase history = new LabelHistoryDatabase(this.context);
        history.removeFromHistory(this.name);
    }

    /**
     * Copies the data file, and the thumbnail when there is one, to the paths built from the new
     * name; returns false if the target exists or a copy fails.
     */
    public boolean copyLabel() {
        if (targetFile.exists()) {
            Toast.makeText(context, context.getResources().getString(R.string.labelExists), Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            // The raw file is copied first; for labels the text with the new title is rebuilt from
            // the original name.
            copyFile(dataFile, targetFile);
            // Only labels keep their title inside the content, so the project is reloaded and
            // saved again under the new title.
            if (kind.equals("LABEL")) {
                // The project is reloaded by the original name, renamed to newTitle and exported
                // again; the result is stored only in the content field.
                LabelTemplateActivity appSettings = new LabelTemplateActivity(context, name);
                Project project = appSettings.getDocument();
                LabelExportActivity printer;
                project.getSettings().setName(newTitle);
                printer = new LabelExportActivity(project, newTitle, context, null);
                content = printer.getContent();
            }
            // imageFile is null for lists; if a label has no thumbnail on disk, copyFile throws
            // and the method returns false even though the data copy is done.
            if (imageFile != null) {
                copyFile(imageFile, thumbFile);
            }
            return true;
        } catch (IOException e) {
            logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.labelCopyFailed), e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns names of stored files of this kind; it may return an empty list, or null when the
     * local directory or listing is unavailable.
     */
    public ArrayList<String> listNames() {

        File file;
        ArrayList<String> returnValue = new ArrayList<>();

        if (storageMode.equals(context.getResources().getString(R.string.storageFtp))) {
            try {
                // get() blocks until the FTP listing arrives; on failure the empty list is
                // returned.
                FtpProjectLister show = new FtpProjectLister(context, kind);
                returnValue = show.execute().get();
            } catch (InterruptedException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.listInterrupted), e.getMessage());
                e.printStackTrace();
            } catch (ExecutionException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.listExecFailed), e.getMessage());
                e.printStackTrace();
            }
            return returnValue;
        } else if (storageMode.equals(context.getResources().getString(R.string.storageServer))) {
            // Every kind other than "LABEL" asks for the list names.
            String transaction = "GET_LISTS_LIST";
            if (kind.equals("LABEL")) {
                transaction = "GET_LABELS_LIST";
            }
            runningTask = new ServerSyncTask(context, transaction, null, null).execute();
            try {
                lastResult = runningTask.get();
                // Names arrive separated by '|', for example "a|b" gives ["a", "b"]; an empty
                // reply gives one empty string.
                String[] resultArray = lastResult.split("\\|");
                // Copies the fixed-size Arrays.asList view into a resizable ArrayList.
                returnValue = (ArrayList<String>) new ArrayList(Arrays.asList(resultArray)).clone();
            } catch (InterruptedException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.listInterruptedServer), e.getMessage());
                e.printStackTrace();
            } catch (ExecutionException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.listExecFailedServer), e.getMessage());
                e.printStackTrace();
            }
            // Only the exact reply "ERROR" shows a toast, and that text is still returned as a
            // one-element list.
            if (lastResult.equals("ERROR")) {
                Toast.makeText(context, context.getResources().getString(R.string.listFailed), Toast.LENGTH_LONG).show();
            }
            return returnValue;
        } else {
            // A null dirFile means resolvePaths built no paths (no kind, "INITIALIZATION",
            // unmounted storage).
            if (dirFile == null) {
                return null;
            }
            // A missing directory gets one attempt to create the tree before giving up with null.
            if (!dirFile.exists()) {
                createDirectories();
            }
            if (!dirFile.exists()) {
                return null;
            }
            File files[] = dirFile.listFiles();
            try {
                // A null listing ends in the NullPointerException handler below
                if (files.length <= 0) {
                    return returnValue;
                }
                for (int i = 0; i < files.length; i++) {
                    file = files[i];

                    if (file.isDirectory()) {
                        continue;
                    }
                    // A null extension throws here and ends in the null handler, which returns
                    // null.
                    if (extension.equals(".prn")) {
                        // Template names lose their four-character suffix, so "x.prn" gives "x".
                        if (file.getName().endsWith(".prn")) {
                            returnValue.add(file.getName().substring(0, file.getName().length() - 4));
                        }
                    } else if (extension.equals(".ezpx")) {
                        // Import files are returned as absolute paths, which importAll turns back
                        // into File objects.
                        if (file.getName().endsWith(".ezpx")) {
                            returnValue.add(file.getAbsolutePath());
                        }
                    } else {
                        // Labels and lists accept either suffix, so a .blf file in the lists
                        // folder is listed too; "shop.lst" gives "shop".
                        if (file.getName().endsWith(".blf") || file.getName().endsWith(".lst") || file.getName().endsWith(".blf") || file.getName().endsWith(".lst")) {
                            returnValue.add(file.getName().substring(0, file.getName().length() - 4));
                        }
                    }
                }
            } catch (NullPointerException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.listNullError), e.getMessage());
                return null;
            }
        }
        return returnValue;
    }

    /**
     * Détermine les chemins du fichier.
     */
    private void resolvePaths() {

        // With no kind, or "INITIALIZATION", every path field stays as it was (null on a new
        // instance).
        if (kind == null) {
            return;
        }
        if (kind.equals("INITIALIZATION")) {
            return;
        }

        // Local mode builds absolute paths under the external tree; every other mode falls to the
        // private files directory below.
        if (storageMode.equals(context.getResources().getString(R.string.storageLocal))) {
            // The stored setting is switched for later instances, but this instance keeps local
            // mode and all of its paths stay unset.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                preferences.setConfig("Storage", context.getResources().getString(R.string.storageSdCard));
                Toast.makeText(context, context.getResources().getString(R.string.storageNotMounted), Toast.LENGTH_LONG).show();
                return;
            }
            // Example: kind "LIST", name "shop" gives <external>/TalvorixLabels/Lists/shop.lst.
            // fileName and newName are rewritten in place, so calling this again prefixes them a
            // second time unless they are reset first.
            if (kind.equals("LIST")) {
                currentDir = listsDir;
                fileName = currentDir + File.separator + fileName + ".lst";
                newName = currentDir + File.separator + newName + ".lst";
                extension = ".lst";
                imageFile = null;
                thumbFile = null;
            }
            if (kind.equals("LABEL")) {
                currentDir = labelsDir;
                fileName = currentDir + File.separator + fileName + ".blf";
                newName = currentDir + File.separator + newName + ".blf";
                // The image path uses the original name and the thumbnail path uses the new title,
                // so name "a" and title "b" give Labels/a.png and Labels/b.png.
                String imgFileName = currentDir + File.separator + name + ".png";
                String thumbFileName = currentDir + File.separator + newTitle + ".png";
                extension = ".blf";
                imageFile = new File(imgFileName);
                thumbFile = new File(thumbFileName);
            }
            if (kind.equals("GoLabel")) {
                currentDir = importDir;
                fileName = currentDir + File.separator + fileName + ".ezpx";
                newName = currentDir + File.separator + newName + ".ezpx";
                String imgFileName = currentDir + File.separator + name + ".png";
                String thumbFileName = currentDir + File.separator + newTitle + ".png";
                extension = ".ezpx";
                imageFile = new File(imgFileName);
                thumbFile = new File(thumbFileName);
            }
            // Templates have no images, so imageFile and thumbFile keep whatever values they
            // already had.
            if (kind.equals("BRIDGE")) {
                currentDir = templatesDir;
                fileName = currentDir + File.separator + fileName + ".prn";
                newName = currentDir + File.separator + newName + ".prn";
                extension = ".prn";
            }
            try {
                // The directory, source and copy target are all built from the strings just
                // prepared.
                dirFile = new File(currentDir);
                dataFile = new File(fileName);
                targetFile = new File(newName);

            } catch (NullPointerException e) {
                logger.logError(LabelManager.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
            }
        } else {
            // These paths are relative and are resolved against the private files directory
            // further down.
            if (kind.equals("LIST")) {
                currentDir = "Lists";
                fileName = currentDir + File.separator + fileName + ".lst";
                newName = currentDir + File.separator + newName + ".lst";
                extension = ".lst";
                imageFile = null;
                thumbFile = null;
            }
            if (kind.equals("LABEL")) {
                currentDir = "Labels";
                fileName = currentDir + File.separator + fileName + ".blf";
                newName = currentDir + File.separator + newName + ".blf";
                String imgFileName = currentDir + File.separator + name + ".png";
                String thumbFileName = currentDir + File.separator + newTitle + ".png";
                extension = ".blf";
                imageFile = new File(context.getFilesDir(), imgFileName);
                thumbFile = new File(context.getFilesDir(), thumbFileName);
            }
            // Templates only get a toast; currentDir then stays null on a new instance, so the
            // File constructors below throw and the handler logs it.
            if (kind.equals("BRIDGE")) {
                Toast.makeText(context, context.getString(R.string.bridgeNotSupported), Toast.LENGTH_LONG).show();
            }
            // Import files keep the absolute external import paths even outside local mode.
            if (kind.equals("GoLabel")) {
                currentDir = importDir;
                fileName = currentDir + File.separator + fileName + ".ezpx";
                newName = currentDir + File.separator + newName + ".ezpx";
                String imgFileName = currentDir + File.separator + name + ".png";
                String thumbFileName = currentDir + File.separator + newTitle + ".png";
                extension = ".ezpx";
                imageFile = new File(imgFileName);
                thumbFile = new File(thumbFileName);
            }
            try {
                // Every kind except "GoLabel" is placed under the private files directory; GoLabel
                // keeps absolute paths for its directory and data file.
                if (!kind.equals("GoLabel")) {
                    dirFile = new File(context.getFilesDir(), currentDir);
                    dataFile = new File(context.getFilesDir(), fileName);
                    targetFile = new File(context.getFilesDir(), newName);
                } else {
                    dirFile = new File(currentDir);
                    dataFile = new File(fileName);
                    targetFile = new File(context.getFilesDir(), newName);
                }

            } catch (NullPointerException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.storageError), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the bitmap resource associated to the filename
     *
     * @param filename is the filename de master label
     * @return the resource bitmap associated to the label
     */
    public Bitmap loadThumbnail(String filename) {

        // The given name replaces both name and fileName before paths are rebuilt, so this
        // instance now refers to that file.
        name = filename;
        fileName = filename;
        resolvePaths();

        Bitmap bitmap = null;

        // FTP mode fetches name.png and blocks until it arrives; on failure null is returned.
        if (storageMode.equals(context.getResources().getString(R.string.storageFtp))) {
            try {
                FtpBitmapLoader uploader = new FtpBitmapLoader(context, this.name + ".png");
                bitmap = uploader.execute().get();
            } catch (InterruptedException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.bitmapInterrupted), e.getMessage());
                e.printStackTrace();
            } catch (ExecutionException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.bitmapExecFailed), e.getMessage());
                e.printStackTrace();
            }
        } else if (storageMode.equals(context.getResources().getString(R.string.storageServer))) {
            // Server mode has no thumbnails and always returns null.
            return null;
        } else {
            // Falls back to the bundled no_image drawable when the thumbnail file is missing.
            if (imageFile.exists()) {
                bitmap = BitmapFactory.decodeFile(this.imageFile.getAbsolutePath());
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
            }
        }
        return bitmap;
    }

    /**
     * Null for lists, templates and any instance whose paths were not resolved.
     */
    public File getImageFile() {
        return imageFile;
    }

    /**
     * Imports every file that listNames returns; with the "GoLabel" kind those are absolute .ezpx
     * paths.
     */
    public void importAll() {
        ArrayList<String> files = listNames();
        // A null listing means no directory or unresolved paths; the directory is shown when it is
        // known.
        if (listNames() == null) {
            Toast.makeText(context, context.getString(R.string.noFilesFound) + "\r\n" + (dirFile != null ? dirFile.getAbsolutePath() : ""), Toast.LENGTH_LONG).show();
            return;
        }
        // External storage must be mounted, because the import folder lives there.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (files.size() > 0) {
                ArrayList<String> masterFileNames = files;
                for (int i = 0; i < masterFileNames.size(); i++) {
                    // The dataFile field is overwritten for each file, so it is left pointing at
                    // the last one imported.
                    dataFile = new File(masterFileNames.get(i));
                    LabelImporter importer = new LabelImporter(context, dataFile.getName(), dataFile);
                    Project project = importer.importProject();
                    // The export object is created with the imported project and file name and is
                    // not kept afterwards.
                    new LabelExportActivity(project, dataFile.getName(), context, null);
                }
                // The count is the number of files listed, not the number whose import finished.
                Toast.makeText(context, files.size() + " " + context.getString(R.string.importedCount), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.noFilesFound), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.storageUnavailable), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies every label, then every list, between the external tree and the private files
     * directory, replacing files that already exist with the same name.
     */
    public void syncStorage(String toStorage) {
        File targetLabelsDir = null;
        File targetListsDir = null;
        // The "to" directories are the ones read from; the "target" directories are the ones
        // written to.
        File toLabelsDir;
        File toListsDir;

        // storageSdCard copies from the external tree into private storage; any other value copies
        // from private storage out to the external tree.
        if (toStorage.equals(context.getResources().getString(R.string.storageSdCard))) {
            toLabelsDir = new File(labelsDir);
            toListsDir = new File(listsDir);
            targetLabelsDir = new File(context.getFilesDir(), "Labels");
            targetListsDir = new File(context.getFilesDir(), "Lists");
        } else {
            toLabelsDir = new File(context.getFilesDir(), "Labels");
            toListsDir = new File(context.getFilesDir(), "Lists");
            targetLabelsDir = new File(labelsDir);
            targetListsDir = new File(listsDir);
        }
        // Labels
        File[] labelList = toLabelsDir.listFiles();
        // A null listing means the source folder is missing or unreadable; the tree is recreated
        // and the whole sync stops, so lists are skipped too.
        if (labelList == null) {
            createDirectories();
            Toast.makeText(context, context.getString(R.string.listFailed), Toast.LENGTH_LONG).show();
            return;
        }
        for (int i = 0; i < labelList.length; i++) {
            if (toStorage.equals(context.getResources().getString(R.string.storageSdCard))) {
                // Same folder as targetLabelsDir, built from the files directory directly.
                File target = new File(context.getFilesDir(), "Labels" + File.separator + labelList[i].getName());
                if (target.exists()) {
                    // The old copy is deleted before writing; a failed copy is logged and the loop
                    // moves on to the next file.
                    target.delete();
                }
                try {
                    copyFile(labelList[i], target);
                } catch (IOException e) {
                    logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.copyLabelToAppFailed), e.getMessage());
                    e.printStackTrace();
                }
            } else {
                File target = new File(targetLabelsDir.toString() + File.separator + labelList[i].getName());
                if (target.exists()) {
                    target.delete();
                }
                try {
                    copyFile(labelList[i], target);
                } catch (IOException e) {
                    logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.copyLabelToSdFailed), e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // Lists
        File[] listList = toListsDir.listFiles();
        // Reached only after all labels were handled; a failure here leaves those label copies in
        // place.
        if (listList == null) {
            createDirectories();
            Toast.makeText(context, context.getString(R.string.listFailed), Toast.LENGTH_LONG).show();
            return;
        }
        for (int i = 0; i < listList.length; i++) {
            if (toStorage.equals(context.getResources().getString(R.string.storageSdCard))) {
                File target = new File(context.getFilesDir(), "Lists" + File.separator + listList[i].getName());
                if (target.exists()) {
                    target.delete();
                }
                try {
                    copyFile(listList[i], target);
                } catch (IOException e) {
                    logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.copyListToAppFailed), e.getMessage());
                    e.printStackTrace();
                }
            } else {
                File target = new File(targetListsDir.toString() + File.separator + listList[i].getName());
                if (target.exists()) {
                    target.delete();
                }
                try {
                    copyFile(listList[i], target);
                } catch (IOException e) {
                    logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.copyListToSdFailed), e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the file's lines from the current storage mode, or an empty list on most failures.
     */
    public ArrayList<String> readLines() {
        ArrayList<String> lines = new ArrayList<>();
        if (storageMode.equals(context.getResources().getString(R.string.storageFtp))) {
            // This local variable shadows the field; every kind other than "LIST" reads the .blf
            // file.
            String extension = ".blf";
            if (kind.equals("LIST")) {
                extension = ".lst";
            }
            try {
                FtpLineReader reader = new FtpLineReader(context, name + extension);
                // Blocks until the FTP read completes.
                lines = reader.execute().get();
            } catch (InterruptedException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.readLinesInterrupted), e.getMessage());
                e.printStackTrace();
            } catch (ExecutionException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.readLinesExecFailed), e.getMessage());
                e.printStackTrace();
            }
            return lines;
        } else if (storageMode.equals(context.getResources().getString(R.string.storageServer))) {
            String transaction = "GET_LIST";
            if (kind.equals("LABEL")) {
                transaction = "GET_LABEL";
            }

            runningTask = new ServerSyncTask(context, transaction, name, null).execute();
            try {
                lastResult = runningTask.get();
                // Splits on any line ending, so "a\r\nb\nc" gives ["a", "b", "c"].
                String[] resultArray = lastResult.split("\r?\n|\r");
                lines = (ArrayList<String>) new ArrayList(Arrays.asList(resultArray)).clone();
            } catch (InterruptedException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.readServerInterrupted), e.getMessage());
                e.printStackTrace();
            } catch (ExecutionException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.readServerExecFailed), e.getMessage());
                e.printStackTrace();
            }
            // Only the exact reply "ERROR" shows a toast; the reply is still returned as lines.
            if (lastResult.equals("ERROR")) {
                Toast.makeText(context, context.getResources().getString(R.string.listFailed), Toast.LENGTH_LONG).show();
            }
            return lines;
        } else {
            try {
                // A null dataFile throws here and is caught below, and an empty list is returned.
                Scanner scanner = new Scanner(dataFile);
                // hasNext looks for a further token, so blank or whitespace-only lines after the
                // last non-blank line are not read, while blank lines between text are kept.
                while (scanner.hasNext()) {
                    try {
                        lines.add(scanner.nextLine());
                    } catch (NoSuchElementException e) {
                        logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.readLineMissing), e.getMessage());
                        e.printStackTrace();
                        break;
                    }
                }
                scanner.close();
            } catch (NullPointerException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.readLineNull), e.getMessage());
                e.printStackTrace();
                e.toString();
            } catch (FileNotFoundException e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.readLineNotFound), e.getMessage());
                e.printStackTrace();
            }
        }
        return lines;

    }

    /**
     * Moves the file to the new name: copies the thumbnail and data, rebuilds label text with the
     * new title, then deletes the original.
     */
    public boolean publishLabel() {
        if (targetFile.exists()) {
            Toast.makeText(context, context.getResources().getString(R.string.labelExists), Toast.LENGTH_LONG).show();
            return false;
        }

        try {
            // A failed thumbnail copy is only logged and does not stop the data copy.
            if (imageFile != null) {
                copyFile(imageFile, thumbFile);
            }
        } catch (IOException e) {
            logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.thumbCopyFailed), e.getMessage());
            e.printStackTrace();
        }
        try {
            copyFile(dataFile, targetFile);
            if (kind.equals("LABEL")) {
                LabelTemplateActivity appSettings = new LabelTemplateActivity(context, name);
                Project project = appSettings.getDocument();
                LabelExportActivity printer;
                project.getSettings().setName(newTitle);
                printer = new LabelExportActivity(project, newTitle, context, null);
                content = printer.getContent();
            }
            // The original and its history entry are removed only after the data copy succeeded;
            // true is returned whatever the delete does.
            deleteLabel();
            return true;
        } catch (IOException e) {
            logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.publishCopyFailed), e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    public void saveContent(Bitmap bitmap, boolean silent) {
        // The image is written only when both a thumbnail path and a bitmap exist, so lists never
        // get one. It is written first, so that an FTP upload below sends this thumbnail.
        if (imageFile != null && bitmap != null) {
            try {
                if (!imageFile.exists()) {
                    try {
                        // Takes the parent folder from the last '/', so ".../Labels/a.png" gives
                        // ".../Labels/".
                        String path = imageFile.getPath().substring(0, imageFile.getPath().lastIndexOf("/"));
                        if (!path.endsWith("/")) {
                            path += "/";
                        }
                        File folder = new File(path);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // The empty file is then overwritten by the stream below.
                        imageFile.createNewFile();
                    } catch (IOException e) {
                        logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.imageDirFailed), e.getMessage());
                        e.printStackTrace();
                    }
                }
                FileOutputStream fos = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
            } catch (Exception e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.saveBitmapFailed), e.getMessage());
                e.printStackTrace();
            }
        }
        // In silent mode only the thumbnail is written; the data file and remote copies are not
        // touched.
        if (!silent) {
            if (!dataFile.exists()) {
                try {
                    dataFile.createNewFile();
                } catch (IOException e) {
                    logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.createFileFailed), e.getMessage());
                    e.printStackTrace();
                }
            }
            try {
                // The writer uses the platform's default charset; the file is truncated and
                // replaced with content.
                FileOutputStream fos = new FileOutputStream(dataFile);
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.append(content);
                osw.close();
                fos.close();
            } catch (Exception e) {
                logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.writeFailed), e.getMessage());
                e.printStackTrace();
            }
            // In FTP mode the data file is still written locally first, then the same content is
            // uploaded; lists are sent without an image.
            if (storageMode.equals(context.getResources().getString(R.string.storageFtp))) {
                FtpUploadTask uploader = null;
                if (kind.equals("LIST")) {
                    uploader = new FtpUploadTask(context, name + ".lst", content, null, null);
                }
                if (kind.equals("LABEL")) {
                    uploader = new FtpUploadTask(context, name + ".blf", content, imageFile.getAbsolutePath(), name + ".png");
                }
                // The upload is started without waiting for its result.
                uploader.execute();
            }
            if (storageMode.equals(context.getResources().getString(R.string.storageServer))) {

                // Every kind other than "LABEL" is exported as a list.
                String transaction = "EXPORT_LIST";
                if (kind.equals("LABEL")) {
                    transaction = "EXPORT_LABEL";
                }
                // The list import calls this from inside a ServerSyncTask, so the export must not wait
                // behind it on the serial executor.
                runningTask = new ServerSyncTask(context, transaction, name, content).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                try {
                    // Blocks until the export returns; with the thread pool executor this does not
                    // wait behind a task already running on the serial executor.
                    lastResult = runningTask.get();
                } catch (InterruptedException e) {
                    logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.exportInterrupted), e.getMessage());
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    logger.logError(context.getString(R.string.errorTitle), context.getString(R.string.exportExecFailed), e.getMessage());
                    e.printStackTrace();
                }
                // Any reply other than "SUCCEED" shows the export failure toast.
                if (!lastResult.equals("SUCCEED")) {
                    Toast.makeText(context, context.getResources().getString(R.string.exportFailed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
