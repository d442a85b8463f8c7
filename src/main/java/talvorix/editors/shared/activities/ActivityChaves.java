/*
 * Reads and writes ISO 15693 (NfcV) tags block by block while this screen is in front. Foreground
 * dispatch is switched on in onResume and off in onPause, so a tag scanned here arrives in
 * onNewIntent. onNewIntent chooses read or write from the writeMode flag and checks access through
 * FeatureEntitlements or the premium flag. Reads send one Read Block command per block and show
 * the decoded text. Writes turn the data field into padded bytes and send four bytes per Write
 * Block command. showTagResult gives color, toast and tone feedback, and launchAndFinish cancels
 * its shared Timer before leaving for another screen.
 */
package talvorix.editors.shared.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import app.ads.AdNetworkResolver;
import navigation.IntentFactory;
import app.logging.ErrorLogger;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import views.ContentView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityChaves extends AppCompatActivity {
    /**
     * Null on devices without NFC. The enable and disable helpers then throw inside their try
     * blocks and fall back to the unavailable dialog.
     */
    NfcAdapter nfcAdapter;
    /**
     * Built by setupForegroundDispatch and passed to enableForegroundDispatch on each resume. It
     * stays null when there is no adapter.
     */
    PendingIntent pendingIntent;
    IntentFilter[] intentFilters;
    /**
     * False means scanned tags are read. It becomes true only after the warning dialog is
     * confirmed, and it goes back to false with no confirmation.
     */
    private boolean writeMode = false;
    private TextView resetButton;
    private TextView counterView;
    private EditText countInput;
    private EditText dataInput;
    private EditText offsetInput;
    private TextView outputView;
    private TextView infoButton;
    private TextView toggleButton;
    private RelativeLayout rootLayout;
    private Timer feedbackTimer;
    /**
     * Ticks left before the feedback background is restored. Each showTagResult call sets it back
     * to 10, and it is decremented on the main thread every 100 ms.
     */
    private int countdown = 10;
    /**
     * Created on the main thread, so the timer ticks and the tone release it posts run on the UI
     * thread, where views may be touched.
     */
    private final Handler handler = new Handler();
    private ArrayList subscriptions;
    private ArrayList purchasesInapp;
    private Intent homeIntent, toolsIntent, configIntent, labelIntent, extraIntent, subscriptionsIntent;
    private FeatureEntitlements purchaseManager;
    /**
     * Only the reset button touches this list, clearing it.
     */
    private ArrayList readings = new ArrayList();
    /**
     * Set when the ad network resolver matches the configured value. It grants both read and
     * write, and it makes launchAndFinish finish without starting the target.
     */
    private boolean premium = false;
    private ErrorLogger logger;
    private ImageView logoView;
    private RadioButton asciiCheck;
    /**
     * The last discovered tag, stored by onNewIntent.
     */
    private Tag tag;

    /**
     * Called from onPause. Failures, including a NullPointerException from a missing adapter, are
     * logged and shown through the NFC-unavailable dialog instead of crashing.
     */
    private void disableNfcForeground() {
        try {
            nfcAdapter.disableForegroundDispatch(this);
        } catch (Exception e) {
            logger.logError(getClass().getSimpleName(), getString(StringIds.errorDisableForegroundDispatch), e.getMessage());
            showNfcUnavailableDialog();
        }
    }

    /**
     * Called from onResume, because foreground dispatch only works while the activity is in front.
     * The pending intent sends discovered tags back to onNewIntent.
     */
    private void enableNfcForeground() {
        try {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
        } catch (Exception e) {
            logger.logError(getClass().getSimpleName(), getString(StringIds.errorEnableForegroundDispatch), e.getMessage());
            showNfcUnavailableDialog();
        }
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase digits. Masking with 0xFF turns a negative byte into 0..255:
     * byte -60 becomes 196, which is 0xC4, giving "C4". 0x3C splits into 3 and 12, giving "3C". An
     * empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Cancels the feedback timer first, so its ticks don't touch a finished activity. When premium
     * is true the target is never started and the screen only finishes.
     */
    private void launchAndFinish(Intent intent) {
        if (feedbackTimer != null) {
            feedbackTimer.cancel();
        }
        if (!premium) {
            startActivity(intent);
        }
        finish();
    }

    /**
     * The custom bar layout is set before its title and logo views are looked up, since those
     * views exist only after setCustomView.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.actionBarCustom, null));
        ((TextView) findViewById(IdRes.actionBarTitle)).setText(getString(StringIds.chavesTitle));
        logoView = (ImageView) findViewById(IdRes.actionBarLogo);
        logoView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        Drawable icon = getResources().getDrawable(Drawables.homeIndicator);
        icon.setColorFilter(getResources().getColor(ColorRes.homeIndicatorTint), PorterDuff.Mode.MULTIPLY);
        actionBar.setLogo(icon);
    }

    /**
     * Builds the navigation intents used by the menu and back handling, then binds the views. It
     * must run after setContentView and before setupListeners.
     */
    private void initViews() {
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(ActivityChaves.this, ActivityToolsMenu.class);
        configIntent = new Intent(ActivityChaves.this, ActivityConfigMenu.class);
        labelIntent = new Intent(ActivityChaves.this, ActivitySelectorLabelAction.class);
        extraIntent = new IntentFactory(getApplicationContext()).getExtraIntent();
        subscriptionsIntent = new Intent(ActivityChaves.this, ActivityStoreSubscriptions.class);

        countInput = (EditText) findViewById(IdRes.blockCountInput);
        offsetInput = (EditText) findViewById(IdRes.offsetInput);
        counterView = (TextView) findViewById(IdRes.counterText);
        outputView = (TextView) findViewById(IdRes.outputText);
        dataInput = ((EditText) findViewById(IdRes.dataInput));
        asciiCheck = ((RadioButton) findViewById(IdRes.asciiOption));
        RadioButton hexCheck = ((RadioButton) findViewById(IdRes.hexOption));
        infoButton = (TextView) findViewById(IdRes.infoButton);
        toggleButton = (TextView) findViewById(IdRes.modeToggle);
        resetButton = (TextView) findViewById(IdRes.resetButton);
        rootLayout = (RelativeLayout) findViewById(IdRes.rootLayout);
    }

    private void setupListeners() {
        // Toggle write mode
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving write mode happens at once. Entering it goes through the warning dialog,
                // and only the positive button flips the flag; cancel leaves reading on.
                if (writeMode) {
                    toggleButton.setText(getString(StringIds.readModeLabel));
                    toggleButton.setBackground(getResources().getDrawable(Drawables.readModeBackground));
                    writeMode = !writeMode;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChaves.this);
                    builder.setTitle(StringIds.writeModeDialogTitle);
                    builder.setView(new ContentView(ActivityChaves.this, getApplicationContext(),
                            getString(StringIds.writeModeWarning),
                            Drawables.warningIcon).getView());
                    builder.setPositiveButton(StringIds.confirmButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            toggleButton.setText(getString(StringIds.writeModeLabel));
                            toggleButton.setBackground(getResources().getDrawable(Drawables.writeModeBackground));
                            writeMode = !writeMode;
                        }
                    });
                    builder.setNegativeButton(StringIds.cancelButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });

        // Reset counter
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The initial value text must parse as an integer, because showTagResult
                // increments the counter with Integer.parseInt.
                counterView.setText(getString(StringIds.counterInitialValue));
                readings.clear();
                Toast.makeText(getApplicationContext(), getString(StringIds.counterResetMessage), Toast.LENGTH_SHORT).show();
            }
        });

        // Info dialog
        final Activity self = this;
        // self holds the activity for the dialog builder, since this inside the anonymous listener
        // is the listener.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle(getString(StringIds.noticeTitle));
                builder.setView(new ContentView(self, getApplicationContext(),
                        getString(StringIds.infoMessage),
                        Drawables.infoIcon).getView());
                builder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Expects an even-length hex string. Each pair of characters becomes one byte, with the first
     * digit shifted left four bits, so "4142" gives {0x41, 0x42}. An odd length makes the last
     * charAt(i + 1) throw StringIndexOutOfBoundsException.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * The pending intent targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a tag is
     * delivered to the running instance through onNewIntent rather than to a new copy. The single
     * filter matches ACTION_TAG_DISCOVERED.
     */
    private void setupForegroundDispatch() {
        pendingIntent = PendingIntent.getActivity(this,
                0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilters = new IntentFilter[]{filter};
    }

    /**
     * Accepts the three NFC discovery actions. The NDEF extra is null for tags that carry no NDEF
     * message, and then nothing is copied.
     */
    private void processNdefIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            }
        }
    }

    /**
     * Reads blocks 0 to blockCount - 1 one at a time over a single connection and shows their
     * decoded text in outputView. Any I/O error inside the loop closes the tag and reports
     * failure.
     */
    private void readTagData(byte[] tagId, NfcV nfcvTag) {
        StringBuffer hexBuffer = new StringBuffer();
        StringBuffer outputBuffer = new StringBuffer();
        String countInputText = countInput.getText().toString();
        // Stays 10 when the field does not parse as an integer, for example when it is empty or
        // holds "abc".
        int blockCount = 10;

        try {
            blockCount = Integer.parseInt(countInputText);
        } catch (Exception e) {
            // ignore
        }

        // An out-of-range count resets the field text and reads a single block, so "6000" gives 1.
        // "0" passes the check and reads nothing.
        if (blockCount < 0 || blockCount > 5000) {
            countInput.setText(getString(StringIds.defaultBlockCount));
            blockCount = 1;
        }

        try {
            // A failure here returns before the loop, so no close is attempted.
            nfcvTag.connect();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getString(StringIds.connectErrorPrefix)
                    + e.getMessage(), Toast.LENGTH_SHORT).show();
            showTagResult(false);
            return;
        }

        for (int block = 0; block < blockCount; block++) {
            try {
                // An addressed Read Single Block request per ISO 15693: flags, command code, the
                // 8-byte tag ID, then the block index. Only the low 8 bits of the index fit, so
                // block 257 is sent as 1.
                byte[] cmd = {
                        (byte) 0x20,  // Flags
                        (byte) 0x20,  // Command (Read Block)
                        (byte) 0, (byte) 0, (byte) 0, (byte) 0, // Tag UID (copied in below)
                        (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                        (byte) (block & 0x0ff)  // Block number
                };

                // Copies 8 ID bytes into positions 2..9. The tag ID must hold at least 8 bytes, or
                // arraycopy throws.
                System.arraycopy(tagId, 0, cmd, 2, 8);
                byte[] blockData = nfcvTag.transceive(cmd);
                // substring(2) drops the first response byte (two hex digits), which is the
                // response flags byte, leaving the block content.
                hexBuffer.append(bytesToHex(blockData).substring(2)
                        .replaceAll(" ", getString(StringIds.hexSeparator)));

                // The charset name comes from string resources, and the ASCII option switches it.
                // The whole response, including its flags byte, is decoded into the output.
                String encoding = getString(StringIds.defaultCharset);
                if (asciiCheck.isChecked()) {
                    encoding = getString(StringIds.alternateCharset);
                }

                outputBuffer.append(new String(blockData, encoding));
            } catch (IOException e) {
                // Closes before returning so the connection is not left open. A second failure
                // during that close is ignored.
                try { nfcvTag.close(); } catch (IOException ignored) { }
                Toast.makeText(getApplicationContext(), getString(StringIds.readErrorPrefix)
                        + e.toString(), Toast.LENGTH_SHORT).show();
                showTagResult(false);
                return;
            }
        }

        // A close failure reports failure, but the text already read is still shown below.
        try {
            nfcvTag.close();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getString(StringIds.closeErrorPrefix)
                    + e.toString(), Toast.LENGTH_SHORT).show();
            showTagResult(false);
            e.printStackTrace();
        }

        outputView.setText(outputBuffer);
        Toast.makeText(getApplicationContext(), getString(StringIds.readCompleteMessage), Toast.LENGTH_SHORT).show();
    }

    /**
     * Either extra may be absent, which leaves its list null when both lists are handed to
     * FeatureEntitlements in onCreate.
     */
    private void readPassedPurchases() {
        purchasesInapp = (ArrayList) getIntent().getSerializableExtra("passPurchasesInapp");
        subscriptions = (ArrayList) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    /**
     * The flag picks the message: false for the read case and true for the write case, matching
     * the calls in onNewIntent. OK opens the subscription store through launchAndFinish, and later
     * just closes the dialog.
     */
    private void showMissingPurchaseDialog(boolean isDataSourcesPack) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String msg1 = getString(StringIds.readPurchaseRequired);
        String msg2 = getString(StringIds.writePurchaseRequired);
        String messageText = msg1;
        if (isDataSourcesPack) {
            messageText = msg2;
        }
        dialogBuilder.setView(new ContentView(this, getApplicationContext(),
                messageText,
                Drawables.infoIcon).getView());
        dialogBuilder.setTitle(getString(StringIds.noticeTitle));
        dialogBuilder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                launchAndFinish(subscriptionsIntent);
            }
        });
        dialogBuilder.setNegativeButton(StringIds.laterButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Success sets the success background, toasts, adds one to the counter and plays a tone.
     * Failure sets the failure background and plays a different tone. Either way the tone
     * generator is released after 300 ms, and a timer restores the default background.
     */
    private void showTagResult(boolean success) {
        final ToneGenerator toneGen;
        if (success) {
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.successBackground));
            Toast.makeText(getApplicationContext(), getString(StringIds.successMessage), Toast.LENGTH_SHORT).show();
            // Parses the counter text, so it must hold a plain integer; "3" becomes "4".
            int currentCount = Integer.parseInt(counterView.getText().toString()) + 1;
            counterView.setText(Integer.toString(currentCount));
            toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGen.startTone(41, 300);
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.failureBackground));
            Toast.makeText(getApplicationContext(), getString(StringIds.failureMessage), Toast.LENGTH_SHORT).show();
            toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGen.startTone(97, 300);
        }
        // Released on the main thread after the same 300 ms the tone plays, which frees the
        // generator before the next scan.
        handler.postDelayed(new Runnable() {
            public void run() {
                toneGen.release();
            }
        }, 300);

        // Resetting the shared countdown here lets a new scan extend the feedback period.
        countdown = 10;
        TimerTask updateTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (countdown == 0) {
                            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.defaultBackground));
                            feedbackTimer.cancel();
                        } else {
                            countdown--;
                        }
                    }
                });
            }
        };

        // Only one feedback timer runs at a time. A quick second scan cancels the previous timer
        // before the new one is created.
        if (feedbackTimer != null) {
            feedbackTimer.cancel();
        }
        feedbackTimer = new Timer();
        // A TimerTask runs on the timer's own thread, so each tick posts to handler. Ticks at 0,
        // 100 … 900 ms take countdown from 10 to 0. The tick at about 1000 ms restores the
        // background and cancels the timer.
        feedbackTimer.scheduleAtFixedRate(updateTask, 0, 100);
    }

    private void showNfcUnavailableDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(StringIds.noticeTitle));
        dialogBuilder.setView(new ContentView(this, getApplicationContext(),
                getString(StringIds.nfcUnavailableMessage),
                Drawables.infoIcon).getView());
        dialogBuilder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Writes the data field text to consecutive blocks from block 0, four bytes per Write Single
     * Block command, over one connection. The outcome is shown through showTagResult.
     */
    private void writeTagData(byte[] tagId, NfcV nfcvTag, String inputData) {
        try {
            nfcvTag.connect();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getString(StringIds.writeConnectError),
                    Toast.LENGTH_SHORT).show();
            showTagResult(false);
            return;
        }

        try {
            // The block count defaults to the data field length. It is then read from the offset
            // field and capped at that length, so "2" with a 10-character field writes at most 2
            // blocks.
            int maxBlock = dataInput.length();
            int userBlockSize = 8;

            try {
                maxBlock = Integer.parseInt(offsetInput.getText().toString());
            } catch (Exception e) {
                // ignore
            }
            if (maxBlock > dataInput.length()) {
                maxBlock = dataInput.length();
            }

            // The same offset field also sets how many characters are encoded. The default is 8
            // when the field does not parse.
            try {
                userBlockSize = Integer.parseInt(offsetInput.getText().toString());
            } catch (Exception e) {
                // ignore
            }

            // Builds userBlockSize spaces, or one space for values below 2. The substring below
            // can then always take userBlockSize characters when the size is zero or more. A
            // negative size makes substring throw and ends in the failure path.
            String padding = " ";
            for (int i2 = 1; i2 < userBlockSize; i2++) {
                padding = padding + " ";
            }

            // Example: input "AB" with size 4 becomes "AB  ", then hex "41422020", then bytes 41
            // 42 20 20, one block's worth. Printable ASCII text therefore maps byte for byte.
            byte[] dataBytes = hexToBytes(stringToHex((inputData + padding).substring(0, userBlockSize)));
            // An addressed Write Single Block request per ISO 15693: flags and command, the 8-byte
            // ID at 2..9, the block index at 10, and four data bytes at 11..14.
            byte[] writeCmd = {
                    (byte) 0x20,  // Flags
                    (byte) 0x21,  // Command (Write Block)
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                    (byte) 0x00,  // Block Number (set later)
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0  // 4 bytes of data to write
            };

            System.arraycopy(tagId, 0, writeCmd, 2, 8);

            try {
                int currentChunk = 0;
                while (currentChunk < maxBlock) {
                    // Only the low 8 bits of the chunk index are sent as the block number.
                    writeCmd[10] = (byte) (0 + currentChunk & 0xff);
                    int dataIndex = currentChunk * 4;
                    // When fewer than four bytes remain at dataIndex, arraycopy throws
                    // ArrayIndexOutOfBoundsException, and the catch below ends the loop. So 8
                    // bytes write blocks 0 and 1, while with 6 bytes only block 0 is written.
                    System.arraycopy(dataBytes, dataIndex, writeCmd, 11, 4);
                    nfcvTag.transceive(writeCmd);
                    currentChunk++;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Handle end of data
            }
        } catch (Exception e) {
            // Any other exception, including transceive I/O errors, closes the tag, shows a long
            // toast and reports failure.
            try { nfcvTag.close(); } catch (IOException ignored) { }
            Toast.makeText(getApplicationContext(), getString(StringIds.writeErrorPrefix)
                    + e.getMessage(), Toast.LENGTH_LONG).show();
            showTagResult(false);
            return;
        }

        try {
            // Success is reported only after a clean close.
            nfcvTag.close();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getString(StringIds.closeErrorPrefix)
                    + e.toString(), Toast.LENGTH_SHORT).show();
            showTagResult(false);
            e.printStackTrace();
            return;
        }
        showTagResult(true);
    }

    /**
     * Appends each character's code in hex with no zero padding: "A" gives "41" and "AB" gives
     * "4142". writeTagData feeds the result to hexToBytes.
     */
    public String stringToHex(String base) {
        char[] chars = base.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            hex.append(Integer.toHexString((int) chars[i]));
        }
        return hex.toString();
    }

    /**
     * The back key and the up button both leave through launchAndFinish with the home intent.
     */
    public void goBack() {
        launchAndFinish(homeIntent);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Sets up purchases, the action bar mode, views, NFC dispatch objects and ads, in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityChaves);
        // Must come before FeatureEntitlements is created, since that constructor receives these
        // two lists.
        readPassedPurchases();
        logger = new ErrorLogger(getApplicationContext());
        BillingHelper billingHelper = new BillingHelper(getApplicationContext());
        purchaseManager = new FeatureEntitlements(getApplicationContext(), subscriptions, purchasesInapp);

        // When the resolver result matches the configured string, the action bar is hidden and
        // premium is set. That unlocks both modes and changes what launchAndFinish does.
        if (!new AdNetworkResolver().resolve(getApplicationContext())
                .equals(getString(StringIds.resolverMatchValue))) {
            setupActionBar();
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            premium = true;
        }

        // Views are bound before listeners are attached, because setupListeners dereferences them.
        initViews();
        setupListeners();

        // With no adapter, no dispatch objects are built, and onResume and onPause then fall into
        // their catch blocks.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            showNfcUnavailableDialog();
        } else {
            processNdefIntent(getIntent());
            setupForegroundDispatch();
        }

        new AdBannerView(getApplicationContext()).addBanner(
                null,
                (RelativeLayout) findViewById(IdRes.rootLayout)
        );

        AdLauncher adLauncher = new AdLauncher(this, getApplicationContext());
        adLauncher.startAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Tags arrive here because foreground dispatch uses the single-top pending intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see this tag intent.
        setIntent(intent);
        processNdefIntent(intent);

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            // Only ACTION_TAG_DISCOVERED is acted on, which is the one action the dispatch filter
            // matches.
            tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            byte[] tagId = tag.getId();

            // Walks the tech list looking for NfcV and ignores other tech types. When access is
            // missing, the dialog is shown once and the loop stops.
            for (String techName : tag.getTechList()) {
                if (techName.equals(NfcV.class.getName())) {

                    NfcV nfcvTag = NfcV.get(tag);
                    if (!writeMode) {
                        // Reading needs the standard subscription or premium.
                        if (purchaseManager.getStandardSubscription() || premium) {
                            readTagData(tagId, nfcvTag);
                        } else {
                            showMissingPurchaseDialog(false);
                            break;
                        }
                    } else {
                        // Writing needs the data sources pack or premium, plus a non-empty data
                        // field. An empty field only shows a toast and the tag is never touched.
                        if (purchaseManager.getDataSourcesPack() || premium) {
                            String inputData = dataInput.getText().toString();
                            if (inputData.length() > 0) {
                                writeTagData(tagId, nfcvTag, inputData);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(StringIds.emptyDataMessage),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            showMissingPurchaseDialog(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Menu targets leave through launchAndFinish. Exit finishes without starting anything, the up
     * button goes home like back, and unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent targetIntent;

        int itemId = item.getItemId();
        if (itemId == IdRes.menuHome) {
            targetIntent = homeIntent;
        } else if (itemId == IdRes.menuLabels) {
            targetIntent = labelIntent;
        } else if (itemId == IdRes.menuTools) {
            targetIntent = toolsIntent;
        } else if (itemId == IdRes.menuExtra) {
            targetIntent = extraIntent;
        } else if (itemId == IdRes.menuConfig) {
            targetIntent = configIntent;
        } else {
            if (itemId != IdRes.menuExit) {
                if (itemId == android.R.id.home) {
                    goBack();
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }
            finish();
            return true;
        }
        launchAndFinish(targetIntent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with enableNfcForeground in onResume, so tag dispatch stops while another screen
        // is in front.
        disableNfcForeground();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableNfcForeground();
    }
}
