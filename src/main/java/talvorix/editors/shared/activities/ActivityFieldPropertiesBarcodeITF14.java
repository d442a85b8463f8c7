package talvorix.editors.shared.activities;

import android.widget.Button;
import android.widget.TextView;

import app.model.BarcodeField;

import res.R;

import java.util.List;

/**
 * Edits the properties of one ITF-14 barcode element of a Project. Each property is shown in a
 * TextView; choices are made in ActivitySelectorOptions, which writes them into the element it is
 * handed and reopens this screen. Add/Update writes the element into the Project and returns it to
 * the design screen as "passingDocument".
 */
public class ActivityFieldPropertiesBarcodeITF14 extends FieldEditorActivity<BarcodeField> {
  private TextView barTypeValue;
  private TextView smallBarValue;
  private TextView bigBarValue;
  private TextView sizeValue;
  private TextView showDigitValue;
  private TextView textVisibleValue;

  public ActivityFieldPropertiesBarcodeITF14() {
    super(R.layout.field_properties_barcode_itf14, "passingBarcodeITF14", "ITF14", "SHAPES",
        "ITF14BarcodeField");
    dataSourceKey = "barcodeITF14DataSource";
    counterSource = true;
    dateTimeKey = "variableDateTimeBarcodeITF14";
  }

  @Override
  protected void findViews() {
    nameValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_name_value);
    dataSourceValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_data_source_value);
    contentValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_content_value);
    barTypeValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_bar_type_value);
    rotationValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_rotation_value);
    smallBarValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_small_bar_value);
    bigBarValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_big_bar_value);
    sizeValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_size_value);
    positionXValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_position_x_value);
    positionYValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_position_y_value);
    showDigitValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_show_digit_value);
    textVisibleValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_text_visible_value);
    visibilityValue = (TextView) findViewById(R.id.field_properties_barcode_itf14_visibility_value);
    actionButton = (Button) findViewById(R.id.field_properties_barcode_itf14_action);
  }

  @Override
  protected void createField(String generatedName) {
    fieldModel = new BarcodeField();
    fieldModel.setType(getString(R.string.barcodeTypeItf14));
    fieldModel.setName(generatedName);
    fieldModel.setKey(generatedName);
    fieldModel.setValue("1234567890123");
    fieldModel.setRotation(getString(R.string.rotation0));
    fieldModel.setHeight("10");
    fieldModel.setPositionX("0");
    fieldModel.setPositionY("0");
    fieldModel.setVisibility(getString(R.string.option_yes));
    fieldModel.setSize(getString(R.string.DATA_SOURCE_FIXED));
    fieldModel.setSmallBar("2");
    fieldModel.setBigBar("5");
    // The rows below have no row of their own here: the bar multiplier, the bearer width and spacing.
    fieldModel.setMultiplicity("2");
    fieldModel.setCodeWidth("1");
    fieldModel.setCodeLabel("1");
    fieldModel.setShowDigit(getString(R.string.option_yes));
    fieldModel.setTextVisible(getString(R.string.option_yes));
    fieldModel.setDataKey("");
  }

  @Override
  protected void showField() {
    nameValue.setText(fieldModel.getName());
    dataSourceValue.setText(fieldModel.getSourceType());
    contentValue.setText(fieldModel.getValue());
    barTypeValue.setText(fieldModel.getBarType());
    rotationValue.setText(fieldModel.getRotation());
    smallBarValue.setText(fieldModel.getSmallBar());
    bigBarValue.setText(fieldModel.getBigBar());
    sizeValue.setText(fieldModel.getHeight());
    positionXValue.setText(fieldModel.getPositionX());
    positionYValue.setText(fieldModel.getPositionY());
    showDigitValue.setText(fieldModel.getShowDigit());
    textVisibleValue.setText(fieldModel.getTextVisible());
    visibilityValue.setText(fieldModel.getVisibility());
  }

  @Override
  protected void createClickListeners() {
    nameOnClick(R.id.field_properties_barcode_itf14_name_row);
    selectOnClick(R.id.field_properties_barcode_itf14_data_source_row, dataSourceKey);
    dataOnClick(R.id.field_properties_barcode_itf14_content_row);
    selectOnClick(R.id.field_properties_barcode_itf14_bar_type_row, "itf14BarType");
    selectOnClick(R.id.field_properties_barcode_itf14_rotation_row, "barcodeITF14Rotation");
    selectOnClick(R.id.field_properties_barcode_itf14_small_bar_row, "itf14SmallBar");
    selectOnClick(R.id.field_properties_barcode_itf14_big_bar_row, "itf14BigBar");
    numberOnClick(R.id.field_properties_barcode_itf14_size_row, "Height", sizeValue);
    numberOnClick(R.id.field_properties_barcode_itf14_position_x_row, "Position X", positionXValue);
    numberOnClick(R.id.field_properties_barcode_itf14_position_y_row, "Position Y", positionYValue);
    selectOnClick(R.id.field_properties_barcode_itf14_show_digit_row, "barcodeITF14ShowDigit");
    selectOnClick(R.id.field_properties_barcode_itf14_text_visible_row, "barcodeITF14TextVisible");
    selectOnClick(R.id.field_properties_barcode_itf14_visibility_row, "barcodeITF14Visibility");
  }

  @Override
  protected void copyViewsToModel() {
    fieldModel.setName(nameValue.getText().toString());
    fieldModel.setSize(dataSourceValue.getText().toString());
    fieldModel.setValue(contentValue.getText().toString());
    fieldModel.setBarType(barTypeValue.getText().toString());
    fieldModel.setRotation(rotationValue.getText().toString());
    fieldModel.setSmallBar(smallBarValue.getText().toString());
    fieldModel.setBigBar(bigBarValue.getText().toString());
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
  protected String nameOf(BarcodeField field) {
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
  protected List<BarcodeField> storedFields() {
    return documentModel.getShapes();
  }

  @Override
  protected void updateStored(int index) {
    documentModel.updateShape(index, fieldModel);
  }
}
