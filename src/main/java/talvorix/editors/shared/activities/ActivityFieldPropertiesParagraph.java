package talvorix.editors.shared.activities;

import android.widget.Button;
import android.widget.TextView;

import app.model.DetailedItem;

import res.R;

import java.util.List;

/**
 * Edits the properties of one Paragraph element of a Project. Each property is shown in a
 * TextView; choices are made in ActivitySelectorOptions, which writes them into the element it is
 * handed and reopens this screen. Add/Update writes the element into the Project and returns it to
 * the design screen as "passingDocument".
 */
public class ActivityFieldPropertiesParagraph extends FieldEditorActivity<DetailedItem> {
  private TextView fontFamilyValue;
  private TextView fontTypeValue;
  private TextView autoScaleValue;
  private TextView horAlignValue;
  private TextView verAlignValue;
  private TextView widthValue;
  private TextView heightValue;

  public ActivityFieldPropertiesParagraph() {
    super(R.layout.field_properties_paragraph, "passingParagraph", "PARAGRAPH", "LAYERS",
        "paragraphField");
    dataSourceKey = "paragraphDataSource";
    contentTitle = "Text";
    textListKey = "paragraphLists";
  }

  @Override
  protected void findViews() {
    nameValue = (TextView) findViewById(R.id.field_properties_paragraph_name_value);
    dataSourceValue = (TextView) findViewById(R.id.field_properties_paragraph_data_source_value);
    contentValue = (TextView) findViewById(R.id.field_properties_paragraph_content_value);
    rotationValue = (TextView) findViewById(R.id.field_properties_paragraph_rotation_value);
    fontFamilyValue = (TextView) findViewById(R.id.field_properties_paragraph_font_family_value);
    fontTypeValue = (TextView) findViewById(R.id.field_properties_paragraph_font_type_value);
    autoScaleValue = (TextView) findViewById(R.id.field_properties_paragraph_auto_scale_value);
    horAlignValue = (TextView) findViewById(R.id.field_properties_paragraph_hor_align_value);
    verAlignValue = (TextView) findViewById(R.id.field_properties_paragraph_ver_align_value);
    widthValue = (TextView) findViewById(R.id.field_properties_paragraph_width_value);
    heightValue = (TextView) findViewById(R.id.field_properties_paragraph_height_value);
    positionXValue = (TextView) findViewById(R.id.field_properties_paragraph_position_x_value);
    positionYValue = (TextView) findViewById(R.id.field_properties_paragraph_position_y_value);
    visibilityValue = (TextView) findViewById(R.id.field_properties_paragraph_visibility_value);
    actionButton = (Button) findViewById(R.id.field_properties_paragraph_action);
  }

  @Override
  protected void createField(String generatedName) {
    fieldModel = new DetailedItem(getApplicationContext()).createDefault();
    fieldModel.setName(generatedName);
  }

  @Override
  protected void showField() {
    nameValue.setText(fieldModel.getName());
    dataSourceValue.setText(fieldModel.getSize());
    contentValue.setText(fieldModel.getText());
    rotationValue.setText(fieldModel.getRotation());
    fontFamilyValue.setText(fieldModel.getFontFamily());
    fontTypeValue.setText(fieldModel.getFontType());
    autoScaleValue.setText(fieldModel.getAutoScale());
    horAlignValue.setText(fieldModel.getHorizontalAlignment());
    verAlignValue.setText(fieldModel.getVerticalAlignment());
    widthValue.setText(fieldModel.getWidth());
    heightValue.setText(fieldModel.getHeight());
    positionXValue.setText(fieldModel.getX());
    positionYValue.setText(fieldModel.getY());
    visibilityValue.setText(fieldModel.getVisible());
  }

  @Override
  protected void createClickListeners() {
    nameOnClick(R.id.field_properties_paragraph_name_row);
    selectOnClick(R.id.field_properties_paragraph_data_source_row, dataSourceKey);
    dataOnClick(R.id.field_properties_paragraph_content_row);
    selectOnClick(R.id.field_properties_paragraph_rotation_row, "paragraphRotation");
    selectOnClick(R.id.field_properties_paragraph_font_family_row, "paragraphFontFamily");
    selectOnClick(R.id.field_properties_paragraph_font_type_row, "paragraphFontType");
    selectOnClick(R.id.field_properties_paragraph_auto_scale_row, "paragraphAutoScale");
    selectOnClick(R.id.field_properties_paragraph_hor_align_row, "paragraphHorAllig");
    selectOnClick(R.id.field_properties_paragraph_ver_align_row, "paragraphVerAllig");
    numberOnClick(R.id.field_properties_paragraph_width_row, "Font width", widthValue);
    numberOnClick(R.id.field_properties_paragraph_height_row, "Font height", heightValue);
    numberOnClick(R.id.field_properties_paragraph_position_x_row, "Position X", positionXValue);
    numberOnClick(R.id.field_properties_paragraph_position_y_row, "Position Y", positionYValue);
    selectOnClick(R.id.field_properties_paragraph_visibility_row, "paragraphVisibility");
  }

  @Override
  protected void copyViewsToModel() {
    fieldModel.setName(nameValue.getText().toString());
    fieldModel.setSize(dataSourceValue.getText().toString());
    fieldModel.setText(contentValue.getText().toString());
    fieldModel.setRotation(rotationValue.getText().toString());
    fieldModel.setFontFamily(fontFamilyValue.getText().toString());
    fieldModel.setFontType(fontTypeValue.getText().toString());
    fieldModel.setAutoScale(autoScaleValue.getText().toString());
    fieldModel.setHorizontalAlignment(horAlignValue.getText().toString());
    fieldModel.setVerticalAlignment(verAlignValue.getText().toString());
    fieldModel.setWidth(widthValue.getText().toString());
    fieldModel.setHeight(heightValue.getText().toString());
    fieldModel.setX(positionXValue.getText().toString());
    fieldModel.setY(positionYValue.getText().toString());
    fieldModel.setVisibility(visibilityValue.getText().toString());
    // The display name follows the identifying name, as in the sibling editors.
    fieldModel.setPath(nameValue.getText().toString());
  }

  @Override
  protected String nameOf(DetailedItem field) {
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
    return fieldModel.getExtra();
  }

  @Override
  protected List<DetailedItem> storedFields() {
    return documentModel.getLayers();
  }

  @Override
  protected void updateStored(int index) {
    documentModel.updateLayer(index, fieldModel);
  }
}
