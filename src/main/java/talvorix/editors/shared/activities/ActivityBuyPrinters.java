/*
 * Shows two tappable cards for a printer company and model, prefilled from PrinterDatabase
 * defaults, plus a button that composes an email price request from their current text. onCreate
 * builds the action bar, then the views and intents, then the listeners, and only then binds them,
 * since binding reads the view and listener fields set by the earlier steps. Each card opens an
 * AlertDialog around a TextInputDialog view, and OK replaces that card's text unless the input is
 * empty. Back and up return to the store menu; the other menu items open their screen and finish
 * this one.
 */
package talvorix.editors.shared.activities;

import dialogs.TextInputDialog;
import navigation.IntentFactory;
import app.logging.ErrorLogger;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.store.PrinterDatabase;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.update.BitmapCache;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityBuyPrinters extends AppCompatActivity {
	
	private LinearLayout primaryCard, secondaryCard;
	/**
	 * Hold the company (primary) and model (secondary) values; the email body is built from
	 * whatever text these show when the button is pressed.
	 */
	private TextView primaryPriceText, secondaryPriceText;

	/**
	 * Null until createListeners runs, so bindClickListeners must follow it.
	 */
	private View.OnClickListener primaryClickListener, secondaryClickListener, emailClickListener;
	
	private Button emailButton;

	private ImageView pictureView;

	//Sistem Intents	
	private Intent intentHome, intentStoreMenu, intentToolsMenu, intentConfigMenu, intentSelectorLabelAction,
				   intentAccount;

	private void bindClickListeners(){                     
		primaryCard.setOnClickListener(primaryClickListener);                     
		secondaryCard.setOnClickListener(secondaryClickListener);  
		
		emailButton.setOnClickListener(emailClickListener);			
    }

	/**
	 * No extras are added, so the target screen starts from its own defaults.
	 */
	private void launchAndFinish(Intent i){
		startActivity(i);
		finish();
	}

	/**
	 * The whole setup sits in one try that catches NullPointerException, so a missing action bar
	 * or view stops the remaining steps and leaves the default title and logo.
	 */
	private void setupActionBar(){	
			ActionBar actionBar = getSupportActionBar();

			try {	
			actionBar.setDisplayHomeAsUpEnabled(true);
		    actionBar.setDisplayShowCustomEnabled(true);
		    actionBar.setDisplayShowTitleEnabled(false);
		        
		    LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = inflator.inflate(LayoutIds.actionBarCustom, null);
			actionBar.setCustomView(v);
			    
			TextView tv = (TextView)findViewById(IdRes.actionBarTitle);
			tv.setText(this.getString(StringIds.titleBuyPrinters));
			
			//Set small logo
	        this.pictureView = (ImageView) findViewById(IdRes.actionBarLogo);
		    this.pictureView.setImageResource(new IntentFactory(this.getApplicationContext()).getLogoResource());
		    
			//Change actionBar color using a colorDrawable object
			actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(ColorRes.actionBarBackground)));
		    
			Drawable upArrow = this.getResources().getDrawable(Drawables.upArrow);
			upArrow.setColorFilter(this.getResources().getColor(ColorRes.actionBarTint), PorterDuff.Mode.MULTIPLY);
			actionBar.setHomeAsUpIndicator(upArrow);

			} catch (NullPointerException e){e.printStackTrace();}	
		 }

	/**
	 * Requires the layout from setContentView, since it looks up the cards, texts and email
	 * button.
	 */
	private void initIntentsAndViews() {
				IntentFactory ifetoday = new IntentFactory(getApplicationContext());  
				Intent pHomes = ifetoday.getHomeIntent();
				this.intentHome = pHomes;
		        
		        this.intentToolsMenu = new Intent(this, ActivityToolsMenu.class); 
		        this.intentConfigMenu = new Intent(this, ActivityConfigMenu.class);
		        this.intentSelectorLabelAction = new Intent(this, ActivitySelectorLabelAction.class);
				IntentFactory ifetodayAccount = new IntentFactory(getApplicationContext());  
				this.intentAccount = ifetodayAccount.getAccountIntent();
				
				//INTENTS LOCAIS
				this.intentStoreMenu =  new Intent(this, ActivityStoreMenu.class);


				this.primaryCard = (LinearLayout) findViewById(IdRes.primaryCard);
				this.secondaryCard = (LinearLayout) findViewById(IdRes.secondaryCard);				               
				this.primaryPriceText = (TextView) findViewById(IdRes.primaryText);
				this.secondaryPriceText = (TextView) findViewById(IdRes.secondaryText);
				//LoadDefaults
		        PrinterDatabase pdb = new PrinterDatabase(this.getApplicationContext());
				// Until the user edits them, the cards show the stored default company and model.
				this.primaryPriceText.setText(pdb.getDefaultCompany());
				this.secondaryPriceText.setText(pdb.getDefaultModel());

				this.emailButton = (Button) findViewById(IdRes.emailButton);

		      
	 }
		
	private void createListeners() {
			this.primaryClickListener = new View.OnClickListener() { 
					   public void onClick(View v) {          
						   
						  final AlertDialog.Builder localBuilder = new AlertDialog.Builder(ActivityBuyPrinters.this);
						  // Title and buttons are set by string resource id.
						  localBuilder.setTitle(StringIds.labelCompany);
						  TextInputDialog id = new TextInputDialog(ActivityBuyPrinters.this, getApplicationContext(), Drawables.inputDialogIcon,"",1);
						  final TextInputDialog dialog = id;
					       localBuilder.setView(dialog.getView());
	
					       // Set up the buttons
					       localBuilder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									String str = dialog.getText() ;
							       // Empty input leaves the card unchanged; Cancel closes the
							       // dialog without touching it.
							       if (!str.equals("")) {
							    	   primaryPriceText.setText(str) ;
							       }
								}
					        });

					       localBuilder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {  
						        	dialog.cancel();
						        }
						    });

					       localBuilder.show();          
					   }
			 };
			 
			 // Same flow as the company card, but the result goes to the model text.
			 this.secondaryClickListener = new View.OnClickListener() { 
				   public void onClick(View v) {       
					   
					   final AlertDialog.Builder localBuilder = new AlertDialog.Builder(ActivityBuyPrinters.this);
					   localBuilder.setTitle(StringIds.labelModel);
					   TextInputDialog id = new TextInputDialog(ActivityBuyPrinters.this, getApplicationContext(), Drawables.inputDialogIcon,"",1);
					   final TextInputDialog dialog = id;
				       localBuilder.setView(dialog.getView());

				       // Set up the buttons
				       localBuilder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								
								String str = dialog.getText() ;
						       if (!str.equals("")) {
						    	   secondaryPriceText.setText(str) ;			
						       }
							}
				        });

				       localBuilder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {  
					        	dialog.cancel();
					        }
					    });

				       localBuilder.show();                      
				   }
		     };
		     
		     this.emailClickListener = new View.OnClickListener() { 
		            public void onClick(View v) {
		            	
		       		Toast.makeText(getApplicationContext(), getString(StringIds.openingEmail)	, Toast.LENGTH_LONG).show();	

		       		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		       		// The message/rfc822 type limits the chooser to apps that handle email
		       		// messages.
		       		emailIntent.setType("message/rfc822");    	
		       		String s = "";
		       		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"sales@printshop.example"});
		             //Extra Query
		       		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Printer price request");
		       		String t = getString(StringIds.labelCompany) + " "+ primaryPriceText.getText().toString() + "\r\n";
		       		String u = getString(StringIds.labelModel) + " "+ secondaryPriceText.getText().toString() + "\r\n";        	
		       		// The model line comes before the company line. Example: company "Shop" and
		       		// model "M2" give "<model label> M2\r\n<company label> Shop\r\n".
		       		s += u + t;

		       		// body
		       		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, s);

		       		try {
		       			  startActivity(Intent.createChooser(emailIntent, getString(StringIds.chooseEmailClient)));
		       			} catch (ActivityNotFoundException ex) {
		       			  Toast.makeText(ActivityBuyPrinters.this, getString(StringIds.noEmailClient), 
		       			  Toast.LENGTH_SHORT).show();
		       		}
		            }
		     };						 
	}
	
	 /**
	  * Swaps the action bar logo for the cached secondary bitmap when the cache is valid and holds
	  * that file, otherwise resets the secondary entry. An error loading the bitmap is only
	  * printed, while an outer error is logged through a new ErrorLogger.
	  */
	 private void loadPreviewImage(){
			try {            
				BitmapCache bc = new BitmapCache(this.getApplicationContext());    
				if (bc.checkStatus()) {
		        	if (bc.hasSecondaryFile()) {
		           		try {
		           			Bitmap bm = bc.loadSecondaryBitmap();
		              		if (bm!=null){
		            			this.pictureView.setImageBitmap(bm);  
		            		}
			           	} catch (Exception e) {
			           		e.printStackTrace();
			           	} 
		       		} else {                   		 
		       			bc.resetSecondary();
		       		}
	         } 

			} catch (Exception e) {
				(new ErrorLogger(getApplicationContext())).log(getClass().getSimpleName(),new Object(){}.getClass().getEnclosingMethod().getName(),e.getMessage());
				e.printStackTrace();
			}

	}
	private void initPlaceholder() {
	}
	
//******************************************Lifecycle**********************************************
	public void goBack() {
					    			
		// Every back path, from the key or the up arrow, returns to the store menu and finishes
		// this screen.
		this.launchAndFinish(intentStoreMenu);
	}
	@Override  
	public void onBackPressed() {  
		this.goBack();
	}  
	
	/**
	 * setupActionBar runs before loadPreviewImage because the latter draws into pictureView, which
	 * the action bar setup assigns.
	 */
	@Override                      
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityBuyPrinters);
		
			setupActionBar();
			
		initPlaceholder();
		    
		initIntentsAndViews();
		    
		createListeners();
		    
		bindClickListeners();
		
		loadPreviewImage();

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.mainMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
				
  
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.menuHome) {
        	launchAndFinish(intentHome);
        	return true;
        } else if (item.getItemId() == IdRes.menuLabelAction) {
        	launchAndFinish(intentSelectorLabelAction);
        	return true;
        } else if (item.getItemId() == IdRes.menuTools) { 	            	
          	launchAndFinish(intentToolsMenu);
          	return true;
        } else if (item.getItemId() == IdRes.menuAccount) {
           	launchAndFinish(intentAccount);
           	return true;
        } else if (item.getItemId() == IdRes.menuConfig) {
           	launchAndFinish(intentConfigMenu);
           	return true;
        } else if (item.getItemId() == IdRes.menuExit) {
        	// Exit finishes this screen without opening another one.
        	finish();
        	return true;
	     } else if (item.getItemId() == android.R.id.home){
	    	this.goBack();
	    	return true;
	     }
	     
	     return super.onOptionsItemSelected(item);
	 }
}
