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
import app.model.Project;
import app.pricing.DateStampBuilder;

import res.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Shared screen of the field property editors: extras, prompts, data source, saving and deleting. */
public abstract class FieldEditorActivity<T extends Serializable> extends AppCompatActivity {
  private static final int MENU_ITEM_DELETE = 12345;
  protected static final int DECIMAL_INPUT = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

  private final int layoutId;
  private final String fieldExtra;
  private final String namePrefix;
  private final String container;
  private final String dataOrigin;
  protected String dataSourceKey;
  protected String contentTitle = "Content";
  protected boolean counterSource = false;
  protected boolean checkDigitSource = false;
  protected String textListKey;
  protected String dateTimeKey;

  protected Project documentModel;
  protected T fieldModel;
  private String currentKey = "-";
  private String origin;
  private boolean changesHappened = false;
  private boolean gridEnabled = false;
  private ArrayList<String> purchasesInapp;
  private ArrayList<String> purchasesSubs;
  private ErrorLogger errorLogger;
  private Intent designIntent;
  private Intent selectorIntent;
  protected TextView nameValue;
  protected TextView dataSourceValue;
  protected TextView contentValue;
  protected TextView rotationValue;
  protected TextView positionXValue;
  protected TextView positionYValue;
  protected TextView visibilityValue;
  protected Button actionButton;

  protected FieldEditorActivity(int layoutId, String fieldExtra, String namePrefix, String container,
      String dataOrigin) {
    this.layoutId = layoutId;
    this.fieldExtra = fieldExtra;
    this.namePrefix = namePrefix;
    this.container = container;
    this.dataOrigin = dataOrigin;
  }

  protected abstract void findViews();

  protected abstract void createField(String generatedName);

  protected abstract void showField();

  protected abstract void createClickListeners();

  protected abstract void copyViewsToModel();

  protected abstract String nameOf(T field);

  protected abstract String fieldStatus();

  protected abstract void setFieldStatus(String status);

  protected abstract String fieldDataKey();

  protected abstract List<T> storedFields();

  protected abstract void updateStored(int index);

  protected void putFieldExtras(Intent intent) {
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    errorLogger = new ErrorLogger(getApplicationContext());
    setContentView(layoutId);
    readIntentExtras();
    initViews();
    createClickListeners();
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveAndReturn();
      }
    });
    // Coming back from the data source selector opens the data editor of the chosen source.
    if (currentKey != null && currentKey.equals(dataSourceKey)) {
      editData();
    }
  }

  @SuppressWarnings("unchecked")
  private void readIntentExtras() {
    changesHappened = getIntent().getBooleanExtra("changesHappened", false);
    documentModel = (Project) getIntent().getSerializableExtra("passingDocument");
    fieldModel = (T) getIntent().getSerializableExtra(fieldExtra);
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
    findViews();
    if (fieldModel == null) {
      // A new element is not in the document until Add is pressed.
      createField(namePrefix + new DateStampBuilder(getApplicationContext()).formatCompactStamp());
      setFieldStatus("FLOATING");
    }
    actionButton.setText(getString("FLOATING".equals(fieldStatus()) ? R.string.ADD : R.string.UPDATE));
    showField();
  }

  protected void nameOnClick(int rowId) {
    findViewById(rowId).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText("Name", nameValue, InputType.TYPE_CLASS_TEXT, true);
      }
    });
  }

  protected void numberOnClick(int rowId, final String title, final TextView target) {
    findViewById(rowId).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editText(title, target, DECIMAL_INPUT, false);
      }
    });
  }

  protected void selectOnClick(int rowId, final String key) {
    findViewById(rowId).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = key;
        openActivity(selectorIntent);
      }
    });
  }

  protected void dataOnClick(int rowId) {
    findViewById(rowId).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editData();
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
        if (isName && !value.equals(nameOf(fieldModel))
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
    if (counterSource && source.equals(getString(R.string.DATA_SOURCE_COUNTER))) {
      openActivity(new Intent(this, ActivityVariableCounter.class));
    } else if (source.equals(getString(R.string.DATA_SOURCE_LINK))) {
      openActivity(new Intent(this, ActivityVariableFieldLink.class));
    } else if (source.equals(getString(R.string.DATA_SOURCE_DATABASE))) {
      openActivity(new Intent(this, ActivityVariableDatabase.class));
    } else if (checkDigitSource && source.equals(getString(R.string.sourceCheckDigit))) {
      openActivity(new Intent(this, ActivityVariableCheckDigit.class));
    } else if (textListKey != null && source.equals(getString(R.string.sourceTextList))) {
      currentKey = textListKey;
      openActivity(selectorIntent);
    } else if (dateTimeKey != null && source.equals(getString(R.string.DATA_SOURCE_DATE_TIME))) {
      currentKey = dateTimeKey;
      openActivity(selectorIntent);
    } else {
      editText(contentTitle, contentValue, InputType.TYPE_CLASS_TEXT, false);
    }
  }

  /**
   * Carries the element, the document and the navigation state to the next screen and leaves this
   * one.
   */
  protected void openActivity(Intent intent) {
    copyViewsToModel();
    intent.putExtra("changesHappened", changesHappened);
    intent.putExtra(fieldExtra, fieldModel);
    intent.putExtra("passingDocument", documentModel);
    intent.putExtra("passingKey", currentKey);
    intent.putExtra("passingContainer", container);
    intent.putExtra("passingCounterKey", fieldDataKey());
    intent.putExtra("passingCounterOrigin", dataOrigin);
    intent.putExtra("passingLinkKey", fieldDataKey());
    intent.putExtra("passingLinkOrigin", dataOrigin);
    intent.putExtra("passingDatabaseKey", fieldDataKey());
    intent.putExtra("passingDatabaseOrigin", dataOrigin);
    intent.putExtra("passingCDOrigin", dataOrigin);
    intent.putExtra("passingCDKey", fieldDataKey());
    putFieldExtras(intent);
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
      String status = fieldStatus();
      if (status == null || !status.equals("FLOATING")) {
        // The stored element is found by the name it had before this edit.
        String storedName = nameOf(fieldModel);
        copyViewsToModel();
        for (int index = 0; index < storedFields().size(); index++) {
          if (nameOf(storedFields().get(index)).equals(storedName)) {
            updateStored(index);
          }
        }
      } else {
        copyViewsToModel();
        setFieldStatus("SAVED");
        storedFields().add(fieldModel);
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
          editor.setSelectedItemId(nameOf(fieldModel));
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
