package talvorix.editors.shared.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.label2.FieldPropertiesActivity;
import app.logging.ErrorLogger;
import app.model.DuplicateNameChecker;
import app.model.Ean128Element;
import app.model.ItemTable;
import app.model.Project;
import app.pricing.DateStampBuilder;

import res.R;

import java.util.ArrayList;

/**
 * Edits the properties of one GS1-128 barcode element of a Project. Each property is shown in a
 * TextView; choices are made in ActivitySelectorOptions, which writes them into the element it is
 * handed and reopens this screen. Add/Update writes the element into the Project and returns it to
 * the design screen as "passingDocument".
 */
public class ActivityFieldPropertiesBarcodeGS1128 extends AppCompatActivity {
  private static final int MENU_ITEM_DELETE = 12345;

  private Project documentModel;
  private Ean128Element fieldModel;
  private String currentKey = "-";
  private String origin;
  private boolean changesHappened = false;
  private boolean gridEnabled = false;
  private ArrayList<String> purchasesInapp;
  private ArrayList<String> purchasesSubs;
  private ErrorLogger errorLogger;
  private Intent designIntent;
  private Intent selectorIntent;
  private Intent gs1Intent;
  private ItemTable gs1Properties;
  private TextView nameValue;
  private TextView gs1Value;
  private TextView rotationValue;
  private TextView multiplicityValue;
  private TextView sizeValue;
  private TextView positionXValue;
  private TextView positionYValue;
  private TextView showDigitValue;
  private TextView textVisibleValue;
  private TextView visibilityValue;
  private Button actionButton;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    errorLogger = new ErrorLogger(getApplicationContext());
    setContentView(R.layout.field_properties_barcode_gs1128);
    readIntentExtras();
    initViews();
    createClickListeners();
  }

  @SuppressWarnings("unchecked")
  private void readIntentExtras() {
    changesHappened = getIntent().getBooleanExtra("changesHappened", false);
    documentModel = (Project) getIntent().getSerializableExtra("passingDocument");
    fieldModel = (Ean128Element) getIntent().getSerializableExtra("passingBarcodeGS1128");
    currentKey = getIntent().getStringExtra("passingKey");
    origin = getIntent().getStringExtra("passingOrigin");
    gridEnabled = getIntent().getBooleanExtra("passGrid", false);
    purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
    purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    gs1Properties = (ItemTable) getIntent().getSerializableExtra("passingGS1Properties");
  }

  /**
   * Adopts the passed element, or builds a new FLOATING one with a generated name, and fills the
   * views from it.
   */
  private void initViews() {
    designIntent = new Intent(this, ActivityDocumentDesign.class);
    selectorIntent = new Intent(this, ActivitySelectorOptions.class);
    gs1Intent = new Intent(this, ActivityPropertiesGS1.class);
    nameValue = (TextView) findViewById(R.id.field_properties_barcode_gs1128_name_value);
    gs1Value = (TextView) findViewById(R.id.field_properties_barcode_gs1128_gs1_value);
    rotationValue = (TextView) findViewById(R.id.field_properties_barcode_gs1128_rotation_value);
    multiplicityValue = (TextView) findViewById(R.id.field_properties_barcode_gs1128_multiplicity_value);
    sizeValue = (TextView) findViewById(R.id.field_properties_barcode_gs1128_size_value);
    positionXValue = (TextView) findViewById(R.id.field_properties_barcode_gs1128_position_x_value);
    positionYValue = (TextView) findViewById(R.id.field_properties_barcode_gs1128_position_y_value);
    showDigitValue = (TextView) findViewById(R.id.field_properties_barcode_gs1128_show_digit_value);
    textVisibleValue = (TextView) findViewById(R.id.field_properties_barcode_gs1128_text_visible_value);
    visibilityValue = (TextView) findViewById(R.id.field_properties_barcode_gs1128_visibility_value);
    actionButton = (Button) findViewById(R.id.field_properties_barcode_gs1128_action);
    if (fieldModel == null) {
      // A new element is not in the document until Add is pressed.
      String generatedName = "GS1128" + new DateStampBuilder(getApplicationContext()).formatCompactStamp();
      fieldModel = new Ean128Element();
      fieldModel.setName(generatedName);
      fieldModel.setKey(generatedName);
      fieldModel.setValue("");
      fieldModel.setRotation(getString(R.string.rotation0));
      fieldModel.setHeight("10");
      fieldModel.setPositionX("0");
      fieldModel.setPositionY("0");
      fieldModel.setVisibility(getString(R.string.option_yes));
      fieldModel.setGs1Properties(new ItemTable(getApplicationContext()).initDefaults());
      fieldModel.setShowDigit(getString(R.string.option_yes));
      fieldModel.setTextVisible(getString(R.string.option_yes));
      fieldModel.setStatus("FLOATING");
    }
    if (gs1Properties != null) {
      fieldModel.setGs1Properties(gs1Properties);
    }
    actionButton.setText(getString("FLOATING".equals(fieldModel.getStatus()) ? R.string.ADD : R.string.UPDATE));
    nameValue.setText(fieldModel.getName());
    rotationValue.setText(fieldModel.getRotation());
    multiplicityValue.setText(fieldModel.getMultiplicity());
    sizeValue.setText(fieldModel.getHeight());
    positionXValue.setText(fieldModel.getPositionX());
    positionYValue.setText(fieldModel.getPositionY());
    showDigitValue.setText(fieldModel.getShowDigit());
    textVisibleValue.setText(fieldModel.getTextVisible());
    visibilityValue.setText(fieldModel.getVisibility());
  }

  private void createClickListeners() {
    findViewById(R.id.field_properties_barcode_gs1128_name_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText("Name", nameValue, InputType.TYPE_CLASS_TEXT, true);
      }
    });
    findViewById(R.id.field_properties_barcode_gs1128_gs1_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openActivity(gs1Intent);
      }
    });
    findViewById(R.id.field_properties_barcode_gs1128_rotation_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeGS1128Rotation";
        openActivity(selectorIntent);
      }
    });
    findViewById(R.id.field_properties_barcode_gs1128_multiplicity_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "GS1128Multiplicity";
        openActivity(selectorIntent);
      }
    });
    findViewById(R.id.field_properties_barcode_gs1128_size_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText("Height", sizeValue, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false);
      }
    });
    findViewById(R.id.field_properties_barcode_gs1128_position_x_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText("Position X", positionXValue, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false);
      }
    });
    findViewById(R.id.field_properties_barcode_gs1128_position_y_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText("Position Y", positionYValue, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false);
      }
    });
    findViewById(R.id.field_properties_barcode_gs1128_show_digit_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeGS1128ShowDigit";
        openActivity(selectorIntent);
      }
    });
    findViewById(R.id.field_properties_barcode_gs1128_text_visible_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeGS1128TextVisible";
        openActivity(selectorIntent);
      }
    });
    findViewById(R.id.field_properties_barcode_gs1128_visibility_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeGS1128Visibility";
        openActivity(selectorIntent);
      }
    });
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveAndReturn();
      }
    });
  }

  /**
   * Asks for a new value of one property. A name must not be used by another field of the
   * document.
   */
  private void editText(String title, final TextView target, int inputType, final boolean isName) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final EditText editText = new EditText(this);
    builder.setTitle(title);
    editText.setInputType(inputType);
    editText.setText(target.getText());
    builder.setView(editText);
    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String value = editText.getText().toString();
        if (isName && !value.equals(fieldModel.getName())
            && new DuplicateNameChecker(documentModel, value, getApplicationContext()).showDuplicateWarning()) {
          return;
        }
        target.setText(value);
        changesHappened = true;
      }
    });
    builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    builder.show();
  }

  private void copyViewsToModel() {
    fieldModel.setName(nameValue.getText().toString());
    fieldModel.setRotation(rotationValue.getText().toString());
    fieldModel.setMultiplicity(multiplicityValue.getText().toString());
    fieldModel.setHeight(sizeValue.getText().toString());
    fieldModel.setPositionX(positionXValue.getText().toString());
    fieldModel.setPositionY(positionYValue.getText().toString());
    fieldModel.setShowDigit(showDigitValue.getText().toString());
    fieldModel.setTextVisible(textVisibleValue.getText().toString());
    fieldModel.setVisibility(visibilityValue.getText().toString());
    // The display name follows the identifying name, as in the sibling editors.
    fieldModel.setPath(nameValue.getText().toString());
  }

  /**
   * Carries the element, the document and the navigation state to the next screen and leaves this
   * one.
   */
  private void openActivity(Intent intent) {
    copyViewsToModel();
    intent.putExtra("changesHappened", changesHappened);
    intent.putExtra("passingBarcodeGS1128", fieldModel);
    intent.putExtra("passingDocument", documentModel);
    intent.putExtra("passingKey", currentKey);
    intent.putExtra("passingContainer", "LINES");
    intent.putExtra("passingCounterKey", fieldModel.getDataKey());
    intent.putExtra("passingCounterOrigin", "GS1128BarcodeField");
    intent.putExtra("passingLinkKey", fieldModel.getDataKey());
    intent.putExtra("passingLinkOrigin", "GS1128BarcodeField");
    intent.putExtra("passingDatabaseKey", fieldModel.getDataKey());
    intent.putExtra("passingDatabaseOrigin", "GS1128BarcodeField");
    intent.putExtra("passingCDOrigin", "GS1128BarcodeField");
    intent.putExtra("passingCDKey", fieldModel.getDataKey());
    intent.putExtra("passingGS1Properties", fieldModel.getGs1Properties());
    intent.putExtra("passingOrigin", origin);
    intent.putExtra("passPurchasesInapp", purchasesInapp);
    intent.putExtra("passPurchasesSubs", purchasesSubs);
    intent.putExtra("passGrid", gridEnabled);
    startActivity(intent);
    finish();
  }

  /**
   * Adds a FLOATING element to the document, or replaces the stored element with the same name.
   */
  private void saveField() {
    try {
      String status = fieldModel.getStatus();
      if (status == null || !status.equals("FLOATING")) {
        // The stored element is found by the name it had before this edit.
        String storedName = fieldModel.getName();
        copyViewsToModel();
        for (int index = 0; index < documentModel.getLineCount(); index++) {
          if (documentModel.getLine(index).getName().equals(storedName)) {
            documentModel.updateLine(index, fieldModel);
          }
        }
      } else {
        copyViewsToModel();
        fieldModel.setStatus("SAVED");
        documentModel.addLine(fieldModel);
      }
    } catch (Exception e) {
      errorLogger.logError(getClass().getSimpleName(), "saveField", e.getMessage());
    }
  }

  private void saveAndReturn() {
    saveField();
    changesHappened = true;
    openActivity(designIntent);
  }

  @Override
  public void onBackPressed() {
    // Back saves and returns to the design screen, as in the sibling editors.
    saveAndReturn();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, MENU_ITEM_DELETE, 0, getString(R.string.DELETE));
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == MENU_ITEM_DELETE) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.DELETE_CONFIRMATION);
      builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          FieldPropertiesActivity editor = new FieldPropertiesActivity(getApplicationContext(), null, null,
              null, null, "0", "0", null, null);
          editor.setDocument(documentModel);
          editor.setActionName("DELETE");
          editor.setSelectedItemId(fieldModel.getName());
          editor.resetEditState();
          documentModel = editor.getDocument();
          fieldModel = null;
          designIntent.putExtra("passingDocument", documentModel);
          designIntent.putExtra("changesHappened", true);
          designIntent.putExtra("passPurchasesInapp", purchasesInapp);
          designIntent.putExtra("passPurchasesSubs", purchasesSubs);
          designIntent.putExtra("passGrid", gridEnabled);
          startActivity(designIntent);
          finish();
        }
      });
      builder.setNegativeButton(R.string.NO, null);
      builder.show();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
