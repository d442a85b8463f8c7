/*
 * Edits the properties of one item held in a Project document, shown as rows of label and value
 * views, and sends the result back to the document design screen. Data enters through intent
 * extras in readIntentExtras, fills the rows in createIntents, and is changed only as row text by
 * dialogs, a color picker, voice input or sibling editor screens. applyValues copies the rows back
 * into the item model; saveChanges then adds or updates the item in the document. launchWithExtras
 * carries the model, the document and the routing keys to the next screen, so the item and its
 * document travel between screens through extras. onCreate must call its setup methods in the
 * given order, because each one reads fields that the one before it sets.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.speech.RecognizerIntent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import navigation.IntentFactory;

import app.logging.ErrorLogger;

import app.model.DuplicateNameChecker;
import app.model.ItemBase;
import app.model.Project;

import java.util.ArrayList;
import java.util.Locale;

import app.label2.FieldPropertiesActivity;

import app.update.BitmapCache;

import app.font.FontProfile;

import dialogs.TextInputDialog2;

import app.colors.ColorParser;
import app.colors.ColorResolver;
import app.colors.DecimalFormatter;

import app.pricing.DateStampBuilder;
import app.pricing.FieldResolver;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Holds all screen state in fields that onCreate fills in a fixed order; the listener and view
 * fields stay null until their setup methods have run.
 */
public class ActivityFieldPropertiesText extends androidx.appcompat.app.AppCompatActivity
{
	/**
	 * Targets for the sibling screens; each is built once in createIntents and reused, so extras
	 * put on an earlier launch stay on the same object until they are overwritten.
	 */
	private Intent toolsIntent;
	private Intent settingsIntent;
	private Intent configIntent;
	private Intent documentDesignIntent;
	private Intent labelIntent;
	private Intent helpIntent;
	private Intent counterIntent;
	private Intent selectorOptionsIntent;
	private Intent checkDigitIntent;
	private Intent databaseIntent;
	private Intent fieldLinkIntent;
	private Intent dateOffsetIntent;
	/**
	 * Speech recognizer request; startVoiceInput adds its extras and starts it with request code
	 * 100, which onActivityResult checks.
	 */
	private Intent speechIntent;

	/**
	 * Document received as passingDocument; saveChanges adds or updates the edited item in it, and
	 * every launch passes it on.
	 */
	private Project document;
	/**
	 * Starts with the logo set in setupActionBar; loadPreviewImage swaps in a cached bitmap when
	 * one loads.
	 */
	private ImageView previewImage;

	/**
	 * Built in createListeners and attached in bindClickListeners; the label and value views of a
	 * row share one listener, so a tap anywhere on the row does the same thing.
	 */
	private View.OnClickListener textListener;
	private View.OnClickListener dataSourceListener;
	private View.OnClickListener nameListener;
	private View.OnClickListener valueListener;
	private View.OnClickListener voiceListener;
	private View.OnClickListener rotationListener;
	private View.OnClickListener fontFamilyListener;
	private View.OnClickListener fontTypeListener;
	private View.OnClickListener fontSizeListener;
	private View.OnClickListener widthListener;
	private View.OnClickListener visibilityListener;
	private View.OnClickListener autoScaleListener;
	private View.OnClickListener heightListener;
	private View.OnClickListener topListener;
	private View.OnClickListener doneListener;
	private View.OnClickListener formulaListener;
	private View.OnClickListener colorPickerListener;

	/**
	 * The custom bar view is inflated with a null parent and then handed to the action bar; the
	 * title and image views are looked up through the activity afterwards, so setCustomView has to
	 * come first.
	 */
	@SuppressLint("InflateParams")
	private void setupActionBar()
	{
		final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		final LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customNavView = inflater.inflate(LayoutIds.a, null);
		actionBar.setCustomView(customNavView);

		final TextView titleTextView = (TextView) this.findViewById(IdRes.o2);
		titleTextView.setText(getString(StringIds.y1));

		previewImage = (ImageView) this.findViewById(IdRes.n2);
		final IntentFactory iURI = new IntentFactory(this.getApplicationContext());
		// IntentFactory supplies the default image, which loadPreviewImage may later replace.
		previewImage.setImageResource(iURI.getLogoResource());

		actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(ColorRes.c)));
		final Drawable arrowDrawable =  this.getResources().getDrawable(Drawables.a);
		// MULTIPLY tints the up arrow by multiplying its pixels by the given color.
		arrowDrawable.setColorFilter(this.getResources().getColor(ColorRes.b), PorterDuff.Mode.MULTIPLY);
		actionBar.setHomeAsUpIndicator(arrowDrawable);
	}

	/**
	 * Besides building the intents, looks up every row view, chooses the model to edit and fills
	 * the rows from it. It reads loadedTextModel, document and dataSource, so readIntentExtras
	 * must run first, and createListeners depends on the colorValue view found here.
	 */
	private void createIntents()
	{
		selectorOptionsIntent = new Intent(this, ActivitySelectorOptions.class);
		documentDesignIntent = new Intent(this, ActivityDocumentDesign.class);
		checkDigitIntent = new Intent(this, ActivityVariableCheckDigit.class);
		counterIntent = new Intent(this, ActivityVariableCounter.class);
		databaseIntent = new Intent(this, ActivityVariableDatabase.class);
		fieldLinkIntent = new Intent(this, ActivityVariableFieldLink.class);
		dateOffsetIntent = new Intent(this, ActivityVariableDateOffset.class);
		toolsIntent = new IntentFactory(this.getApplicationContext()).getToolsIntent();
		settingsIntent = new Intent(this,ActivityToolsMenu.class);
		configIntent = new Intent(this,ActivityConfigMenu.class);
		labelIntent = new Intent(this,ActivitySelectorLabelAction.class);
		helpIntent = new IntentFactory(this.getApplicationContext()).getHelpIntent();
		speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		nameRow = (LinearLayout) this.findViewById(IdRes.Oa);
		autoScaleLabel = (TextView) this.findViewById(IdRes.Va);
		visibilityLabel = (TextView) this.findViewById(IdRes.db);
		widthLabel = (TextView) this.findViewById(IdRes.fb);
		fontSizeLabel = (TextView) this.findViewById(IdRes.Za);
		textLabel = (TextView) this.findViewById(IdRes.Ta);
		fontTypeLabel = (TextView) this.findViewById(IdRes.bb);
		fontFamilyLabel = (TextView) this.findViewById(IdRes.Xa);
		rotationLabel = (TextView) this.findViewById(IdRes.nb);
		valueLabel = (TextView) this.findViewById(IdRes.lb);
		nameLabel = (TextView) this.findViewById(IdRes.Ra);
		dataSourceLabel = (TextView) this.findViewById(IdRes.Pa);
		heightLabel = (TextView) this.findViewById(IdRes.hb);
		topLabel = (TextView) this.findViewById(IdRes.jb);
		autoScaleValue = (TextView) this.findViewById(IdRes.Wa);
		visibilityValue = (TextView) this.findViewById(IdRes.eb);
		widthValue = (TextView) this.findViewById(IdRes.gb);
		fontSizeValue = (TextView) this.findViewById(IdRes.ab);
		textValue = (TextView) this.findViewById(IdRes.Ua);
		fontTypeValue = (TextView) this.findViewById(IdRes.cb);
		fontFamilyValue = (TextView) this.findViewById(IdRes.Ya);
		rotationValue = (TextView) this.findViewById(IdRes.ob);
		valueField = (TextView) this.findViewById(IdRes.mb);
		nameValue = (TextView) this.findViewById(IdRes.Sa);
		dataSourceValue = (TextView) this.findViewById(IdRes.Qa);
		heightValue = (TextView) this.findViewById(IdRes.ib);
		topValue = (TextView) this.findViewById(IdRes.kb);
		nameHintValue = (TextView) this.findViewById(IdRes.Lp);
		doneButton = (Button) this.findViewById(IdRes.Ma);
		voiceButton = (ImageButton) this.findViewById(IdRes.Na);
		formulaButton = (Button) this.findViewById(IdRes.Hm);

		// A default model is built first and replaced only when one arrived as passingText, so an
		// existing item is edited in place of the default.
		textModel = new ItemBase(getApplicationContext());
		textModel = textModel.createDefault();
		if (loadedTextModel != null)
		{
			textModel = loadedTextModel;
			// The done button's caption distinguishes editing an existing item from adding a new
			// one.
			doneButton.setText(getString(StringIds.B9));
		}
		else
		{
			// a new text field gets a default name and starts as not yet added to the document
			fontNameProvider = new DateStampBuilder(getApplicationContext());
			// The default name is the title string followed by a fresh date stamp, and the same
			// value goes into the three name fields and into the model's title, description and
			// path.
			String defaultName = getString(StringIds.y1) + fontNameProvider.build();
			currentName = defaultName;
			originalName = defaultName;
			fieldName = defaultName;
			textModel.setTitle(defaultName);
			textModel.setDescription(fieldName);
			textModel.setPath(currentName);
			// FLOATING marks an item that is not yet in the document; saveChanges adds an item
			// with this code instead of searching for one to update.
			textModel.setCode("FLOATING");
			textModel.setDate("Android Serif");
			doneButton.setText(getString(StringIds.V6));
		}

		// Numeric properties are shown through DecimalFormatter; applyValues later writes the row
		// text back as it appears, so the model gets the formatted string.
		final DecimalFormatter formatter = new DecimalFormatter();
		autoScaleValue.setText(textModel.getSummary());
		visibilityValue.setText(textModel.getNote());
		widthValue.setText(formatter.format(textModel.getTag()));
		fontSizeValue.setText(formatter.format(textModel.getCategory()));
		textValue.setText(textModel.getPath());
		fontTypeValue.setText(textModel.getSubtitle());
		fontFamilyValue.setText(textModel.getDate());
		rotationValue.setText(textModel.getKind());
		valueField.setText(textModel.getLabel());
		nameValue.setText(textModel.getExtra());
		dataSourceValue.setText(textModel.getSize());
		heightValue.setText(formatter.format(textModel.getRegion()));
		topValue.setText(formatter.format(textModel.getAuthor()));

		// The value row shows what FieldResolver computes from the document, data source, name and
		// stored value, not the raw stored label.
		final FieldResolver resolver = new FieldResolver(getApplicationContext(), document, dataSourceValue.getText().toString(), nameValue.getText().toString(),
				valueField.getText().toString(), null, "0");
		valueField.setText(resolver.getValue());
		// The toast appears only when the data source row matches StringIds.Ig and FontProfile
		// reports getAndroidFont for the current font family.
		if (dataSourceValue.getText().toString().equals(getString(StringIds.Ig))
				&& new FontProfile(getApplicationContext(), fontFamilyValue.getText().toString()).getAndroidFont())
		{
			Toast.makeText(getApplicationContext(), getString(StringIds.Io), Toast.LENGTH_LONG).show();
		}
		colorValue = (TextView) this.findViewById(IdRes.g);
		final LinearLayout colorRow = (LinearLayout) this.findViewById(IdRes.f);
		final ColorParser colorParser = new ColorParser(getApplicationContext(), false);
		// The stored color is normalized before display, and the parsed int colors the row's own
		// text, so the row previews its color.
		colorValue.setText(colorParser.normalizeColor(textModel.getRemark()));
		int rgbColor = colorParser.parseColor(colorValue.getText().toString());
		colorValue.setTextColor(rgbColor);
		// When the screen reopens with passingKey equal to textDataSource, which
		// dataSourceListener sends, the follow-up step for the chosen source starts at once with
		// no further tap.
		if (dataSource != null && dataSource.equals("textDataSource")) handleFieldSelection();
	}

	/**
	 * Must run after createListeners, because the listener fields are null before that and binding
	 * null leaves taps doing nothing.
	 */
	private void bindClickListeners()
	{
		textLabel.setOnClickListener(textListener);
		textValue.setOnClickListener(textListener);
		dataSourceLabel.setOnClickListener(dataSourceListener);
		dataSourceValue.setOnClickListener(dataSourceListener);
		nameLabel.setOnClickListener(nameListener);
		// The whole name row and its hint share the name listener, so the tap target is larger
		// than the value text alone.
		nameRow.setOnClickListener(nameListener);
		nameValue.setOnClickListener(nameListener);
		nameHintValue.setOnClickListener(nameListener);
		valueLabel.setOnClickListener(valueListener);
		valueField.setOnClickListener(valueListener);
		rotationLabel.setOnClickListener(rotationListener);
		rotationValue.setOnClickListener(rotationListener);
		fontFamilyLabel.setOnClickListener(fontFamilyListener);
		fontFamilyValue.setOnClickListener(fontFamilyListener);
		fontTypeLabel.setOnClickListener(fontTypeListener);
		fontTypeValue.setOnClickListener(fontTypeListener);
		fontSizeLabel.setOnClickListener(fontSizeListener);
		fontSizeValue.setOnClickListener(fontSizeListener);
		widthLabel.setOnClickListener(widthListener);
		widthValue.setOnClickListener(widthListener);
		visibilityLabel.setOnClickListener(visibilityListener);
		visibilityValue.setOnClickListener(visibilityListener);
		autoScaleLabel.setOnClickListener(autoScaleListener);
		autoScaleValue.setOnClickListener(autoScaleListener);
		heightLabel.setOnClickListener(heightListener);
		heightValue.setOnClickListener(heightListener);
		topLabel.setOnClickListener(topListener);
		topValue.setOnClickListener(topListener);
		doneButton.setOnClickListener(doneListener);
		voiceButton.setOnClickListener(voiceListener);
		colorValue.setOnClickListener(colorPickerListener);
		formulaButton.setOnClickListener(formulaListener);
	}

	/**
	 * Created at the end of onCreate; launchWithExtras uses it to open the document design screen,
	 * and onDestroy releases its ads.
	 */
	private AdLauncher adHelper;
	private ErrorLogger errorLogger;

	/**
	 * Its text is the color string; the text watcher added in createListeners keeps the model's
	 * remark and the text color in step with it.
	 */
	private TextView colorValue;
	private TextView nameHintValue;
	private TextView textLabel;
	private TextView dataSourceLabel;
	private TextView nameLabel;
	private LinearLayout nameRow;
	private TextView valueLabel;
	private TextView rotationLabel;
	private TextView fontFamilyLabel;
	private TextView fontTypeLabel;
	private TextView fontSizeLabel;
	private TextView widthLabel;
	private TextView heightLabel;
	private TextView autoScaleLabel;
	private TextView visibilityLabel;
	private TextView topLabel;
	private TextView textValue;
	private TextView dataSourceValue;
	private TextView nameValue;
	private TextView valueField;
	private TextView rotationValue;
	private TextView fontFamilyValue;
	private TextView fontTypeValue;
	private TextView fontSizeValue;
	private TextView widthValue;
	private TextView heightValue;
	private TextView autoScaleValue;
	private TextView visibilityValue;
	private TextView topValue;
	private Button formulaButton;

	private Button doneButton;
	private ImageButton voiceButton;

	/**
	 * The item being edited; applyValues copies the rows into it just before it is saved or passed
	 * to another screen.
	 */
	private ItemBase textModel;
	/**
	 * Non-null only when the caller sent passingText; createIntents uses this to choose between
	 * editing an item and creating one.
	 */
	private ItemBase loadedTextModel = null;
	/**
	 * Routing key sent as passingKey; each selector row sets it before opening the options screen,
	 * and it comes back through readIntentExtras when this screen is reopened.
	 */
	private String dataSource;
	/**
	 * Font family sent as passingKeyList when the font type selector opens, so that screen
	 * receives the family the type belongs to.
	 */
	private String keyList;
	/**
	 * The name row's text captured just before a counter, database, link or date-offset editor
	 * opens; launchWithExtras sends it under several keys.
	 */
	private String originValue;
	private String currentName;
	private String originalName;
	private String counterOrigin;
	/**
	 * Received as passingOrigin and passed on unchanged with every launch.
	 */
	private String origin;
	private String fieldName;
	/**
	 * Received from the caller and passed on unchanged with every launch; nothing on this screen
	 * reads them.
	 */
	private ArrayList<String> purchasesInapp;
	private ArrayList<String> purchasesSubs;
	/**
	 * Builds the date stamp that is appended to a new item's default name.
	 */
	private DateStampBuilder fontNameProvider;

	/**
	 * Read from changesHappened and sent on with each launch; stays false when the extra is
	 * absent.
	 */
	private boolean changesFlag = false;
	private boolean gridFlag = false;

	/**
	 * Builds every row handler. The handlers change only row text (color aside), and the model is
	 * updated from the rows later by applyValues. Needs colorValue from createIntents, and must
	 * set the fields before bindClickListeners reads them.
	 */
	private void createListeners()
	{
		final Activity self = this;

		colorValue.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {

				// Empty text is skipped, so clearing the field leaves the last color in the model
				// and the old text color on screen.
				if (s.length() != 0)
				{
					textModel.setRemark(colorValue.getText().toString());
					ColorResolver cManager = new ColorResolver(self, false);
					int rgbColor = cManager.parseColor(colorValue.getText().toString());
					colorValue.setTextColor(rgbColor);
				}
			}
		});
		colorPickerListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The picker opens at color 0, not the current color; confirming writes the hex
				// form into the row, which also fires the watcher above, and then sets the remark
				// and text color directly.
				AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(self, 0, new AmbilWarnaDialog.OnAmbilWarnaListener()
				{
					public void onOk(AmbilWarnaDialog dialog, int color)
					{
						ColorResolver cManager = new ColorResolver(self, false);
						String newColor = cManager.colorToHex(color);
						colorValue.setText(newColor);
						textModel.setRemark(newColor);
						colorValue.setTextColor(color);
					}
					public void onCancel(AmbilWarnaDialog dialog)
					{

					}
				});
				ambilWarnaDialog.show();
			}
		};
		formulaListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog receives colorValue and a prompt joined from five strings; the input
				// type is set after construction and before the dialog is shown.
				TextInputDialog2 formulaDialog = new TextInputDialog2(ActivityFieldPropertiesText.this, ActivityFieldPropertiesText.this.getApplicationContext(),
						colorValue, null, 6, getString(StringIds.o7) + getString(StringIds.M9) + getString(StringIds.z7)+ getString(StringIds.M9) + getString(StringIds.M6), getString(StringIds.Y6), getString(StringIds.Pm), getString(StringIds.Jm));
				formulaDialog.editText.setInputType(InputType.TYPE_CLASS_TEXT);
				formulaDialog.show();
			}
		};
		textListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesText.this);
				final EditText input = new EditText(ActivityFieldPropertiesText.this);
				alert.setTitle(StringIds.R7);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				alert.setView(input);

				alert.setPositiveButton(StringIds.P8, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The entered text replaces the row only when the duplicate check returns
						// false; otherwise the row keeps its old text.
						final DuplicateNameChecker dc = new DuplicateNameChecker(document, input.getText().toString(), ActivityFieldPropertiesText.this.getApplicationContext());
						boolean result = dc.showDuplicateWarning();
						if (!result) textValue.setText(input.getText().toString());
					}
				});

				alert.setNegativeButton(StringIds.n7, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});

				alert.show();
			}
		};
		// Saving comes before leaving, so the launch made by returnToCaller carries the updated
		// document.
		doneListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveChanges();
				returnToCaller();
			}
		};
		voiceListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startVoiceInput();
			}
		};
		dataSourceListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// This key comes back when the screen reopens and triggers handleFieldSelection at
				// the end of createIntents.
				dataSource = "textDataSource";
				launchWithExtras(selectorOptionsIntent);
			}
		};
		rotationListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dataSource = "textRotation";
				launchWithExtras(selectorOptionsIntent);
			}
		};
		fontFamilyListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dataSource = "textFontFamily";
				launchWithExtras(selectorOptionsIntent);
			}
		};
		fontTypeListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dataSource = "textFontType";
				// Captures the current family so that the options screen receives it as
				// passingKeyList.
				keyList = fontFamilyValue.getText().toString();
				launchWithExtras(selectorOptionsIntent);
			}
		};
		visibilityListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dataSource = "textVisibility";
				launchWithExtras(selectorOptionsIntent);
			}
		};
		autoScaleListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dataSource = "textAutoScale";
				launchWithExtras(selectorOptionsIntent);
			}
		};
		nameListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// For the data source matched by StringIds.Mg, tapping the name row only shows a
				// toast; any other source goes through handleFieldSelection.
				if (dataSourceValue.getText().equals(getResources().getString(StringIds.Mg)))
				{
					Toast.makeText(getApplicationContext(), getString(StringIds.Ui), Toast.LENGTH_LONG).show();
				}
				else handleFieldSelection();
			}
		};
		valueListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the source matched by StringIds.Mg allows typing a value directly; for
				// other sources this handler does nothing.
				if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.Mg)))
				{
					final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesText.this);
					final EditText input = new EditText(ActivityFieldPropertiesText.this);
					input.setText(valueField.getText().toString());
					alert.setTitle(StringIds.A7);
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					alert.setView(input);

					alert.setPositiveButton(StringIds.P8, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// An empty entry is ignored, keeping the previous value.
							if (!input.getText().toString().equals("")) valueField.setText(input.getText().toString());
						}
					});

					alert.setNegativeButton(StringIds.n7, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.cancel();
						}
					});

					alert.show();
				}
			}
		};
		fontSizeListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesText.this);
				final EditText input = new EditText(ActivityFieldPropertiesText.this);
				alert.setTitle(StringIds.v1);
				// Accepts signed decimals; an empty entry shows a toast and keeps the old size. No
				// range check is made here, so an entry such as -3 reaches the model as typed.
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				alert.setView(input);

				alert.setPositiveButton(StringIds.P8, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (input.getText().toString().equals("")) Toast.makeText(getApplicationContext(), getString(StringIds.Eo), Toast.LENGTH_LONG).show();
						else fontSizeValue.setText(input.getText().toString());
					}
				});

				alert.setNegativeButton(StringIds.n7, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});

				alert.show();
			}
		};
		widthListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesText.this);
				final EditText input = new EditText(ActivityFieldPropertiesText.this);
				alert.setTitle(StringIds.w1);
				// Same pattern as font size: an empty entry shows its own toast and leaves the
				// width unchanged, and any other text is accepted as typed.
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				alert.setView(input);

				alert.setPositiveButton(StringIds.P8, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (input.getText().toString().equals("")) Toast.makeText(getApplicationContext(), getString(StringIds.Ho), Toast.LENGTH_LONG).show();
						else widthValue.setText(input.getText().toString());
					}
				});

				alert.setNegativeButton(StringIds.n7, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});

				alert.show();
			}
		};
		heightListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesText.this);
				final EditText input = new EditText(ActivityFieldPropertiesText.this);
				alert.setTitle(StringIds.f9);
				// Same pattern as width, applied to the height row with its own empty-entry toast.
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				alert.setView(input);

				alert.setPositiveButton(StringIds.P8, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (input.getText().toString().equals("")) Toast.makeText(getApplicationContext(), getString(StringIds.Fo), Toast.LENGTH_LONG).show();
						else heightValue.setText(input.getText().toString());
					}
				});

				alert.setNegativeButton(StringIds.n7, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});

				alert.show();
			}
		};
		topListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesText.this);
				final EditText input = new EditText(ActivityFieldPropertiesText.this);
				alert.setTitle(StringIds.g9);
				// Same pattern as height, applied to the top row with its own empty-entry toast.
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				alert.setView(input);

				alert.setPositiveButton(StringIds.P8, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (input.getText().toString().equals("")) Toast.makeText(getApplicationContext(), getString(StringIds.Go), Toast.LENGTH_LONG).show();
						else topValue.setText(input.getText().toString());
					}
				});

				alert.setNegativeButton(StringIds.n7, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});

				alert.show();
			}
		};
	}

	/**
	 * Replaces the preview image with the cached secondary bitmap when the cache reports a ready
	 * status and holds that file; otherwise it resets the secondary entry. Errors are logged, and
	 * the screen keeps the logo.
	 */
	private void loadPreviewImage()
	{
		try
		{
			final BitmapCache bCache = new BitmapCache(this.getApplicationContext());
			if (bCache.checkStatus()) {
				if (bCache.hasSecondaryFile()) {
					try {
						Bitmap secondBitmap = bCache.loadSecondaryBitmap();
						if (secondBitmap != null) {
							// A null bitmap leaves the logo from setupActionBar in place.
							previewImage.setImageBitmap(secondBitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					bCache.resetSecondary();
				}
			}
		}
		catch (Exception e)
		{
			final ErrorLogger log = new ErrorLogger(this.getApplicationContext());
			// The anonymous class is declared inside this method, so getEnclosingMethod gives this
			// method's name for the log entry.
			log.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Absent extras leave the object fields null and the booleans at their defaults; a null
	 * loadedTextModel is what makes createIntents set up a new item.
	 */
	private void readIntentExtras() {
		changesFlag = this.getIntent().getBooleanExtra("changesHappened", changesFlag);
		document = (Project) this.getIntent().getSerializableExtra("passingDocument");
		loadedTextModel = (ItemBase) this.getIntent().getSerializableExtra("passingText");
		dataSource = (String) this.getIntent().getSerializableExtra("passingKey");
		origin = (String) this.getIntent().getSerializableExtra("passingOrigin");
		counterOrigin = this.getIntent().getStringExtra("passingCounterOrigin");
		purchasesInapp = (ArrayList<String>) this.getIntent().getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) this.getIntent().getSerializableExtra("passPurchasesSubs");
		gridFlag = this.getIntent().getBooleanExtra("passGrid", false);
	}

	/**
	 * Acts on the data source row's text. One source opens a dialog for the value and another
	 * opens one for the name; the rest store routing state and open another screen, and that
	 * launch finishes this one.
	 */
	private void handleFieldSelection() {
		if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.Mg))) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesText.this);
			final EditText input = new EditText(ActivityFieldPropertiesText.this);
			input.setText(valueField.getText().toString());
			alert.setTitle(StringIds.A7);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			alert.setView(input);

			alert.setPositiveButton(StringIds.P8, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (!input.getText().toString().equals(""))
						valueField.setText(input.getText().toString());
				}
			});

			alert.setNegativeButton(StringIds.n7, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			alert.show();
		}
		if (dataSourceValue.getText().equals(getResources().getString(StringIds.Og))) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesText.this);
			final EditText input = new EditText(ActivityFieldPropertiesText.this);
			alert.setTitle(StringIds.Og);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			alert.setView(input);

			alert.setPositiveButton(StringIds.P8, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Any entry, even an empty one, replaces the name row.
					nameValue.setText(input.getText().toString());
				}
			});

			alert.setNegativeButton(StringIds.n7, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			alert.show();
		}
		if (dataSourceValue.getText().equals(getResources().getString(StringIds.Lg))) {
			// The date-time and list sources reuse the options screen and are told apart only by
			// the dataSource key.
			dataSource = "variableDateTime";
			launchWithExtras(selectorOptionsIntent);
		}
		if (dataSourceValue.getText().equals(getResources().getString(StringIds.Pg))) {
			dataSource = "textLists";
			launchWithExtras(selectorOptionsIntent);
		}
		if (dataSourceValue.getText().equals(getResources().getString(StringIds.Hg))) {
			dataSource = "textCheckDigit";
			launchWithExtras(checkDigitIntent);
		}
		if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.Ig))) {
			// The counter editor gets textField as its key and the current name as the counter
			// key.
			dataSource = "textField";
			originValue = nameValue.getText().toString();
			launchWithExtras(counterIntent);
		}
		if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.Jg))) {
			// The database, field-link and date-offset editors get their origin through
			// counterOrigin, not dataSource, together with the current name as originValue.
			counterOrigin = "textField";
			originValue = nameValue.getText().toString();
			launchWithExtras(databaseIntent);
		}
		if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.Ng))) {
			counterOrigin = "textField";
			originValue = nameValue.getText().toString();
			launchWithExtras(fieldLinkIntent);
		}
		if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.Kg))) {
			counterOrigin = "textField";
			originValue = nameValue.getText().toString();
			launchWithExtras(dateOffsetIntent);
		}
	}

	private void launchWithExtras(Intent intent) {
		// These keys must match the ones readIntentExtras and the sibling editors read. Renaming
		// one on only one side drops that value on the round trip. The rows are copied into the
		// model first, so values typed here survive a trip to another screen.
		applyValues();
		intent.putExtra("changesHappened", changesFlag);
		intent.putExtra("passingText", textModel);
		intent.putExtra("passingDocument", document);
		intent.putExtra("passingCounterOrigin", counterOrigin);
		intent.putExtra("passingDatabaseOrigin", counterOrigin);
		intent.putExtra("passingDatabaseKey", originValue);
		intent.putExtra("passingCounterKey", originValue);
		intent.putExtra("passingVariableDate", originValue);
		intent.putExtra("passingCounterOrigin", "textField");
		intent.putExtra("passingKey", dataSource);
		intent.putExtra("passingKeyList", keyList);
		intent.putExtra("passingLinkKey", originValue);
		intent.putExtra("passingLinkOrigin", counterOrigin);
		intent.putExtra("passingCDKey", nameValue.getText().toString());
		intent.putExtra("passingCDOrigin", "textField");
		intent.putExtra("passingOrigin", origin);
		intent.putExtra("passPurchasesInapp", purchasesInapp);
		intent.putExtra("passPurchasesSubs", purchasesSubs);
		intent.putExtra("passGrid", gridFlag);
		// Intent does not override equals, so this matches only the documentDesignIntent object
		// itself. That launch goes through adHelper and this code does not finish the screen;
		// every other target starts directly and this screen finishes.
		if (intent.equals(documentDesignIntent)) this.adHelper.launchIntent(intent);
		else
		{
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Adds a FLOATING item to the document once and marks it SAVED, so a later save updates it
	 * instead of adding it again. Any other item is updated at each marker whose name matches; if
	 * no name matches, the document is left unchanged.
	 */
	private void saveChanges() {
		// A null code counts as already saved, so the item takes the update path rather than being
		// added.
		if (textModel.getCode() == null) textModel.setCode("SAVED");
		if (!textModel.getCode().equals("FLOATING")) {
			for (int i = 0; i < document.getMarkerCount(); i++) {
				if (document.getMarker(i).getName().equals(textModel.getName())) {
					applyValues();
					document.getMarker(i).setSummary(textModel.getSummary());
					// The summary is also set on the stored marker before updateMarker is given
					// the model.
					document.updateMarker(i, textModel);
				}
			}
		} else {
			applyValues();
			textModel.setCode("SAVED");
			document.addMarker(textModel);
		}
	}

	/**
	 * Request code 100 ties the recognizer's answer to onActivityResult; ActivityNotFoundException
	 * is caught here.
	 */
	private void startVoiceInput()
	{
		speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
		speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
		speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(StringIds.gj));
		try
		{
			startActivityForResult(speechIntent, 100);
		}
		catch (ActivityNotFoundException a)
		{
		}
	}

	/**
	 * Inverse of the row filling in createIntents: each row's text goes into the model property it
	 * was read from, for example fontFamilyValue into setDate and dataSourceValue into setSize.
	 */
	private void applyValues()
	{
		textModel.setSummary(autoScaleValue.getText().toString());
		textModel.setPath(textValue.getText().toString());
		textModel.setDate(fontFamilyValue.getText().toString());
		textModel.setCategory(fontSizeValue.getText().toString());
		textModel.setSubtitle(fontTypeValue.getText().toString());
		textModel.setTag(widthValue.getText().toString());
		textModel.setNote(visibilityValue.getText().toString());
		textModel.setRegion(heightValue.getText().toString());
		textModel.setAuthor(topValue.getText().toString());
		textModel.setLabel(valueField.getText().toString());
		textModel.setKind(rotationValue.getText().toString());
		textModel.setExtra(nameValue.getText().toString());
		textModel.setSize(dataSourceValue.getText().toString());
		textModel.setRemark(colorValue.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful answer to the request code 100 from startVoiceInput, with data
		// attached, is used.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && null != data)
		{
			ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The recognizer's first result becomes the value row text; applyValues later copies
			// it into the model.
			valueField.setText(text.get(0));
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back saves before leaving, just like the home arrow and the done button.
		saveChanges();
		returnToCaller();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Order matters: setupActionBar sets previewImage for loadPreviewImage; readIntentExtras
		// feeds createIntents; createIntents finds colorValue for createListeners; and
		// createListeners sets the fields that bindClickListeners attaches.
		this.setContentView(LayoutIds.K);
		errorLogger = new ErrorLogger(getApplicationContext());

		setupActionBar();
		readIntentExtras();
		createIntents();
		createListeners();
		bindClickListeners();
		loadPreviewImage();
		final AdBannerView bannerHelper = new AdBannerView(getApplicationContext());
		final LinearLayout adContainer = (LinearLayout) this.findViewById(IdRes.Yo);
		bannerHelper.addBanner(adContainer,null);
		// adHelper is created only here, after all rows are bound.
		adHelper = new AdLauncher(this, this.getApplicationContext());
		adHelper.showAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		// The item with id 12345 is added before the menu resource is inflated;
		// onOptionsItemSelected matches the same number to start the delete flow.
		menu.add(0, 12345, 0, getString(StringIds.M0));
		inflater.inflate(MenuRes.a, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// A failure while releasing ads is logged, and super.onDestroy still runs.
			adHelper.destroyAds();
		}
		catch (Exception e)
		{
			errorLogger.logError(getClass().getSimpleName(), getString(StringIds.l9), e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();
		if (id == 12345) {
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(StringIds.Jn);
			ad.setPositiveButton(StringIds.ta, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The helper deletes the item whose path matches this model from the document,
					// and the changed document is read back from the helper.
					final FieldPropertiesActivity propertiesHelper = new FieldPropertiesActivity(getApplicationContext(), null, null, null, null, "0", "0",null, null);
					propertiesHelper.setDocument(document);
					propertiesHelper.setActionName("DELETE");
					propertiesHelper.setSelectedItemId(textModel.getPath());
					propertiesHelper.setUnusedValue("TEXT");
					propertiesHelper.resetEditState();
					document = propertiesHelper.getDocument();
					// Goes straight to document design with changesHappened set to true, bypassing
					// launchWithExtras, so the rows are not applied and no ad launcher is used.
					documentDesignIntent.putExtra("passingDocument", document);
					documentDesignIntent.putExtra("changesHappened", true);
					startActivity(documentDesignIntent);
					finish();
				}
			});
			ad.setNegativeButton(StringIds.F8, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			ad.show();
			return true;
		}
		// Each menu item below asks for confirmation and then leaves through launchWithExtras,
		// which copies the rows into the model but does not save it into the document.
		if (id == IdRes.dp) {
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(StringIds.Cn);
			ad.setPositiveButton(StringIds.ta, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					launchWithExtras(toolsIntent);
				}
			});
			ad.setNegativeButton(StringIds.F8, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			ad.show();
			return true;
		}
		if (id == IdRes.cp) {
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(StringIds.Cn);
			ad.setPositiveButton(StringIds.ta, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					launchWithExtras(labelIntent);
				}
			});
			ad.setNegativeButton(StringIds.F8, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			ad.show();
			return true;
		}
		if (id == IdRes.gp) {
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(StringIds.Cn);
			ad.setPositiveButton(StringIds.ta, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					launchWithExtras(settingsIntent);
				}
			});
			ad.setNegativeButton(StringIds.F8, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			ad.show();
			return true;
		}
		if (id == IdRes.bp) {
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(StringIds.Cn);
			ad.setPositiveButton(StringIds.ta, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					launchWithExtras(helpIntent);
				}
			});
			ad.setNegativeButton(StringIds.F8, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			ad.show();
			return true;
		}
		if (id == IdRes.fp) {
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(StringIds.Cn);
			ad.setPositiveButton(StringIds.ta, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					launchWithExtras(configIntent);
				}
			});
			ad.setNegativeButton(StringIds.F8, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			ad.show();
			return true;
		}
		if (id == IdRes.ep) {
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(StringIds.Cn);
			ad.setPositiveButton(StringIds.ta, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming this item closes the screen without saving and without opening
					// another screen.
					finish();
				}
			});
			ad.setNegativeButton(StringIds.F8, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			ad.show();
			return true;
		}
		else
		{
			if (id == android.R.id.home)
			{
				// The home arrow saves and returns, the same as the done button and back.
				saveChanges();
				returnToCaller();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Always ends at the document design screen through launchWithExtras, whatever origin holds.
	 */
	public void returnToCaller()
	{
		if (origin != null)
		{
			if (origin.equals("formAddField"))
			{

			}
		}
		launchWithExtras(documentDesignIntent);
	}
}
