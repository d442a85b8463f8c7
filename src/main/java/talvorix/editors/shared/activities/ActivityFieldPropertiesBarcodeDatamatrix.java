package talvorix.editors.shared.activities;

import android.widget.Button;
import android.widget.TextView;

import app.model.ImageElement;

import res.R;

import java.util.List;

/**
 * Edits the properties of one Data Matrix barcode element of a Project. Each property is shown in a
 * TextView; choices are made in ActivitySelectorOptions, which writes them into the element it is
 * handed and reopens this screen. Add/Update writes the element into the Project and returns it to
 * the design screen as "passingDocument".
 */
public class ActivityFieldPropertiesBarcodeDatamatrix extends FieldEditorActivity<ImageElement> {
  private TextView charsetValue;
  private TextView errorsValue;
  private TextView sizeValue;

  public ActivityFieldPropertiesBarcodeDatamatrix() {
    super(R.layout.field_properties_barcode_datamatrix, "passingBarcodeDatamatrix", "DATAMATRIX", "IMAGES",
        "datamatrixField");
    dataSourceKey = "barcodeDatamatrixDataSource";
    counterSource = true;
    checkDigitSource = true;
    textListKey = "datamatrixTextLists";
    dateTimeKey = "variableDateTimeDatamatrix";
  }

  @Override
  protected void findViews() {
    nameValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_name_value);
    dataSourceValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_data_source_value);
    contentValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_content_value);
    rotationValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_rotation_value);
    charsetValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_charset_value);
    errorsValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_errors_value);
    sizeValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_size_value);
    positionXValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_position_x_value);
    positionYValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_position_y_value);
    visibilityValue = (TextView) findViewById(R.id.field_properties_barcode_datamatrix_visibility_value);
    actionButton = (Button) findViewById(R.id.field_properties_barcode_datamatrix_action);
  }

  @Override
  protected void createField(String generatedName) {
    fieldModel = new ImageElement();
    fieldModel.setType(getString(R.string.barcodeTypeDataMatrix));
    fieldModel.setName(generatedName);
    fieldModel.setKey(generatedName);
    fieldModel.setValue("DATAMATRIX");
    fieldModel.setRotation(getString(R.string.rotation0));
    fieldModel.setHeight("10");
    fieldModel.setPositionX("0");
    fieldModel.setPositionY("0");
    fieldModel.setVisibility(getString(R.string.option_yes));
    fieldModel.setSize(getString(R.string.DATA_SOURCE_FIXED));
    // Symbol size and width and height proportions have no row of their own here.
    fieldModel.setLeftText("1");
    fieldModel.setRightText("1");
    fieldModel.setTopText("1");
    fieldModel.setDataKey("");
  }

  @Override
  protected void showField() {
    nameValue.setText(fieldModel.getName());
    dataSourceValue.setText(fieldModel.getSourceType());
    contentValue.setText(fieldModel.getValue());
    rotationValue.setText(fieldModel.getRotation());
    charsetValue.setText(fieldModel.getCaption());
    errorsValue.setText(fieldModel.getBottomText());
    sizeValue.setText(fieldModel.getHeight());
    positionXValue.setText(fieldModel.getPositionX());
    positionYValue.setText(fieldModel.getPositionY());
    visibilityValue.setText(fieldModel.getVisibility());
  }

  @Override
  protected void createClickListeners() {
    nameOnClick(R.id.field_properties_barcode_datamatrix_name_row);
    selectOnClick(R.id.field_properties_barcode_datamatrix_data_source_row, dataSourceKey);
    dataOnClick(R.id.field_properties_barcode_datamatrix_content_row);
    selectOnClick(R.id.field_properties_barcode_datamatrix_rotation_row, "barcodeDatamatrixRotation");
    selectOnClick(R.id.field_properties_barcode_datamatrix_charset_row, "barcodeDatamatrixCharset");
    selectOnClick(R.id.field_properties_barcode_datamatrix_errors_row, "barcodeDatamatrixErrors");
    numberOnClick(R.id.field_properties_barcode_datamatrix_size_row, "Size", sizeValue);
    numberOnClick(R.id.field_properties_barcode_datamatrix_position_x_row, "Position X", positionXValue);
    numberOnClick(R.id.field_properties_barcode_datamatrix_position_y_row, "Position Y", positionYValue);
    selectOnClick(R.id.field_properties_barcode_datamatrix_visibility_row, "datamatrixVisibility");
  }

  @Override
  protected void copyViewsToModel() {
    fieldModel.setName(nameValue.getText().toString());
    fieldModel.setSize(dataSourceValue.getText().toString());
    fieldModel.setValue(contentValue.getText().toString());
    fieldModel.setRotation(rotationValue.getText().toString());
    fieldModel.setCaption(charsetValue.getText().toString());
    fieldModel.setBottomText(errorsValue.getText().toString());
    fieldModel.setHeight(sizeValue.getText().toString());
    fieldModel.setPositionX(positionXValue.getText().toString());
    fieldModel.setPositionY(positionYValue.getText().toString());
    fieldModel.setVisibility(visibilityValue.getText().toString());
    // The display name follows the identifying name, as in the sibling editors.
    fieldModel.setPath(nameValue.getText().toString());
  }

  @Override
  protected String nameOf(ImageElement field) {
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
  protected List<ImageElement> storedFields() {
    return documentModel.getImages();
  }

  @Override
  protected void updateStored(int index) {
    documentModel.updateImage(index, fieldModel);
  }
}
