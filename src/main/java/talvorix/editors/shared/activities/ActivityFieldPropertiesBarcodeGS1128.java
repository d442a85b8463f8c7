package talvorix.editors.shared.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.model.Ean128Element;
import app.model.ItemTable;

import res.R;

import java.util.List;

/**
 * Edits the properties of one GS1-128 barcode element of a Project. Each property is shown in a
 * TextView; choices are made in ActivitySelectorOptions, which writes them into the element it is
 * handed and reopens this screen. Add/Update writes the element into the Project and returns it to
 * the design screen as "passingDocument".
 */
public class ActivityFieldPropertiesBarcodeGS1128 extends FieldEditorActivity<Ean128Element> {
  private Intent gs1Intent;
  private TextView gs1Value;
  private TextView multiplicityValue;
  private TextView sizeValue;
  private TextView showDigitValue;
  private TextView textVisibleValue;

  public ActivityFieldPropertiesBarcodeGS1128() {
    super(R.layout.field_properties_barcode_gs1128, "passingBarcodeGS1128", "GS1128", "LINES",
        "GS1128BarcodeField");
  }

  @Override
  protected void findViews() {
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
  }

  @Override
  protected void createField(String generatedName) {
    fieldModel = new Ean128Element();
    fieldModel.setType(getString(R.string.barcodeTypeGs1128));
    fieldModel.setName(generatedName);
    fieldModel.setKey(generatedName);
    fieldModel.setValue("");
    fieldModel.setRotation(getString(R.string.rotation0));
    fieldModel.setHeight("10");
    fieldModel.setPositionX("0");
    fieldModel.setPositionY("0");
    fieldModel.setVisibility(getString(R.string.option_yes));
    fieldModel.setMultiplicity("2");
    // The data is always the typed AI table, a fixed source, as the sibling editors store it.
    fieldModel.setSize(getString(R.string.DATA_SOURCE_FIXED));
    fieldModel.setSmallBar("2");
    fieldModel.setBigBar("5");
    fieldModel.setGs1Properties(new ItemTable(getApplicationContext()).initDefaults());
    fieldModel.setShowDigit(getString(R.string.option_yes));
    fieldModel.setTextVisible(getString(R.string.option_yes));
  }

  @Override
  protected void showField() {
    ItemTable gs1Properties = (ItemTable) getIntent().getSerializableExtra("passingGS1Properties");
    if (gs1Properties != null) {
      fieldModel.setGs1Properties(gs1Properties);
    }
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

  @Override
  protected void createClickListeners() {
    nameOnClick(R.id.field_properties_barcode_gs1128_name_row);
    findViewById(R.id.field_properties_barcode_gs1128_gs1_row).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openActivity(gs1Intent);
      }
    });
    selectOnClick(R.id.field_properties_barcode_gs1128_rotation_row, "barcodeGS1128Rotation");
    selectOnClick(R.id.field_properties_barcode_gs1128_multiplicity_row, "GS1128Multiplicity");
    numberOnClick(R.id.field_properties_barcode_gs1128_size_row, "Height", sizeValue);
    numberOnClick(R.id.field_properties_barcode_gs1128_position_x_row, "Position X", positionXValue);
    numberOnClick(R.id.field_properties_barcode_gs1128_position_y_row, "Position Y", positionYValue);
    selectOnClick(R.id.field_properties_barcode_gs1128_show_digit_row, "barcodeGS1128ShowDigit");
    selectOnClick(R.id.field_properties_barcode_gs1128_text_visible_row, "barcodeGS1128TextVisible");
    selectOnClick(R.id.field_properties_barcode_gs1128_visibility_row, "barcodeGS1128Visibility");
  }

  @Override
  protected void copyViewsToModel() {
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

  @Override
  protected void putFieldExtras(Intent intent) {
    intent.putExtra("passingGS1Properties", fieldModel.getGs1Properties());
  }

  @Override
  protected String nameOf(Ean128Element field) {
    return field.getName();
  }

  @Override
  protected String fieldStatus() {
    return fieldModel.getStatus();
  }

  @Override
  protected void setFieldStatus(String status) {
    fieldModel.setStatus(status);
  }

  @Override
  protected String fieldDataKey() {
    return fieldModel.getDataKey();
  }

  @Override
  protected List<Ean128Element> storedFields() {
    return documentModel.getLines();
  }

  @Override
  protected void updateStored(int index) {
    documentModel.updateLine(index, fieldModel);
  }
}
