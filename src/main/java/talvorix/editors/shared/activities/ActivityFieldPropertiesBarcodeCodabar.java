package talvorix.editors.shared.activities;

import android.widget.Button;
import android.widget.TextView;

import app.model.CodabarElement;

import res.R;

import java.util.List;

/**
 * Edits the properties of one Codabar barcode element of a Project. Each property is shown in a
 * TextView; choices are made in ActivitySelectorOptions, which writes them into the element it is
 * handed and reopens this screen. Add/Update writes the element into the Project and returns it to
 * the design screen as "passingDocument".
 */
public class ActivityFieldPropertiesBarcodeCodabar extends FieldEditorActivity<CodabarElement> {
  private TextView prefixValue;
  private TextView suffixValue;
  private TextView smallBarValue;
  private TextView bigBarValue;
  private TextView sizeValue;
  private TextView showDigitValue;
  private TextView textVisibleValue;

  public ActivityFieldPropertiesBarcodeCodabar() {
    super(R.layout.field_properties_barcode_codabar, "passingBarcodeCodabar", "CODABAR", "TEXTS",
        "codabarBarcodeField");
    dataSourceKey = "barcodeCodabarDataSource";
    counterSource = true;
    dateTimeKey = "variableDateTimeBarcodeCodabar";
  }

  @Override
  protected void findViews() {
    nameValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_name_value);
    dataSourceValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_data_source_value);
    contentValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_content_value);
    prefixValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_prefix_value);
    suffixValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_suffix_value);
    rotationValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_rotation_value);
    smallBarValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_small_bar_value);
    bigBarValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_big_bar_value);
    sizeValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_size_value);
    positionXValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_position_x_value);
    positionYValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_position_y_value);
    showDigitValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_show_digit_value);
    textVisibleValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_text_visible_value);
    visibilityValue = (TextView) findViewById(R.id.field_properties_barcode_codabar_visibility_value);
    actionButton = (Button) findViewById(R.id.field_properties_barcode_codabar_action);
  }

  @Override
  protected void createField(String generatedName) {
    fieldModel = new CodabarElement();
    fieldModel.setType(getString(R.string.barcodeTypeCodabar));
    fieldModel.setName(generatedName);
    fieldModel.setKey(generatedName);
    fieldModel.setValue("123456");
    fieldModel.setRotation(getString(R.string.rotation0));
    fieldModel.setHeight("10");
    fieldModel.setPositionX("0");
    fieldModel.setPositionY("0");
    fieldModel.setVisibility(getString(R.string.option_yes));
    fieldModel.setSize(getString(R.string.DATA_SOURCE_FIXED));
    fieldModel.setSmallBar("2");
    fieldModel.setBigBar("5");
    // The bar multiplier has no row of its own here, as in the ITF-14 and GS1-128 editors.
    fieldModel.setMultiplicity("2");
    fieldModel.setShowDigit(getString(R.string.option_yes));
    fieldModel.setTextVisible(getString(R.string.option_yes));
    fieldModel.setDataKey("");
  }

  @Override
  protected void showField() {
    nameValue.setText(fieldModel.getName());
    dataSourceValue.setText(fieldModel.getSourceType());
    contentValue.setText(fieldModel.getValue());
    prefixValue.setText(fieldModel.getPrefix());
    suffixValue.setText(fieldModel.getSuffix());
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
    nameOnClick(R.id.field_properties_barcode_codabar_name_row);
    selectOnClick(R.id.field_properties_barcode_codabar_data_source_row, dataSourceKey);
    dataOnClick(R.id.field_properties_barcode_codabar_content_row);
    selectOnClick(R.id.field_properties_barcode_codabar_prefix_row, "codabarPrefix");
    selectOnClick(R.id.field_properties_barcode_codabar_suffix_row, "codabarSuffix");
    selectOnClick(R.id.field_properties_barcode_codabar_rotation_row, "barcodeCodabarRotation");
    selectOnClick(R.id.field_properties_barcode_codabar_small_bar_row, "codabarSmallBar");
    selectOnClick(R.id.field_properties_barcode_codabar_big_bar_row, "codabarBigBar");
    numberOnClick(R.id.field_properties_barcode_codabar_size_row, "Height", sizeValue);
    numberOnClick(R.id.field_properties_barcode_codabar_position_x_row, "Position X", positionXValue);
    numberOnClick(R.id.field_properties_barcode_codabar_position_y_row, "Position Y", positionYValue);
    selectOnClick(R.id.field_properties_barcode_codabar_show_digit_row, "barcodeCodabarShowDigit");
    selectOnClick(R.id.field_properties_barcode_codabar_text_visible_row, "barcodeCodabarTextVisible");
    selectOnClick(R.id.field_properties_barcode_codabar_visibility_row, "barcodeCodabarVisibility");
  }

  @Override
  protected void copyViewsToModel() {
    fieldModel.setName(nameValue.getText().toString());
    fieldModel.setSize(dataSourceValue.getText().toString());
    fieldModel.setValue(contentValue.getText().toString());
    fieldModel.setPrefix(prefixValue.getText().toString());
    fieldModel.setSuffix(suffixValue.getText().toString());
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
  protected String nameOf(CodabarElement field) {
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
  protected List<CodabarElement> storedFields() {
    return documentModel.getTexts();
  }

  @Override
  protected void updateStored(int index) {
    documentModel.updateText(index, fieldModel);
  }
}
