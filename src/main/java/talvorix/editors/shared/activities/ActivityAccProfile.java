package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.logging.AccountStore;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class ActivityAccProfile extends AppCompatActivity {

    private EditText usernameField;

    private EditText firstNameField;

    private EditText lastNameField;

    private EditText emailField;

    private EditText addressField;

    private EditText cityField;

    private EditText zipField;

    private EditText countryField;

    private EditText phoneField;

    private TextView typeLabel;

    private EditText secondaryField;

    private String username;

    private String firstName;

    private String lastName;

    private String email;

    private String address;

    private String city;

    private String zip;

    private String country;

    private String phone;

    private String type;

    private String secondary;

    private String message;

    private Intent homeIntent;

    private Intent toolsIntent;

    private Intent configIntent;

    private Intent labelIntent;

    private Intent otherIntent;

    private ImageView avatarView;

    private ImageView avatarPreview;

    private Button saveButton;

    private View.OnClickListener saveListener;

    private AdLauncher bannerHelper;

    private ErrorLogger logger;

    private boolean loadingProfile;

    private boolean submitting;

    private boolean requestFailed;

    private boolean hasError;

    private boolean finishOnSuccess;

    private class ProfileSyncTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return null;
            } else {
                requestFailed = false;

                String lf = getString(StringIds.request_new_line);
                String data = getString(StringIds.request_item_app_id);
                data += getString(StringIds.request_app_id);
                data += lf;

                data += getString(StringIds.request_item_username);
                data += username;
                data += lf;

                data += getString(StringIds.request_item_first_name);
                data += firstName;
                data += lf;

                data += getString(StringIds.request_item_last_name);
                data += lastName;
                data += lf;

                data += getString(StringIds.request_item_email);
                data += email;
                data += lf;

                data += getString(StringIds.request_item_address1);
                data += address;
                data += lf;

                data += getString(StringIds.request_item_city);
                data += city;
                data += lf;

                data += getString(StringIds.request_item_zip_code);
                data += zip;
                data += lf;

                data += getString(StringIds.request_item_country);
                data += country;
                data += lf;

                data += getString(StringIds.request_item_phone);
                data += phone;
                data += lf;

                data += getString(StringIds.request_item_type);
                data += type;
                data += lf;

                data += getString(StringIds.request_item_pass);
                data += secondary;
                data += lf;

                byte[] dataBytes;

                try {
                    dataBytes = data.getBytes(getString(StringIds.encoding_utf8));
                } catch (UnsupportedEncodingException encodeEx) {
                    logger.logError(ProfileSyncTask.class.getSimpleName(), new Object(){}
                            .getClass().getEnclosingMethod().getName(), encodeEx.getMessage());
                    requestFailed = true;
                    encodeEx.printStackTrace();
                    return null;
                }

                int dataLength = dataBytes.length;

                URL apiUrl;

                try {
                    if(loadingProfile) {
                        apiUrl = new URL(getString(StringIds.request_url_get));
                    } else if (submitting) {
                        apiUrl = new URL(getString(StringIds.request_url_set));
                    } else {
                        apiUrl = new URL(getString(StringIds.request_url));
                    }
                } catch(MalformedURLException urlEx) {
                    logger.logError(ProfileSyncTask.class.getSimpleName(), new Object(){}
                            .getClass().getEnclosingMethod().getName(), urlEx.getMessage());
                    requestFailed = true;
                    urlEx.printStackTrace();
                    return null;
                }

                HttpURLConnection conn;

                try {
                    conn = (HttpURLConnection) apiUrl.openConnection();
                } catch(IOException connEx) {
                    logger.logError(ProfileSyncTask.class.getSimpleName(), new Object(){}
                            .getClass().getEnclosingMethod().getName(), connEx.getMessage());
                    requestFailed = true;
                    connEx.printStackTrace();
                    return null;
                }

                conn.setDoOutput(true);
                conn.setInstanceFollowRedirects(false);

                try {
                    conn.setRequestMethod(getString(StringIds.request_type));
                } catch(ProtocolException protEx) {
                    logger.logError(ProfileSyncTask.class.getSimpleName(), new Object(){}
                            .getClass().getEnclosingMethod().getName(), protEx.getMessage());
                    requestFailed = true;
                    protEx.printStackTrace();
                    return null;
                }

                conn.setRequestProperty(getString(StringIds.request_encoding_type),
                        getString(StringIds.request_encoding));

                conn.setRequestProperty(getString(StringIds.request_accept_type),
                        getString(StringIds.request_accept));

                conn.setRequestProperty(getString(StringIds.request_agent_type),
                        getString(StringIds.request_agent));

                conn.setRequestProperty(getString(StringIds.request_content_type),
                        getString(StringIds.request_content));

                conn.setRequestProperty(getString(StringIds.request_length_type),
                        Integer.toString(dataLength));

                conn.setUseCaches(false);

                DataOutputStream wr;

                try {
                    wr = new DataOutputStream(conn.getOutputStream());
                } catch (IOException wrEx) {
                    logger.logError(ProfileSyncTask.class.getSimpleName(), new Object(){}
                            .getClass().getEnclosingMethod().getName(), wrEx.getMessage());
                    requestFailed = true;
                    wrEx.printStackTrace();
                    conn.disconnect();
                    return null;
                }

                try {
                    wr.write(dataBytes);
                    wr.close();
                } catch (IOException dataEx) {
                    logger.logError(ProfileSyncTask.class.getSimpleName(), new Object(){}
                            .getClass().getEnclosingMethod().getName(), dataEx.getMessage());
                    requestFailed = true;
                    dataEx.printStackTrace();
                    conn.disconnect();
                    return null;
                }

                BufferedInputStream in;

                try {
                    in = new BufferedInputStream(conn.getInputStream());
                } catch(IOException inEx) {
                    logger.logError(ProfileSyncTask.class.getSimpleName(), new Object(){}
                            .getClass().getEnclosingMethod().getName(), inEx.getMessage());
                    requestFailed = true;
                    inEx.printStackTrace();
                    conn.disconnect();
                    return null;
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;

                try {
                    while((line = reader.readLine()) != null) {
                        result.append(line);
                        result.append('\n');
                    }
                } catch (IOException readerEx) {
                    logger.logError(ProfileSyncTask.class.getSimpleName(), new Object(){}
                            .getClass().getEnclosingMethod().getName(), readerEx.getMessage());
                    requestFailed = true;
                    readerEx.printStackTrace();
                    return null;
                } finally {
                    try {
                        reader.close();
                    } catch (IOException closeEx) {
                        closeEx.printStackTrace();
                    }
                    conn.disconnect();
                }

                String response = result.toString();

                if(!loadingProfile) {
                    if(response.length() > 13) {
                        if (submitting) {
                            if (response.contains(getString(StringIds.response_error))) {
                                hasError = true;
                                return null;
                            } else if (response.contains(getString(StringIds.response_ok))) {
                                hasError = false;
                                message = getString(StringIds.error_profile_update);
                            } else {
                                hasError = false;
                                message = getString(StringIds.error_default);
                            }
                        } else {
                            if (response.contains(getString(StringIds.response_error))) {
                                message = getString(StringIds.error_register_failed);
                                finishOnSuccess = true;
                                return null;
                            } else {
                                message = getString(StringIds.error_default);
                            }
                        }
                    } else {
                        message = getString(StringIds.error_default);
                    }
                } else {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray array = json.getJSONArray(getString(StringIds.json_array));

                            for(int i = 0; i < array.length(); i++) {
                                JSONObject item =
                                        array.getJSONObject(i)
                                                .getJSONObject(getString(StringIds.json_item));

                                firstName = item.getString(getString(StringIds.json_first_name));
                                lastName = item.getString(getString(StringIds.json_last_name));
                                email = item.getString(getString(StringIds.json_email));
                                address = item.getString(getString(StringIds.json_address));
                                city = item.getString(getString(StringIds.json_city));
                                zip = item.getString(getString(StringIds.json_zip));
                                country = item.getString(getString(StringIds.json_country));
                                phone = item.getString(getString(StringIds.json_phone));
                            }
                        } catch(JSONException jsonEx) {
                            logger.logError(ProfileSyncTask.class.getSimpleName(), new Object(){}
                                    .getClass().getEnclosingMethod().getName(), jsonEx.getMessage());
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    getString(StringIds.error_from_servers),
                                                    Toast.LENGTH_LONG
                                            ).show();
                                        }
                                    }
                            );
                            return null;
                        }
                    } else {
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                getString(StringIds.error_from_servers),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                }
                        );
                        return null;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);

            if(!requestFailed) {
                if (loadingProfile) {
                    loadingProfile = false;
                    firstNameField.setText(firstName);
                    lastNameField.setText(lastName);
                    emailField.setText(email);
                    addressField.setText(address);
                    cityField.setText(city);
                    zipField.setText(zip);
                    countryField.setText(country);
                    phoneField.setText(phone);
                } else {
                    if(submitting || !hasError) {
                        if(hasError) {
                            // Follow-up request to the default endpoint
                            submitting = false;
                            new ProfileSyncTask().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        if (finishOnSuccess) {
                            goBack();
                        }
                    }
                }
            } else {
                loadingProfile = false;
                Toast.makeText(getApplicationContext(), getString(StringIds.error_unable_to_send_my),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    public void goBack() {
        openScreen(homeIntent);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger = new ErrorLogger(getApplicationContext());

        setContentView(LayoutIds.activity_acc_profile);

        setupToolbar();
        initViews();
        createSaveListener();
        bindSaveButton();
        loadAvatar();
        new AdBannerView(getApplicationContext())
                .addBanner((LinearLayout) findViewById(IdRes.adContainer), null);
        bannerHelper = new AdLauncher(this, getApplicationContext());
        bannerHelper.startAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.options_activities, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            bannerHelper.destroyAds();
        } catch(Exception localException) {
            logger.logError(getClass().getSimpleName(), getString(StringIds.tag_ad_init),
                    localException.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent screenToOpen = null;

        if (id == IdRes.menu_settings_account) {
            screenToOpen = homeIntent;
        } else if (id == IdRes.menu_settings_tags) {
            screenToOpen= labelIntent;
        } else if (id == IdRes.menu_settings_tools) {
            screenToOpen= toolsIntent;
        } else if (id == IdRes.menu_settings_others) {
            screenToOpen= otherIntent;
        } else if (id == IdRes.menu_settings_main) {
            screenToOpen= configIntent;
        } else if (id == IdRes.menu_exit) {
            finish();
            return true;
        } else if (id == android.R.id.home) {
            goBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        openScreen(screenToOpen);
        return true;
    }

    private void setupToolbar() {
        ActionBar upBar = getSupportActionBar();
        upBar.setDisplayShowTitleEnabled(true);
        upBar.setDisplayHomeAsUpEnabled(true);
        upBar.setHomeButtonEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customBar = inflater.inflate(LayoutIds.custom_bar, null);
        upBar.setCustomView(customBar);
        TextView barText = (TextView) findViewById(IdRes.textBarItem);
        barText.setText(getString(StringIds.your_profile));

        avatarView = (ImageView)findViewById(IdRes.customBarAvatarItem);
        avatarView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        ColorDrawable background = new ColorDrawable(getResources().getColor(ColorRes.bar_colors));

        upBar.setBackgroundDrawable(background);

        Drawable backDrawable = getResources().getDrawable(Drawables.ic_ends);
        backDrawable.setColorFilter(
                getResources().getColor(ColorRes.bar_ends_highlight),
                PorterDuff.Mode.MULTIPLY
        );
        upBar.setHomeAsUpIndicator(backDrawable);
    }

    private void initViews() {
        homeIntent = new IntentFactory(getApplicationContext()).getAccountIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelIntent = new Intent(this, ActivitySelectorLabelAction.class);
        otherIntent = new IntentFactory(getApplicationContext()).getSettingsIntent();
        saveButton = (Button)findViewById(IdRes.buttonAccProf);
        usernameField = (EditText)findViewById(IdRes.accProfUser);
        firstNameField = (EditText)findViewById(IdRes.accProfFirstName);
        lastNameField = (EditText)findViewById(IdRes.accProfLastName);
        emailField = (EditText)findViewById(IdRes.accProfEmail);
        addressField = (EditText)findViewById(IdRes.accProfAddress);
        cityField = (EditText)findViewById(IdRes.accProfCity);
        zipField = (EditText)findViewById(IdRes.accProfZip);
        typeLabel = (TextView)findViewById(IdRes.accProfTypeLabel);
        secondaryField = (EditText)findViewById(IdRes.accProfPassword);
        countryField = (EditText)findViewById(IdRes.accProfCountry);
        phoneField = (EditText)findViewById(IdRes.accProfPhone);

        AccountStore settings = new AccountStore(getApplicationContext());
        usernameField.setText(settings.getAccountName());
        typeLabel.setText(settings.getAccountEmail());
        secondaryField.setText(settings.getAccountPassword());

        username = usernameField.getText().toString();
        type = typeLabel.getText().toString();
        secondary = secondaryField.getText().toString();

        avatarPreview = (ImageView)findViewById(IdRes.avatarImage);
        avatarPreview.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        loadingProfile = true;
        new ProfileSyncTask().execute();
        new AnalyticsTracker(getApplicationContext())
                .trackScreen(null, getLocalClassName(), getString(StringIds.analytics_acc_profile), null,
                    null, false);
    }

    private void bindSaveButton() {
        saveButton.setOnClickListener(saveListener);
    }

    private void createSaveListener() {
        saveListener = new View.OnClickListener() {
            public void onClick(View v) {
                if(validateUsername() && !loadingProfile) {
                    submitting = false;

                    username = usernameField.getText().toString();
                    firstName = firstNameField.getText().toString();
                    lastName = lastNameField.getText().toString();
                    email = emailField.getText().toString();
                    address = addressField.getText().toString();
                    city = cityField.getText().toString();
                    zip = zipField.getText().toString();
                    country = countryField.getText().toString();
                    phone = phoneField.getText().toString();
                    type = typeLabel.getText().toString();
                    secondary = secondaryField.getText().toString();

                    finishOnSuccess = false;
                    hasError = false;
                    submitting = true;
                    new ProfileSyncTask().execute();
                }
            }
        };
    }

    private void openScreen(Intent activity) {
        activity.putExtra(getString(StringIds.primary_position), "about");
        startActivity(activity);

        finish();
    }

    private void loadAvatar() {
        try {
            BitmapCache imageCache = new BitmapCache(getApplicationContext());

            if(imageCache.checkStatus()) {
                if(imageCache.hasSecondaryFile()) {
                    try {
                        Bitmap secondaryImage = imageCache.loadSecondaryBitmap();

                        if(secondaryImage != null) {
                            avatarView.setImageBitmap(secondaryImage);
                            avatarPreview.setImageBitmap(secondaryImage);
                        }
                    } catch (Exception decodeEx) {
                        logger.logError(getClass().getSimpleName(), new Object(){}
                                .getClass().getEnclosingMethod().getName(),
                                decodeEx.getMessage());
                        decodeEx.printStackTrace();
                    }
                } else {
                    imageCache.resetSecondary();
                }
            }
        } catch(Exception ex) {
            logger.logError(getClass().getSimpleName(), new Object(){}
                    .getClass().getEnclosingMethod().getName(),
                    ex.getMessage());
            ex.printStackTrace();
        }
    }

    private boolean validateUsername() {
        if(usernameField.getText().length() < 3) {
            Toast.makeText(getApplicationContext(),
                    getString(StringIds.error_account_field), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

}
