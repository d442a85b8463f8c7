/*
 * Edits a label design on a zoomable canvas. After changes, redraw paints the whole Project into a
 * new bitmap, and that bitmap becomes the canvas frame's background. Canvas touches reach onTouch,
 * which selects, moves, resizes, rubber-band-selects, pinch-zooms and pans. Single-element work
 * goes to elementEditor and group work to selectionEditor, which are handed currentDesign through
 * setDocument before most actions. Toolbar and drawer listeners add, copy, delete, rotate, align,
 * save, share, print and navigate. pushHistory records edits as fifteen deep-copied snapshots for
 * undo and redo, and openWithExtras packs the design, last edited elements, flags and purchase
 * lists into every outgoing intent.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.billing.BillingHelper;

import app.colors.NumberRounder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.label.LabelExportActivity;

import app.label2.MapGridActivity;
import app.label2.PageLayout;
import app.label2.ElementDuplicator;
import app.label2.FieldPropertiesActivity;
import app.label2.ElementLocker;
import app.label2.ImageScaler;
import app.label2.PageRenderer;
import app.label2.BoundsCalculator;
import app.label2.SelectionEditor;

import app.logging.ErrorLogger;

import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.DetailedItem;
import app.model.Ean128Element;
import app.model.Element;
import app.model.DrawElement;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.SavedItem;
import app.model.ThumbnailItem;
import app.model.Project;
import app.model.LayoutItem;
import app.model.StickerElement;

import navigation.FlavorChecker;
import navigation.IntentFactory;

import app.printer.PrintJob;

import app.store.KeyValueDatabase;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import widgets.AlignmentDialogView;
import widgets.DrawerAdapter;
import widgets.DrawerItem;
import views.ContentView;
import dialogs.TextInputDialog;

/**
 * initViews registers this activity as the canvas frame's touch listener, so onTouch receives
 * every event on the canvas. Nearly all fields below are shared between onTouch, the click
 * listeners and redraw. clearSelection and resetZoom reset them in groups.
 */
public class ActivityDocumentDesign extends Activity implements View.OnTouchListener {
    private ImageButton redoButton;
    private View.OnClickListener alignListener;
    /**
     * Started on each touch-down with a 200 ms span. Its onFinish compares firstTapId and
     * secondTapId to decide whether two presses landed on the same element and should open that
     * element's editor.
     */
    private CountDownTimer gestureTimer;
    private ImageButton pinButton;
    private View.OnClickListener editListener;
    /**
     * Rebuilt from currentDesign near the end of each redraw that gets that far. onTouch uses it
     * for hit-testing with getNameAt, for the resize-anchor check and, after a rubber band, for
     * getHitNames. It stays null until the first redraw reaches that point.
     */
    private MapGridActivity selectionBounds;
    /**
     * Source of the in-app and subscription purchase lists that openWithExtras packs into each
     * outgoing intent.
     */
    private BillingHelper billingManager;
    private ImageButton addParagraphButton;
    private View.OnClickListener copyListener;
    private ErrorLogger errorLogger;
    private ImageButton voiceButton;
    private View.OnClickListener deleteListener;
    /**
     * Created at the end of onCreate. openWithExtras hands the mainIntent object to it, and
     * leaveDesign destroys its ads before navigating away.
     */
    private AdLauncher interstitialAds;
    private ImageButton alignButton;
    private View.OnClickListener pinListener;
    private ImageButton showToolsButton;
    private View.OnClickListener lockListener;
    private ImageButton saveButton;
    private FrameLayout canvasFrame;
    private ImageButton homeButton;
    private FrameLayout measuredFrame;
    private ImageButton printButton;
    private TextView zoomLabel;
    private ImageButton selectAllButton;
    private TextView coordinatesLabel;
    private LinearLayout homeContainer;
    private TextView gridToggle;
    private LinearLayout printContainer;
    private ViewGroup.LayoutParams canvasLayoutParams;
    private LinearLayout selectAllContainer;
    /**
     * The design being edited. Undo, redo and the editors' getDocument calls replace this
     * reference rather than change the object in place. That is why elementEditor and
     * selectionEditor receive it through setDocument before their actions.
     */
    private Project currentDesign;
    private LinearLayout drawerContainer;
    /**
     * Set from the intent or saved bundle in readExtras, and to currentDesign at every redraw. The
     * fallback branch of redraw reads settings through it.
     */
    private Project displayedDesign;
    private LinearLayout undoContainer;
    // History snapshots, history0 is the newest and history14 the oldest
    private Project history14;
    private LinearLayout redoContainer;
    private Project history13;
    /**
     * Id of the single selected element, or null when nothing or only a group is selected. redraw
     * also searches this string for barcode type names to decide whether to draw the round resize
     * handle.
     */
    private String selectedId;
    private LinearLayout addTextContainer;
    private Project history12;
    private LinearLayout addParagraphContainer;
    private Project history11;
    private String newText;
    private LinearLayout addBarcodeContainer;
    private Project history10;
    /**
     * Sent as the "passingKey" extra. Listeners set it just before navigating, for example to
     * "pickField", the open-design key or the pick-picture key.
     */
    private String passingKey;
    private LinearLayout addLineContainer;
    private Project history9;
    /**
     * Pixel height of the measured canvas frame as a string. measureCanvas fills it, and redraw
     * reads it only while building the first ImageScaler.
     */
    private String canvasHeight;
    private LinearLayout addEllipseContainer;
    private Project history8;
    private String canvasWidth;
    private LinearLayout addRectangleContainer;
    private Project history7;
    /**
     * Read from the intent in readExtras. leaveDesign returns to the print screen only when this
     * equals "printLabels", so setting it to null forces the main screen.
     */
    private String callingForm;
    private LinearLayout addPictureContainer;
    private Project history6;
    private LinearLayout alignContainer;
    private Project history5;
    private LinearLayout voiceContainer;
    private Project history4;
    private LinearLayout toolsPanel;
    private Project history3;
    private ListView drawerList;
    private LinearLayout elementPanel;
    private Project history2;
    private DrawerLayout drawerLayout;
    private LinearLayout showToolsContainer;
    private Project history1;
    private LinearLayout saveContainer;
    private Project history0;
    /**
     * Single-element editor shared by touch handling and the buttons. It carries the document,
     * action name, item id and pointer positions between calls, so each caller sets those before
     * asking it to act.
     */
    private FieldPropertiesActivity elementEditor;
    private LinearLayout rotateContainer;
    /**
     * Position in the history fields, where 0 means history0. undo raises it and redo lowers it
     * within 0 to 14, and pushHistory puts it back to 0.
     */
    private int historyIndex;
    /**
     * Group editor for rubber-band, copied and select-all selections. Its selection names and
     * select-all flag are set before group actions.
     */
    private SelectionEditor selectionEditor;
    /**
     * Built by IntentFactory exactly like homeIntent but kept as a separate object. openWithExtras
     * tells the two apart by identity to decide which one goes through the interstitial ad
     * launcher.
     */
    private Intent mainIntent;
    private LinearLayout editContainer;
    private Intent barcodeTypeIntent;
    private LinearLayout copyContainer;
    private ConfigItem settings;
    private KeyValueDatabase preferences;
    private Intent filesIntent;
    private LinearLayout deleteContainer;
    /**
     * Replaced on each save, share, save-as or export. Besides the share listener asking it for a
     * URI, this class reads nothing back from it.
     */
    private LabelExportActivity exporter;
    private Resources res;
    private Intent speechIntent;
    private LinearLayout pinContainer;
    /**
     * The bundle onCreate received. readExtras restores the design from it when it is non-null,
     * and otherwise reads the launching intent.
     */
    private Bundle savedState;
    private Intent printLabelsIntent;
    private LinearLayout lockContainer;
    /**
     * Bitmap of the latest redraw, including zoom scaling, grid and selection marks. It is also
     * the bitmap handed to LabelExportActivity whenever the design is saved, shared or exported.
     */
    private Bitmap canvasBitmap;
    private Intent homeIntent;
    private View.OnClickListener homeListener;
    /**
     * Converts between design units and canvas pixels. It is created on the first redraw, so it is
     * null before then, and onTouch declines events until it exists.
     */
    private ImageScaler sizeConverter;
    private Intent optionsIntent;
    private View.OnClickListener printListener;
    private Intent designIntent;
    private View.OnClickListener selectAllListener;
    private Intent fileBrowserIntent;
    private View.OnClickListener saveListener;
    private ImageButton deleteButton;
    private View.OnClickListener rotateListener;
    private ImageButton rotateButton;
    private View.OnClickListener drawerListener;
    private ImageButton editButton;
    private View.OnClickListener undoListener;
    private ImageButton addBarcodeButton;
    private View.OnClickListener redoListener;
    private ImageButton addTextButton;
    private View.OnClickListener addTextListener;
    private ImageButton addLineButton;
    private View.OnClickListener addParagraphListener;
    private ImageButton addEllipseButton;
    private View.OnClickListener addBarcodeListener;
    private ImageButton addRectangleButton;
    private View.OnClickListener addLineListener;
    private ImageButton addPictureButton;
    private View.OnClickListener addEllipseListener;
    private ImageButton copyButton;
    private View.OnClickListener addRectangleListener;
    private ImageButton lockButton;
    private View.OnClickListener addPictureListener;
    private ImageButton drawerButton;
    private View.OnClickListener showToolsListener;
    private ImageButton undoButton;
    private View.OnClickListener voiceListener;
    /**
     * Number of pushes after the first, capped at 15. It starts at -1 because initViews pushes the
     * opening design, which brings it to 0 and leaves undo disabled until a real edit is pushed.
     */
    private int historyCount = -1;
    /**
     * Set once redraw has sized the canvas frame from the ImageScaler. Until then onTouch first
     * tries a redraw, and touch-downs are ignored.
     */
    private boolean canvasInitialized = false;
    /**
     * Lock state of the selected element as last read by updateLockIcon. Delete and rotate show a
     * message while it is set, and single-finger drags do nothing.
     */
    private boolean locked = false;
    /**
     * True while the device may rotate freely. Drawer item 7 flips it when it locks or releases
     * the orientation.
     */
    private boolean orientationUnlocked = true;
    private boolean hasUnsavedChanges = false;
    /**
     * Cleared when the optical level setting holds the low value; drags then skip the per-move
     * redraw and the canvas catches up on release.
     */
    private boolean liveRedraw = true;
    /**
     * When set, a touch-down keeps the current selection instead of hit-testing, so a press
     * anywhere on the canvas works on the pinned element. Undo and redo clear it and reset its
     * icon.
     */
    private boolean pinned = false;
    /**
     * True between touch-down and touch-up. The gesture timer uses it to tell a held press from a
     * released tap.
     */
    private boolean touchActive = false;
    private boolean doubleTapHandled = false;
    private boolean readAndPrint = false;
    private boolean allSelected = false;
    /**
     * Set when a touch-down hits no element. Later moves stretch the rectangle, and touch-up turns
     * it into a group selection.
     */
    private boolean rubberBandActive = false;
    /**
     * Group selection made by a rubber band or a group copy. Group actions then work on
     * selectedIds through selectionEditor instead of on selectedId.
     */
    private boolean multiSelected = false;
    /**
     * The first move of a group drag only records the pointer. Items move from the second move on,
     * by the difference to dragLastX and dragLastY.
     */
    private boolean dragStarted = false;
    /**
     * The first two-finger move only records pinchStartDistance, and later moves compute the zoom
     * from it. Touch-up clears this flag.
     */
    private boolean pinchStarted = false;
    /**
     * Set by any pinch move. Touch-up uses it to show the zoom message once, and only when the
     * zoom ended above 1.
     */
    private boolean zoomChanged = false;
    /**
     * Cleared in onCreate when the design's height-to-width ratio is below 1.0 or at least 1.5, or
     * cannot be computed. Pinches are then ignored and the zoom label is hidden.
     */
    private boolean zoomEnabled = true;
    private boolean showGrid = false;
    /**
     * Last edited element of each kind. editSelected copies these out of elementEditor, and the
     * picture listener sets one directly. openWithExtras sends them as the "passing..." extras,
     * and each stays null until set.
     */
    private SavedItem lineElement = null;
    private DrawElement ellipseElement = null;
    private LayoutItem rectangleElement = null;
    private ThumbnailItem pictureElement = null;
    private ItemBase textElement = null;
    private DetailedItem paragraphElement = null;
    private Element barcodeElement = null;
    private BarcodeField itf14Element = null;
    private CodabarElement codabarElement = null;
    private Ean128Element gs1128Element = null;
    private BadgeElement qrElement = null;
    private StickerElement pdf417Element = null;
    private ImageElement datamatrixElement = null;
    /**
     * Action name handed to elementEditor on every touch. An unlocked touch-down sets "MOVE" or
     * "RESIZE", and the rotate button sets "ROTATE", which makes single-finger moves return
     * without changes.
     */
    private String touchMode = "MOVE";
    /**
     * The two tap ids start as different placeholder strings, so an unset pair never compares
     * equal. The gesture timer puts them back after a finished tap sequence.
     */
    private String firstTapId = "1@1";
    private String secondTapId = "1@2";
    private String pendingAction = "";
    /**
     * Names in the group selection. Touch-up and group copy replace the list object, while
     * clearSelection empties the current one in place.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Duplicates a single element for the copy button and reports the new element's id through
     * getDuplicateId.
     */
    private final ElementDuplicator clipboard = new ElementDuplicator();
    /**
     * Touch-down point, converted to design pixels when zoomed. Touch-up pushes a history snapshot
     * only when the release point differs from it.
     */
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    private int tapCount = 0;
    /**
     * Rubber band corners in the order they were touched. normalizeSelectionRect sorts them into
     * the min and max fields, which redraw(true) hands to selectionBounds.
     */
    private int selectionStartX = 0;
    private int selectionStartY = 0;
    private int selectionEndX = 0;
    private int selectionEndY = 0;
    private int selectionMinX = 0;
    private int selectionMinY = 0;
    private int selectionMaxX = 0;
    private int selectionMaxY = 0;
    private int dragLastX = 0;
    private int dragLastY = 0;
    /**
     * Absolute vertical gap between the two fingers at the start of a pinch. Only the y distance
     * takes part in zooming.
     */
    private int pinchStartDistance = 0;
    /**
     * Pivot of the zoom scale in canvas pixels. A pinch sets it from the finger span and panning
     * shifts it. A value of 0 means toDesignX and toDesignY add no pivot term.
     */
    private int zoomPivotY = 0;
    private int zoomPivotX = 0;
    private int panLastX = 0;
    private int panLastY = 0;
    /**
     * Once a pinch has run, holds only 1.0 or 2.0, because the finger ratio is rounded to a whole
     * number and then clamped between 1 and 2.
     */
    private float zoomFactor = 1.0F;

    /**
     * Called when a touch-down selects an element, replacing the tools with element actions.
     * showToolsPanel reverses it.
     */
    private void showElementPanel() {
        // Exactly one of the two panels shows at a time.
        elementPanel.setVisibility(View.VISIBLE);
        toolsPanel.setVisibility(View.GONE);
    }

    /**
     * Wires each toolbar action to both its icon and its surrounding container, so a tap on either
     * runs the same listener. It needs initViews to have found the views and initListeners to have
     * built the listeners, the order onCreate keeps. Listeners not yet built would be set as null,
     * and the buttons would do nothing.
     */
    private void bindListeners() {
        homeButton.setOnClickListener(homeListener);
        homeContainer.setOnClickListener(homeListener);
        printButton.setOnClickListener(printListener);
        printContainer.setOnClickListener(printListener);
        selectAllButton.setOnClickListener(selectAllListener);
        selectAllContainer.setOnClickListener(selectAllListener);
        saveButton.setOnClickListener(saveListener);
        saveContainer.setOnClickListener(saveListener);
        rotateButton.setOnClickListener(rotateListener);
        rotateContainer.setOnClickListener(rotateListener);
        drawerButton.setOnClickListener(drawerListener);
        drawerContainer.setOnClickListener(drawerListener);
        undoButton.setOnClickListener(undoListener);
        undoContainer.setOnClickListener(undoListener);
        redoButton.setOnClickListener(redoListener);
        redoContainer.setOnClickListener(redoListener);
        addTextButton.setOnClickListener(addTextListener);
        addTextContainer.setOnClickListener(addTextListener);
        addParagraphButton.setOnClickListener(addParagraphListener);
        addParagraphContainer.setOnClickListener(addParagraphListener);
        addBarcodeButton.setOnClickListener(addBarcodeListener);
        addBarcodeContainer.setOnClickListener(addBarcodeListener);
        addLineButton.setOnClickListener(addLineListener);
        addLineContainer.setOnClickListener(addLineListener);
        addEllipseContainer.setOnClickListener(addEllipseListener);
        addEllipseButton.setOnClickListener(addEllipseListener);
        addRectangleContainer.setOnClickListener(addRectangleListener);
        addRectangleButton.setOnClickListener(addRectangleListener);
        addPictureContainer.setOnClickListener(addPictureListener);
        addPictureButton.setOnClickListener(addPictureListener);
        showToolsButton.setOnClickListener(showToolsListener);
        showToolsContainer.setOnClickListener(showToolsListener);
        voiceButton.setOnClickListener(voiceListener);
        voiceContainer.setOnClickListener(voiceListener);
        alignButton.setOnClickListener(alignListener);
        alignContainer.setOnClickListener(alignListener);
        editButton.setOnClickListener(editListener);
        editContainer.setOnClickListener(editListener);
        copyButton.setOnClickListener(copyListener);
        copyContainer.setOnClickListener(copyListener);
        deleteButton.setOnClickListener(deleteListener);
        deleteContainer.setOnClickListener(deleteListener);
        pinButton.setOnClickListener(pinListener);
        pinContainer.setOnClickListener(pinListener);
        lockButton.setOnClickListener(lockListener);
        lockContainer.setOnClickListener(lockListener);
    }

    // Converts a touch x coordinate into design coordinates while zoomed
    private int toDesignX(int x) {
        // With no pivot this is x / zoomFactor, so x 300 at zoom 2 gives 150. Otherwise the
        // rounded pivot term is multiplied by the frame's height divided by its width in integer
        // division. A frame 600 wide and 800 high gives a factor of 1, so pivot 100, zoom 2 and x
        // 300 give 50 + 150 = 200. A frame wider than it is high gives 0, leaving only x /
        // zoomFactor.
        return (int) (zoomPivotX == 0 ? (double) (x / zoomFactor)
                : Math.round(zoomPivotX / zoomFactor) * Math.round(canvasFrame.getHeight() / canvasFrame.getWidth()) + x / zoomFactor);
    }

    // Converts a touch y coordinate into design coordinates while zoomed
    private int toDesignY(int y) {
        // Same computation as toDesignX, using zoomPivotY and the same height-by-width factor.
        return (int) (zoomPivotY == 0 ? (double) (y / zoomFactor)
                : Math.round(zoomPivotY / zoomFactor) * Math.round(canvasFrame.getHeight() / canvasFrame.getWidth()) + y / zoomFactor);
    }

    /**
     * Copies all editor state the other screens read into the given intent, then leaves this
     * screen. If anything here throws, the error is logged and the intent is started again with
     * whatever extras were already added. That retry also finishes this activity.
     */
    private void openWithExtras(Intent intent) {
        try {
            intent.putExtra("readAndPrint", readAndPrint);
            intent.putExtra("changesHappened", hasUnsavedChanges);
            intent.putExtra("passingBarcode", barcodeElement);
            intent.putExtra("passingBarcodeITF14", itf14Element);
            intent.putExtra("passingBarcodeCodabar", codabarElement);
            intent.putExtra("passingBarcodeGS1128", gs1128Element);
            intent.putExtra("passingBarcodeQR", qrElement);
            intent.putExtra("passingBarcodePDF417", pdf417Element);
            intent.putExtra("passingBarcodeDatamatrix", datamatrixElement);
            intent.putExtra("passingCanvasProps", sizeConverter);
            intent.putExtra("passingText", textElement);
            intent.putExtra("passingParagraph", paragraphElement);
            intent.putExtra("passingLine", lineElement);
            intent.putExtra("passingEllipse", ellipseElement);
            intent.putExtra("passingRectangle", rectangleElement);
            intent.putExtra("passingPicture", pictureElement);
            intent.putExtra(getString(Strings.extraDesign), currentDesign);
            intent.putExtra(getString(Strings.extraCallingForm), "formEditLabels");
            intent.putExtra("passingDesignSettings", currentDesign.getSettings());
            intent.putExtra("passingKey", passingKey);
            intent.putExtra("passingAskForInputs", 1);
            intent.putExtra("passGrid", showGrid);
            // Current purchase lists from the billing helper, forwarded on every navigation.
            ArrayList<String> inAppPurchases = billingManager.takeInAppItems();
            ArrayList<String> subscriptions = billingManager.getSubscriptionItems();
            intent.putExtra("passPurchasesInapp", inAppPurchases);
            intent.putExtra("passPurchasesSubs", subscriptions);
            // Intent does not override equals, so this is an identity check. Only the mainIntent
            // object goes to the ad launcher, and this method does not finish the activity on that
            // path. homeIntent, though built the same way, is started directly and the activity
            // finishes, so code after an openWithExtras call runs on a finishing screen.
            if (intent.equals(mainIntent)) {
                interstitialAds.launchIntent(intent);
            } else {
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errPassExtras), e.getMessage());
            try {
                startActivity(intent);
                finish();
            } catch (Exception retryException) {
                errorLogger.log(getClass().getSimpleName(), getString(Strings.errStartActivity), retryException.getMessage());
            }
        }
    }

    private void showToolsPanel() {
        elementPanel.setVisibility(View.GONE);
        toolsPanel.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // These intents are built once and reused. Extras added by openWithExtras or putExtra stay
        // on the objects between uses.
        mainIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        barcodeTypeIntent = new Intent(this, ActivitySelectorBarcodeType.class);
        optionsIntent = new Intent(this, ActivitySelectorOptionsDescriptions.class);
        filesIntent = new Intent(this, ActivitySelectorFiles.class);
        designIntent = new Intent(this, ActivityDocumentDesign.class);
        printLabelsIntent = new Intent(this, ActivityPrintLabels.class);
        fileBrowserIntent = new Intent(this, ActivityBrowserFiles.class);
        try {
            // This only builds the recognizer intent. Whether any recognizer app exists is found
            // out in startVoiceInput, when the intent is launched.
            speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        } catch (NullPointerException e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errSpeechIntent), e.getMessage());
            speechIntent = null;
        }
        deleteButton = (ImageButton) findViewById(Ids.deleteButton);
        editButton = (ImageButton) findViewById(Ids.editButton);
        rotateButton = (ImageButton) findViewById(Ids.rotateButton);
        addBarcodeButton = (ImageButton) findViewById(Ids.addBarcodeButton);
        addTextButton = (ImageButton) findViewById(Ids.addTextButton);
        addParagraphButton = (ImageButton) findViewById(Ids.addParagraphButton);
        addLineButton = (ImageButton) findViewById(Ids.addLineButton);
        addEllipseButton = (ImageButton) findViewById(Ids.addEllipseButton);
        addRectangleButton = (ImageButton) findViewById(Ids.addRectangleButton);
        addPictureButton = (ImageButton) findViewById(Ids.addPictureButton);
        copyButton = (ImageButton) findViewById(Ids.copyButton);
        lockButton = (ImageButton) findViewById(Ids.lockButton);
        drawerButton = (ImageButton) findViewById(Ids.drawerButton);
        undoButton = (ImageButton) findViewById(Ids.undoButton);
        redoButton = (ImageButton) findViewById(Ids.redoButton);
        pinButton = (ImageButton) findViewById(Ids.pinButton);
        voiceButton = (ImageButton) findViewById(Ids.voiceButton);
        alignButton = (ImageButton) findViewById(Ids.alignButton);
        showToolsButton = (ImageButton) findViewById(Ids.showToolsButton);
        homeButton = (ImageButton) findViewById(Ids.homeButton);
        printButton = (ImageButton) findViewById(Ids.printButton);
        selectAllButton = (ImageButton) findViewById(Ids.selectAllButton);
        saveButton = (ImageButton) findViewById(Ids.saveButton);
        zoomLabel = (TextView) findViewById(Ids.zoomLabel);
        coordinatesLabel = (TextView) findViewById(Ids.coordinatesLabel);
        gridToggle = (TextView) findViewById(Ids.gridToggle);
        selectAllContainer = (LinearLayout) findViewById(Ids.selectAllContainer);
        printContainer = (LinearLayout) findViewById(Ids.printContainer);
        homeContainer = (LinearLayout) findViewById(Ids.homeContainer);
        showToolsContainer = (LinearLayout) findViewById(Ids.showToolsContainer);
        alignContainer = (LinearLayout) findViewById(Ids.alignContainer);
        elementPanel = (LinearLayout) findViewById(Ids.elementPanel);
        LinearLayout layout = (LinearLayout) findViewById(Ids.designArea);
        toolsPanel = (LinearLayout) findViewById(Ids.toolsPanel);
        // Keeps the frame's layout params so that the first redraw can resize the canvas to the
        // design's pixel size.
        canvasLayoutParams = (canvasFrame = (FrameLayout) findViewById(Ids.canvasFrame)).getLayoutParams();
        canvasFrame.setOnTouchListener(this);
        drawerList = (ListView) findViewById(Ids.drawerList);
        saveContainer = (LinearLayout) findViewById(Ids.saveContainer);
        rotateContainer = (LinearLayout) findViewById(Ids.rotateContainer);
        drawerContainer = (LinearLayout) findViewById(Ids.drawerContainer);
        undoContainer = (LinearLayout) findViewById(Ids.undoContainer);
        redoContainer = (LinearLayout) findViewById(Ids.redoContainer);
        addTextContainer = (LinearLayout) findViewById(Ids.addTextContainer);
        addParagraphContainer = (LinearLayout) findViewById(Ids.addParagraphContainer);
        addBarcodeContainer = (LinearLayout) findViewById(Ids.addBarcodeContainer);
        addLineContainer = (LinearLayout) findViewById(Ids.addLineContainer);
        addEllipseContainer = (LinearLayout) findViewById(Ids.addEllipseContainer);
        addRectangleContainer = (LinearLayout) findViewById(Ids.addRectangleContainer);
        addPictureContainer = (LinearLayout) findViewById(Ids.addPictureContainer);
        voiceContainer = (LinearLayout) findViewById(Ids.voiceContainer);
        editContainer = (LinearLayout) findViewById(Ids.editContainer);
        copyContainer = (LinearLayout) findViewById(Ids.copyContainer);
        deleteContainer = (LinearLayout) findViewById(Ids.deleteContainer);
        pinContainer = (LinearLayout) findViewById(Ids.pinContainer);
        lockContainer = (LinearLayout) findViewById(Ids.lockContainer);
        drawerLayout = (DrawerLayout) findViewById(Ids.drawerLayout);
        // onItemClick hard-wires the drawer positions. Position 0 is the header item and 1 the
        // title, so Home is position 2 and Close is 15. Adding or reordering entries here needs
        // the same change in that switch.
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(true));
        items.add(new DrawerItem(getString(Strings.drawerTitle)));
        try {
            items.add(new DrawerItem(getResources().getString(Strings.menuHome), Drawables.icMenuHome));
            items.add(new DrawerItem(getResources().getString(Strings.menuEdit), Drawables.icMenuEdit));
            items.add(new DrawerItem(getResources().getString(Strings.menuSelectAll), Drawables.icMenuSelectAll));
            items.add(new DrawerItem(getResources().getString(Strings.menuPickField), Drawables.icMenuPickField));
            items.add(new DrawerItem(getResources().getString(Strings.menuAdjust), Drawables.icMenuAdjust));
            items.add(new DrawerItem(getResources().getString(Strings.menuOrientation), Drawables.icMenuOrientation));
            items.add(new DrawerItem(getResources().getString(Strings.menuResetZoom), Drawables.icMenuResetZoom));
            items.add(new DrawerItem(getResources().getString(Strings.menuPrint), Drawables.icMenuPrint));
            items.add(new DrawerItem(getResources().getString(Strings.menuShare), Drawables.icMenuShare));
            items.add(new DrawerItem(getResources().getString(Strings.menuSave), Drawables.icMenuSave));
            items.add(new DrawerItem(getResources().getString(Strings.menuSaveAs), Drawables.icMenuSaveAs));
            items.add(new DrawerItem(getResources().getString(Strings.menuOpen), Drawables.icMenuOpen));
            items.add(new DrawerItem(getResources().getString(Strings.menuExit), Drawables.icMenuExit));
            items.add(new DrawerItem(getResources().getString(Strings.menuClose), Drawables.icMenuClose));
        } catch (NullPointerException e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errDrawerItems), e.getMessage());
        }
        DrawerAdapter adapter = new DrawerAdapter(this, Layouts.drawerItem, items);
        try {
            drawerList.setAdapter(adapter);
            res = getResources();
            // Built with placeholder arguments. Each use sets the document, action name and item
            // id first.
            elementEditor = new FieldPropertiesActivity(getApplicationContext(), null, null, null, null, "0", "0", null, null);
            // Captures currentDesign as readExtras left it, together with a null unit converter,
            // because no redraw has run yet. Touch-down supplies the converter through
            // setUnitConverter, and most group actions pass the document again through
            // setDocument.
            selectionEditor = new SelectionEditor(getApplicationContext(), currentDesign, allSelected, sizeConverter, selectedIds);
            this.preferences = new KeyValueDatabase(getApplicationContext());
        } catch (NullPointerException e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errHelpers), e.getMessage());
            e.printStackTrace();
        }
        // The low optical level (app settings, row 3) turns off the live redraw during drags.
        if (new app.store.SettingsManager(getApplicationContext()).getSetting("performanceOptical")
                .equals(getResources().getString(Strings.opticalLevelLow))) {
            liveRedraw = false;
        }
        try {
            // Kept so that a Project can later be built from the design's settings. A failure here
            // is only logged.
            settings = currentDesign.getSettings();
        } catch (Exception e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errSettings), e.getMessage());
        }
        // The labelled block shares one log call between both catch clauses. Success breaks out
        // before that call, and each catch fills in its own message before falling through to it.
        timerSetup: {
            ErrorLogger logger;
            String className;
            String message;
            String detail;
            try {
                // Detects a double tap on the same element to open its editor
                gestureTimer = new CountDownTimer(200L, 100L) {
                    @Override
                    public void onFinish() {
                        // While the finger is still down, a pinned selection ends the check
                        // without cancelling the timer. Any other held press skips tap matching
                        // and only cancels the timer.
                        if (touchActive) {
                            if (pinned) {
                                return;
                            }
                        } else {
                            if (firstTapId == null) {
                                firstTapId = "1@1";
                            }
                            if (secondTapId == null) {
                                secondTapId = "1@2";
                            }
                            // Two presses on the same element give equal ids. A down on A sets
                            // firstTapId and tapCount 1, a second down on A sets secondTapId and
                            // tapCount 0, and the editor opens when the timer then finishes after
                            // the release. The non-short-circuit & evaluates both sides, with the
                            // same result as &&.
                            if (firstTapId.equals(secondTapId)
                                    & !doubleTapHandled) {
                                doubleTapHandled = true;
                                gestureTimer.cancel();
                                editSelected();
                                tapCount = 0;
                                return;
                            }
                            // After a second press on a different element, tapCount is already 0.
                            // Only the second id is reset, and the next press starts a new pair.
                            if (tapCount <= 0) {
                                if (!secondTapId.equals("1@2")) {
                                    secondTapId = "1@2";
                                }
                                return;
                            }
                            // A single tap whose timer has run out resets both ids and the count,
                            // so a later tap cannot pair with it.
                            firstTapId = "1@1";
                            secondTapId = "1@2";
                            tapCount = 0;
                        }
                        gestureTimer.cancel();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {}
                };
                break timerSetup;
            } catch (NullPointerException e) {
                logger = errorLogger;
                className = getClass().getSimpleName();
                message = getString(Strings.errTimerNull);
                detail = e.getMessage();
            } catch (RuntimeException e) {
                logger = errorLogger;
                className = getClass().getSimpleName();
                message = getString(Strings.errTimerRuntime);
                detail = e.getMessage();
            }
            logger.log(className, message, detail);
        }
        try {
            // Seeds history0 with the opening design. historyCount goes from -1 to 0, so undo
            // stays disabled until an edit is pushed.
            pushHistory();
        } catch (NullPointerException e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errHistoryNull), e.getMessage());
            e.printStackTrace();
        } catch (RuntimeException e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errHistoryRuntime), e.getMessage());
            e.printStackTrace();
        }
    }

    private void initListeners() {
        saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDesign();
            }
        };
        // Needs a single, group or select-all selection, and shows a message instead while locked
        // is set. A confirmed deletion goes through elementEditor for one element or through
        // selectionEditor for a group. The design is then marked changed, redrawn and pushed, so
        // the deletion can be undone.
        deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedId != null || multiSelected
                        || allSelected) {
                    if (locked) {
                        Toast.makeText(getApplicationContext(),
                                res.getString(Strings.elementLocked), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDocumentDesign.this);
                    builder.setTitle(Strings.warningTitle);
                    Activity activity;
                    builder.setView(new ContentView(activity = ActivityDocumentDesign.this, activity.getApplicationContext(),
                            getString(Strings.confirmDelete), Drawables.icDelete).getView());
                    builder.setPositiveButton(Strings.buttonYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!multiSelected && !allSelected) {
                                elementEditor.setDocument(currentDesign);
                                elementEditor.setActionName("DELETE");
                                elementEditor.setSelectedItemId(selectedId);
                                elementEditor.resetEditState();
                                currentDesign = elementEditor.getDocument();
                            } else {
                                selectionEditor.setDocument(currentDesign);
                                selectionEditor.setSelectAll(allSelected);
                                selectionEditor.setSelectedNames(selectedIds);
                                selectionEditor.deleteItems();
                                currentDesign = selectionEditor.getDocument();
                                clearSelection();
                            }
                            hasUnsavedChanges = true;
                            redraw(false);
                            pushHistory();
                        }
                    });
                    builder.setNegativeButton(Strings.buttonNo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        };
        // Toggles the lock of the selected element inside currentDesign. updateLockIcon then reads
        // it back to set both the icon and the locked flag.
        lockListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ElementLocker().toggleLock(null, selectedId, currentDesign);
                updateLockIcon();
            }
        };
        pinListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePin();
            }
        };
        undoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undo();
            }
        };
        redoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redo();
            }
        };
        // The dialog offers left, top and center alignment of the selection through
        // BoundsCalculator, which receives a string resource naming the alignment. Opening the
        // dialog already marks the design changed and pushes a snapshot, before any choice is
        // made. Each choice then only redraws, hides the align controls and closes the dialog.
        alignListener = new View.OnClickListener() {
            private void applyTopAlignment(Dialog dialog, View view) {
                new BoundsCalculator(getApplicationContext(), currentDesign,
                        selectedIds, getString(Strings.alignTop),
                        allSelected).applyBounds();
                redraw(false);
                alignButton.setVisibility(View.GONE);
                alignContainer.setVisibility(View.GONE);
                dialog.dismiss();
            }

            private void applyCenterAlignment(Dialog dialog, View view) {
                new BoundsCalculator(getApplicationContext(), currentDesign,
                        selectedIds, getString(Strings.alignCenter),
                        allSelected).applyBounds();
                redraw(false);
                alignButton.setVisibility(View.GONE);
                alignContainer.setVisibility(View.GONE);
                dialog.dismiss();
            }

            private void cancelAlignment(Dialog dialog, View view) {
                redraw(false);
                alignButton.setVisibility(View.GONE);
                alignContainer.setVisibility(View.GONE);
                dialog.dismiss();
            }

            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(ActivityDocumentDesign.this);
                dialog.setTitle(getString(Strings.alignTitle));
                Activity activity;
                AlignmentDialogView alignment = new AlignmentDialogView(activity = ActivityDocumentDesign.this, activity.getApplicationContext());
                LinearLayout layout = alignment.getLayout();
                // Left is handled inline, while top and center go through the helper methods
                // above. All three run the same steps with a different alignment string.
                alignment.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        new BoundsCalculator(getApplicationContext(), currentDesign,
                                selectedIds, getString(Strings.alignLeft),
                                allSelected).applyBounds();
                        redraw(false);
                        alignButton.setVisibility(View.GONE);
                        alignContainer.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });
                alignment.getTopButton().setOnClickListener(button -> applyTopAlignment(dialog, button));
                alignment.getCenterButton().setOnClickListener(button -> applyCenterAlignment(dialog, button));
                alignment.getCancelButton().setOnClickListener(button -> cancelAlignment(dialog, button));
                hasUnsavedChanges = true;
                pushHistory();
                dialog.setContentView(layout);
                dialog.show();
            }
        };
        // Positions match the list built in initViews. Cases that set intent break out of launch
        // and go to openWithExtras, and cases that finish their own work break out of done. Cases
        // that built a confirmation dialog use a plain break, which falls to the shared code that
        // adds the negative button and shows the dialog. The drawer closes after any item.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onItemClick(AdapterView parent, View itemView, int position, long id) {
                done: {
                    Intent intent;
                    launch: {
                        AlertDialog.Builder builder;
                        int negativeText;
                        DialogInterface.OnClickListener negativeListener;
                        switch (position) {
                            case 2:
                                intent = homeIntent;
                                break launch;
                            case 3:
                                editSelected();
                                break done;
                            case 4:
                                {
                                    clearSelection();
                                    allSelected = true;
                                    redraw(false);
                                    alignButton.setVisibility(View.VISIBLE);
                                    alignContainer.setVisibility(View.VISIBLE);
                                    break done;
                                }
                            case 5:
                                {
                                    // Opens the options screen with the "pickField" key. The
                                    // design counts as changed before anything is picked.
                                    passingKey = "pickField";
                                    hasUnsavedChanges = true;
                                    intent = optionsIntent;
                                    break launch;
                                }
                            case 6:
                                {
                                    // Lays out all elements, then reopens this screen with the
                                    // laid-out design through openWithExtras, which finishes this
                                    // instance. The snapshot, flag and redraw that follow act on
                                    // the finishing instance.
                                    new PageLayout(getApplicationContext(),
                                            currentDesign, null).layoutAll();
                                    openWithExtras(designIntent);
                                    pushHistory();
                                    hasUnsavedChanges = true;
                                    redraw(false);
                                    break done;
                                }
                            case 7:
                                // Locks to the current orientation.
                                if (orientationUnlocked) {
                                    Toast.makeText(getApplicationContext(),
                                            res.getString(Strings.orientationLocked), Toast.LENGTH_SHORT).show();
                                    // An orientation other than portrait or landscape requests
                                    // nothing, yet the flag still switches to locked.
                                    int orientation = res.getConfiguration().orientation;
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }
                                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }
                                    orientationUnlocked = false;
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            res.getString(Strings.orientationUnlocked), Toast.LENGTH_SHORT).show();
                                    // SCREEN_ORIENTATION_SENSOR hands rotation back to the device.
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                    orientationUnlocked = true;
                                }
                                clearSelection();
                                break done;
                            case 8:
                                resetZoom();
                                break done;
                            case 9:
                                print();
                                break done;
                            case 10:
                                {
                                    // Exports the design and shares the exporter's URI. The saved
                                    // message and the cleared changes flag follow even when
                                    // sharing threw and a failure message was shown.
                                    exporter = new LabelExportActivity(currentDesign,
                                            currentDesign.getSettings().getName(),
                                            getApplicationContext(),
                                            canvasBitmap);
                                    try {
                                        Uri uri = exporter.getShareUri();
                                        shareDesign(uri);
                                    } catch (Exception e) {
                                        errorLogger.log(getClass().getSimpleName(),
                                                getString(Strings.errorPrefix), e.getMessage());
                                        Toast.makeText(getApplicationContext(),
                                                getString(Strings.shareFailed) + "\r\n"
                                                + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    hasUnsavedChanges = false;
                                    Toast.makeText(getApplicationContext(),
                                            getString(Strings.designSaved), Toast.LENGTH_LONG).show();
                                    break done;
                                }
                            case 11:
                                saveDesign();
                                break done;
                            case 12:
                                {
                                    builder = new AlertDialog.Builder(ActivityDocumentDesign.this);
                                    builder.setTitle(Strings.saveAsTitle);
                                    Activity activity;
                                    TextInputDialog input = new TextInputDialog(activity = ActivityDocumentDesign.this,
                                            activity.getApplicationContext(), Drawables.icRename, "", 1);
                                    builder.setView(input.getView());
                                    builder.setPositiveButton(Strings.buttonOk, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A name is accepted only when it is non-empty and
                                            // contains none of the listed characters. Using &
                                            // instead of && runs every check but gives the same
                                            // result. Both outcomes end in a single toast, whose
                                            // text the branches choose.
                                            String name = input.getText();
                                            Context applicationContext;
                                            Activity messageActivity;
                                            int messageId;
                                            if (!name.equals("") & !name.contains(".") & !name.contains("!")
                                                    & !name.contains("%") & !name.contains("/") & !name.contains("\\")
                                                    & !name.contains("?") & !name.contains("\ufffd") & !name.contains("*")
                                                    & !name.contains("^") & !name.contains("\ufffd") & !name.contains("'")
                                                    & !name.contains("@") & !name.contains(",") & !name.contains(";")
                                                    & !name.contains("\r") & !name.contains("\n") & !name.contains("\"")) {
                                                // The new name goes into the design's settings
                                                // before the exporter is built, so the exporter
                                                // receives the renamed design.
                                                currentDesign.getSettings().setName(name);
                                                exporter = new LabelExportActivity(currentDesign,
                                                        currentDesign.getSettings().getName(),
                                                        getApplicationContext(),
                                                        canvasBitmap);
                                                hasUnsavedChanges = false;
                                                applicationContext = getApplicationContext();
                                                messageActivity = ActivityDocumentDesign.this;
                                                messageId = Strings.designSaved;
                                            } else {
                                                applicationContext = getApplicationContext();
                                                messageActivity = ActivityDocumentDesign.this;
                                                messageId = Strings.invalidName;
                                            }
                                            Toast.makeText(applicationContext, messageActivity.getString(messageId), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    negativeText = Strings.buttonCancel;
                                    negativeListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    };
                                    break;
                                }
                            case 13:
                                {
                                    // With unsaved changes a dialog asks first. Yes exports and
                                    // then opens the file list, and No opens it without exporting.
                                    // Without changes, the file list opens directly through the
                                    // launch block.
                                    if (hasUnsavedChanges) {
                                        builder = new AlertDialog.Builder(ActivityDocumentDesign.this);
                                        builder.setTitle(Strings.warningTitle);
                                        Activity activity;
                                        builder.setView(new ContentView(activity = ActivityDocumentDesign.this,
                                                activity.getApplicationContext(),
                                                getString(Strings.confirmSaveChanges), Drawables.icWarning).getView());
                                        builder.setPositiveButton(Strings.buttonYes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                exporter = new LabelExportActivity(currentDesign,
                                                        currentDesign.getSettings().getName(),
                                                        getApplicationContext(),
                                                        canvasBitmap);
                                                passingKey = getResources().getString(Strings.keyOpenDesign);
                                                openWithExtras(filesIntent);
                                            }
                                        });
                                        negativeText = Strings.buttonNo;
                                        negativeListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                passingKey = getResources().getString(Strings.keyOpenDesign);
                                                openWithExtras(filesIntent);
                                            }
                                        };
                                        break;
                                    }
                                    passingKey = getResources().getString(Strings.keyOpenDesign);
                                    intent = filesIntent;
                                    break launch;
                                }
                            case 14:
                                {
                                    // Clearing callingForm makes leaveDesign choose mainIntent,
                                    // whichever screen opened this one. Unsaved changes then get
                                    // the same Yes or No dialog as Open.
                                    callingForm = null;
                                    if (hasUnsavedChanges) {
                                        builder = new AlertDialog.Builder(ActivityDocumentDesign.this);
                                        builder.setTitle(Strings.warningTitle);
                                        Activity activity;
                                        builder.setView(new ContentView(activity = ActivityDocumentDesign.this,
                                                activity.getApplicationContext(),
                                                getString(Strings.confirmSaveChanges), Drawables.icWarning).getView());
                                        builder.setPositiveButton(Strings.buttonYes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                exporter = new LabelExportActivity(currentDesign,
                                                        currentDesign.getSettings().getName(),
                                                        getApplicationContext(),
                                                        canvasBitmap);
                                                leaveDesign();
                                            }
                                        });
                                        negativeText = Strings.buttonNo;
                                        negativeListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                leaveDesign();
                                            }
                                        };
                                        break;
                                    }
                                    leaveDesign();
                                    break done;
                                }
                            case 15:
                                // Close finishes the activity without opening another screen. With
                                // unsaved changes, the same save prompt comes first.
                                if (hasUnsavedChanges) {
                                    builder = new AlertDialog.Builder(ActivityDocumentDesign.this);
                                    builder.setTitle(Strings.warningTitle);
                                    Activity activity;
                                    builder.setView(new ContentView(activity = ActivityDocumentDesign.this,
                                            activity.getApplicationContext(),
                                            getString(Strings.confirmSaveChanges), Drawables.icWarning).getView());
                                    builder.setPositiveButton(Strings.buttonYes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            exporter = new LabelExportActivity(currentDesign,
                                                    currentDesign.getSettings().getName(),
                                                    getApplicationContext(),
                                                    canvasBitmap);
                                            finish();
                                        }
                                    });
                                    negativeText = Strings.buttonNo;
                                    negativeListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            finish();
                                        }
                                    };
                                    break;
                                }
                                finish();
                                break done;
                            default:
                                break done;
                        }
                        // Reached only from the dialog cases, each of which set builder,
                        // negativeText and negativeListener before its plain break.
                        builder.setNegativeButton(negativeText, negativeListener);
                        builder.show();
                        break done;
                    }
                    openWithExtras(intent);
                }
                drawerLayout.closeDrawers();
            }
        });
        // Opens the barcode type chooser through openWithExtras, which finishes this screen.
        addBarcodeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWithExtras(barcodeTypeIntent);
            }
        };
        // Sizes the new picture at a fifth of the design values. With getSharedLabel "50" and
        // getSharedPath "100", the height is 10 and the width 20; without settings both are 15.
        // The picture is then added, selected, drawn and recorded before being handed to the file
        // browser.
        addPictureListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigItem designSettings = currentDesign.getSettings();
                double heightValue = 15.0;
                double widthValue;
                if (designSettings != null) {
                    currentDesign.getSettings();
                    // getHeight and getWidth are static on ConfigItem; the getSettings result
                    // on the line above is discarded. A non-numeric size throws
                    // NumberFormatException, which this listener does not catch.
                    heightValue = Double.parseDouble(ConfigItem.getSharedLabel()) / 5.0;
                    currentDesign.getSettings();
                    widthValue = Double.parseDouble(ConfigItem.getSharedPath()) / 5.0;
                } else {
                    widthValue = 15.0;
                }
                ThumbnailItem picture = new ThumbnailItem(getApplicationContext()).withDefaults();
                picture.setHeight(Double.toString(heightValue));
                picture.setWidth(Double.toString(widthValue));
                currentDesign.addPicture(picture);
                selectedId = picture.getId();
                updateLockIcon();
                hasUnsavedChanges = true;
                // Only when zoomed in: offsets the element by the zoom pivot. The pivot is divided
                // by zoomFactor, multiplied by the frame's integer height-by-width factor and
                // converted to units, and 2 pixels in units are added. With pivot 200, zoom 2 and
                // factor 1, that is toUnits(100) + toUnits(2).
                if (zoomFactor > 1.0F) {
                    picture.setX(Double.toString(sizeConverter.toUnits((int) (zoomPivotX
                            / zoomFactor
                            * (canvasFrame.getHeight() / canvasFrame.getWidth())))
                            + sizeConverter.toUnits(2)));
                    picture.setY(Double.toString(sizeConverter.toUnits((int) (zoomPivotY
                            / zoomFactor
                            * (canvasFrame.getHeight() / canvasFrame.getWidth())))
                            + sizeConverter.toUnits(2)));
                }
                redraw(false);
                pushHistory();
                // The selection is cleared after the snapshot, so the picture stays in the design
                // but is no longer selected when the file browser opens.
                clearSelection();
                // The browser receives the picture and this add-picture calling form directly.
                // openWithExtras then adds every other extra, including the same picture again
                // under "passingPicture".
                callingForm = getString(Strings.formAddPicture);
                pictureElement = picture;
                fileBrowserIntent.putExtra("passingPicture", pictureElement);
                fileBrowserIntent.putExtra(getString(Strings.extraCallingForm),
                        callingForm);
                passingKey = getString(Strings.keyPickPicture);
                openWithExtras(fileBrowserIntent);
            }
        };
        addParagraphListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDocumentDesign.this);
                builder.setTitle(Strings.addTextTitle);
                // The voice path adds a default paragraph at a third of the design's size and
                // marks pendingAction "ADD_NEW". onActivityResult writes the spoken text into it,
                // or deletes it when recognition returns nothing. The redraw and snapshot for this
                // path happen only there.
                builder.setPositiveButton(Strings.byVoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingAction = "ADD_NEW";
                        ConfigItem designSettings = currentDesign.getSettings();
                        double heightValue = 20.0;
                        double widthValue;
                        if (designSettings != null) {
                            currentDesign.getSettings();
                            // A third of the design values, so 60 and 90 give 20 and 30. Without
                            // settings both stay 20.
                            heightValue = Double.parseDouble(ConfigItem.getSharedLabel()) / 3.0;
                            currentDesign.getSettings();
                            widthValue = Double.parseDouble(ConfigItem.getSharedPath()) / 3.0;
                        } else {
                            widthValue = 20.0;
                        }
                        DetailedItem paragraph = new DetailedItem(getApplicationContext()).withDefaults();
                        paragraph.setHeight(Double.toString(heightValue));
                        paragraph.setWidth(Double.toString(widthValue));
                        currentDesign.addParagraph(paragraph);
                        selectedId = paragraph.getId();
                        if (zoomFactor > 1.0F) {
                            paragraph.setX(Double.toString(sizeConverter.toUnits((int) (zoomPivotX
                                    / zoomFactor * (canvasFrame.getHeight()
                                    / canvasFrame.getWidth()))) + sizeConverter.toUnits(2)));
                            paragraph.setY(Double.toString(sizeConverter.toUnits((int) (zoomPivotY
                                    / zoomFactor * (canvasFrame.getHeight()
                                    / canvasFrame.getWidth()))) + sizeConverter.toUnits(2)));
                        }
                        startVoiceInput();
                    }
                });
                // The keyboard path asks for the text in a second dialog and creates the paragraph
                // only when OK is pressed, so cancelling adds nothing.
                builder.setNegativeButton(Strings.byKeyboard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder inputBuilder = new AlertDialog.Builder(ActivityDocumentDesign.this);
                        EditText input = new EditText(ActivityDocumentDesign.this);
                        inputBuilder.setTitle(Strings.enterText);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        inputBuilder.setView(input);
                        inputBuilder.setPositiveButton(Strings.buttonOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface inputDialog, int inputWhich) {
                                ConfigItem designSettings = currentDesign.getSettings();
                                double heightValue = 20.0;
                                double widthValue;
                                if (designSettings != null) {
                                    currentDesign.getSettings();
                                    heightValue = Double.parseDouble(ConfigItem.getSharedLabel()) / 3.0;
                                    currentDesign.getSettings();
                                    widthValue = Double.parseDouble(ConfigItem.getSharedPath()) / 3.0;
                                } else {
                                    widthValue = 20.0;
                                }
                                DetailedItem paragraph = new DetailedItem(getApplicationContext()).withDefaults();
                                paragraph.setHeight(Double.toString(heightValue));
                                paragraph.setWidth(Double.toString(widthValue));
                                currentDesign.addParagraph(paragraph);
                                selectedId = paragraph.getId();
                                updateLockIcon();
                                // An empty entry stores the literal "TEXT".
                                paragraph.setText(!input.getText().toString().equals("") ? input.getText().toString() : "TEXT");
                                hasUnsavedChanges = true;
                                if (zoomFactor > 1.0F) {
                                    paragraph.setX(Double.toString(sizeConverter.toUnits((int) (zoomPivotX
                                            / zoomFactor
                                            * (canvasFrame.getHeight()
                                            / canvasFrame.getWidth())))
                                            + sizeConverter.toUnits(2)));
                                    paragraph.setY(Double.toString(sizeConverter.toUnits((int) (zoomPivotY
                                            / zoomFactor
                                            * (canvasFrame.getHeight()
                                            / canvasFrame.getWidth())))
                                            + sizeConverter.toUnits(2)));
                                }
                                redraw(false);
                                pushHistory();
                            }
                        });
                        inputBuilder.setNegativeButton(Strings.buttonCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface inputDialog, int inputWhich) {
                                inputDialog.cancel();
                            }
                        });
                        inputBuilder.show();
                    }
                });
                builder.show();
                // builder.show() returns at once, so the selection is cleared while the dialog is
                // still open. The selection made later by its buttons therefore stays.
                clearSelection();
            }
        };
        // Tapping the zoom label returns to 1X with no pivot.
        zoomLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZoom();
            }
        });
        gridToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid flag only affects drawing here and is forwarded to the next screen as
                // "passGrid".
                showGrid = !showGrid;
                redraw(false);
            }
        });
        // Rectangle at a fifth of the design values, or 5 by 5 without settings. Like the other
        // shape buttons, it redraws, pushes a snapshot and then deselects.
        addRectangleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutItem rectangle = new LayoutItem(getApplicationContext()).withDefaults();
                ConfigItem designSettings = currentDesign.getSettings();
                double widthValue = 5.0;
                double heightValue;
                if (designSettings != null) {
                    currentDesign.getSettings();
                    heightValue = Double.parseDouble(ConfigItem.getSharedLabel()) / 5.0;
                    currentDesign.getSettings();
                    widthValue = Double.parseDouble(ConfigItem.getSharedPath()) / 5.0;
                } else {
                    heightValue = 5.0;
                }
                rectangle.setWidth(Double.toString(widthValue));
                rectangle.setHeight(Double.toString(heightValue));
                currentDesign.addRectangle(rectangle);
                selectedId = rectangle.getId();
                updateLockIcon();
                hasUnsavedChanges = true;
                if (zoomFactor > 1.0F) {
                    rectangle.setX(Double.toString(sizeConverter.toUnits((int) (zoomPivotX
                            / zoomFactor
                            * (canvasFrame.getHeight() / canvasFrame.getWidth())))
                            + sizeConverter.toUnits(2)));
                    rectangle.setY(Double.toString(sizeConverter.toUnits((int) (zoomPivotY
                            / zoomFactor
                            * (canvasFrame.getHeight() / canvasFrame.getWidth())))
                            + sizeConverter.toUnits(2)));
                }
                redraw(false);
                pushHistory();
                clearSelection();
            }
        };
        addEllipseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawElement ellipse = new DrawElement(getApplicationContext()).withDefaults();
                ConfigItem designSettings = currentDesign.getSettings();
                double widthValue = 5.0;
                double heightValue;
                if (designSettings != null) {
                    currentDesign.getSettings();
                    heightValue = Double.parseDouble(ConfigItem.getSharedLabel()) / 5.0;
                    currentDesign.getSettings();
                    widthValue = Double.parseDouble(ConfigItem.getSharedPath()) / 5.0;
                } else {
                    heightValue = 5.0;
                }
                // For the ellipse, the width value is stored through setY2, while the height uses
                // setHeight.
                ellipse.setY2(Double.toString(widthValue));
                ellipse.setHeight(Double.toString(heightValue));
                currentDesign.addEllipse(ellipse);
                selectedId = ellipse.getId();
                updateLockIcon();
                hasUnsavedChanges = true;
                if (zoomFactor > 1.0F) {
                    ellipse.setX(Double.toString(sizeConverter.toUnits((int) (zoomPivotX
                            / zoomFactor
                            * (canvasFrame.getHeight() / canvasFrame.getWidth())))
                            + sizeConverter.toUnits(2)));
                    ellipse.setY(Double.toString(sizeConverter.toUnits((int) (zoomPivotY
                            / zoomFactor
                            * (canvasFrame.getHeight() / canvasFrame.getWidth())))
                            + sizeConverter.toUnits(2)));
                }
                redraw(false);
                pushHistory();
                clearSelection();
            }
        };
        // A line gets only a length: a fifth of getSharedLabel's value, or 15 without settings.
        addLineListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavedItem line = new SavedItem(getApplicationContext()).withDefaults();
                double lengthValue;
                if (currentDesign.getSettings() != null) {
                    currentDesign.getSettings();
                    lengthValue = Double.parseDouble(ConfigItem.getSharedLabel()) / 5.0;
                } else {
                    lengthValue = 15.0;
                }
                line.setLength(Double.toString(lengthValue));
                currentDesign.addFrame(line);
                selectedId = line.getId();
                updateLockIcon();
                hasUnsavedChanges = true;
                if (zoomFactor > 1.0F) {
                    line.setX(Double.toString(sizeConverter.toUnits((int) (zoomPivotX
                            / zoomFactor
                            * (canvasFrame.getHeight() / canvasFrame.getWidth())))
                            + sizeConverter.toUnits(2)));
                    line.setY(Double.toString(sizeConverter.toUnits((int) (zoomPivotY
                            / zoomFactor
                            * (canvasFrame.getHeight() / canvasFrame.getWidth())))
                            + sizeConverter.toUnits(2)));
                }
                redraw(false);
                pushHistory();
                clearSelection();
            }
        };
        // Text elements keep their default size. When zoomed, the y position also adds the
        // element's own height, unlike the other new elements. The voice path stores "TEXT" first,
        // and a voice result replaces it.
        addTextListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDocumentDesign.this);
                builder.setTitle(Strings.addTextTitle);
                builder.setPositiveButton(Strings.byVoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingAction = "ADD_NEW";
                        ItemBase text = new ItemBase(getApplicationContext()).withDefaults();
                        currentDesign.addMarker(text);
                        selectedId = text.getId();
                        text.setText("TEXT");
                        if (zoomFactor > 1.0F) {
                            text.setX(Double.toString(sizeConverter.toUnits((int) (zoomPivotX
                                    / zoomFactor * (canvasFrame.getHeight()
                                    / canvasFrame.getWidth()))) + sizeConverter.toUnits(2)));
                            text.setY(Double.toString(sizeConverter.toUnits((int) (zoomPivotY
                                    / zoomFactor * (canvasFrame.getHeight()
                                    / canvasFrame.getWidth()))) + sizeConverter.toUnits(2)
                                    + Double.parseDouble(text.getHeight())));
                        }
                        startVoiceInput();
                    }
                });
                builder.setNegativeButton(Strings.byKeyboard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder inputBuilder = new AlertDialog.Builder(ActivityDocumentDesign.this);
                        EditText input = new EditText(ActivityDocumentDesign.this);
                        inputBuilder.setTitle(Strings.enterText);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        inputBuilder.setView(input);
                        inputBuilder.setPositiveButton(Strings.buttonOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface inputDialog, int inputWhich) {
                                // An empty entry keeps the default text from resources.
                                newText = res.getString(Strings.defaultText);
                                if (!input.getText().toString().equals("")) {
                                    newText = input.getText().toString();
                                }
                                ItemBase text = new ItemBase(getApplicationContext()).withDefaults();
                                currentDesign.addMarker(text);
                                selectedId = text.getId();
                                text.setText(newText);
                                updateLockIcon();
                                hasUnsavedChanges = true;
                                if (zoomFactor > 1.0F) {
                                    text.setX(Double.toString(sizeConverter.toUnits((int) (zoomPivotX
                                            / zoomFactor
                                            * (canvasFrame.getHeight()
                                            / canvasFrame.getWidth())))
                                            + sizeConverter.toUnits(2)));
                                    text.setY(Double.toString(sizeConverter.toUnits((int) (zoomPivotY
                                            / zoomFactor
                                            * (canvasFrame.getHeight()
                                            / canvasFrame.getWidth())))
                                            + sizeConverter.toUnits(2) + Double.parseDouble(text.getHeight())));
                                }
                                redraw(false);
                                pushHistory();
                            }
                        });
                        inputBuilder.setNegativeButton(Strings.buttonCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface inputDialog, int inputWhich) {
                                inputDialog.cancel();
                            }
                        });
                        inputBuilder.show();
                    }
                });
                builder.show();
                clearSelection();
            }
        };
        // A single element is copied through the clipboard, and the duplicate becomes the
        // selection. A group is copied through selectionEditor, after which the group selection
        // becomes the copies' names from getClipboard, with multiSelected set. Either way, the
        // result is drawn and pushed.
        copyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedId != null || multiSelected
                        || allSelected) {
                    if (!multiSelected && !allSelected) {
                        clipboard.duplicateElements(null, selectedId,
                                currentDesign);
                        selectedId = clipboard.getDuplicateId();
                        updateLockIcon();
                        hasUnsavedChanges = true;
                    } else {
                        selectionEditor.setDocument(currentDesign);
                        selectionEditor.setSelectAll(allSelected);
                        selectionEditor.setSelectedNames(selectedIds);
                        selectionEditor.copyItems();
                        currentDesign = selectionEditor.getDocument();
                        clearSelection();
                        multiSelected = true;
                        selectedIds = selectionEditor.getClipboard();
                        selectionEditor.setSelectedNames(selectedIds);
                    }
                    redraw(false);
                    pushHistory();
                }
            }
        };
        // Applies only to a single selected element. With "CHANGE_VALUE", a cancelled recognition
        // leaves the element unchanged.
        voiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedId != null) {
                    pendingAction = "CHANGE_VALUE";
                    startVoiceInput();
                }
            }
        };
        showToolsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToolsPanel();
            }
        };
        drawerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        };
        // Single elements get the "ROTATE" action from elementEditor, and groups get
        // cycleAlignment. touchMode becomes "ROTATE" even with nothing selected, which makes
        // single-finger moves do nothing until an unlocked touch-down sets "MOVE" or "RESIZE"
        // again.
        rotateListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedId != null || multiSelected
                        || allSelected) {
                    if (locked) {
                        Toast.makeText(getApplicationContext(),
                                res.getString(Strings.elementLocked), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!multiSelected && !allSelected) {
                        elementEditor.setDocument(currentDesign);
                        elementEditor.setActionName("ROTATE");
                        elementEditor.setSelectedItemId(selectedId);
                        elementEditor.resetEditState();
                    } else {
                        selectionEditor.setDocument(currentDesign);
                        selectionEditor.setSelectAll(allSelected);
                        selectionEditor.setSelectedNames(selectedIds);
                        selectionEditor.cycleAlignment();
                        currentDesign = selectionEditor.getDocument();
                    }
                    redraw(false);
                    pushHistory();
                }
                touchMode = "ROTATE";
            }
        };
        editListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSelected();
            }
        };
        homeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWithExtras(homeIntent);
            }
        };
        printListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print();
            }
        };
        // Clears any other selection first, then sets allSelected and shows the align controls. A
        // touch-up clears allSelected again.
        selectAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
                allSelected = true;
                redraw(false);
                alignButton.setVisibility(View.VISIBLE);
                alignContainer.setVisibility(View.VISIBLE);
            }
        };
    }

    // Deep copy through Java serialization
    private static Object deepCopy(Object source) {
        // Needs the object and everything it references to be Serializable. Any failure prints the
        // trace and returns null, which pushHistory stores as an empty slot that undo and redo
        // then step back from. A null source comes back as null.
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            new ObjectOutputStream(output).writeObject(source);
            ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
            return new ObjectInputStream(input).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The action name is set even with nothing selected, but the rest runs only with a selection.
     * After the editor runs, each of its ...Edited flags copies one element into the field that
     * openWithExtras sends. The editor's intent is then opened, which finishes this screen unless
     * it is mainIntent.
     */
    private void editSelected() {
        elementEditor.setActionName("EDIT");
        if (selectedId != null) {
            elementEditor.setDocument(currentDesign);
            elementEditor.setSelectedItemId(selectedId);
            elementEditor.resetEditState();
            currentDesign = elementEditor.getDocument();
            if (elementEditor.isBarcodeEdited()) {
                itf14Element = elementEditor.getEditedParagraph();
            }
            if (elementEditor.isRectangleEdited()) {
                codabarElement = elementEditor.getEditedRectangle();
            }
            if (elementEditor.isEllipseEdited()) {
                gs1128Element = elementEditor.getEditedEllipse();
            }
            if (elementEditor.isShapeEdited()) {
                qrElement = elementEditor.getEditedBarcode();
            }
            if (elementEditor.isParagraphEdited()) {
                datamatrixElement = elementEditor.getEditedPicture();
            }
            if (elementEditor.isLineEdited()) {
                pdf417Element = elementEditor.getEditedLine();
            }
            if (elementEditor.isTextBoxEdited()) {
                textElement = elementEditor.getEditedTextBox();
            }
            if (elementEditor.isImageEdited()) {
                paragraphElement = elementEditor.getEditedImage();
            }
            if (elementEditor.isOtherEdited()) {
                lineElement = elementEditor.getEditedStamp();
            }
            if (elementEditor.isGraphicEdited()) {
                ellipseElement = elementEditor.getEditedGraphic();
            }
            if (elementEditor.isBoxEdited()) {
                rectangleElement = elementEditor.getSelectedImageBox();
            }
            if (elementEditor.isPictureEdited()) {
                pictureElement = elementEditor.getSelectedParagraphBox();
            }
            if (elementEditor.isTextItemEdited()) {
                barcodeElement = elementEditor.getEditedTextItem();
            }
            hasUnsavedChanges = true;
            try {
                openWithExtras(elementEditor.getIntent());
            } catch (NullPointerException e) {
                errorLogger.log(getClass().getSimpleName(), getString(Strings.errEdit), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the selected element's lock from the design, stores it in locked and shows the
     * matching icon. With no selection, only the icon is reset.
     */
    private void updateLockIcon() {
        if (selectedId == null) {
            lockButton.setImageResource(Drawables.icUnlocked);
            return;
        }
        ImageButton button;
        int icon;
        if (locked = new ElementLocker().isLocked(null, selectedId, currentDesign)) {
            button = lockButton;
            icon = Drawables.icLocked;
        } else {
            button = lockButton;
            icon = Drawables.icUnlocked;
        }
        button.setImageResource(icon);
    }

    /**
     * Returns the snapshot for 0 to 14, and null for any other index. As a side effect it
     * refreshes the buttons: once historyCount is positive, redo is enabled for any index above 0,
     * and undo stays enabled while the index is below both 14 and historyCount. With historyCount
     * 3, indexes 1 and 2 keep undo enabled and index 3 disables it.
     */
    private Project getHistory(int index) {
        Project snapshot = index == 14 ? history14 : null;
        if (index == 13) {
            snapshot = history13;
        }
        if (index == 12) {
            snapshot = history12;
        }
        if (index == 11) {
            snapshot = history11;
        }
        if (index == 10) {
            snapshot = history10;
        }
        if (index == 9) {
            snapshot = history9;
        }
        if (index == 8) {
            snapshot = history8;
        }
        if (index == 7) {
            snapshot = history7;
        }
        if (index == 6) {
            snapshot = history6;
        }
        if (index == 5) {
            snapshot = history5;
        }
        if (index == 4) {
            snapshot = history4;
        }
        if (index == 3) {
            snapshot = history3;
        }
        if (index == 2) {
            snapshot = history2;
        }
        if (index == 1) {
            snapshot = history1;
        }
        if (index == 0) {
            snapshot = history0;
        }
        if (historyCount > 0) {
            redoButton.setImageResource(index > 0 ? Drawables.icRedoEnabled : Drawables.icRedoDisabled);
        }
        ImageButton button;
        int icon;
        if (index < 14 && index < historyCount) {
            button = undoButton;
            icon = Drawables.icUndoEnabled;
        } else {
            button = undoButton;
            icon = Drawables.icUndoDisabled;
        }
        button.setImageResource(icon);
        return snapshot;
    }

    /**
     * In onCreate this runs before settings has been assigned, so the placeholder Project gets
     * null settings. readExtras then replaces it with the passed design or applies the passed
     * settings to it.
     */
    private void ensureDesign() {
        if (currentDesign == null) {
            currentDesign = new Project(settings);
        }
    }

    /**
     * With a selection but before the first redraw, selectionBounds is null. The exception is
     * caught and the press counts as off the handle.
     */
    private boolean isOnResizeHandle(int x, int y) {
        try {
            return selectedId != null && touchMode != null && selectionBounds.isNearAnchor(x, y);
        } catch (Exception e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errStateCheck), e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private void saveAndExit(DialogInterface dialog, int which) {
        // Used by the back-press dialog. It builds the exporter the same way saveDesign does
        // before reporting a save, then leaves the editor.
        exporter = new LabelExportActivity(currentDesign, currentDesign.getSettings().getName(), getApplicationContext(), this.canvasBitmap);
        leaveDesign();
    }

    /**
     * The back-press No action, which leaves the editor without exporting.
     */
    private void discardAndExit(DialogInterface dialog, int which) {
        dialog.cancel();
        leaveDesign();
    }

    /**
     * Posted from onCreate so that it runs after layout, when the frame has its real size. The
     * first redraw builds the ImageScaler from these strings.
     */
    private void measureCanvas() {
        canvasHeight = Integer.toString(measuredFrame.getHeight());
        canvasWidth = Integer.toString(measuredFrame.getWidth());
        redraw(false);
    }

    private void saveAndPrintLabels(DialogInterface dialog, int which) {
        // Exports as saveDesign does, then opens the print labels screen, which finishes this one.
        exporter = new LabelExportActivity(currentDesign, currentDesign.getSettings().getName(), getApplicationContext(), this.canvasBitmap);
        openWithExtras(printLabelsIntent);
    }

    /**
     * Same steps as discardAndExit. As the No action of the print prompt, it leaves the editor
     * without printing.
     */
    private void cancelAndExit(DialogInterface dialog, int which) {
        dialog.cancel();
        leaveDesign();
    }

    /**
     * Does nothing without a selection. Only pinning shows a message.
     */
    private void togglePin() {
        if (selectedId != null) {
            if (pinned) {
                pinned = false;
                pinButton.setImageResource(Drawables.icPinOff);
            } else {
                pinned = true;
                pinButton.setImageResource(Drawables.icPinOn);
                Toast.makeText(getApplicationContext(), res.getString(Strings.elementPinned), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Moves towards newer history snapshots
    private void redo() {
        try {
            // Lowers the index towards history0 and loads a deep copy of that snapshot, so later
            // edits cannot change the stored one. If the slot is empty, the index steps back up.
            // The selection is cleared even when nothing changed.
            int index = this.historyIndex;
            if (index > 0) {
                index--;
                this.historyIndex = index;
                if (getHistory(index) != null) {
                    currentDesign = (Project) deepCopy(getHistory(this.historyIndex));
                    redraw(false);
                } else {
                    this.historyIndex++;
                }
                if (pinned) {
                    pinned = false;
                    pinButton.setImageResource(Drawables.icPinOff);
                }
            }
            clearSelection();
        } catch (Exception e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errRedo), e.getMessage());
        }
    }

    // Moves towards older history snapshots
    private void undo() {
        try {
            int index = this.historyIndex;
            // Right after a push the index is 0, the current design, so the first undo loads
            // history1, the design before that push.
            if (index < 14) {
                index++;
                this.historyIndex = index;
                // getHistory runs twice here, once to test and once to copy, and both calls
                // refresh the buttons. An empty slot, as happens past the oldest pushed design,
                // moves the index back.
                if (getHistory(index) != null) {
                    currentDesign = (Project) deepCopy(getHistory(this.historyIndex));
                    redraw(false);
                } else {
                    this.historyIndex--;
                }
                if (pinned) {
                    pinned = false;
                    pinButton.setImageResource(Drawables.icPinOff);
                }
            }
            clearSelection();
        } catch (Exception e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errStateCheck), e.getMessage());
        }
    }

    /**
     * In the label-printer flavour, a dialog asks whether to save. Yes exports and opens the print
     * labels screen, and No leaves the editor through leaveDesign. Other flavours print
     * currentDesign immediately through PrintJob.
     */
    private void print() {
        if (new FlavorChecker().getFlavor(getApplicationContext()).equals(getString(Strings.flavorLabelPrinter))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Strings.warningTitle);
            builder.setView(new ContentView(this, getApplicationContext(), getString(Strings.confirmSaveChanges), Drawables.icWarning).getView());
            builder.setPositiveButton(Strings.buttonYes, (dialog, which) -> saveAndPrintLabels(dialog, which));
            builder.setNegativeButton(Strings.buttonNo, (dialog, which) -> cancelAndExit(dialog, which));
            builder.show();
        } else {
            new PrintJob(this, getApplicationContext(), currentDesign).printBitmap();
        }
    }

    private void readExtras() {
        // On a fresh start the design, its settings and the changes flag come from the intent;
        // after recreation only the design comes from the saved bundle. A missing design keeps the
        // placeholder from ensureDesign, and passed settings are still applied to it. callingForm
        // and the grid flag are read from the intent in both cases.
        Bundle state = this.savedState;
        if (state == null) {
            Project passedDesign = (Project) getIntent().getSerializableExtra(getString(Strings.extraDesign));
            displayedDesign = passedDesign;
            if (passedDesign != null) {
                currentDesign = passedDesign;
            }
            ConfigItem passedSettings = (ConfigItem) getIntent().getSerializableExtra("passingDesignSettings");
            if (passedSettings != null) {
                currentDesign.setSettings(passedSettings);
            }
            // The intent's flag replaces the current value only when the extra is present.
            hasUnsavedChanges = getIntent().getBooleanExtra("changesHappened", hasUnsavedChanges);
        } else {
            Project restoredDesign = (Project) state.getSerializable(getString(Strings.extraDesign));
            displayedDesign = restoredDesign;
            if (restoredDesign != null) {
                currentDesign = restoredDesign;
            }
        }
        callingForm = getIntent().getStringExtra(getString(Strings.extraCallingForm));
        showGrid = getIntent().getBooleanExtra("passGrid", false);
    }

    /**
     * Repaints everything from scratch, scaled by zoomFactor around the pivot. That means a new
     * bitmap at the design's pixel size, a white background, the optional grid and the design
     * through PageRenderer. A rebuilt selectionBounds, the selection handle and frame, and the
     * rubber band follow. applySelectionRect feeds the normalized rubber band into selectionBounds
     * so getHitNames can report the enclosed elements. Any exception is logged and the frame keeps
     * its previous background.
     */
    private void redraw(boolean applySelectionRect) {
        try {
            if (!canvasInitialized) {
                try {
                    // The first call sizes the canvas from the design size in units and the
                    // measured frame size in pixels. If that throws a NullPointerException, the
                    // design gets default 100 by 100 settings and the frame's current size is used
                    // instead.
                    String designWidth = ConfigItem.getSharedPath();
                    String designHeight = ConfigItem.getSharedLabel();
                    String frameWidth = canvasWidth;
                    String frameHeight = canvasHeight;
                    this.sizeConverter = new ImageScaler(designWidth, designHeight, frameWidth, frameHeight, this);
                } catch (NullPointerException e) {
                    errorLogger.log(getClass().getSimpleName(), getString(Strings.errCanvasSize), e.getMessage());
                    String unit = this.res.getString(Strings.defaultUnit);
                    String orientation = this.res.getString(Strings.defaultOrientation);
                    String noText = getResources().getString(Strings.buttonNo);
                    String designName = getString(Strings.defaultDesignName);
                    // The fallback settings are stored both in the settings field and in
                    // currentDesign before the converter is built again.
                    ConfigItem fallbackSettings = this.settings = new ConfigItem(this, "-", "100", "100", "1", unit, orientation, "1", noText, designName);
                    currentDesign.setSettings(fallbackSettings);
                    displayedDesign.getSettings();
                    String designWidth = ConfigItem.getSharedPath();
                    displayedDesign.getSettings();
                    String designHeight = ConfigItem.getSharedLabel();
                    String frameWidth = Integer.toString(canvasFrame.getWidth());
                    String frameHeight = Integer.toString(canvasFrame.getHeight());
                    this.sizeConverter = new ImageScaler(designWidth, designHeight, frameWidth, frameHeight, this);
                }
                // canvasInitialized is set only after the frame has been resized, so if this part
                // throws, the next redraw tries again.
                canvasLayoutParams.width = (int) this.sizeConverter.getPixelWidth();
                canvasLayoutParams.height = (int) this.sizeConverter.getPixelHeight();
                canvasFrame.setLayoutParams(canvasLayoutParams);
                canvasInitialized = true;
            }
            displayedDesign = currentDesign;
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#FFFFFF"));
            try {
                // Bitmap.createBitmap throws IllegalArgumentException for a zero or negative size,
                // for example before the frame has been measured. The redraw then stops with a
                // message and the old background stays.
                this.canvasBitmap = Bitmap.createBitmap((int) this.sizeConverter.getPixelWidth(), (int) this.sizeConverter.getPixelHeight(), Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                errorLogger.log(getClass().getSimpleName(), getString(Strings.errBitmap), e.getMessage());
                Toast.makeText(getApplicationContext(), this.res.getString(Strings.canvasTooLarge), Toast.LENGTH_SHORT).show();
                return;
            }
            Canvas canvas = new Canvas(this.canvasBitmap);
            canvas.save();
            // Everything drawn before restore is scaled around the pivot. At zoom 2 with pivot (0,
            // 0), a point drawn at (100, 50) lands at (200, 100).
            canvas.scale(zoomFactor, zoomFactor, zoomPivotX, zoomPivotY);
            canvas.drawRect(1.0F, 1.0F, (int) this.sizeConverter.getPixelWidth(), (int) this.sizeConverter.getPixelHeight(), paint);
            coordinates: {
                TextView label;
                if (selectedId != null) {
                    coordinatesLabel.setVisibility(View.VISIBLE);
                    try {
                        // Shows the editor's adjusted values rounded to one decimal. 12.345
                        // becomes round(123.45) = 123, which divided by 10 gives 12.3.
                        coordinatesLabel.setText("X: " + Math.round(Double.parseDouble(elementEditor.getAdjustedWidth()) * 10.0) / 10.0 + " Y: "
                                + Math.round(Double.parseDouble(elementEditor.getAdjustedHeight()) * 10.0) / 10.0);
                        break coordinates;
                    } catch (NullPointerException e) {
                        errorLogger.log(getClass().getSimpleName(), getString(Strings.errCoordinates), e.getMessage());
                        label = coordinatesLabel;
                    }
                } else {
                    label = coordinatesLabel;
                }
                // INVISIBLE keeps the label's space in the layout.
                label.setVisibility(View.INVISIBLE);
            }
            try {
                currentDesign.getSettings();
                int gridWidth = (int) this.sizeConverter.toPixels(ConfigItem.getSharedPath());
                currentDesign.getSettings();
                int gridHeight = (int) this.sizeConverter.toPixels(ConfigItem.getSharedLabel());
                // Grid lines fall every 10 units. If 10 units are 40 pixels and the grid height is
                // 200 pixels, horizontal lines are drawn at 40, 80, 120 and 160.
                int step = (int) this.sizeConverter.toPixels("10");
                if (showGrid) {
                    for (int y = step; y < gridHeight; y += step) {
                        Paint gridPaint = new Paint();
                        gridPaint.setStyle(Paint.Style.STROKE);
                        gridPaint.setStrokeWidth(2.0F);
                        gridPaint.setColor(this.res.getColor(Colors.gridLine));
                        float position = y;
                        canvas.drawLine(1.0F, position, gridWidth, position, gridPaint);
                    }
                    for (int x = step; x < gridWidth; x += step) {
                        Paint gridPaint = new Paint();
                        gridPaint.setStyle(Paint.Style.STROKE);
                        gridPaint.setStrokeWidth(2.0F);
                        gridPaint.setColor(this.res.getColor(Colors.gridLine));
                        float position = x;
                        canvas.drawLine(position, 1.0F, position, gridHeight, gridPaint);
                    }
                }
            } catch (NullPointerException e) {
                errorLogger.log(getClass().getSimpleName(), getString(Strings.errGrid), e.getMessage());
            }
            new PageRenderer(getApplicationContext(), currentDesign, true, null).draw(canvas, allSelected, multiSelected, selectedIds, (int) this.sizeConverter.getPixelWidth(), (int) this.sizeConverter.getPixelHeight());
            // Rebuilt at the canvas layout size on every redraw that gets this far, so hit-testing
            // works on the design as of the last redraw.
            selectionBounds = new MapGridActivity(currentDesign, canvasLayoutParams.width, canvasLayoutParams.height, this.sizeConverter, getApplicationContext(), selectedId, applySelectionRect);
            if (applySelectionRect) {
                selectionBounds.setMinX(selectionMinX);
                selectionBounds.setMaxX(selectionMaxX);
                selectionBounds.setMinY(selectionMinY);
                selectionBounds.setMaxY(selectionMaxY);
            }
            selectionBounds.rebuildGrid();
            String currentId = selectedId;
            if (currentId != null && selectionBounds != null) {
                // The round resize handle is skipped for ids containing the QR, PDF417 or
                // DataMatrix barcode names, and while everything is selected. The dashed frame
                // below is still drawn for any selected id.
                if (!currentId.toUpperCase().contains("BARCODEQR") && !selectedId.toUpperCase().contains("BARCODEPDF417")
                        && !selectedId.toUpperCase().contains("BARCODEDATAMATRIX") && !allSelected) {
                    try {
                        Paint handlePaint = new Paint();
                        // The gradient spans half a cell, while the circle itself is drawn with a
                        // full cell as its radius.
                        int radius = selectionBounds.getCellSize() / 2;
                        if (radius > 0) {
                            Resources resources = getResources();
                            int outerColor = Colors.handleOuter;
                            handlePaint.setColor(resources.getColor(outerColor));
                            handlePaint.setStrokeWidth(2.0F);
                            handlePaint.setStyle(Paint.Style.STROKE);
                            float handleX = selectionBounds.getAnchorX();
                            float handleY = selectionBounds.getAnchorY();
                            int innerColorValue = getResources().getColor(Colors.handleInner);
                            int outerColorValue = getResources().getColor(outerColor);
                            Shader.TileMode mode = Shader.TileMode.MIRROR;
                            handlePaint.setShader(new RadialGradient(handleX, handleY, radius, innerColorValue, outerColorValue, mode));
                            handlePaint.setStyle(Paint.Style.FILL);
                            canvas.drawCircle(selectionBounds.getAnchorX(), selectionBounds.getAnchorY(), selectionBounds.getCellSize(), handlePaint);
                        }
                    } catch (Exception e) {
                        errorLogger.log(getClass().getSimpleName(), getString(Strings.errorPrefix) + getString(Strings.selectionSuffix), e.getMessage());
                    }
                }
                try {
                    Paint framePaint = new Paint();
                    // The frame sits 15 pixels outside the selection bounds on each side and is
                    // dashed 10 pixels on, 20 off. It is drawn only when right lies beyond left.
                    int left = selectionBounds.getSelLeft() - 15;
                    int top = selectionBounds.getSelTop() - 15;
                    int right = selectionBounds.getSelRight() + 15;
                    int bottom = selectionBounds.getSelBottom() + 15;
                    int frameWidth = right - left;
                    if (frameWidth > 0) {
                        int outerColor = Colors.frameOuter;
                        framePaint.setColor(this.res.getColor(outerColor));
                        framePaint.setStyle(Paint.Style.STROKE);
                        framePaint.setStrokeWidth(4.0F);
                        float[] intervals = {10.0F, 20.0F};
                        framePaint.setPathEffect(new DashPathEffect(intervals, 0.0F));
                        int innerColorValue = getResources().getColor(Colors.frameInner);
                        int outerColorValue = getResources().getColor(outerColor);
                        Shader.TileMode mode = Shader.TileMode.MIRROR;
                        framePaint.setShader(new RadialGradient(left, top, frameWidth, innerColorValue, outerColorValue, mode));
                        canvas.drawRect(new Rect(left, top, right, bottom), framePaint);
                    }
                } catch (Exception e) {
                    errorLogger.log(getClass().getSimpleName(), getString(Strings.drawingError) + getString(Strings.selectionSuffix), e.getMessage());
                }
            }
            // The rubber band is drawn from the coordinates stored on down and move, inside the
            // zoom transform.
            if (rubberBandActive) {
                Paint bandPaint = new Paint();
                bandPaint.setColor(this.res.getColor(Colors.highlight));
                bandPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(new Rect(this.selectionStartX, this.selectionStartY, this.selectionEndX, this.selectionEndY), bandPaint);
            }
            canvas.restore();
            // Setting the background is what makes the new bitmap visible. The BitmapDrawable here
            // is built without Resources.
            canvasFrame.setBackgroundDrawable(new BitmapDrawable(this.canvasBitmap));
        } catch (Exception e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.drawingError) + getString(Strings.refreshSuffix), e.getMessage());
        }
    }

    /**
     * Resets all selection state, but leaves pinned, locked and touchMode as they are.
     */
    private void clearSelection() {
        selectedId = null;
        dragStarted = false;
        multiSelected = false;
        rubberBandActive = false;
        allSelected = false;
        selectedIds.clear();
    }

    /**
     * Returns to 1X with no pivot and redraws. Pinches can raise the zoom again only while
     * zoomEnabled is set.
     */
    private void resetZoom() {
        zoomLabel.setTextColor(getResources().getColor(Colors.zoomNormal));
        zoomLabel.setText("Zoom: 1X");
        zoomPivotY = 0;
        zoomPivotX = 0;
        zoomFactor = 1.0F;
        redraw(false);
    }

    /**
     * No method is called on the new exporter. Constructing it is the only step before the saved
     * message and the cleared changes flag.
     */
    private void saveDesign() {
        exporter = new LabelExportActivity(currentDesign, currentDesign.getSettings().getName(), getApplicationContext(), canvasBitmap);
        Toast.makeText(getApplicationContext(), getString(Strings.designSaved), Toast.LENGTH_LONG).show();
        hasUnsavedChanges = false;
    }

    /**
     * Shares the file with the "message/rfc822" type, which limits the chooser to apps that handle
     * it. When none exists, the error is logged and a message is shown instead.
     */
    private void shareDesign(Uri uri) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        int subject = Strings.shareSubject;
        intent.putExtra("android.intent.extra.SUBJECT", getString(subject) + " " + currentDesign.getSettings().getName());
        intent.putExtra("android.intent.extra.TEXT", getString(subject) + " " + currentDesign.getSettings().getName());
        intent.putExtra("android.intent.extra.STREAM", uri);
        try {
            startActivity(Intent.createChooser(intent, getString(subject)));
        } catch (ActivityNotFoundException e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errNoMailApp), e.getMessage());
            Toast.makeText(this, getString(Strings.noMailApp), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sorts the rubber band corners on each axis. Start (50, 80) and end (20, 30) give min (20,
     * 30) and max (50, 80).
     */
    private void normalizeSelectionRect() {
        int startX = this.selectionStartX;
        selectionMinX = startX;
        int endX = this.selectionEndX;
        selectionMaxX = endX;
        int startY = this.selectionStartY;
        selectionMinY = startY;
        int endY = this.selectionEndY;
        selectionMaxY = endY;
        if (startX > endX) {
            selectionMinX = endX;
            selectionMaxX = startX;
        }
        if (startY > endY) {
            selectionMinY = endY;
            selectionMaxY = startY;
        }
    }

    /**
     * Request code 100 ties the result to onActivityResult. Without a speech intent nothing
     * happens. When no recognizer can be started, the error is only logged, and an element added
     * for "ADD_NEW" stays in the design.
     */
    private void startVoiceInput() {
        if (speechIntent != null) {
            speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            speechIntent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault().toLanguageTag());
            speechIntent.putExtra("android.speech.extra.PROMPT", getString(Strings.speakNow));
            try {
                startActivityForResult(speechIntent, 100);
            } catch (ActivityNotFoundException e) {
                errorLogger.log(getClass().getSimpleName(), getString(Strings.errSpeech), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    // Shifts every snapshot one slot older and stores a copy of the current design as the newest
    private void pushHistory() {
        // Slots are shifted starting from the oldest end, so each snapshot is copied before it is
        // overwritten, and the old content of history14 drops out. Every push deep-copies all
        // fifteen slots.
        history14 = (Project) deepCopy(history13);
        history13 = (Project) deepCopy(history12);
        history12 = (Project) deepCopy(history11);
        history11 = (Project) deepCopy(history10);
        history10 = (Project) deepCopy(history9);
        history9 = (Project) deepCopy(history8);
        history8 = (Project) deepCopy(history7);
        history7 = (Project) deepCopy(history6);
        history6 = (Project) deepCopy(history5);
        history5 = (Project) deepCopy(history4);
        history4 = (Project) deepCopy(history3);
        history3 = (Project) deepCopy(history2);
        history2 = (Project) deepCopy(history1);
        history1 = (Project) deepCopy(history0);
        history0 = (Project) deepCopy(currentDesign);
        // Any new action discards the redo path, since the next undo starts again after history0.
        historyIndex = 0;
        // Counts pushes up to 15 and then stays there.
        int count = this.historyCount;
        if (count < 15) {
            count++;
            this.historyCount = count;
        }
        if (this.historyCount > 0) {
            undoButton.setImageResource(Drawables.icUndoEnabled);
        }
        // Any push also disables redo, since historyIndex is back at 0.
        redoButton.setImageResource(Drawables.icRedoDisabled);
    }

    /**
     * Stops the ads, then chooses the next screen. It returns to the print labels screen when
     * callingForm is "printLabels" and the app is not the design-only flavour. In all other cases
     * it opens mainIntent through the ad launcher path of openWithExtras.
     */
    public void leaveDesign() {
        interstitialAds.destroyAds();
        openWithExtras(callingForm != null && !new FlavorChecker().getFlavor(getApplicationContext()).equals(getString(Strings.flavorDesignOnly))
                && callingForm.equals("printLabels") ? printLabelsIntent : mainIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful recognition writes the first result into the selected element through
        // "VOICE_TO_TEXT", for new elements and the voice button alike. A failed or cancelled
        // recognition removes the element only when it was added for voice input. With
        // "CHANGE_VALUE", nothing changes.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && intent != null) {
                ArrayList<String> results = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                elementEditor.setDocument(currentDesign);
                elementEditor.setActionName("VOICE_TO_TEXT");
                elementEditor.setSelectedItemId(selectedId);
                elementEditor.setVoiceText(results.get(0));
                elementEditor.resetEditState();
                hasUnsavedChanges = true;
                redraw(false);
                pushHistory();
            } else if (pendingAction.equals("ADD_NEW")) {
                elementEditor.setDocument(currentDesign);
                elementEditor.setActionName("DELETE");
                elementEditor.setSelectedItemId(selectedId);
                elementEditor.resetEditState();
                currentDesign = elementEditor.getDocument();
                hasUnsavedChanges = true;
                // selectedId is cleared because the element it named has just been deleted.
                selectedId = null;
                redraw(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, a dialog asks whether to save: Yes exports and leaves, and No
        // leaves without exporting. Without changes, it leaves at once. The default back behaviour
        // is never called.
        if (hasUnsavedChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Strings.warningTitle);
            builder.setView(new ContentView(this, getApplicationContext(), getString(Strings.confirmSaveChanges), Drawables.icWarning).getView());
            builder.setPositiveButton(Strings.buttonYes, (dialog, which) -> saveAndExit(dialog, which));
            builder.setNegativeButton(Strings.buttonNo, (dialog, which) -> discardAndExit(dialog, which));
            builder.show();
        } else {
            leaveDesign();
        }
    }

    /**
     * Order matters here. savedState must be stored before readExtras reads it, and errorLogger
     * must exist before anything logs. The layout must be set before initViews looks up views,
     * ensureDesign must run before readExtras so the settings have a target, and initListeners
     * must run before bindListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        errorLogger = new ErrorLogger(getApplicationContext());
        setContentView(Layouts.activityDocumentDesign);
        billingManager = new BillingHelper(getApplicationContext());
        try {
            ensureDesign();
            readExtras();
            initViews();
            initListeners();
            bindListeners();
            (measuredFrame = (FrameLayout) findViewById(Ids.canvasFrame)).post(() -> measureCanvas());
            currentDesign.getSettings();
            double designHeight = Double.parseDouble(ConfigItem.getSharedLabel());
            currentDesign.getSettings();
            double aspectRatio = designHeight / Double.parseDouble(ConfigItem.getSharedPath());
            // Zoom stays available only for a height-to-width ratio from 1.0 up to, but not
            // including, 1.5. Height 60 and width 50 give 1.2 and keep it, while 100 by 50 gives
            // 2.0 and 50 by 100 gives 0.5, and both disable it. Any exception in this block
            // disables zoom as well.
            if (aspectRatio >= 1.5 || aspectRatio < 1.0) {
                zoomEnabled = false;
                zoomLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            errorLogger.log(getClass().getSimpleName(), getString(Strings.errCreate), e.getMessage());
            zoomEnabled = false;
            zoomLabel.setVisibility(View.GONE);
        }
        // Banner and interstitial ads are set up after the catch, so they start even when building
        // the editor failed.
        new AdBannerView(getApplicationContext()).addBanner(null, (RelativeLayout) findViewById(Ids.adContainer));
        (interstitialAds = new AdLauncher(this, getApplicationContext())).startAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the action bar home item, which toggles the drawer.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(drawerList);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Only the design is kept across recreation. History, selection, zoom and the changes flag
        // start over.
        bundle.putSerializable(getString(Strings.extraDesign), currentDesign);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Handles one event per call. Down picks or keeps a selection, starts a rubber band on empty
     * canvas and chooses MOVE or RESIZE. Moves drag, resize, stretch the band, pinch-zoom or pan.
     * Up ends the gesture, records history and turns a rubber band into a group. Events are
     * consumed, except while no ImageScaler exists.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // The first touch may arrive before measureCanvas has run. A redraw here tries to build
        // the converter, and if that still fails the event is declined.
        if (!canvasInitialized) {
            redraw(false);
        }
        if (sizeConverter == null) {
            return false;
        }
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Positions are clamped to at least 1 pixel on each axis.
        if (x < 1) {
            x = 1;
        }
        if (y < 1) {
            y = 1;
        }
        // Each event hands the editor the design, the current mode and the pointer position in
        // units through setPageWidth and setPageHeight. When zoomFactor is not 1, the position is
        // first converted back from the zoomed view.
        this.elementEditor.setDocument(currentDesign);
        this.elementEditor.setActionName(touchMode);
        FieldPropertiesActivity editor;
        double touchY;
        if (zoomFactor == 1.0F) {
            this.elementEditor.setPageWidth(Double.toString(sizeConverter.toUnits(x)));
            editor = this.elementEditor;
            touchY = sizeConverter.toUnits(y);
        } else {
            this.elementEditor.setPageWidth(Double.toString(sizeConverter.toUnits(toDesignX(x))));
            editor = this.elementEditor;
            touchY = sizeConverter.toUnits(toDesignY(y));
        }
        editor.setPageHeight(Double.toString(touchY));
        if (touchMode == null) {
            touchMode = "RESIZE";
        }
        // getAction also carries the pointer index, so secondary-pointer events match none of
        // ACTION_DOWN, ACTION_UP and ACTION_MOVE and are only consumed.
        if (action != MotionEvent.ACTION_DOWN) {
            // Touch-up ends the gesture. It clears group selections and allSelected, redraws, and
            // pushes a snapshot when the release point differs from the press point.
            if (action == MotionEvent.ACTION_UP) {
                touchActive = false;
                pinchStarted = false;
                // Clears the editor's computed-offset and computed-size flags, as an unlocked
                // touch-down off the handle also does.
                this.elementEditor.setOffsetsComputed(false);
                this.elementEditor.setSizesComputed(false);
                alignContainer.setVisibility(View.GONE);
                if (multiSelected) {
                    clearSelection();
                }
                allSelected = false;
                dragStarted = false;
                redraw(false);
                if (lastTouchX != x || this.lastTouchY != y) {
                    pushHistory();
                }
                // A finished rubber band becomes a group. The corners are normalized, redraw(true)
                // lets selectionBounds collect the enclosed names, and a second redraw(false)
                // draws them as selected. The align controls appear only when something was
                // caught.
                if (rubberBandActive) {
                    rubberBandActive = false;
                    multiSelected = true;
                    selectionEditor.setSelectAll(allSelected);
                    normalizeSelectionRect();
                    redraw(true);
                    ArrayList list = this.selectedIds = selectionBounds.getHitNames();
                    selectionEditor.setSelectedNames(list);
                    redraw(false);
                    if (this.selectedIds.size() > 0) {
                        alignButton.setVisibility(View.VISIBLE);
                        alignContainer.setVisibility(View.VISIBLE);
                    }
                }
                if (this.zoomChanged && zoomFactor > 1.0F) {
                    this.zoomChanged = false;
                    NumberRounder rounder = new NumberRounder();
                    Toast.makeText(getApplicationContext(), getString(Strings.zoomLabel) + " " + rounder.round(zoomFactor, 1), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            if (action != MotionEvent.ACTION_MOVE) {
                return true;
            }
            // A two-finger move cancels any selection and sets the pivot to the span between the
            // fingers on each axis. The first move records the vertical gap, and later moves set
            // the zoom from the ratio of the current gap to it.
            if (pointerCount == 2) {
                if (!this.zoomEnabled) {
                    return true;
                }
                this.zoomChanged = true;
                clearSelection();
                int maxY;
                float minY;
                if ((int) event.getY(1) > (int) event.getY(0)) {
                    maxY = (int) event.getY(1);
                    minY = event.getY(0);
                } else {
                    maxY = (int) event.getY(0);
                    minY = event.getY(1);
                }
                zoomPivotY = maxY - (int) minY;
                int maxX;
                float minX;
                if ((int) event.getX(1) > (int) event.getX(0)) {
                    maxX = (int) event.getX(1);
                    minX = event.getX(0);
                } else {
                    maxX = (int) event.getX(0);
                    minX = event.getX(1);
                }
                zoomPivotX = maxX - (int) minX;
                if (zoomPivotX < 0) {
                    zoomPivotX = 0;
                }
                if (zoomPivotY < 0) {
                    zoomPivotY = 0;
                }
                selectedId = null;
                if (!this.pinchStarted) {
                    this.pinchStarted = true;
                    pinchStartDistance = Math.abs(pinchStartDistance = (int) event.getY(0) - (int) event.getY(1));
                    return true;
                }
                // Rounding and clamping give 1.0 or 2.0. With a start gap of 200, a current gap of
                // 350 gives 1.75, rounded to 2, while 250 gives 1.25, rounded to 1. A start gap of
                // 0 gives Infinity, which rounds to Integer.MAX_VALUE and is clamped to 2.0.
                if ((zoomFactor = Math.round(zoomFactor = (float) Math.abs((int) event.getY(0) - (int) event.getY(1)) / pinchStartDistance)) <= 1.0F) {
                    zoomLabel.setTextColor(getResources().getColor(Colors.zoomNormal));
                    zoomFactor = 1.0F;
                } else {
                    zoomLabel.setTextColor(getResources().getColor(Colors.highlight));
                }
                if (zoomFactor > 2.0F) {
                    zoomFactor = 2.0F;
                }
                zoomLabel.setText("Zoom: " + zoomFactor + "X");
            } else {
                // With one finger, a move needs a selection with a mode or an active rubber band.
                // It edits when something is selected or the view is not zoomed. A rubber band
                // above zoom 1 pans the view instead.
                String id = selectedId;
                if ((id == null || touchMode == null) && !rubberBandActive) {
                    return true;
                }
                if (id != null && touchMode != null || !(zoomFactor > 1.0F)) {
                    // Locked elements ignore drags, but a rubber band still stretches.
                    if (locked && !rubberBandActive) {
                        return true;
                    }
                    if (zoomFactor > 1.0F) {
                        allSelected = false;
                        multiSelected = false;
                    }
                    hasUnsavedChanges = true;
                    if (rubberBandActive) {
                        // The band's end is the raw touch position, matching how onTouch stores
                        // the start when not zoomed.
                        selectionEndX = (int) event.getX();
                        selectionEndY = (int) event.getY();
                    } else {
                        // A single element follows the pointer position handed to the editor
                        // above. With liveRedraw off, it is drawn again only on release, since
                        // this branch returns before the final redraw.
                        if (touchMode.equals("MOVE")) {
                            if (!multiSelected && !allSelected) {
                                this.elementEditor.applyMovedPositions();
                                if (liveRedraw) {
                                    redraw(false);
                                }
                            } else {
                                selectionEditor.setSelectAll(allSelected);
                                // The first group move only records the point. Later moves shift
                                // the items by the change since the previous move, so going from
                                // (100, 100) to (104, 97) moves them by (4, -3).
                                if (dragStarted) {
                                    int deltaX = x - dragLastX;
                                    int deltaY = y - dragLastY;
                                    selectionEditor.moveItems(this.selectedIds, deltaX, deltaY);
                                    redraw(false);
                                } else {
                                    dragStarted = true;
                                }
                                dragLastX = x;
                                dragLastY = y;
                            }
                        }
                        // Only resize continues from here. Move and rotate end the event, which
                        // skips the final redraw for them.
                        if (!touchMode.equals("RESIZE")) {
                            return true;
                        }
                        if (zoomFactor > 1.0F) {
                            x = toDesignX(x);
                            y = toDesignY(y);
                        }
                        // The resize target is the pointer converted to units. Without liveRedraw,
                        // the final redraw is skipped.
                        this.elementEditor.refreshSelectedItems(sizeConverter.toUnits(x), sizeConverter.toUnits(y));
                        if (!liveRedraw) {
                            return true;
                        }
                    }
                } else {
                    // Panning the zoomed canvas
                    int distanceY = Math.abs(panLastY - (int) event.getY());
                    int distanceX = Math.abs(panLastX - (int) event.getX());
                    // Each move shifts the pivot by 40 / zoomFactor pixels, which is 20 at zoom 2,
                    // along the axis with the larger movement. Dragging up or left raises the
                    // pivot and dragging down or right lowers it, with 0 as the floor and no upper
                    // limit here.
                    int step = (int) (40.0F / zoomFactor);
                    if (distanceY > distanceX) {
                        if (panLastY > (int) event.getY()) {
                            zoomPivotY += step;
                        } else if ((zoomPivotY -= step) < 0) {
                            zoomPivotY = 0;
                        }
                    } else if (panLastX > (int) event.getX()) {
                        zoomPivotX += step;
                    } else if ((zoomPivotX -= step) < 0) {
                        zoomPivotX = 0;
                    }
                    // The last point carries over between gestures, so the first move of a new pan
                    // is compared with where the previous one ended.
                    panLastX = (int) event.getX();
                    panLastY = (int) event.getY();
                }
            }
        } else {
            // Touch-down is ignored until the canvas has been sized.
            if (!canvasInitialized) {
                return true;
            }
            touchActive = true;
            alignButton.setVisibility(View.GONE);
            alignContainer.setVisibility(View.GONE);
            // The handle test runs before the selection is cleared, so pressing the handle of the
            // selected element keeps it selected.
            boolean onHandle = zoomFactor > 1.0F ? isOnResizeHandle(toDesignX(x), toDesignY(y)) : isOnResizeHandle(x, y);
            if (!pinned && !onHandle) {
                selectedId = null;
            }
            this.elementEditor.setUnitConverter(sizeConverter);
            selectionEditor.setUnitConverter(sizeConverter);
            if (zoomFactor > 1.0F) {
                x = toDesignX(x);
                y = toDesignY(y);
            }
            lastTouchX = x;
            this.lastTouchY = y;
            try {
                if (!pinned && !onHandle) {
                    selectedId = selectionBounds.getNameAt(x, y);
                }
                // An empty spot starts a rubber band at the press point and ends any group
                // selection.
                if (selectedId == null) {
                    rubberBandActive = true;
                    multiSelected = false;
                    selectionEndX = x;
                    selectionStartX = x;
                    selectionEndY = y;
                    selectionStartY = y;
                } else {
                    showElementPanel();
                }
                // Presses alternate between filling firstTapId and secondTapId. The restarted
                // timer then compares the two.
                int taps = this.tapCount;
                if (taps == 0) {
                    firstTapId = selectedId;
                    this.tapCount = taps + 1;
                } else {
                    secondTapId = selectedId;
                    this.tapCount = 0;
                }
                gestureTimer.start();
                // Reading the lock state here decides whether this press may set up a move or
                // resize.
                updateLockIcon();
                if (!locked) {
                    if (!onHandle) {
                        this.elementEditor.setOffsetsComputed(false);
                        this.elementEditor.setSizesComputed(false);
                        this.elementEditor.setSelectedItemId(selectedId);
                    }
                    FieldPropertiesActivity startEditor;
                    double startY;
                    // x and y are already in design pixels at this point, so both branches convert
                    // the same way.
                    if (zoomFactor == 1.0F) {
                        this.elementEditor.setOriginX(sizeConverter.toUnits(x));
                        startEditor = this.elementEditor;
                        startY = sizeConverter.toUnits(y);
                    } else {
                        this.elementEditor.setOriginX(sizeConverter.toUnits(x));
                        startEditor = this.elementEditor;
                        startY = sizeConverter.toUnits(y);
                    }
                    startEditor.setOriginY(startY);
                    // A press near the selection's anchor starts a resize, and a press anywhere
                    // else starts a move. Either way, the editor is updated for the chosen mode
                    // right away.
                    if (selectionBounds.isNearAnchor(x, y)) {
                        touchMode = "RESIZE";
                        this.elementEditor.refreshSelectedItems(sizeConverter.toUnits(x), sizeConverter.toUnits(y));
                    } else {
                        touchMode = "MOVE";
                        this.elementEditor.applyMovedPositions();
                    }
                }
            } catch (NullPointerException e) {
                errorLogger.log(getClass().getSimpleName(), getString(Strings.drawingError), e.getMessage());
            }
        }
        // Touch-down, pinch, pan and live resize moves end with this redraw. Move and rotate
        // returned earlier.
        redraw(false);
        return true;
    }
}
