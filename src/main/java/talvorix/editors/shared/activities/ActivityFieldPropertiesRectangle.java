/*
 * Edits one rectangle of a layout document: either an existing one handed in through the intent,
 * or a new one named from a title plus a compact date stamp. onCreate must read the extras before
 * initViews, which picks the model and fills the text views from it, and it must build the
 * listeners before setClickListeners attaches them. The dialogs write only into the text views.
 * copyFieldsToRectangle moves those texts into the shared model when saveRectangle stores it in
 * the document, or when openWithExtras leaves for another screen. The model's date marks its
 * state: FLOATING for a rectangle not yet in the document, SAVED once added.
 */
package talvorix.editors.shared.activities;

import app.ads.AdLauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdBannerView;
import app.colors.ColorParser;
import app.colors.ColorResolver;
import app.colors.DecimalFormatter;
import app.label2.FieldPropertiesActivity;
import app.logging.ErrorLogger;
import app.model.Project;
import app.model.DuplicateNameChecker;
import app.model.LayoutItem;
import app.pricing.DateStampBuilder;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

import label.printer.PrinterStatusNotifier;

import dialogs.TextInputDialog2;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
* El activity q nos permite editar las propiedades de los rectangulos
* y crear rectangulos nuevos.
*/

public class ActivityFieldPropertiesRectangle extends AppCompatActivity {

	/**
	 * 
	 * Variables y componentes de la Interfaz de usuario
	 * Click listeners
	 * 
	 * 
	 */

	private View.OnClickListener nameListener;

	/**
	 * Like every listener field here, it stays null until createListeners builds it;
	 * setClickListeners reads it afterwards.
	 */
	private View.OnClickListener widthListener;

	private View.OnClickListener heightListener;

	private View.OnClickListener rotationListener;

	private View.OnClickListener borderListener;

	private View.OnClickListener lineWidthListener;

	private View.OnClickListener saveListener;

	private View.OnClickListener depthListener;

	private View.OnClickListener visibilityListener;

	private View.OnClickListener opacityListener;

	private View.OnClickListener colorListener;

	private View.OnClickListener formatListener;

	/**
	 * Its text reads update for a rectangle passed in and create for a new one; initViews sets it.
	 */
	private Button saveButton;

	/**
	 * Sits in the custom action bar and shows the app logo first; loadPreviewBitmap replaces that
	 * with the cached preview bitmap when it finds one.
	 */
	private ImageView previewImage;

	private TextView nameLabel;

	private TextView widthLabel;

	private TextView rotationLabel;

	private TextView heightLabel;

	private TextView borderLabel;

	private TextView lineWidthLabel;

	private TextView depthLabel;

	private TextView visibilityLabel;

	private TextView opacityLabel;

	/**
	 * The value views hold the edited state until copyFieldsToRectangle copies them into
	 * rectangleModel. A click on a value or on its label opens the same editor.
	 */
	private TextView nameText;

	private TextView widthText;

	private TextView heightText;

	private TextView rotationText;

	private TextView borderText;

	private TextView lineWidthText;

	private TextView depthText;

	private TextView visibilityText;

	private TextView opacityText;

	/**
	 * Holds the color string; a text watcher keeps the model's note and the text's own color in
	 * step with it as it changes.
	 */
	private TextView colorText;

	private Button formatButton;
	private AdLauncher adManager;

	/**
	 * Stays null if its constructor throws a NullPointerException in onCreate; the opacity
	 * listener checks for that before using it.
	 */
	private PrinterStatusNotifier printerStatusNotifier;

	/**
	 * 
	 * Variables de documento y desobjeto
	 * 
	 * 
	 */

	private Project documentModel;

	/**
	 * The rectangle being edited. It is passedRectangle itself when one came in, otherwise a new
	 * item built in initViews.
	 */
	private LayoutItem rectangleModel;

	/**
	 * Read from the passingRectangle extra; null means this screen creates a new rectangle.
	 */
	private LayoutItem passedRectangle;

	/**
	 * Sent as the passingKey extra on every exit. The rotation and visibility listeners set it
	 * just before opening the selector screen; otherwise it stays null.
	 */
	private String passingKey = null;

	/**
	 * Read from the passingOrigin extra and sent back unchanged on every exit made through
	 * openWithExtras.
	 */
	private String originName;

	/**
	 * Filled only when a new rectangle is created, all three with the same generated name;
	 * passingNombre becomes the new model's path.
	 */
	private String passingNombre;
	private String passingTitulo;
	private String passingOrigen;

	/**
	 * 
	 * Listas de compras
	 * 
	 * 
	 */

	private ArrayList<String> inappPurchases;

	/**
	 * Together with inappPurchases, passed through from the incoming intent to the next screen and
	 * never read here; either is null if its extra was absent.
	 */
	private ArrayList<String> subscriptions;

	/**
	 * 
	 * Components de objecto y datos
	 * 
	 * 
	 */

	private DateStampBuilder userPrefs;
	/**
	 * Used by onDestroy; loadPreviewBitmap builds its own logger.
	 */
	private ErrorLogger logger;

	/**
	 * 
	 * Variables logicas y de interueptores
	 * 
	 * 
	 */

	private boolean changesMade = false;

	/**
	 * Set by the first call to openWithExtras. Later calls return at once, so a second tap cannot
	 * launch a second screen.
	 */
	private boolean exitStarted = false;

	/**
	 * Read from passGrid, false when absent, and only passed on.
	 */
	private boolean gridEnabled = false;

	/**
	 * 
	 * Intents
	 * 
	 * 
	 */

	private Intent documentIntent;

	/**
	 * Shared by rotation and visibility; the two exits differ only in passingKey.
	 */
	private Intent selectorIntent;

	private Intent helpIntent;

	private Intent stylesIntent;

	private Intent toolsIntent;

	private Intent configMenuIntent;

	private Intent labelIntent;

	/**
	 * Must run after createListeners, because the listener fields are null until then. Label and
	 * value share one listener per property, so tapping either opens the same editor; the color
	 * has only its text view.
	 */
	private void setClickListeners() {

		this.saveButton.setOnClickListener(this.saveListener);

		this.nameLabel.setOnClickListener(this.nameListener);
		this.nameText.setOnClickListener(this.nameListener);

		this.lineWidthLabel.setOnClickListener(this.lineWidthListener);
		this.lineWidthText.setOnClickListener(this.lineWidthListener);

		this.rotationLabel.setOnClickListener(this.rotationListener);
		this.rotationText.setOnClickListener(this.rotationListener);

		this.widthLabel.setOnClickListener(this.widthListener);
		this.widthText.setOnClickListener(this.widthListener);

		this.heightLabel.setOnClickListener(this.heightListener);
		this.heightText.setOnClickListener(this.heightListener);

		this.borderLabel.setOnClickListener(this.borderListener);
		this.borderText.setOnClickListener(this.borderListener);

		this.depthLabel.setOnClickListener(this.depthListener);
		this.depthText.setOnClickListener(this.depthListener);

		this.visibilityLabel.setOnClickListener(this.visibilityListener);
		this.visibilityText.setOnClickListener(this.visibilityListener);

		this.opacityLabel.setOnClickListener(this.opacityListener);
		this.opacityText.setOnClickListener(this.opacityListener);

		this.colorText.setOnClickListener(this.colorListener);

		this.formatButton.setOnClickListener(this.formatListener);

	}

	/**
	 * 
	 * Helper Methods, methods coded once for later reuse
	 * 
	 * 
	 */

	private void openWithExtras(Intent activityIntent) {

		if (this.exitStarted) {

			return;

		}

		// Set before the model is touched, so any later call, from a second tap or the back key,
		// stops at the guard above.
		this.exitStarted = true;

		/*
		 * Al desobjeto antes de salir de la activity fuerzo un save de cualquier
		 * dato que pueda haber sido editado
		 */

		String storedName = this.rectangleModel.getName();

		// Every exit carries the text views' values, because the rectangle extra is the same model
		// object these values are copied into.
		copyFieldsToRectangle();

		// Example toward the selector: the section is named R1 and nameText was changed to R2. The
		// copy sets name, title and path to R2, then the name goes back to R1. The extra therefore
		// carries name R1 and path R2, and on return initViews shows R2 from the path.
		if (activityIntent == this.selectorIntent) {

			this.rectangleModel.setName(storedName);

		}

		// The rectangle extra is the edited model, so every exit carries the current text values.
		// Toward the selector the stored name is kept, so saveRectangle can still find the section
		// on return. The document itself is updated only by saveRectangle.
		activityIntent.putExtra("passingOrigin", this.originName);

		// changesMade comes from the incoming intent and is passed on unchanged. Only the delete
		// path sends true, and it writes that straight into documentIntent.
		activityIntent.putExtra("changesHappened", this.changesMade);

		activityIntent.putExtra("passingRectangle", this.rectangleModel);

		activityIntent.putExtra("passingDocument", this.documentModel);

		activityIntent.putExtra("passingKey", this.passingKey);

		activityIntent.putExtra("passPurchasesInapp", this.inappPurchases);
		activityIntent.putExtra("passPurchasesSubs", this.subscriptions);

		activityIntent.putExtra("passGrid", this.gridEnabled);

		/*
		 * Este flag de launchIntent hace que la unica intent de salida que puede
		 * mustrar ahora publicidad es el documento
		 */

		if (activityIntent.equals(this.documentIntent)) {

			// Only the document exit goes through the ad launcher, and this branch does not call
			// finish itself.
			this.adManager.launchIntent(activityIntent);

		} else {

			// Every other target is started directly and this activity is finished, so it leaves
			// the back stack.
			ActivityFieldPropertiesRectangle.this
					.startActivity(activityIntent);

			finish();

		}

	}

	@SuppressLint("InflateParams")
	private void setupActionBar() {

		ActionBar ab = getSupportActionBar();

		ab.setDisplayHomeAsUpEnabled(true);

		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent and then set as the action bar's custom view, which is why
		// findViewById on the activity finds its title and image next.
		View v = inflater.inflate(LayoutIds.actionBarLayout, null);

		ab.setCustomView(v);

		TextView titulo = (TextView) findViewById(IdRes.actionBarTitle);

		String strNombre = getString(StringIds.rectangleTitle);

		titulo.setText(strNombre);

		// Shows the logo from IntentFactory until loadPreviewBitmap may swap in a preview.
		this.previewImage = (ImageView) findViewById(IdRes.actionBarImage);

		IntentFactory iFactory = new IntentFactory(getApplicationContext());
		int imageRurce = iFactory.getLogoResource();

		this.previewImage.setImageResource(imageRurce);

		ab.setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(
							ColorRes.actionBarBackground)));

		// Replaces the default up arrow with a drawable whose pixels are multiplied by the tint
		// color.
		Drawable bgDrawable = getResources().getDrawable(Drawables.actionBarIndicator);
		bgDrawable.setColorFilter(getResources().getColor(ColorRes.actionBarIndicatorTint), PorterDuff.Mode.MULTIPLY);
		ab.setHomeAsUpIndicator(bgDrawable);

	}

	private void initViews() {

		// Each target intent is built once here and reused; openWithExtras and the delete path put
		// their extras onto these same objects.
		this.documentIntent = new Intent(this, ActivityDocumentDesign.class);
		this.selectorIntent = new Intent(this,
				ActivitySelectorOptions.class);

		IntentFactory iFactory = new IntentFactory(getApplicationContext());

		this.stylesIntent = iFactory.getHomeIntent();

		this.toolsIntent = new Intent(this, ActivityToolsMenu.class);

		this.configMenuIntent = new Intent(this, ActivityConfigMenu.class);

		this.labelIntent = new Intent(this,
				ActivitySelectorLabelAction.class);

		this.helpIntent = new IntentFactory(getApplicationContext()).getHelpIntent();

		/*
		 * Cojo todas las variables de interfaz y layout
		 */

		this.nameLabel = (TextView) findViewById(IdRes.rectangleNameLabel);

		this.widthLabel = (TextView) findViewById(IdRes.rectangleWidthLabel);
		this.heightLabel = (TextView) findViewById(IdRes.rectangleHeightLabel);
		this.rotationLabel = (TextView) findViewById(IdRes.rectangleRotationLabel);
		this.borderLabel = (TextView) findViewById(IdRes.rectangleBorderLabel);
		this.lineWidthLabel = (TextView) findViewById(IdRes.rectangleLineWidthLabel);

		this.depthLabel = (TextView) findViewById(IdRes.rectangleDepthLabel);

		this.visibilityLabel = (TextView) findViewById(IdRes.rectangleVisibilityLabel);
		this.opacityLabel = (TextView) findViewById(IdRes.rectangleOpacityLabel);

		this.nameText = (TextView) findViewById(IdRes.rectangleNameText);

		this.widthText = (TextView) findViewById(IdRes.rectangleWidthText);
		this.heightText = (TextView) findViewById(IdRes.rectangleHeightText);
		this.rotationText = (TextView) findViewById(IdRes.rectangleRotationText);
		this.borderText = (TextView) findViewById(IdRes.rectangleBorderText);
		this.lineWidthText = (TextView) findViewById(IdRes.rectangleLineWidthText);

		this.depthText = (TextView) findViewById(IdRes.rectangleDepthText);
		this.visibilityText = (TextView) findViewById(IdRes.rectangleVisibilityText);
		this.opacityText = (TextView) findViewById(IdRes.rectangleOpacityText);

		this.saveButton = (Button) findViewById(IdRes.rectangleSaveButton);

		this.formatButton = (Button) findViewById(IdRes.formatButton);

		// Built from the text views as the layout first shows them, with FLOATING as one of the
		// values; the passing name fields are still unset at this point. It is kept only when no
		// rectangle came in.
		this.rectangleModel = new LayoutItem(this.passingNombre,
				this.passingOrigen, this.nameText.getText().toString(),
				this.borderText.getText().toString(),
				this.depthText.getText().toString(), this.rotationText
				.getText().toString(),
				this.heightText.getText().toString(),
				this.widthText.getText().toString(),
				this.lineWidthText.getText().toString(),
				"FLOATING",
				this.visibilityText.getText().toString(),
				this.opacityText.getText().toString(),
				getString(StringIds.defaultNoteValue));

		// An incoming rectangle replaces the new model outright, so the text views below are
		// filled from its stored values instead.
		if (this.passedRectangle != null) {

			this.rectangleModel = this.passedRectangle;

			this.saveButton
					.setText(getString(StringIds.updateButtonText));

		} else {

			this.userPrefs = new DateStampBuilder(
					getApplicationContext());

			// The name is the rectangle title string with the compact stamp appended directly,
			// without a separator; the same string goes to title, name and origin.
			String sNombre = getString(StringIds.rectangleTitle)
					+ this.userPrefs.formatCompactStamp();

			this.passingTitulo = this.passingNombre = this.passingOrigen = sNombre;

			// The path is what nameText shows, so the generated name becomes the default name.
			// FLOATING tells saveRectangle to add this rectangle rather than update a section.
			this.rectangleModel.setPath(this.passingNombre);
			this.rectangleModel.setDate("FLOATING");
			this.saveButton
					.setText(getString(StringIds.createButtonText));

		}

		DecimalFormatter df = new DecimalFormatter();

		// This mapping must match copyFieldsToRectangle: width to extra, height to region, rotation
		// to size, border to label (x), line width to author, depth to kind (y), visibility to subtitle,
		// opacity to category, color to note. The name is shown from the path but written back to
		// name, title and path.
		this.nameText.setText(this.rectangleModel.getPath());

		// Width, height, border, line width and depth pass through formatTwoDecimals for display;
		// rotation, visibility and opacity are shown exactly as stored.
		this.widthText.setText(df.formatTwoDecimals(this.rectangleModel
				.getExtra()));
		this.heightText.setText(df.formatTwoDecimals(this.rectangleModel
				.getRegion()));
		this.rotationText.setText(this.rectangleModel.getSize());

		this.borderText.setText(df.formatTwoDecimals(this.rectangleModel
				.getLabel()));

		this.lineWidthText.setText(df.formatTwoDecimals(this.rectangleModel
				.getAuthor()));

		this.depthText.setText(df.formatTwoDecimals(this.rectangleModel
				.getKind()));

		this.visibilityText.setText(this.rectangleModel.getSubtitle());
		this.opacityText.setText(this.rectangleModel.getCategory());

		this.colorText = (TextView) findViewById(IdRes.colorText);

		LinearLayout bgLayout = (LinearLayout) findViewById(IdRes.colorLayout);

		// The stored note goes through normalizeColor before display, and parseColor of the shown
		// text sets the text's own color, so the value previews itself.
		ColorParser cParser = new ColorParser(getApplicationContext(), false);

		this.colorText.setText(cParser.normalizeColor(this.rectangleModel.getNote()));

		int colorInt = cParser.parseColor(this.colorText.getText().toString());

		this.colorText.setTextColor(colorInt);

	}

	/**
	 * Mostra imagen previa de documento
	 */

	private void loadPreviewBitmap() {

		try {

			BitmapCache bCache = new BitmapCache(getApplicationContext());

			// Nothing happens unless checkStatus passes. With a secondary file, its bitmap
			// replaces the logo, and a null bitmap leaves the logo. Without one, resetSecondary is
			// called.
			if (bCache.checkStatus()) {

				if (bCache.hasSecondaryFile()) {

					// Failures in loading are only printed, so the logo stays and the outer
					// handler never logs them.
					try {

						Bitmap b = bCache.loadSecondaryBitmap();

						if (b != null) {

							this.previewImage.setImageBitmap(b);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					bCache.resetSecondary();

				}
			}

		} catch (Exception e) {

			// Errors outside the inner block are logged with this class's simple name and with the
			// method name loadPreviewBitmap, which comes from the anonymous class's enclosing
			// method.
			ErrorLogger logger = new ErrorLogger(getApplicationContext());

			String activityName = this.getClass().getSimpleName();

			String method = new Object() {
			}.getClass().getEnclosingMethod().getName();

			String message = e.getMessage();

			logger.logError(activityName, method, message);

			e.printStackTrace();

		}
	}

	private void readIntentExtras() {

		// Must run before initViews, which chooses between update and create from passedRectangle.
		this.originName = getIntent().getStringExtra("passingOrigin");

		this.changesMade = getIntent().getBooleanExtra("changesHappened",
				this.changesMade);

		this.documentModel = (Project) getIntent()
				.getSerializableExtra("passingDocument");

		// Null when the extra is absent, which puts this screen into create mode.
		this.passedRectangle = (LayoutItem) getIntent()
				.getSerializableExtra("passingRectangle");

		this.gridEnabled = getIntent().getBooleanExtra("passGrid",
				false);

		// An unchecked cast; the two lists are only passed on to the next screen.
		this.inappPurchases = (ArrayList<String>) getIntent()
				.getSerializableExtra("passPurchasesInapp");

		this.subscriptions = (ArrayList<String>) getIntent()
				.getSerializableExtra("passPurchasesSubs");

	}

	private void saveRectangle() {

		// A null date counts as SAVED, so such a rectangle is treated as already in the document
		// and takes the update path.
		if (this.rectangleModel.getDate() == null) {

			this.rectangleModel.setDate("SAVED");

		}

		if (!this.rectangleModel.getDate().equals("FLOATING")) {

			/*
			 * Si xa temos o rectangulo (no mundo REAL) so procedemos a actualizar os
			 * datos
			 */

			for (int i = 0; i < this.documentModel.getSectionCount(); i++) {

				// Each section whose name equals the model's name is overwritten with the model
				// after the text fields are copied in. The first match is found with the name the
				// model had before this save; after the copy, later sections are compared with the
				// name from nameText. If nothing matches, the document stays unchanged.
				LayoutItem lModel = this.documentModel.getSection(i);

				if (lModel.getName().equals(this.rectangleModel.getName())) {

					copyFieldsToRectangle();

					this.documentModel.updateSection(i, this.rectangleModel);

				}

			}

		} else {

			/*
			 * Se estamos a crear un obxeto que non esta no documento actual temos que
			 * xenerar o novo obxeto no modelo de datos
			 */

			copyFieldsToRectangle();

			// Marked SAVED before it is added, so a later save of the same model takes the update
			// path instead of adding it again.
			this.rectangleModel.setDate("SAVED");
			this.documentModel.addSection(this.rectangleModel);

		}

	}

	/**
	 * Each value goes over as the raw text of its view, two-decimal display format included, and
	 * the name text feeds name, title and path alike. This is the only place where the name and
	 * numeric edits reach the model.
	 */
	private void copyFieldsToRectangle() {

		this.rectangleModel.setName(this.nameText.getText().toString());
		this.rectangleModel.setTitle(this.nameText.getText().toString());
		this.rectangleModel.setPath(this.nameText.getText().toString());
		this.rectangleModel.setAuthor(this.lineWidthText.getText().toString());
		this.rectangleModel.setLabel(this.borderText.getText().toString());
		this.rectangleModel.setSize(this.rotationText.getText().toString());
		this.rectangleModel.setExtra(this.widthText.getText().toString());
		this.rectangleModel.setRegion(this.heightText.getText().toString());
		this.rectangleModel.setKind(this.depthText.getText().toString());
		this.rectangleModel.setSubtitle(this.visibilityText.getText().toString());
		this.rectangleModel.setCategory(this.opacityText.getText().toString());
		this.rectangleModel.setNote(this.colorText.getText().toString());

	}

	/**
	 * 
	 * Click listeners
	 * 
	 * 
	 */

	public void createListeners() {

		// The anonymous classes below capture this as activity, for the dialogs and the color
		// parsers.
		final Activity activity = this;

		// Each non-empty change writes the text into the model's note at once and recolors the
		// text with ColorResolver. Clearing the field leaves both the note and the color as they
		// were.
		this.colorText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() != 0) {

					rectangleModel
							.setNote(colorText
									.getText().toString());

					int cInt = new ColorResolver(activity,
							false).parseColor(colorText
							.getText().toString());

					colorText.setTextColor(cInt);

				}

			}
		});

		this.colorListener = new View.OnClickListener() {

			public void onClick(View v) {

				// The picker always opens with the initial color 0, not with the current color.
				final AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(
						activity, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					@Override
					public void onOk(
							AmbilWarnaDialog dialog,
							int color) {

						ColorParser cParser = new ColorParser(activity, false);

						String convertedColor = cParser.formatColor(color);

						// setText runs the watcher, which already sets the note and a parsed text
						// color. The two lines after it set the note again and apply the exact
						// picked int as the text color.
						colorText
								.setText(convertedColor);

						rectangleModel
								.setNote(convertedColor);

						colorText.setTextColor(color);

					}

					@Override
					public void onCancel(
							AmbilWarnaDialog dialog) {

					}

				});
				ambilWarnaDialog.show();
			}
		};

		this.formatListener = new View.OnClickListener() {

			public void onClick(View v) {

				// colorText is handed to the dialog as its target view. The message is the start,
				// middle and end format strings joined by the separator string, in that order.
				TextInputDialog2 alert = new TextInputDialog2(
						activity, getApplicationContext(),
						colorText, null, 0x6,
						ActivityFieldPropertiesRectangle.this
								.getString(StringIds.formatMessageStart)
								+ ActivityFieldPropertiesRectangle.this
								.getString(StringIds.formatSeparator)
								+ ActivityFieldPropertiesRectangle.this
								.getString(StringIds.formatMessageMiddle)
								+ ActivityFieldPropertiesRectangle.this
								.getString(StringIds.formatSeparator)
								+ ActivityFieldPropertiesRectangle.this
								.getString(StringIds.formatMessageEnd),
						ActivityFieldPropertiesRectangle.this
								.getString(StringIds.formatDialogTitle),
						ActivityFieldPropertiesRectangle.this
								.getString(StringIds.formatDialogAccept),
						ActivityFieldPropertiesRectangle.this
								.getString(StringIds.formatDialogCancel));

				// The dialog's input type is overridden with plain text after construction and
				// before show.
				alert.editText.setInputType(InputType.TYPE_CLASS_TEXT);

				alert.show();

			}
		};

		// Same path as back and up: save first, then exit to the document.
		this.saveListener = new View.OnClickListener() {

			public void onClick(View v) {

				saveAndExit();

			}
		};

		// Rotation is not edited here. The screen leaves for the selector, which receives the
		// edited model together with this key.
		this.rotationListener = new View.OnClickListener() {

			public void onClick(View v) {

				passingKey = "rectangleRotation";

				openWithExtras(selectorIntent);

			}
		};

		this.visibilityListener = new View.OnClickListener() {

			public void onClick(View v) {

				passingKey = "rectangleVisibility";

				openWithExtras(selectorIntent);

			}
		};

		this.heightListener = new View.OnClickListener() {

			public void onClick(View v) {
				// Height uses the Y position title. The number field allows a sign and a decimal
				// point; an empty answer is ignored, and an accepted value sits only in heightText
				// until the next copy into the model.
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActivityFieldPropertiesRectangle.this);
				final EditText edittext = new EditText(
						ActivityFieldPropertiesRectangle.this);
				alert.setTitle(StringIds.POSITION_Y_TITLE);

				edittext.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED);

				alert.setView(edittext);

				alert.setPositiveButton(StringIds.dialogAccept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								if (!edittext.getText().toString().equals("")) {

									heightText.setText(edittext.getText().toString());

								}
							}
						});

				alert.setNegativeButton(StringIds.dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});

				alert.show();

			}
		};

		this.opacityListener = new View.OnClickListener() {

			public void onClick(View v) {

				// Warns through the printer notifier when one exists, then asks for a value.
				// Unlike the other numeric fields, opacity uses TYPE_CLASS_NUMBER alone, with no
				// sign or decimal flag.
				if (printerStatusNotifier != null) {

					printerStatusNotifier.warnStopped();

				}

				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActivityFieldPropertiesRectangle.this);

				final EditText edittext = new EditText(
						ActivityFieldPropertiesRectangle.this);

				alert.setTitle(StringIds.opacityDialogTitle);

				edittext.setInputType(InputType.TYPE_CLASS_NUMBER);

				alert.setView(edittext);

				alert.setPositiveButton(StringIds.dialogAccept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!edittext.getText().toString().equals("")) {

									opacityText.setText(edittext
											.getText().toString());

								}
							}
						});

				alert.setNegativeButton(StringIds.dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});

				alert.show();
			}
		};

		// Same dialog pattern as height, writing depthText, which copyFieldsToRectangle stores as
		// the model's kind.
		this.depthListener = new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActivityFieldPropertiesRectangle.this);
				final EditText edittext = new EditText(
						ActivityFieldPropertiesRectangle.this);
				alert.setTitle(StringIds.depthDialogTitle);

				edittext.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED);

				alert.setView(edittext);

				alert.setPositiveButton(StringIds.dialogAccept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!edittext.getText().toString().equals("")) {

									depthText.setText(edittext.getText().toString());

								}
							}
						});

				alert.setNegativeButton(StringIds.dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});

				alert.show();

			}
		};

		// Same dialog pattern, writing borderText, which copyFieldsToRectangle stores as the
		// model's label.
		this.borderListener = new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActivityFieldPropertiesRectangle.this);
				final EditText edittext = new EditText(
						ActivityFieldPropertiesRectangle.this);
				alert.setTitle(StringIds.borderDialogTitle);

				edittext.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED);

				alert.setView(edittext);

				alert.setPositiveButton(StringIds.dialogAccept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!edittext.getText().toString().equals("")) {

									borderText.setText(edittext.getText().toString());

								}
							}
						});

				alert.setNegativeButton(StringIds.dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});

				alert.show();

			}
		};

		this.nameListener = new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActivityFieldPropertiesRectangle.this);

				final EditText edittext = new EditText(
						ActivityFieldPropertiesRectangle.this);
				alert.setTitle(StringIds.nameDialogTitle);

				edittext.setInputType(InputType.TYPE_CLASS_TEXT);

				alert.setView(edittext);

				alert.setPositiveButton(StringIds.dialogAccept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								/*
								 * debo buscar o novo nombre no modelo de datos, porque
								 * traballarei sobre el
								 */

								boolean result = new DuplicateNameChecker(
										documentModel,
										edittext.getText().toString(),
										getApplicationContext())
										.showDuplicateWarning();

								// Only a false result from the checker applies the typed name.
								// Unlike the numeric fields there is no separate empty check, so
								// whether an empty name gets through depends on the checker alone.
								if (!result) {

									nameText
											.setText(edittext.getText().toString());

								}

							}
						});

				alert.setNegativeButton(StringIds.dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});

				alert.show();

			}
		};

		// Width uses the X position title and otherwise follows the height dialog, writing
		// widthText, which is stored as the model's extra.
		this.widthListener = new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActivityFieldPropertiesRectangle.this);

				final EditText edittext = new EditText(
						ActivityFieldPropertiesRectangle.this);
				alert.setTitle(StringIds.POSITION_X_TITLE);

				edittext.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED);

				alert.setView(edittext);

				alert.setPositiveButton(StringIds.dialogAccept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!edittext.getText().toString().equals("")) {

									widthText.setText(edittext.getText().toString());

								}
							}
						});

				alert.setNegativeButton(StringIds.dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});

				alert.show();

			}
		};

		// Same pattern, writing lineWidthText, which copyFieldsToRectangle stores as the model's
		// author.
		this.lineWidthListener = new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						ActivityFieldPropertiesRectangle.this);

				final EditText edittext = new EditText(
						ActivityFieldPropertiesRectangle.this);
				alert.setTitle(StringIds.lineWidthDialogTitle);

				edittext.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED);

				alert.setView(edittext);

				alert.setPositiveButton(StringIds.dialogAccept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!edittext.getText().toString().equals("")) {

									lineWidthText
											.setText(edittext.getText().toString());

								}
							}
						});

				alert.setNegativeButton(StringIds.dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});

				alert.show();
			}
		};

	}

	/**
	 * 
	 * Utility methods
	 * 
	 * 
	 */

	public void saveAndExit() {

		// Saving must come first, so that openWithExtras puts a document already holding the
		// updated or added rectangle into the document intent. If an exit has already started, the
		// save still runs but openWithExtras returns at its guard.
		saveRectangle();

		openWithExtras(this.documentIntent);

	}

	/**
	 * 
	 * Activity Overrides
	 * 
	 * 
	 */

	@Override
	public void onBackPressed() {

		// Back never does the default pop; it saves and goes to the document like the save button.
		saveAndExit();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.rectanglePropertiesLayout);

		this.logger = new ErrorLogger(getApplicationContext());

		// Sets previewImage, which loadPreviewBitmap needs later.
		setupActionBar();

		// Extras must be read before initViews. initViews must find colorText and the other views
		// before createListeners adds the color watcher, and setClickListeners needs the listeners
		// already built.
		readIntentExtras();

		initViews();

		createListeners();

		setClickListeners();

		try {

			// A NullPointerException here is swallowed, and the notifier stays null.
			this.printerStatusNotifier = new PrinterStatusNotifier(this.getApplicationContext());

		} catch (NullPointerException e) {

		}

		loadPreviewBitmap();

		AdBannerView avSmallBanner = new AdBannerView(getApplicationContext());

		LinearLayout layout = (LinearLayout) findViewById(IdRes.bannerLayout);

		avSmallBanner.addBanner(layout, null);

		// Created last. openWithExtras uses it only for the document exit, which comes only from
		// user actions handled after onCreate.
		this.adManager = new AdLauncher(this, this.getApplicationContext());

		this.adManager.showAds();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		// The delete item uses the fixed id 12345 that onOptionsItemSelected checks, and it is
		// added before the menu resource is inflated.
		menu.add(0, 12345, 0, getString(StringIds.deleteMenuTitle));

		inflater.inflate(MenuRes.propertiesMenu, menu);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy() {

		// A failure tearing down the ads is logged rather than thrown, so super.onDestroy still
		// runs.
		try {

			this.adManager.destroyAds();

		} catch (Exception e) {

			this.logger.logError(this
					.getClass().getSimpleName(), getString(StringIds.destroyErrorMethod),
					e.getMessage());

		}

		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each confirm branch assigns the builder, the cancel text and the cancel listener for the
		// shared tail at the end; up and unknown ids return before reaching it.
		AlertDialog.Builder alertConfirm;

		int response;

		DialogInterface.OnClickListener dialogListener;

		if (item.getItemId() == 12345) {

			alertConfirm = new AlertDialog.Builder(this);

			alertConfirm.setTitle(StringIds.deleteConfirmTitle);

			response = StringIds.confirmAccept;

			alertConfirm.setPositiveButton(response,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							// The helper is created with nulls and zeros and then configured for a
							// DELETE of the item whose id is this model's path, with RECTANGLE as
							// the extra value. After resetEditState, the document read back from
							// it replaces this activity's copy.
							FieldPropertiesActivity deleter = new FieldPropertiesActivity(
									getApplicationContext(), null, null, null, null, "0",
									"0", null, null);

							deleter.setDocument(documentModel);

							deleter.setActionName("DELETE");

							deleter.setSelectedItemId(rectangleModel
									.getPath());

							deleter.setUnusedValue("RECTANGLE");

							deleter.resetEditState();

							documentModel = deleter
									.getDocument();

							// This path does not go through openWithExtras: there is no
							// exitStarted guard and no ad launcher, and only the document and
							// changesHappened true are added to the intent.
							documentIntent
									.putExtra("passingDocument",
											documentModel);

							documentIntent
									.putExtra("changesHappened", true);

							ActivityFieldPropertiesRectangle.this
									.startActivity(documentIntent);

							finish();

						}

					});

			response = StringIds.confirmCancel;

			dialogListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

				}
			};

		} else if (item.getItemId() == IdRes.menuStyles) {

			// Each leave option asks first. On accept, openWithExtras carries the model, the
			// document and the pass-through extras to the chosen screen.
			alertConfirm = new AlertDialog.Builder(this);

			alertConfirm.setTitle(StringIds.leaveConfirmTitle);

			response = StringIds.confirmAccept;

			alertConfirm.setPositiveButton(response,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							openWithExtras(stylesIntent);

						}

					});

			response = StringIds.confirmCancel;

			dialogListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

				}
			};

		} else if (item.getItemId() == IdRes.menuLabel) {

			alertConfirm = new AlertDialog.Builder(this);

			alertConfirm.setTitle(StringIds.leaveConfirmTitle);

			response = StringIds.confirmAccept;

			alertConfirm.setPositiveButton(response,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							openWithExtras(labelIntent);

						}

					});

			response = StringIds.confirmCancel;

			dialogListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

				}
			};

		} else if (item.getItemId() == IdRes.menuTools) {

			alertConfirm = new AlertDialog.Builder(this);

			alertConfirm.setTitle(StringIds.leaveConfirmTitle);

			response = StringIds.confirmAccept;

			alertConfirm.setPositiveButton(response,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							openWithExtras(toolsIntent);

						}

					});

			response = StringIds.confirmCancel;

			dialogListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

				}
			};

		} else if (item.getItemId() == IdRes.menuHelp) {

			alertConfirm = new AlertDialog.Builder(this);

			alertConfirm.setTitle(StringIds.leaveConfirmTitle);

			response = StringIds.confirmAccept;

			alertConfirm.setPositiveButton(response,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							openWithExtras(helpIntent);

						}

					});

			response = StringIds.confirmCancel;

			dialogListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

				}
			};

		}

		else if (item.getItemId() == IdRes.menuConfig) {

			alertConfirm = new AlertDialog.Builder(this);

			alertConfirm.setTitle(StringIds.leaveConfirmTitle);

			response = StringIds.confirmAccept;

			alertConfirm.setPositiveButton(response,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							openWithExtras(configMenuIntent);

						}

					});

			response = StringIds.confirmCancel;

			dialogListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

				}
			};

		}

		else if (item.getItemId() == IdRes.menuExit) {

			alertConfirm = new AlertDialog.Builder(this);

			alertConfirm.setTitle(StringIds.leaveConfirmTitle);

			response = StringIds.confirmAccept;

			alertConfirm.setPositiveButton(response,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							// Exit finishes without saving and without starting any screen.
							finish();

						}

					});

			response = StringIds.confirmCancel;

			dialogListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();

				}
			};

		}

		else if (item.getItemId() == android.R.id.home) {

			// Up in the action bar saves and exits like back.
			saveAndExit();

			return true;

		}

		else {

			return super.onOptionsItemSelected(item);

		}

		// Reached only from branches that built a dialog. Each set response to the cancel text and
		// dialogListener to a plain cancel, which keeps Java's definite assignment satisfied.
		alertConfirm.setNegativeButton(response, dialogListener);

		alertConfirm.show();

		return true;
	}
}
