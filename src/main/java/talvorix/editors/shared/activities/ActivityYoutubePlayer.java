/*
 * Plays one YouTube video chosen by the launching screen and returns the user to that screen
 * afterwards. onCreate reads the video id, title, source tag and purchase lists from the intent,
 * then initViews starts player initialization with this activity as listener, so
 * onInitializationSuccess or onInitializationFailure runs later. Close, back and any setup failure
 * all go through returnToSource, which forwards the purchase lists to the screen it opens.
 */
package talvorix.editors.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdLauncher;
import app.logging.ErrorLogger;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutIds;
import res.StringIds;

public class ActivityYoutubePlayer extends YouTubeBaseActivity
							implements YouTubePlayer.OnInitializedListener	{

	private Intent pcTemplatesIntent;
	private Intent videotutorialsIntent;
	private Intent demosIntent;
	
	//app view elements
	private View.OnClickListener closeListener;

	//our player
	private YouTubePlayerView playerView;
	private TextView titleView;
	private Button closeButton;

	//video id to be played upon instance creation
	private String videoId;
	//video title
	private String videoTitle;
	//source activity
	private String source;

	//app features handler
	private AdLauncher lifecycleHelper;
	private ErrorLogger errorLogger;

	private ArrayList<String> inappPurchases;
	private ArrayList<String> subsPurchases;

	
	private void bindCloseButton() {
		closeButton.setOnClickListener(closeListener);
	}

	
	/**
	 * The source tag picks the return screen: "videotutorials" and "demos" map to their own
	 * screens, while any other value or a missing tag falls back to the PC templates screen.
	 */
	public void returnToSource() {
		
		Intent destination;
		
		if (source != null)	{
			
			if (source.equals("videotutorials")) {
				destination = videotutorialsIntent;
			}

			else if (source.equals("demos")) {
				destination = demosIntent;
			}
			
			else	{
				destination = pcTemplatesIntent;
			}
		}
		
		else	{
			destination = pcTemplatesIntent;
		}

		destination.putExtra("passPurchasesInapp", inappPurchases);
		destination.putExtra("passPurchasesSubs", subsPurchases);

		startActivity(destination);
		finish();
		finish();
	}

	
	private void initViews()	{

		pcTemplatesIntent = new Intent(this, ActivityPrintPCTemplates.class);
		videotutorialsIntent = new Intent(this, ActivityVideotutorials.class);
		demosIntent = new Intent(this, ActivitySupportDemos.class);

		try	{
			closeButton = (Button) findViewById(IdRes.close_button);
			titleView = (TextView) findViewById(IdRes.video_title);
			playerView = (YouTubePlayerView)
                                findViewById(IdRes.youtube_player_view);
			// Initialization reports back later through the listener methods below; if finding the
			// views or starting initialization throws, the user is sent back to the source screen.
			playerView.initialize(getString(StringIds.youtube_developer_key), this);
		}

		catch (Exception e) {

			e.printStackTrace();
			returnToSource();
		}

		titleView.setText(videoTitle);
	}

	
	private void createCloseListener() {
		closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                                returnToSource();
			}
		};
	}

	
	private void readExtras() {
		source = getIntent().getStringExtra(getString(StringIds.source_extra));
		videoId = getIntent().getStringExtra("passingVideo");
		videoTitle = getIntent().getStringExtra("passingTitle");
		inappPurchases = (ArrayList<String>) getIntent().
				getSerializableExtra("passPurchasesInapp");
		subsPurchases = (ArrayList<String>) getIntent().
				getSerializableExtra("passPurchasesSubs");
	}

	
	@Override
	protected void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		setContentView(LayoutIds.activity_youtube_player);
		
		errorLogger = new ErrorLogger(getApplicationContext());
		// readExtras must come before initViews, which shows videoTitle, and createCloseListener
		// must come before bindCloseButton so a listener exists to attach.
		readExtras();
		initViews();
		createCloseListener();
		bindCloseButton();

		lifecycleHelper = new AdLauncher(this, getApplicationContext());
		lifecycleHelper.startAds();
	}

	
	@Override
	public void onBackPressed() {
		returnToSource();
		finish();
	}

	
	protected YouTubePlayer.Provider getPlayer() {
		return playerView;
	}

	
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean
			  wasRestored) {
		
		// A restored player keeps its own state, so the id from the intent is handed to it only on
		// a fresh start.
		if (!wasRestored) {
			player.a(videoId);
		}
	}

	
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error)
	{
		// Recoverable errors show the library's dialog with request code 1, which onActivityResult
		// below answers by retrying initialization; other errors only show a toast.
		if (error.isUserRecoverableError()) {
			error.getErrorDialog(this, 1).show();
		} 
		
		else {
			String errorMessage = String.format("Error starting Youtube: %s", error
					.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{
		
		if (requestCode == 1)	{
                    getPlayer().initialize(getString(StringIds.youtube_developer_key), this);
		}
	}

	
	@Override
	protected void onDestroy() {

		// A failure while releasing ads is logged so that super.onDestroy still runs.
		try	{
                    lifecycleHelper.destroyAds();
		}
		
		catch (Exception e)	{	
				
                    errorLogger.logError(getClass().getSimpleName(), 
                                        getString(StringIds.on_destroy_method), e.getMessage());		
		}
		super.onDestroy();
	}
}
