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
import app.model.StickerElement;
import app.model.Project;
import app.pricing.DateStampBuilder;

import res.R;

import java.util.ArrayList;

/**
 * Edits the properties of one PDF417 barcode element of a Project. Each property is shown in a
 * TextView; choices are made in ActivitySelectorOptions, which writes them into the element it is
 * handed and reopens this screen. Add/Update writes the element into the Project and returns it to
 * the design screen as "passingDocument".
 */
public class ActivityFieldPropertiesBarcodePDF417 extends AppCompatActivity {
  private static final int MENU_ITEM_DELETE = 12345;

  private Project documentModel;
  private StickerElement fieldModel;
  private String currentKey = "-";
  private String origin;
  private boolean changesHappened = false;
  private boolean gridEnabled = false;
  private ArrayList<String> purchasesInapp;
  private ArrayList<String> purchasesSubs;
  private ErrorLogger errorLogger;
  private Intent designIntent;
  private Intent selectorIntent;
  private Intent counterIntent;
  private Intent databaseIntent;
  private Intent linkIntent;
  private TextView nameValue;
  private TextView dataSourceValue;
  private TextView contentValue;
  private TextView rotationValue;
  private TextView styleValue;
  private TextView errorsValue;
  private TextView sizeValue;
  private TextView positionXValue;
  private TextView positionYValue;
  private TextView visibilityValue;
  private Button actionButton;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    errorLogger = new ErrorLogger(getApplicationContext());
    setContentView(R.layout.field_properties_barcode_pdf417);
    readIntentExtras();
    initViews();
    createClickListeners();
    // Coming back from the data source selector opens the data editor of the chosen source.
    if ("barcodePDF417DataSource".equals(currentKey)) {
      editData();
    }
  }

  @SuppressWarnings("unchecked")
  private void readIntentExtras() {
    changesHappened = getIntent().getBooleanExtra("changesHappened", false);
    documentModel = (Project) getIntent().getSerializableExtra("passingDocument");
    fieldModel = (StickerElement) getIntent().getSerializableExtra("passingBarcodePDF417");
    currentKey = getIntent().getStringExtra("passingKey");
    origin = getIntent().getStringExtra("passingOrigin");
    gridEnabled = getIntent().getBooleanExtra("passGrid", false);
    purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
    purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
  }

  /**
   * Adopts the passed element, or builds a new FLOATING one with a generated name, and fills the
   * views from it.
   */
  private void initViews() {
    designIntent = new Intent(this, ActivityDocumentDesign.class);
    selectorIntent = new Intent(this, ActivitySelectorOptions.class);
    counterIntent = new Intent(this, ActivityVariableCounter.class);
    databaseIntent = new Intent(this, ActivityVariableDatabase.class);
    linkIntent = new Intent(this, ActivityVariableFieldLink.class);
    nameValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_name_value);
    dataSourceValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_data_source_value);
    contentValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_content_value);
    rotationValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_rotation_value);
    styleValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_style_value);
    errorsValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_errors_value);
    sizeValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_size_value);
    positionXValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_position_x_value);
    positionYValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_position_y_value);
    visibilityValue = (TextView) findViewById(R.id.field_properties_barcode_pdf417_visibility_value);
    actionButton = (Button) findViewById(R.id.field_properties_barcode_pdf417_action);
    if (fieldModel == null) {
      // A new element is not in the document until Add is pressed.
      String generatedName = "PDF417" + new DateStampBuilder(getApplicationContext()).formatCompactStamp();
      fieldModel = new StickerElement();
      fieldModel.setName(generatedName);
      fieldModel.setKey(generatedName);
      fieldModel.setValue("PDF417");
      fieldModel.setRotation(getString(R.string.rotation0));
      fieldModel.setHeight("10");
      fieldModel.setPositionX("0");
      fieldModel.setPositionY("0");
      fieldModel.setVisibility(getString(R.string.option_yes));
      fieldModel.setSize(getString(R.string.DATA_SOURCE_FIXED));
      fieldModel.setDataKey("");
      fieldModel.setStatus("FLOATING");
    }
    actionButton.setText(getString("FLOATING".equals(fieldModel.getStatus()) ? R.string.ADD : R.string.UPDATE));
    nameValue.setText(fieldModel.getName());
    dataSourceValue.setText(fieldModel.getSourceType());
    contentValue.setText(fieldModel.getValue());
    rotationValue.setText(fieldModel.getRotation());
    styleValue.setText(fieldModel.getStyle());
    errorsValue.setText(fieldModel.getErrorCorrection());
    sizeValue.setText(fieldModel.getHeight());
    positionXValue.setText(fieldModel.getPositionX());
    positionYValue.setText(fieldModel.getPositionY());
    visibilityValue.setText(fieldModel.getVisibility());
  }

  private void createClickListeners() {
    findViewById(R.id.field_properties_barcode_pdf417_name_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText("Name", nameValue, InputType.TYPE_CLASS_TEXT, true);
      }
    });
    findViewById(R.id.field_properties_barcode_pdf417_data_source_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodePDF417DataSource";
        openActivity(selectorIntent);
      }
    });
    findViewById(R.id.field_properties_barcode_pdf417_content_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editData();
      }
    });
    findViewById(R.id.field_properties_barcode_pdf417_rotation_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodePDF417Rotation";
        openActivity(selectorIntent);
      }
    });
    findViewById(R.id.field_properties_barcode_pdf417_style_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodePDF417Style";
        openActivity(selectorIntent);
      }
    });
    findViewById(R.id.field_properties_barcode_pdf417_errors_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodePDF417Errors";
        openActivity(selectorIntent);
      }
    });
    findViewById(R.id.field_properties_barcode_pdf417_size_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText("Size", sizeValue, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false);
      }
    });
    findViewById(R.id.field_properties_barcode_pdf417_position_x_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText("Position X", positionXValue, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false);
      }
    });
    findViewById(R.id.field_properties_barcode_pdf417_position_y_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText("Position Y", positionYValue, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, false);
      }
    });
    findViewById(R.id.field_properties_barcode_pdf417_visibility_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "PDF417Visibility";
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

  /**
   * Opens the screen that edits the data of the chosen source: the content for a fixed source, the
   * counter, field link or database screens, or the date formats in the selector.
   */
  private void editData() {
    String source = dataSourceValue.getText().toString();
    if (source.equals(getString(R.string.DATA_SOURCE_COUNTER))) {
      openActivity(counterIntent);
    } else if (source.equals(getString(R.string.DATA_SOURCE_LINK))) {
      openActivity(linkIntent);
    } else if (source.equals(getString(R.string.DATA_SOURCE_DATABASE))) {
      openActivity(databaseIntent);
    } else if (source.equals(getString(R.string.sourceCheckDigit))) {
      openActivity(new Intent(this, ActivityVariableCheckDigit.class));
    } else if (source.equals(getString(R.string.sourceTextList))) {
      currentKey = "PDF417TextLists";
      openActivity(selectorIntent);
    } else if (source.equals(getString(R.string.DATA_SOURCE_DATE_TIME))) {
      currentKey = "variableDateTimePDF417";
      openActivity(selectorIntent);
    } else {
      editText("Content", contentValue, InputType.TYPE_CLASS_TEXT, false);
    }
  }

  private void copyViewsToModel() {
    fieldModel.setName(nameValue.getText().toString());
    fieldModel.setSize(dataSourceValue.getText().toString());
    fieldModel.setValue(contentValue.getText().toString());
    fieldModel.setRotation(rotationValue.getText().toString());
    fieldModel.setStyle(styleValue.getText().toString());
    fieldModel.setErrorLevel(errorsValue.getText().toString());
    fieldModel.setHeight(sizeValue.getText().toString());
    fieldModel.setPositionX(positionXValue.getText().toString());
    fieldModel.setPositionY(positionYValue.getText().toString());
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
    intent.putExtra("passingBarcodePDF417", fieldModel);
    intent.putExtra("passingDocument", documentModel);
    intent.putExtra("passingKey", currentKey);
    intent.putExtra("passingContainer", "STICKERS");
    intent.putExtra("passingCounterKey", fieldModel.getDataKey());
    intent.putExtra("passingCounterOrigin", "PDF417Field");
    intent.putExtra("passingLinkKey", fieldModel.getDataKey());
    intent.putExtra("passingLinkOrigin", "PDF417Field");
    intent.putExtra("passingDatabaseKey", fieldModel.getDataKey());
    intent.putExtra("passingDatabaseOrigin", "PDF417Field");
    intent.putExtra("passingCDOrigin", "PDF417Field");
    intent.putExtra("passingCDKey", fieldModel.getDataKey());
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
        for (int index = 0; index < documentModel.getStickerCount(); index++) {
          if (documentModel.getSticker(index).getName().equals(storedName)) {
            documentModel.updateSticker(index, fieldModel);
          }
        }
      } else {
        copyViewsToModel();
        fieldModel.setStatus("SAVED");
        documentModel.addSticker(fieldModel);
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
