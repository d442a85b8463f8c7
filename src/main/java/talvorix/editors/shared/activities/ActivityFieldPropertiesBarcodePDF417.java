package talvorix.editors.shared.activities;

import android.widget.Button;
import android.widget.TextView;

import app.model.StickerElement;

import res.R;

import java.util.List;

/**
 * Edits the properties of one PDF417 barcode element of a Project. Each property is shown in a
 * TextView; choices are made in ActivitySelectorOptions, which writes them into the element it is
 * handed and reopens this screen. Add/Update writes the element into the Project and returns it to
 * the design screen as "passingDocument".
 */
public class ActivityFieldPropertiesBarcodePDF417 extends FieldEditorActivity<StickerElement> {
  private TextView styleValue;
  private TextView errorsValue;
  private TextView sizeValue;

  public ActivityFieldPropertiesBarcodePDF417() {
    super(R.layout.field_properties_barcode_pdf417, "passingBarcodePDF417", "PDF417", "STICKERS",
        "PDF417Field");
    dataSourceKey = "barcodePDF417DataSource";
    counterSource = true;
    checkDigitSource = true;
    textListKey = "PDF417TextLists";
    dateTimeKey = "variableDateTimePDF417";
  }

  @Override
  protected void findViews() {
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
  }

  @Override
  protected void createField(String generatedName) {
    fieldModel = new StickerElement();
    fieldModel.setType(getString(R.string.barcodeTypePdf417));
    fieldModel.setName(generatedName);
    fieldModel.setKey(generatedName);
    fieldModel.setValue("PDF417");
    fieldModel.setRotation(getString(R.string.rotation0));
    fieldModel.setHeight("10");
    fieldModel.setPositionX("0");
    fieldModel.setPositionY("0");
    fieldModel.setVisibility(getString(R.string.option_yes));
    fieldModel.setSize(getString(R.string.DATA_SOURCE_FIXED));
    // Symbol size, proportions, columns and rows have no row of their own here; 0 columns lets the
    // printer choose, as the encoders that read the count as a number need one.
    fieldModel.setSymbolSize("1");
    fieldModel.setWidthProportion("1");
    fieldModel.setHeightProportion("4");
    fieldModel.setShadow("0");
    fieldModel.setOpacity("");
    fieldModel.setDataKey("");
  }

  @Override
  protected void showField() {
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

  @Override
  protected void createClickListeners() {
    nameOnClick(R.id.field_properties_barcode_pdf417_name_row);
    selectOnClick(R.id.field_properties_barcode_pdf417_data_source_row, dataSourceKey);
    dataOnClick(R.id.field_properties_barcode_pdf417_content_row);
    selectOnClick(R.id.field_properties_barcode_pdf417_rotation_row, "barcodePDF417Rotation");
    selectOnClick(R.id.field_properties_barcode_pdf417_style_row, "barcodePDF417Style");
    selectOnClick(R.id.field_properties_barcode_pdf417_errors_row, "barcodePDF417Errors");
    numberOnClick(R.id.field_properties_barcode_pdf417_size_row, "Size", sizeValue);
    numberOnClick(R.id.field_properties_barcode_pdf417_position_x_row, "Position X", positionXValue);
    numberOnClick(R.id.field_properties_barcode_pdf417_position_y_row, "Position Y", positionYValue);
    selectOnClick(R.id.field_properties_barcode_pdf417_visibility_row, "PDF417Visibility");
  }

  @Override
  protected void copyViewsToModel() {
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

  @Override
  protected String nameOf(StickerElement field) {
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
  protected List<StickerElement> storedFields() {
    return documentModel.getStickers();
  }

  @Override
  protected void updateStored(int index) {
    documentModel.updateSticker(index, fieldModel);
  }
}
