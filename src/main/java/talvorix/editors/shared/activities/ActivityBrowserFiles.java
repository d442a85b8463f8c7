/*
 * Lets the user walk the device's directory tree and pick a file, listing subdirectories plus
 * files whose names end in PDF or image extensions depending on the passing key, then forwards the
 * chosen path to a follow-up screen. onCreate reads the intent extras, builds the action bar, and
 * picks the start directory from a stored setting, falling back to the external storage root or
 * "/". It also installs the item click handler, and onResume fills the list through loadFiles.
 * Tapping a directory descends into it; tapping a file remembers the current folder, records the
 * selection, and launchAndFinish carries the shared state to the next activity.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.BillingHelper;
import navigation.IntentFactory;
import app.logging.ErrorLogger;
import app.model.Project;
import app.model.ThumbnailItem;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.store.SettingsManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.update.BitmapCache;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityBrowserFiles extends AppCompatActivity {
	
	/**
	 * Matching in ExtensionFilter is a case-sensitive endsWith, so every accepted capitalization
	 * must be listed; "photo.jPg" matches none of these, while a name with no dot such as "xjpg"
	 * is accepted.
	 */
	protected String[] imageExtensions = new String[]{"jpg", "JPG", "Jpg", "png", "PNG", "Png", "gif", "GIF", "Gif", "bmp", "BMP", "Bmp"};
	/**
	 * Same case-sensitive suffix rule as the image list: "report.PDF" matches, "report.pDf"
	 * matches, but "report.PdF" does not.
	 */
	protected String[] documentExtensions = new String[]{"PDF", "pdf", "Pdf", "pDF", "pdF", "pDf", "PDf"};
	
	/**
	 * Changed only by item clicks, goBack and initState, and every change outside initState is
	 * followed by loadFiles so the list and path label follow it.
	 */
	protected File currentDir;
	/**
	 * Shared with the adapter; loadFiles clears and refills this same list in place, so the
	 * adapter sees the new entries after notifyDataSetChanged.
	 */
	protected ArrayList<File> files;
	protected FileListAdapter adapter;
	/**
	 * While true, loadFiles keeps hidden entries; the hidden check only drops them when this is
	 * false.
	 */
	protected boolean showHidden = true;
	protected boolean changesHappened = false;
	protected boolean gridMode = false;
	
	private ListView listView;
	private TextView currentPathText, infoText;
	private BillingHelper purchaseManager;
	private String selectedFile, passingAction, passingKey;
	
	private Intent intentFieldPropertiesPicture,  intentPrintDocuments,  
				   intentSelectorLabelAction,
				   intentSelectorAccount, intentToolsMenu, intentConfigMenu, intentToolsFromPrefs, intentConfigAutomation, intentDocumentDesign;
	
	private AdLauncher adManager;
	private Project document;
	private ErrorLogger logger;
	private ImageView pictureView;
	private ThumbnailItem picture = null;  //Carry the picture object  
	
	/**
	 * Copies the selection, picture, document, grid flag and current purchase lists into the
	 * target intent, then finishes this screen so it does not stay beneath the target.
	 * purchaseManager must already exist, which onCreate ensures before any handler can fire.
	 */
	private void launchAndFinish(Intent i){
		i.putExtra("passingFile", selectedFile);
		i.putExtra("passingPicture", picture);				
    	i.putExtra("changesHappened", changesHappened);
    	i.putExtra("passingDocument", document);
    	i.putExtra("passGrid", gridMode);
    	ArrayList<String> passPurchasesInapp = purchaseManager.takeInAppItems();
    	ArrayList<String> passPurchasesSubs = purchaseManager.getSubscriptionItems();
    	i.putExtra("passPurchasesInapp", passPurchasesInapp);
    	i.putExtra("passPurchasesSubs", passPurchasesSubs);
		startActivity(i);
		finish();
	}
	
	@SuppressLint("InflateParams")
	private void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowCustomEnabled(true);
	        actionBar.setDisplayShowTitleEnabled(false);
		}
		
		// Inflated without a parent because the view is handed to the action bar as its custom
		// view, hence the InflateParams suppression.
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(LayoutIds.actionBarCustom, null);
		if (actionBar != null) {
			actionBar.setCustomView(v);
		}
        
        // The title and logo views are found through the activity, which reaches them inside the
        // custom view attached just above.
        TextView tv = (TextView)findViewById(IdRes.actionBarTitle);
        tv.setText(getString(StringIds.titleBrowserFiles));
        
        //Set small logo
        pictureView = (ImageView) findViewById(IdRes.actionBarLogo);
	    this.pictureView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        
        
        //Change actionBar color using a colorDrawable object
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground))); 
		}
        
		Drawable upArrow = getResources().getDrawable(Drawables.upArrow);
		// MULTIPLY keeps the arrow's shape and alpha while recolouring it with the tint colour.
		upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarTint), PorterDuff.Mode.MULTIPLY);
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(upArrow);
		}
		
	}
		
	/**
	 * Needs passingKey from readIntentExtras and the layout from setContentView, since it reads
	 * both; it also creates the adapter that setupListView and loadFiles use.
	 */
	private void initState(){	
		intentFieldPropertiesPicture = new Intent(this, ActivityFieldPropertiesPicture.class);
		intentPrintDocuments = new Intent(this, ActivityPrintDocuments.class);
		
		
		// Home and account targets come from IntentFactory instead of fixed classes, and the home
		// one is what the menu's home item opens.
		IntentFactory ifetoday = new IntentFactory(getApplicationContext());  
        Intent pHomes = ifetoday.getHomeIntent();
        intentToolsFromPrefs = pHomes;
        
        intentToolsMenu = new Intent(this, ActivityToolsMenu.class);
        intentConfigMenu = new Intent(this, ActivityConfigMenu.class);
        intentSelectorLabelAction = new Intent(this, ActivitySelectorLabelAction.class);

		IntentFactory ifetodayAccount = new IntentFactory(getApplicationContext());  
		intentSelectorAccount = ifetodayAccount.getAccountIntent();
				
		intentPrintDocuments = new Intent(this, ActivityPrintDocuments.class);

		intentConfigAutomation = new Intent(this, ActivityConfigAutomation.class);
		intentDocumentDesign = new Intent(this, ActivityDocumentDesign.class);
    
		currentPathText = (TextView) findViewById(IdRes.browserCurrentPath);
	    infoText = (TextView) findViewById(IdRes.browserInfo);
	    
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    // External storage state matters only for the fallback below when the remembered folder no
	    // longer exists.
	    String DataState = Environment.getExternalStorageState();
	    boolean DataDir = DataState.equals(Environment.MEDIA_MOUNTED);
	    SettingsManager iManager = new SettingsManager(getApplicationContext());
	    String path;

		// Both the document key and the automation key choose PDFs; any other key chooses images.
		// loadFiles repeats this test so the info text, the stored path and the extension filter
		// agree.
		if ((passingKey.equals(getString(StringIds.keyDocumentFiles))) || (passingKey.equals(getString(StringIds.keyAutomationFiles)))) {  //Choose document
		   	path = iManager.getSetting("pathDocuments");
		   	infoText.setText(getString(StringIds.infoChooseDocument));
		  } else{  //Choose image
			  infoText.setText(getString(StringIds.infoChooseImage));
			  path = iManager.getSetting("pathImages");
		  }
			
	   
	    //Check if the path exist
	    currentDir = new File(path);
		// Example: if the stored path was deleted and storage is mounted, browsing starts at the
		// external storage root; if unmounted, a toast is shown and browsing starts at "/".
		if (!currentDir.exists()) {
			if (DataDir) {
				currentDir = new File(Environment.getExternalStorageDirectory() + File.separator);
			} else {
				Toast.makeText(getApplicationContext(), getString(StringIds.noExternalStorage), Toast.LENGTH_LONG).show();
				currentDir = new File("/");
			}
		}
	    
	    // The list starts empty; entries appear only when onResume calls loadFiles.
	    files = new ArrayList<File>();
	    adapter = new FileListAdapter(ActivityBrowserFiles.this, files);
	    setupListView();
	}
	
	private void setupListView(){
		listView = (ListView) findViewById(IdRes.browserFileList);
        listView.setAdapter(adapter);
	}
	
	/**
	 * For a file, passingAction selects the target: print, automation folder, label editing, or
	 * otherwise the picture field properties. For a directory it descends.
	 */
	private void setupItemClick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    
				   
				  try{
				   //Capture File object by selecting the adapter (file list)
				   File file = (File) listView.getItemAtPosition(position);

			       if(file.isFile()) { //se for ficheiro
				   	SettingsManager iManager = new SettingsManager(getApplicationContext());

			    	   // Print: the folder is remembered as the documents path so the next browse
			    	   // opens there, and the file's absolute path goes out as passingFile.
			    	   if ((passingAction.equals(getString(StringIds.actionPrintDocument))) ){
			    		   iManager.storeSetting("pathDocuments", currentDir.getAbsolutePath(),"ConfigS9");   
				    	   selectedFile = file.getAbsolutePath();     
				    	   launchAndFinish(intentPrintDocuments); 
			    	   }
			    	   else if (passingAction.equals(getString(StringIds.actionAutomationFolder))) {  //Destination automatic folder location
				    	   selectedFile = file.getAbsolutePath();
				    	   launchAndFinish(intentConfigAutomation);
			    		   
			    	   } else{ //Choose Image
	
			    		   // Label editing writes the image path into the carried picture's
			    		   // summary and updates the carried document before opening the design
			    		   // screen, so it depends on both arriving through the intent extras.
			    		   if (passingAction.equals("formEditLabels")){

			    			   iManager.storeSetting("pathImages", currentDir.getAbsolutePath(),"ConfigS8");   
					    	   
								picture.setSummary(file.getAbsolutePath()); 

								document.updateNotesById(picture);

								launchAndFinish(intentDocumentDesign);

			    		   }
			    		   else {
			    			   
				    		   iManager.storeSetting("pathImages", currentDir.getAbsolutePath(),"ConfigS8");           	   
		    		   
							picture.setSummary(file.getAbsolutePath()); 
					    
					    	launchAndFinish(intentFieldPropertiesPicture);  
				    	   
		    		   }



			    	   
			       }
			        } else { //If dir
			        	// Directories are entered rather than selected, so only a file can end the
			        	// browse.
			        	currentDir = file;
			        	loadFiles();
			       }
				  } catch (Exception e){
		        		// The anonymous Object's enclosing method supplies the method name for the
		        		// log entry, here onItemClick.
		        		logger.log(getClass().getSimpleName(),new Object(){}.getClass().getEnclosingMethod().getName(),e.getMessage());e.printStackTrace();
				  }
			}
		});		
	}
	
	/**
	 * Replaces the action bar logo with the cached secondary bitmap when the cache reports a valid
	 * status and has that file; with a valid status but no file it resets the secondary entry.
	 * Must run after setupActionBar, which assigns pictureView.
	 */
	private void loadPreviewImage(){

        try {        
        	BitmapCache bc = new BitmapCache(getApplicationContext());
        	if (bc.checkStatus()) {
            	if (bc.hasSecondaryFile()) {
                   	try {
                  		Bitmap bm = bc.loadSecondaryBitmap();	  
                		if (bm!=null){
                			pictureView.setImageBitmap(bm);  
                		}
                   	} catch (Exception e) {
                		logger.log(getClass().getSimpleName(),new Object(){}.getClass().getEnclosingMethod().getName(),e.getMessage());
                		e.printStackTrace();
                   	}                            		
            	} else {                   		 
            		bc.resetSecondary();	                   		                   		
            	}
        	}
	   } catch (Exception e){
			logger.log(getClass().getSimpleName(),new Object(){}.getClass().getEnclosingMethod().getName(),e.getMessage());
			e.printStackTrace();
		}	
	}	
	
	/**
	 * Callers must supply passingKey and passingAction, because initState, loadFiles, the click
	 * handler and goBack call equals on them.
	 */
	private void readIntentExtras(){
    	this.passingKey = getIntent().getStringExtra("passingKey");      
    	// Defaults to the field's current value, false at creation, when the extra is absent.
    	this.changesHappened = getIntent().getBooleanExtra("changesHappened", this.changesHappened);
    	this.document = (Project) getIntent().getSerializableExtra("passingDocument");
    	//Picture object carried from activity to activity
    	this.picture = ((ThumbnailItem) getIntent().getSerializableExtra("passingPicture"));  
    	this.passingAction = getIntent().getStringExtra(getString(StringIds.extraPassingAction));
    	
    	this.gridMode = getIntent().getBooleanExtra("passGrid", false);
    	ArrayList<String> passPurchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
    	ArrayList<String> passPurchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
	}
	
    /**
     * Only on API 23 and above is a runtime request needed; the answer arrives asynchronously
     * under request code 1, so onCreate continues without waiting.
     */
    private void requestStoragePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }       
    } 
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, read access, is checked; a denial shows a toast and browsing
        // continues, with listFiles possibly returning null.
        if (requestCode == 1) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {	    	    	
        		Toast.makeText(getApplicationContext(), getString(StringIds.permissionDenied), Toast.LENGTH_LONG).show();
           }
        }
    }	

	/**
	 * Climbs one level per call, for example /storage/emulated/0 to /storage/emulated. Only when
	 * getParentFile is null, as at "/", does it leave, and every action other than print and
	 * automation goes to the picture field properties.
	 */
	public void goBack() {
		if (currentDir.getParentFile() != null) {
			currentDir = currentDir.getParentFile();
            loadFiles();
		} else{
			if (passingAction.equals(getString(StringIds.actionPrintDocument))) {
				launchAndFinish(intentPrintDocuments);  
			} else if (passingAction.equals(getString(StringIds.actionAutomationFolder))) {
				launchAndFinish(intentConfigAutomation);
			} else {
				launchAndFinish(intentFieldPropertiesPicture);
			}
		}		
	}


    //******************************************Lifecycle**********************************************
	@Override  
	public void onBackPressed() {
		goBack();
	} 
    
	/**
	 * Order matters: the logger exists before anything can log, purchaseManager before
	 * launchAndFinish can run, setupActionBar before loadPreviewImage uses pictureView, and
	 * initState before setupItemClick uses listView.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(LayoutIds.activityBrowserFiles);
        
        this.logger = new ErrorLogger(getApplicationContext());
        readIntentExtras();    
        requestStoragePermissions();       

		this.purchaseManager = new BillingHelper(getApplicationContext());
				       
        setupActionBar();
        
        readIntentExtras();
        // main code on the Activity
        initState();  	 
        setupItemClick();
        loadPreviewImage();
        
        // The banner is added to the layout's container and a separate launcher starts ads;
        // onDestroy releases the launcher.
        new AdBannerView(getApplicationContext()).addBanner((LinearLayout) findViewById(IdRes.adBannerContainer), null);
		this.adManager = new AdLauncher(this, getApplicationContext());
		this.adManager.startAds();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.mainMenu, menu);
	    return super.onCreateOptionsMenu(menu);
	}      
	
      
    
	@Override
    protected void onDestroy() {
		// Failures while releasing ads or billing are only logged, so super.onDestroy still runs.
		try{

			this.adManager.destroyAds();
			this.purchaseManager.unbind();
		} catch (Exception e){
			logger.log(getClass().getSimpleName(), getString(StringIds.onDestroyName), e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {				
						
	    // Reloading on every resume keeps the list in step with files added or removed while the
	    // screen was in the background.
	    loadFiles();
        super.onResume();        	
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 if (item.getItemId() == IdRes.menuHome) {
			 launchAndFinish(intentToolsFromPrefs);
			 return true;
	     } else if (item.getItemId() == IdRes.menuLabelAction) {
           	 launchAndFinish(intentSelectorLabelAction);
           	 return true;
         } else if (item.getItemId() == IdRes.menuTools) {
           	 launchAndFinish(intentToolsMenu);
           	 return true;
			 } else if (item.getItemId() == IdRes.menuAccount) {
			launchAndFinish(intentSelectorAccount);
			return true;
         } else if (item.getItemId() == IdRes.menuConfig) {
           	 launchAndFinish(intentConfigMenu);
           	 return true;
         } else if (item.getItemId() == IdRes.menuExit) {
           	 // Exit finishes without forwarding any state to another screen.
           	 finish();
           	 return true;
	     } else if (item.getItemId() == android.R.id.home){
	    	goBack();
	    	return true;
	     }
	     
	     return super.onOptionsItemSelected(item);
	 }

	  /**
	   * Rebuilds the list for currentDir: filter by the extension set chosen from passingKey, skip
	   * hidden entries unless showHidden, sort, then notify the adapter.
	   */
	  protected void loadFiles() {
			try{		
				files.clear();
				currentPathText.setText(currentDir.getAbsolutePath());
				FilenameFilter filter;
				if ((passingKey.equals(getString(StringIds.keyDocumentFiles))) || (passingKey.equals(getString(StringIds.keyAutomationFiles)))) {  //Choose document
					filter = new ExtensionFilter(documentExtensions); 
				}else{
					filter = new ExtensionFilter(imageExtensions); 
				}					

						
		        // listFiles returns null when currentDir is not a readable directory; the list
		        // then stays empty while the path label still shows the directory.
		        File[] fileArray = currentDir.listFiles(filter);
		        if (fileArray!=null) {
			        if (fileArray.length > 0) {
			        	for(File f : fileArray) {
			        		if (!f.isHidden() || showHidden) {
			        			files.add(f);
			        		}
			        	}
			        	// Sorting happens after filtering, so only the shown entries are ordered.
			        	Collections.sort(this.files, new FileNameComparator());       
			        }
		        } 			        
		        
		        // Runs even when nothing was added, so the view also empties when a directory has
		        // no matching entries.
		        adapter.notifyDataSetChanged();   
			} catch (Exception e){
				logger.log(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage());
			}
		}	 	  
    /** File name comparator */
    private class FileNameComparator implements Comparator<File> 
    {
    	/**
    	 * Directories come before files; otherwise names compare ignoring case. Example: folder
    	 * "zeta" sorts before file "alpha.png", and "Beta.jpg" before "carta.jpg".
    	 */
    	public int compare(File f1, File f2) {
    		if (f1 == f2)		    		{   return 0;      }
    		
    	    if (f1.isDirectory() && f2.isFile())		    		{   return -1;     } // Directories go first   
    	    if (f1.isFile() && f2.isDirectory())		    		{   return 1;      } //File goes after directories
    	    
    	    return f1.getName().compareToIgnoreCase(f2.getName());
    	}
	}
      
	/** File extension filter */
	private class ExtensionFilter implements FilenameFilter {
	    private String[] extensions;

	    ExtensionFilter(String[] extensions) {
	        this.extensions = extensions;
	    }
	    
	    public boolean accept(File dir, String name) {
	        // Directories always pass, so navigation is possible whatever their names.
	        if (new File(dir, name).isDirectory()) {
	            return true;
	        }
	        
	        // A null or empty extension list accepts every file.
	        if ((extensions!=null) && (extensions.length>0)) {
		        for (String extension : extensions) {
		            if (name.endsWith(extension)) {
		                return true;
		            }
		        }
	            return false;
	        }	        
	        return true;
	    }
	}

	private class FileListAdapter extends ArrayAdapter<File> {
		private List<File> items;
				
		FileListAdapter(Context context, List<File> objects) {
			// we need to pass a TextViewResourceId to satisfy the parent class
			// but it will not be used
			super(context, LayoutIds.browserFileItem, android.R.id.text1, objects);
			// Kept so getView reads from the same list that loadFiles refills.
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			
			// A recycled row is reused as is, only its text and icon are reset below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
				convertView = inflater.inflate(LayoutIds.browserFileItem, parent, false);
			}
			
			final File f = items.get(position); 

			ImageView fileImage = (ImageView) convertView.findViewById(IdRes.fileItemIcon);
			TextView fileText = (TextView) convertView.findViewById(IdRes.fileItemName);
			fileText.setSingleLine(true);
	    	
 			fileText.setText(f.getName());
 			// Anything that is not a plain file, including a directory, gets the folder icon.
 			fileImage.setImageResource(f.isFile() ? Drawables.fileIcon : Drawables.folderIcon);	

			return convertView;
		}
	}   	 
}
