/*
 * Shows a list of news items fetched from a web service and opens the tapped item in a detail
 * screen. onCreate reads the purchase lists from the incoming intent, builds the action bar,
 * creates the navigation intents and starts NewsLoadTask. That task posts an API key, parses the
 * JSON reply into parallel lists on a background thread, and then, on the UI thread, binds two
 * adapter rows per item to the list view and installs the click handler. Each screen change goes
 * through launchWithExtras, which forwards the selected item's fields and the purchase lists and
 * then finishes this activity.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.update.BitmapCache;
import app.listing.IconTextAdapter;

import navigation.IntentFactory;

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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class ActivityNewsWS extends AppCompatActivity {
	
	/**
	 * Forwarded unchanged as the passingKey extra; nothing in this class assigns it after
	 * initialisation.
	 */
	private String passingKey = "";
	/**
	 * Fields of the selected item that launchWithExtras sends to the next screen. The click
	 * handler overwrites the title, content, date and image fields before it opens the detail
	 * screen. Other targets receive whatever the last tap, or the initial values, left here.
	 */
	private String newsTitle = "passTitle";
	private String newsContent = "passContent";
	private String newsDate = "passDate";
	private String newsImage = "passImage";
	/**
	 * Purchase lists read from the launching intent in readPurchaseExtras and passed on as they
	 * are. getSerializableExtra yields null when an extra is absent, so these can be null.
	 */
	private ArrayList<String> purchasesInapp;
	private ArrayList<String> purchasesSubs;
	/**
	 * Four parallel per-row lists handed to IconTextAdapter. Row r uses element r of each list, so
	 * all four must grow together, two entries per news item.
	 */
	private ArrayList<String> dateColumn = new ArrayList<String>();
	private ArrayList<String> textColumn = new ArrayList<String>();
	private ArrayList<Integer> iconIds = new ArrayList<Integer>();
	private ArrayList<Boolean> enabledFlags = new ArrayList<Boolean>();
    private ListView newsListView;

	private Intent homeIntent;
	private Intent toolsIntent;
	private Intent configIntent;
	private Intent selectorIntent;
	private Intent shopIntent;
	private Intent newsDetailIntent;

	private ImageView logoImage;
	
	/**
	 * Parallel per-item lists filled from the JSON reply. Index j here matches rows 2j and 2j+1 of
	 * the adapter lists. The click handler reads back only titles, dates, contents and imageUrls.
	 */
	private ArrayList<String> newsIds = new ArrayList<String>();
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<String> link1Urls = new ArrayList<String>();
	private ArrayList<String> link2Urls = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> dates = new ArrayList<String>();
	private ArrayList<String> contents = new ArrayList<String>();
	private ArrayList<String> summaries = new ArrayList<String>();
	private ArrayList<String> appIcons = new ArrayList<String>();
	private ArrayList<String> countries = new ArrayList<String>();

    /**
     * Always sets readAndPrint to true and copies the current item fields and purchase lists onto
     * the intent. It then starts the intent and finishes this activity, so navigating away
     * replaces this screen.
     */
    private void launchWithExtras(Intent targetIntent) {
        targetIntent.putExtra("readAndPrint", true);
        targetIntent.putExtra("passingKey", passingKey);
        targetIntent.putExtra("passTitle", newsTitle);
        targetIntent.putExtra("passContent", newsContent);
        targetIntent.putExtra("passDate", newsDate);
        targetIntent.putExtra("passImage", newsImage);
        targetIntent.putExtra("passPurchasesInapp", purchasesInapp);
        targetIntent.putExtra("passPurchasesSubs", purchasesSubs);
        startActivity(targetIntent);
        finish();
    }

	/**
	 * Replaces the default action bar title with an inflated logo-and-title view, inflated with a
	 * null parent, which is what the lint suppression covers. findViewById can then reach the
	 * title and logo views because that view is attached to the action bar. This method assigns
	 * logoImage, which loadLogo later uses.
	 */
	@SuppressLint("InflateParams")
	private void setupActionBar() {
        ActionBar actionBarHelper = getSupportActionBar();
        if (null != actionBarHelper) {
            actionBarHelper.setDisplayHomeAsUpEnabled(true);
            actionBarHelper.setDisplayShowCustomEnabled(true);
            actionBarHelper.setDisplayShowTitleEnabled(false);
        }

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View v = li.inflate(LayoutIds.action_bar_logo_title, null);
        if (null != actionBarHelper) {
            actionBarHelper.setCustomView(v);
        }
		TextView title = (TextView) findViewById(IdRes.action_bar_title);
		title.setText(getString(StringIds.news_title));
		logoImage = (ImageView) findViewById(IdRes.logoImage);
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        logoImage.setImageResource(intentFactory.getLogoResource());

        if (null != actionBarHelper) {
            actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.ab_menu)));
        }

		// Tints the back icon by multiplying its pixels with the menu-icon colour before
		// installing it as the action bar icon.
		Drawable icon = getResources().getDrawable(Drawables.ic_action_back);
		icon.setColorFilter(getResources().getColor(ColorRes.extended_menu_icon), PorterDuff.Mode.MULTIPLY);
        if (null != actionBarHelper) {
            actionBarHelper.setIcon(icon);
        }

	}

	/**
	 * Creates each navigation target once, so onOptionsItemSelected and the click handler only
	 * choose among ready intents. It then starts the news load and records one view event under
	 * this activity's class name.
	 */
	private void initIntents() {
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        homeIntent = intentFactory.getHomeIntent();
		toolsIntent = new Intent(this, ActivityToolsMenu.class);
		configIntent = new Intent(this, ActivityConfigMenu.class);
		selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
		shopIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
		newsDetailIntent = new Intent(this, ActivityNewsIndividualWS.class);
		loadNews();

        AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
		tracker.trackEvent(null, getLocalClassName(), getString(StringIds.analytics_view_event), null, null, false);
	}

    /**
     * Clears the four row lists and starts the background fetch. The per-item lists are not
     * cleared here.
     */
    private void loadNews() {
        dateColumn.clear();
        textColumn.clear();
        iconIds.clear();
        enabledFlags.clear();

        new NewsLoadTask().execute();
    }

    public void goHome() {
		launchWithExtras(homeIntent);
	}

	@Override
	public void onBackPressed() {
		goHome();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_main);

        // Purchase extras are read before any navigation can forward them. setupActionBar must run
        // before loadLogo because it assigns logoImage.
        readPurchaseExtras();

        setupActionBar();
		initIntents();
		loadLogo();
	}
	
	private void readPurchaseExtras() {
        Intent intent = getIntent();
		purchasesInapp = (ArrayList<String>) intent.getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) intent.getSerializableExtra("passPurchasesSubs");
	}

    /**
     * Runs the request and JSON parsing off the UI thread. onPostExecute then binds whatever rows
     * the background pass produced, including none if that pass returned early.
     */
    private class NewsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Below KitKat no request is made. Two fixed rows, an information header and an alert
            // message, are shown instead. Because titles stays empty in that case, every tap is
            // ignored by the click handler's bounds check.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                dateColumn.add("");
                dateColumn.add("");
                textColumn.add(getString(StringIds.news_legacy_header));
                textColumn.add(getString(StringIds.news_legacy_message));
                iconIds.add(Drawables.ic_info);
                iconIds.add(Drawables.ic_alert);
                enabledFlags.add(true);
                enabledFlags.add(false);
                return null;
            }

            String str_url =  getString(StringIds.news_url);

            // The form body carries only the API key, and its UTF-8 byte count is the value sent
            // as Content-Length.
            String params =
                    "apikey="
                            + getString(StringIds.news_api_key);

            // Each failure from here through reading the reply prints a stack trace and returns
            // early. The row lists then stay empty and onPostExecute shows an empty list.
            byte[] postData = null;
            try {
                postData = params.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
            int postDataLength = postData.length;
            URL url = null;
            try {
                url = new URL(str_url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // Configures a POST with a form-encoded body and no caching. Redirect responses are
            // not followed.
            urlConnection.setDoOutput( true );
            urlConnection.setInstanceFollowRedirects( false );
            try {
                urlConnection.setRequestMethod( "POST" );
            } catch (ProtocolException e) {
                e.printStackTrace();
                return null;
            }

            urlConnection.setRequestProperty( "User-Agent", "Mozilla/5.0 ( compatible ) " );
            urlConnection.setRequestProperty( "Accept", "*/*" );
            urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");

            urlConnection.setRequestProperty( "charset", "utf-8");
            urlConnection.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
            urlConnection.setUseCaches( false );
            DataOutputStream wr = null;
            try {
                wr = new DataOutputStream( urlConnection.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                return null;
            }
            try {
                wr.write( postData );
                wr.close();
            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                return null;
            }

            BufferedInputStream inStream = null;
            try {
                inStream = new BufferedInputStream(urlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                return null;
            }
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream));
            String line = null;
            StringBuilder sBuilder = new StringBuilder();
            try {
                // Rebuilds the body line by line, adding a newline after each line. The finally
                // block closes the reader and disconnects whether reading succeeded or failed.
                while((line = bReader.readLine()) != null){
                    sBuilder.append(line).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    bReader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                urlConnection.disconnect();
            }
            final String response = sBuilder.toString();
            // Every item's first row shows this shared headline text.
            String dateHeadline = getString(StringIds.list_headline);
            if(response != null){
                JSONObject jsonResponse;
                try {
                    // Expects an object holding a news_group array whose elements each wrap a news
                    // object with ten string fields. A missing field throws JSONException, which
                    // ends the loop and toasts the raw response. All fields of an item are read
                    // before anything is appended, so items parsed earlier stay and the parallel
                    // lists remain aligned.
                    jsonResponse = new JSONObject(response);
                    JSONArray multiNews = jsonResponse.getJSONArray("news_group");
                    for(int j = 0; j < multiNews.length(); j++){
                        JSONObject newsObject = multiNews.getJSONObject(j).getJSONObject("news");
                        String newsDateShown = newsObject.getString("newsDateShown");
                        String newsTitleValue = newsObject.getString("newsTitle");
                        String newsSummary = newsObject.getString("newsSummary");
                        String newsId = newsObject.getString("id");
                        String newsContentValue = newsObject.getString("newsContent");
                        String newsLink1 = newsObject.getString("newsLink1");
                        String newsLink2 = newsObject.getString("newsLink2");
                        String newsImage1 = newsObject.getString("newsImage1");
                        String newsCountry = newsObject.getString("newsCountry");
                        String newsAppIco = newsObject.getString("newsAppIco");
                        // Item j becomes row 2j (headline with title, flag true) and row 2j+1
                        // (date with summary, flag false). For example, the third item fills rows
                        // 4 and 5.
                        dateColumn.add(dateHeadline);
                        dateColumn.add(newsDateShown);
                        textColumn.add(newsTitleValue);
                        textColumn.add(newsSummary);
                        iconIds.add(Drawables.ic_info);
                        iconIds.add(Drawables.ic_info);
                        enabledFlags.add(true);
                        enabledFlags.add(false);
                        newsIds.add(newsId);
                        dates.add(newsDateShown);
                        titles.add(newsTitleValue);
                        summaries.add(newsSummary);
                        contents.add(newsContentValue);
                        link1Urls.add(newsLink1);
                        link2Urls.add(newsLink2);
                        imageUrls.add(newsImage1);
                        countries.add(newsCountry);
                        appIcons.add(newsAppIco);
                    }
                } catch (JSONException e) {
                    // A toast has to be shown on the UI thread, so the message is posted there
                    // from the background task.
                    ActivityNewsWS.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "ERROR: " + response, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }else{
                ActivityNewsWS.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check LogCat for possible errors!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread. The list view is first looked up here, so the click listener
            // can only be attached after this point.
            IconTextAdapter adapter = new IconTextAdapter(ActivityNewsWS.this, dateColumn, textColumn, iconIds, enabledFlags);
            newsListView = (ListView) findViewById(IdRes.id_list_view);
            newsListView.setAdapter(adapter);

            setItemClickListener();
        }
    }

	private void setItemClickListener() {
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // every news item takes two rows in the list
                int clickedItem = (int) Math.ceil(position / 2);
                // position / 2 is integer division, so rows 4 and 5 both give item 2 and Math.ceil
                // leaves that whole value unchanged. Taps past the parsed items, such as the
                // legacy rows when titles is empty, return here without navigating.
                if (clickedItem >= titles.size()) {
                    return;
                }
                // Copies the tapped item's title, date, content and image URL into the fields that
                // launchWithExtras forwards to the detail screen.
                String selectedTitle = titles.get(clickedItem);
                newsTitle = selectedTitle;
                String newsDateSelected = dates.get(clickedItem);
                newsDate = newsDateSelected;
                String newsContentSelected = contents.get(clickedItem);
                newsContent = newsContentSelected;
                String newsImageSelected = imageUrls.get(clickedItem);
                newsImage = newsImageSelected;
                launchWithExtras(newsDetailIntent);
            }
        });
	}
	
	/**
	 * When the cache reports its main file and a secondary file exists, the secondary bitmap
	 * replaces the default logo. When the main file exists but no secondary file does,
	 * resetSecondary is called instead. A failure outside the inner try is logged with the class
	 * and method name.
	 */
	private void loadLogo(){
		try{
            BitmapCache logoCache = new BitmapCache(getApplicationContext());

			boolean hasMainFile = logoCache.checkStatus();

            if(hasMainFile){
                if(logoCache.hasSecondaryFile()) {
                    try{
                        Bitmap bmpSecondary = logoCache.loadSecondaryBitmap();
                        if(bmpSecondary != null){
                            logoImage.setImageBitmap(bmpSecondary);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    logoCache.resetSecondary();
                }
            }
		}catch(Exception ex){
            ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
            // the anonymous class reports the name of the method it is declared in
            errorLogger.logError(this.getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), ex.getMessage());
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.activity_independent, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An item that opens a screen picks its intent and falls through to a single
		// launchWithExtras call. Exit only finishes, the up button goes home, and unknown ids go
		// to the superclass.
		int itemId = item.getItemId();
        Intent targetIntent;

		if (itemId == IdRes.action_go_home) {
            targetIntent = homeIntent;
		} else if (itemId == IdRes.action_go_selector) {
            targetIntent = selectorIntent;
		} else if (itemId == IdRes.action_go_tools) {
            targetIntent = toolsIntent;
		} else if (itemId == IdRes.action_go_shop) {
            targetIntent = shopIntent;
		} else if (itemId == IdRes.action_go_settings) {
            targetIntent = configIntent;
		} else if (itemId == IdRes.action_exit) {
            finish();
            return true;
        } else if (itemId == android.R.id.home) {
            goHome();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        launchWithExtras(targetIntent);
        return true;
	}
}
