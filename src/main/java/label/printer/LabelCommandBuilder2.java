package label.printer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.Toast;

import app.pricing.CounterRecord;
import app.font.FontProfile;
import app.label2.BitmapScaler;
import app.label2.LabelEstimator;
import app.label2.TextPaginator;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeConfig;
import app.model.BarcodeField;
import app.model.CheckDigitCalculator;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.DrawElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LabelBuilder;
import app.model.LayoutItem;
import app.model.PaddedValue;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import res.Drawables;
import res.StringIds;
import app.printer2.DeviceDetails;
import app.printer2.ConnectionCredentials;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.printer2.SettingEntry;
import app.store.ApplicatorDatabase;
import app.store.CutterDatabase;
import app.store.DispenserListDatabase;

import java.util.ArrayList;

public class LabelCommandBuilder2
{
    private Project labelDocument;
    private PrinterSettings printerProfile;
    private String jobName;
    private String commands = "";
    private int counter = 0;
    private Resources resources = null;
    private ErrorLogger logger = null;
    private Context context = null;
    private String counterTag = "";
    private ConfigItem paperSize;
    private String layoutGroupId;

    private String directionOneKey = "";
    private String directionTwoKey = "";
    private String directionThreeKey = "";
    private String directionFourKey = "";

    private String ean13Type = "";
    private String ean8Type = "";
    private String code39Type = "";
    private String code39AltType = "";
    private String code128AType = "";
    private String code128BType = "";
    private String code128CType = "";
    private String lineDirectionKey = "";
    private String lineEnd;
    private double scale = 0.0;
    private boolean preview;
    private int labelHeight = 0;

    public LabelCommandBuilder2(PrinterSettings printerProfile, Project labelDocument, String jobName, Context context, boolean preview)
    {
        this.printerProfile = printerProfile;
        this.labelDocument = labelDocument;

        this.jobName = jobName;
        this.context = context;
        this.preview = preview;

        logger = new ErrorLogger(context);
        resources = context.getResources();

        if (labelDocument != null)
        {
            paperSize = labelDocument.getSettings();

            initSettings();
            generateCommands();
        }
    }

    private String buildCodabarCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();
        String linePassage = "N";

        for (int i = 0; i < labelDocument.getTextCount(); i++)
        {
            CodabarElement currentBarcode = labelDocument.getText(i);
            if (!currentBarcode.getGroupId().equals(layoutGroupId))
            {
                break;
            }

            LabelEstimator layoutContent = new LabelEstimator(currentBarcode, context,
                    null, null, null, printerProfile);

            int xOffset = 0;
            int yOffset = 0;
            String barHeight = Integer.toString((int) (Double.parseDouble(
                    currentBarcode.getHeight()) * scale));

            if (currentBarcode.getStyle().equals(context.getString(StringIds.option_yes)))
            {
                scriptBuilder.append("BF ON");
                scriptBuilder.append(lineEnd);

                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_y_plus)))
                {
                    yOffset = (int) (6 * scale);
                }
                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_x_minus)))
                {
                    xOffset = -((int) (6 * scale));
                }
                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_y_minus)))
                {
                    yOffset = -((int) (6 * scale));
                }
                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_x_plus)))
                {
                    xOffset = (int) (6 * scale);
                }
            }

            if (currentBarcode.getDirection().equals(directionOneKey))
            {
                linePassage = "1";
            }
            if (currentBarcode.getDirection().equals(directionTwoKey))
            {
                linePassage = "2";
                yOffset = -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionThreeKey))
            {
                linePassage = "3";
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset = (int) (textWidth * scale);
                yOffset += -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionFourKey))
            {
                linePassage = "4";
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += Integer.parseInt(barHeight);
                yOffset = (int) (textWidth * scale - Integer.parseInt(barHeight));
            }

            double currentXPos = Double.parseDouble(currentBarcode.getOffsetX());
            double currentYPos = Double.parseDouble(currentBarcode.getOffsetY());
            double barcodeHeight = Double.parseDouble(barHeight);
            xOffset += currentXPos * scale;

            String xPos = Integer.toString(xOffset);
            String yPos = Integer.toString((int) (labelHeight - yOffset - barcodeHeight -
                    currentYPos * scale));
            String prefix = currentBarcode.getPrefix();
            String suffix = currentBarcode.getSuffix();
            currentBarcode.setRendered("1");

            String content = "\"" + prefix + currentBarcode.getData() + suffix + "\"";

            scriptBuilder.append("PP ");
            scriptBuilder.append(xPos);
            scriptBuilder.append(",");
            scriptBuilder.append(yPos);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("AN 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("DIR ");
            scriptBuilder.append(linePassage);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("BARSET \"CODABAR\",");
            scriptBuilder.append(currentBarcode.getNarrowWidth());
            scriptBuilder.append(",");
            scriptBuilder.append(currentBarcode.getWideWidth());
            scriptBuilder.append(",");
            scriptBuilder.append(currentBarcode.getRatio());
            scriptBuilder.append(",");
            scriptBuilder.append(barHeight);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("");

            if (!currentBarcode.getTag().equals(counterTag))
            {
                scriptBuilder.append("PRBAR ");
                scriptBuilder.append(content);
                scriptBuilder.append(lineEnd);
            }
            else
            {
                scriptBuilder.append("PRBAR CNT");
                scriptBuilder.append(counter);
                scriptBuilder.append("$");
                scriptBuilder.append(lineEnd);
                counter++;
            }
        }

        return scriptBuilder.toString();
    }

    private String buildDataMatrixCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();
        String linePassage = "1";
        String sizeValue = "0";

        for (int i = 0; i < labelDocument.getImageCount(); i++)
        {
            ImageElement currentBarcode = labelDocument.getImage(i);
            if (!currentBarcode.getGroupId().equals(layoutGroupId))
            {
                break;
            }

            String barHeight = Integer.toString((int) (Double.parseDouble(
                    currentBarcode.getHeight()) * scale));
            int xOffset = 0;
            int yOffset = 0;

            LabelEstimator layoutContent = new LabelEstimator(currentBarcode, context,
                    null, null, currentBarcode, printerProfile);

            if (currentBarcode.getDirection().equals(directionTwoKey))
            {
                yOffset += -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionThreeKey))
            {
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += (int) (textWidth * scale);
                yOffset += -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionFourKey))
            {
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += Integer.parseInt(barHeight);
                yOffset = (int) (textWidth * scale - Integer.parseInt(barHeight));
            }

            double currentXPos = Double.parseDouble(currentBarcode.getOffsetX());
            double currentYPos = Double.parseDouble(currentBarcode.getOffsetY());
            double barcodeHeight = Double.parseDouble(barHeight);
            xOffset += currentXPos * scale;

            String xPos = Integer.toString(xOffset);
            String yPos = Integer.toString((int) (labelHeight - yOffset - barcodeHeight -
                    currentYPos * scale));
            String contents = currentBarcode.getData();

            if (currentBarcode.getDirection().equals(directionOneKey))
            {
                linePassage = "1";
            }
            if (currentBarcode.getDirection().equals(directionTwoKey))
            {
                linePassage = "2";
            }
            if (currentBarcode.getDirection().equals(directionThreeKey))
            {
                linePassage = "3";
            }
            if (currentBarcode.getDirection().equals(directionFourKey))
            {
                linePassage = "4";
            }

            // An unknown kind keeps the size of the previous symbol
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_1)))
            {
                sizeValue = "0";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_2)))
            {
                sizeValue = "50";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_3)))
            {
                sizeValue = "50";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_4)))
            {
                sizeValue = "80";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_5)))
            {
                sizeValue = "100";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_6)))
            {
                sizeValue = "100";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_7)))
            {
                sizeValue = "100";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_8)))
            {
                sizeValue = "140";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_9)))
            {
                sizeValue = "140";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.datamatrix_size_10)))
            {
                sizeValue = "200";
            }

            String moduleSize = Integer.toString((int) (Double.parseDouble(currentBarcode.getModuleSize()) * scale));

            scriptBuilder.append("PP ");
            scriptBuilder.append(xPos);
            scriptBuilder.append(",");
            scriptBuilder.append(yPos);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("AN 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("DIR ");
            scriptBuilder.append(linePassage);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("BARSET \"DATAMATRIX\",1,1,");
            scriptBuilder.append(moduleSize);
            scriptBuilder.append(",");
            scriptBuilder.append(sizeValue);
            scriptBuilder.append(",");
            scriptBuilder.append("5");
            scriptBuilder.append(lineEnd);

            if (!currentBarcode.getTag().equals(counterTag))
            {
                scriptBuilder.append("PRBAR \"");
                scriptBuilder.append(contents);
                scriptBuilder.append("\"");
                scriptBuilder.append(lineEnd);
            }
            else
            {
                scriptBuilder.append("PRBAR CNT");
                scriptBuilder.append(counter);
                scriptBuilder.append("$");
                scriptBuilder.append(lineEnd);
                counter++;
            }
        }

        return scriptBuilder.toString();
    }

    private String buildEan128Commands()
    {
        StringBuilder scriptBuilder = new StringBuilder();
        String linePassage = "1";

        for (int i = 0; i < labelDocument.getLineCount(); i++)
        {
            Ean128Element currentBarcode = labelDocument.getLine(i);
            if (!currentBarcode.getGroupId().equals(layoutGroupId))
            {
                break;
            }

            ItemTable currentRecord = currentBarcode.getItemTable();
            LabelBuilder labelComposer = new LabelBuilder(currentRecord, context,
                    labelDocument);
            String headerText = "";
            String barHeight = Integer.toString((int) (Double.parseDouble(
                    currentBarcode.getHeight()) * scale));

            LabelEstimator layoutContent = new LabelEstimator(currentBarcode, context,
                    null, null, null, printerProfile);

            int xOffset = 0;
            int yOffset = 0;

            if (currentBarcode.getStyle().equals(context.getString(StringIds.option_yes)))
            {
                headerText = "BF ON" + lineEnd;

                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_y_plus)))
                {
                    yOffset = (int) (6 * scale);
                }
                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_x_minus)))
                {
                    xOffset = -((int) (6 * scale));
                }
                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_y_minus)))
                {
                    yOffset = -((int) (6 * scale));
                }
                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_x_plus)))
                {
                    xOffset = (int) (6 * scale);
                }
            }

            if (currentBarcode.getDirection().equals(directionOneKey))
            {
                linePassage = "1";
            }
            if (currentBarcode.getDirection().equals(directionTwoKey))
            {
                linePassage = "2";
                yOffset = -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionThreeKey))
            {
                linePassage = "3";
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset = (int) (textWidth * scale);
                yOffset += -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionFourKey))
            {
                linePassage = "4";
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += Integer.parseInt(barHeight);
                yOffset = (int) (textWidth * scale - Integer.parseInt(barHeight));
            }

            double currentXPos = Double.parseDouble(currentBarcode.getOffsetX());
            double currentYPos = Double.parseDouble(currentBarcode.getOffsetY());
            double barcodeHeight = Double.parseDouble(barHeight);
            xOffset += currentXPos * scale;

            String xPos = Integer.toString(xOffset);
            String yPos = Integer.toString((int) (labelHeight - yOffset - barcodeHeight -
                    currentYPos * scale));
            currentBarcode.setRendered("1");
            currentBarcode.setSubtype("2");

            scriptBuilder.append("PP ");
            scriptBuilder.append(xPos);
            scriptBuilder.append(",");
            scriptBuilder.append(yPos);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("AN 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("DIR ");
            scriptBuilder.append(linePassage);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("BARSET \"EAN128\",");
            scriptBuilder.append(currentBarcode.getNarrowWidth());
            scriptBuilder.append(",");
            scriptBuilder.append(currentBarcode.getWideWidth());
            scriptBuilder.append(",");
            scriptBuilder.append(currentBarcode.getRatio());
            scriptBuilder.append(",");
            scriptBuilder.append(barHeight);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append(headerText);
            scriptBuilder.append("PRBAR \"");
            scriptBuilder.append(labelComposer.getDisplayText());
            scriptBuilder.append("\"");
            scriptBuilder.append(lineEnd);
        }

        return scriptBuilder.toString();
    }

    private String buildInt2of5Commands()
    {
        StringBuilder scriptBuilder = new StringBuilder();
        String linePassage = "?";

        for (int i = 0; i < labelDocument.getShapeCount(); i++)
        {
            BarcodeField currentBarcode = labelDocument.getShape(i);
            if (!currentBarcode.getGroupId().equals(layoutGroupId))
            {
                break;
            }

            BarcodeConfig format = new BarcodeConfig(currentBarcode.getBarcodeType(),
                    context);
            LabelEstimator layoutContent = new LabelEstimator(currentBarcode, context,
                    null, null, null, printerProfile);

            int xOffset = 0;
            int yOffset = 0;
            String barHeight = Integer.toString((int) (Double.parseDouble(
                    currentBarcode.getHeight()) * scale));

            if (currentBarcode.getStyle().equals(context.getString(StringIds.option_yes)))
            {
                scriptBuilder.append("BF ON");
                scriptBuilder.append(lineEnd);

                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_y_plus)))
                {
                    if (format.needsPadding())
                    {
                        yOffset = (int) (Double.parseDouble(currentBarcode.getBarWidth()) *
                                scale);
                    }
                    else
                    {
                        yOffset = (int) (6 * scale);
                    }
                }

                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_x_minus)))
                {
                    if (format.needsPadding())
                    {
                        xOffset = -((int) (Double.parseDouble(currentBarcode.getBarWidth())
                                * scale));
                    }
                    else
                    {
                        xOffset = -((int) (6 * scale));
                    }
                }

                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_y_minus)))
                {
                    if (format.needsPadding())
                    {
                        yOffset = -((int) (Double.parseDouble(currentBarcode.getBarWidth()) *
                                scale));
                    }
                    else
                    {
                        yOffset = -((int) (6 * scale));
                    }
                }

                if (currentBarcode.getDirection().equals(context.getString(StringIds.shift_x_plus)))
                {
                    if (format.needsPadding())
                    {
                        xOffset = (int) (Double.parseDouble(currentBarcode.getBarWidth()) *
                                scale);
                    }
                    else
                    {
                        xOffset = (int) (6 * scale);
                    }
                }
            }

            if (currentBarcode.getDirection().equals(directionOneKey))
            {
                linePassage = "1";
            }
            if (currentBarcode.getDirection().equals(directionTwoKey))
            {
                linePassage = "2";
                yOffset = -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionThreeKey))
            {
                linePassage = "3";
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset = (int) (textWidth * scale);
                yOffset += -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionFourKey))
            {
                linePassage = "4";
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += Integer.parseInt(barHeight);
                yOffset = (int) (textWidth * scale - Integer.parseInt(barHeight));
            }

            double currentXPos = Double.parseDouble(currentBarcode.getOffsetX());
            double currentYPos = Double.parseDouble(currentBarcode.getOffsetY());
            double barcodeHeight = Double.parseDouble(barHeight);

            String xPos = Integer.toString((int) (xOffset + currentXPos * scale));
            String yPos = Integer.toString((int) (labelHeight - yOffset - barcodeHeight -
                    currentYPos * scale));

            if (currentBarcode.getKind().equals(resources.getString(StringIds.bearer_box)))
            {
                String xPosBox = Integer.toString((int) (Double.parseDouble(xPos) -
                        Double.parseDouble(currentBarcode.getMargin()) * scale));
                String yPosBox = Integer.toString((int) (Double.parseDouble(yPos) +
                        Double.parseDouble(currentBarcode.getMargin()) * scale));
                String widthBox = Integer.toString((int) (scale * Double.parseDouble(
                        currentBarcode.getBoxHeight())));
                String heightBox;
                String lineHeightBox;

                if (currentBarcode.getDirection().equals(directionOneKey))
                {
                    lineHeightBox = Integer.toString((int) (barcodeHeight + yOffset + scale * 2 *
                            Double.parseDouble(currentBarcode.getMargin())));
                    heightBox = Integer.toString((int) (scale * 1.1 * Double.parseDouble(
                            layoutContent.getResult()) + scale * 2 *
                            Double.parseDouble(currentBarcode.getMargin())));
                }
                else if (currentBarcode.getDirection().equals(directionTwoKey))
                {
                    yPosBox = Integer.toString((int) (Double.parseDouble(yPos) -
                            Double.parseDouble(layoutContent.getResult()) * scale * 1.1));
                    heightBox = Integer.toString((int) (barcodeHeight + Math.abs(xOffset) +
                            scale * 2 * Double.parseDouble(currentBarcode.getMargin())));
                    lineHeightBox = Integer.toString((int) (scale * 1.1 * Double.parseDouble(
                            layoutContent.getResult()) + scale * 2 *
                            Double.parseDouble(currentBarcode.getMargin())));
                }
                else if (currentBarcode.getDirection().equals(directionThreeKey))
                {
                    lineHeightBox = Integer.toString((int) (Math.abs(yOffset) + scale * 2 *
                            Double.parseDouble(currentBarcode.getMargin())));
                    heightBox = Integer.toString((int) (scale * 1.1 * Double.parseDouble(
                            layoutContent.getResult()) + scale * 2 *
                            Double.parseDouble(currentBarcode.getMargin())));
                    yPosBox = Integer.toString((int) (Double.parseDouble(yPos) -
                            Double.parseDouble(lineHeightBox)));
                    xPosBox = Integer.toString((int) (Double.parseDouble(xPos) -
                            scale * 1.1 * Double.parseDouble(layoutContent.getResult()) -
                            scale * 2 * Double.parseDouble(currentBarcode.getMargin())));
                }
                else
                {
                    yPosBox = Integer.toString((int) (Double.parseDouble(yPos) -
                            scale * 2 * Double.parseDouble(currentBarcode.getMargin())));
                    xPosBox = Integer.toString((int) (Double.parseDouble(xPos) - xOffset -
                            scale * 2 * Double.parseDouble(currentBarcode.getMargin())));
                    heightBox = Integer.toString((int) (xOffset + scale * 2 *
                            Double.parseDouble(currentBarcode.getMargin())));
                    lineHeightBox = Integer.toString((int) (scale * 1.1 * Double.parseDouble(
                            layoutContent.getResult()) + scale * 2 *
                            Double.parseDouble(currentBarcode.getMargin())));
                }

                scriptBuilder.append("PP ");
                scriptBuilder.append(xPosBox);
                scriptBuilder.append(",");
                scriptBuilder.append(yPosBox);
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("DIR 1");
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("AN 1");
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("PRBOX ");
                scriptBuilder.append(lineHeightBox);
                scriptBuilder.append(",");
                scriptBuilder.append(heightBox);
                scriptBuilder.append(",");
                scriptBuilder.append(widthBox);
                scriptBuilder.append(lineEnd);
            }

            if (currentBarcode.getKind().equals(resources.getString(StringIds.bearer_lines)))
            {
                String xPosLine = Integer.toString((int) (Double.parseDouble(xPos) -
                        Double.parseDouble(currentBarcode.getMargin()) * scale));
                String yPosLine = Integer.toString((int) (Double.parseDouble(yPos) +
                        Double.parseDouble(currentBarcode.getMargin()) * scale));
                int xOffsetLine;

                if (currentBarcode.getStyle().equals(context.getString(StringIds.option_yes)))
                {
                    if (format.needsPadding())
                    {
                        xOffsetLine = (int) (Double.parseDouble(currentBarcode.getBarWidth()) *
                                scale);
                    }
                    else
                    {
                        xOffsetLine = (int) (6 * scale);
                    }
                }
                else
                {
                    xOffsetLine = 0;
                }

                // Distance between the two bearer lines
                int lineSpacing = xOffsetLine + (int) (Double.parseDouble(barHeight) +
                        scale * 2 * Double.parseDouble(currentBarcode.getMargin()));
                String lineHeight = Integer.toString((int) (Double.parseDouble(
                        currentBarcode.getBoxHeight()) * scale));
                String lineLength = Integer.toString((int) (scale * 1.1 * Double.parseDouble(
                        layoutContent.getResult()) + scale * 2 *
                        Double.parseDouble(currentBarcode.getMargin())));
                String secondYPos;
                String secondXPos;
                String linePassageBox;

                if (!currentBarcode.getDirection().equals(directionOneKey))
                {
                    if (currentBarcode.getDirection().equals(directionTwoKey))
                    {
                        yPosLine = Integer.toString((int) (Double.parseDouble(yPos) -
                                Double.parseDouble(layoutContent.getResult()) * scale * 1.1));
                        secondXPos = Integer.toString((int) (Double.parseDouble(xPosLine) +
                                lineSpacing));
                        secondYPos = yPosLine;
                        linePassageBox = "4";
                    }
                    else if (currentBarcode.getDirection().equals(directionThreeKey))
                    {
                        xPosLine = Integer.toString((int) (Double.parseDouble(xPos) -
                                scale * 1.1 * Double.parseDouble(layoutContent.getResult()) -
                                scale * 2 * Double.parseDouble(currentBarcode.getMargin())));
                        secondYPos = Integer.toString((int) (Double.parseDouble(yPosLine) -
                                lineSpacing));
                        secondXPos = xPosLine;
                        linePassageBox = "1";
                    }
                    else
                    {
                        yPosLine = Integer.toString((int) (Double.parseDouble(yPos) -
                                scale * 2 * Double.parseDouble(currentBarcode.getMargin())));
                        xPosLine = Integer.toString((int) (Double.parseDouble(xPos) -
                                xOffset - scale * 2 * Double.parseDouble(
                                currentBarcode.getMargin())));
                        secondXPos = Integer.toString((int) (Double.parseDouble(xPosLine) +
                                lineSpacing));
                        secondYPos = yPosLine;
                        linePassageBox = "4";
                    }
                }
                else
                {
                    secondYPos = Integer.toString((int) (Double.parseDouble(yPosLine) +
                            lineSpacing));
                    secondXPos = xPosLine;
                    linePassageBox = "1";
                }

                scriptBuilder.append("PP ");
                scriptBuilder.append(xPosLine);
                scriptBuilder.append(",");
                scriptBuilder.append(yPosLine);
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("AN 1");
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("DIR ");
                scriptBuilder.append(linePassageBox);
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("PL ");
                scriptBuilder.append(lineLength);
                scriptBuilder.append(",");
                scriptBuilder.append(lineHeight);
                scriptBuilder.append(lineEnd);

                scriptBuilder.append("PP ");
                scriptBuilder.append(secondXPos);
                scriptBuilder.append(",");
                scriptBuilder.append(secondYPos);
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("AN 1");
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("DIR ");
                scriptBuilder.append(linePassageBox);
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("PL ");
                scriptBuilder.append(lineLength);
                scriptBuilder.append(",");
                scriptBuilder.append(lineHeight);
                scriptBuilder.append(lineEnd);
            }

            CheckDigitCalculator verifier = new CheckDigitCalculator(currentBarcode.getData(),
                    context.getResources().getString(StringIds.check_digit_int2of5), context);
            String checkDigit = verifier.getResult();
            String updatedData = "\"" + currentBarcode.getData().substring(0, Math.min(13, currentBarcode.getData().length())) +
                    checkDigit + "\"";

            scriptBuilder.append("PP ");
            scriptBuilder.append(xPos);
            scriptBuilder.append(",");
            scriptBuilder.append(yPos);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("AN 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("DIR ");
            scriptBuilder.append(linePassage);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("BARSET \"INT2OF5\",");
            scriptBuilder.append(currentBarcode.getNarrowWidth());
            scriptBuilder.append(",");
            scriptBuilder.append(currentBarcode.getWideWidth());
            scriptBuilder.append(",1,");
            scriptBuilder.append(barHeight);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("");

            if (!currentBarcode.getTag().equals(counterTag))
            {
                scriptBuilder.append("PRBAR ");
                scriptBuilder.append(updatedData);
                scriptBuilder.append(lineEnd);
            }
            else
            {
                scriptBuilder.append("PRBAR CNT");
                scriptBuilder.append(counter);
                scriptBuilder.append("$");
                scriptBuilder.append(lineEnd);
                counter++;
            }
        }

        return scriptBuilder.toString();
    }

    private String buildPdf417Commands()
    {
        StringBuilder scriptBuilder = new StringBuilder();
        String linePassage = "0";
        String columnCount = "1";

        for (int i = 0; i < labelDocument.getStickerCount(); i++)
        {
            StickerElement currentBarcode = labelDocument.getSticker(i);
            if (!currentBarcode.getGroupId().equals(layoutGroupId))
            {
                break;
            }

            if (currentBarcode.getDirection().equals(directionOneKey))
            {
                linePassage = "1";
            }

            if (currentBarcode.getDirection().equals(directionTwoKey))
            {
                linePassage = "2";
            }

            if (currentBarcode.getDirection().equals(directionThreeKey))
            {
                linePassage = "3";
            }

            if (currentBarcode.getDirection().equals(directionFourKey))
            {
                linePassage = "4";
            }

            LabelEstimator layoutContent = new LabelEstimator(currentBarcode, context,
                    null, currentBarcode, null, printerProfile);

            int xOffset = 0;
            int yOffset = 0;
            String barHeight = Integer.toString((int) (Double.parseDouble(
                    layoutContent.getAmountText()) * scale));

            if (currentBarcode.getDirection().equals(directionTwoKey))
            {
                yOffset = -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionThreeKey))
            {
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += (int) (textWidth * scale);
                yOffset += -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionFourKey))
            {
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += Integer.parseInt(barHeight);
                yOffset = (int) (textWidth * scale - Integer.parseInt(barHeight));
            }

            double currentXPos = Double.parseDouble(currentBarcode.getOffsetX());
            double currentYPos = Double.parseDouble(currentBarcode.getOffsetY());
            double barcodeHeight = Double.parseDouble(barHeight);

            xOffset += currentXPos * scale;

            String xPos = Integer.toString(xOffset);
            String yPos = Integer.toString((int) (labelHeight - yOffset - barcodeHeight -
                    currentYPos * scale));

            // An unknown kind keeps the level of the previous symbol
            if (currentBarcode.getKind().equals(resources.getString(StringIds.pdf417_level_0)))
            {
                columnCount = "0";
            }

            if (currentBarcode.getKind().equals(resources.getString(StringIds.pdf417_level_1)))
            {
                columnCount = "1";
            }

            if (currentBarcode.getKind().equals(resources.getString(StringIds.pdf417_level_2)))
            {
                columnCount = "2";
            }

            if (currentBarcode.getKind().equals(resources.getString(StringIds.pdf417_level_3)))
            {
                columnCount = "3";
            }

            if (currentBarcode.getKind().equals(resources.getString(StringIds.pdf417_level_4)))
            {
                columnCount = "4";
            }

            if (currentBarcode.getKind().equals(resources.getString(StringIds.pdf417_level_5)))
            {
                columnCount = "5";
            }

            if (currentBarcode.getKind().equals(resources.getString(StringIds.pdf417_level_6)))
            {
                columnCount = "5";
            }

            if (currentBarcode.getKind().equals(resources.getString(StringIds.pdf417_level_7)))
            {
                columnCount = "5";
            }

            if (currentBarcode.getKind().equals(resources.getString(StringIds.pdf417_level_8)))
            {
                columnCount = "5";
            }

            String mode = currentBarcode.getOrientation().equals(
                    resources.getString(StringIds.pdf417_mode_0)) ? "0" : "1";

            String content = currentBarcode.getData();

            String moduleWidth = Integer.toString((int) (Double.parseDouble(
                    currentBarcode.getScale()) * 1.0));

            scriptBuilder.append("PP ");
            scriptBuilder.append(xPos);
            scriptBuilder.append(",");
            scriptBuilder.append(yPos);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("AN 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("DIR ");
            scriptBuilder.append(linePassage);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("BARSET \"PDF417\",1,1,2,");
            scriptBuilder.append(moduleWidth);
            scriptBuilder.append(",");
            scriptBuilder.append(columnCount);
            scriptBuilder.append(",1,");
            scriptBuilder.append("2,");
            scriptBuilder.append("0,");
            scriptBuilder.append("1,");
            scriptBuilder.append(mode);
            scriptBuilder.append(lineEnd);

            if (!currentBarcode.getTag().equals(counterTag))
            {
                scriptBuilder.append("PRBAR \"");
                scriptBuilder.append(content);
                scriptBuilder.append("\"");
                scriptBuilder.append(lineEnd);
            }
            else
            {
                scriptBuilder.append("PRBAR CNT");
                scriptBuilder.append(counter);
                scriptBuilder.append("$");
                scriptBuilder.append(lineEnd);
                counter++;
            }
        }

        return scriptBuilder.toString();
    }

    private String buildQrCodeCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();
        String scriptMode = "H";

        for (int i = 0; i < labelDocument.getBadgeCount(); i++)
        {
            BadgeElement currentBarcode = labelDocument.getBadge(i);
            if (!currentBarcode.getGroupId().equals(layoutGroupId))
            {
                break;
            }

            String barHeight = Integer.toString((int) (Double.parseDouble(
                    currentBarcode.getHeight()) * scale));
            int xOffset = 0;
            int yOffset = 0;

            LabelEstimator layoutContent = new LabelEstimator(currentBarcode, context,
                    currentBarcode, null, null, printerProfile);

            if (currentBarcode.getDirection().equals(directionTwoKey))
            {
                yOffset += -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionThreeKey))
            {
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += (int) (textWidth * scale);
                yOffset += -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionFourKey))
            {
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += Integer.parseInt(barHeight);
                yOffset = (int) (textWidth * scale - Integer.parseInt(barHeight));
            }

            double currentXPos = Double.parseDouble(currentBarcode.getOffsetX());
            double currentYPos = Double.parseDouble(currentBarcode.getOffsetY());
            double barcodeHeight = Double.parseDouble(barHeight);

            xOffset += currentXPos * scale;

            String xPos = Integer.toString(xOffset);
            String yPos = Integer.toString((int) (labelHeight - yOffset - barcodeHeight -
                    currentYPos * scale));
            String contents = currentBarcode.getData();

            if (currentBarcode.getKind().equals(resources.getString(StringIds.qr_level_3)))
            {
                scriptMode = "3";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.qr_level_1)))
            {
                scriptMode = "1";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.qr_level_4)))
            {
                scriptMode = "4";
            }
            if (currentBarcode.getKind().equals(resources.getString(StringIds.qr_level_2)))
            {
                scriptMode = "2";
            }

            String errorLevel = "2";
            if (currentBarcode.getOrientation().equals(resources.getString(StringIds.qr_model_1)))
            {
                errorLevel = "1";
            }

            String moduleSize = Integer.toString((int) (Double.parseDouble(
                    currentBarcode.getScale()) * scale / 2));

            scriptBuilder.append("BF OFF");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("PP ");
            scriptBuilder.append(xPos);
            scriptBuilder.append(",");
            scriptBuilder.append(yPos);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("AN 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("DIR ");
            scriptBuilder.append("1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("BARSET \"QRCODE\",1,1,");
            scriptBuilder.append(moduleSize);
            scriptBuilder.append(",");
            scriptBuilder.append(errorLevel);
            scriptBuilder.append(",");
            scriptBuilder.append(scriptMode);
            scriptBuilder.append(lineEnd);

            if (!currentBarcode.getTag().equals(counterTag))
            {
                scriptBuilder.append("PRBAR \"");
                scriptBuilder.append(contents);
                scriptBuilder.append("\"");
                scriptBuilder.append(lineEnd);
            }
            else
            {
                scriptBuilder.append("PRBAR CNT");
                scriptBuilder.append(counter);
                scriptBuilder.append("$");
                scriptBuilder.append(lineEnd);
                counter++;
            }
        }

        return scriptBuilder.toString();
    }

    private String buildOneDCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();
        String linePassage = "?";
        String sType = "?";

        for (int i = 0; i < labelDocument.getElementCount(); i++)
        {
            Element currentBarcode = labelDocument.getElement(i);
            if (!currentBarcode.getGroupId().equals(layoutGroupId))
            {
                break;
            }

            BarcodeConfig format = new BarcodeConfig(currentBarcode.getHint(), context);
            LabelEstimator layoutContent = new LabelEstimator(currentBarcode, context,
                    null, null, null, printerProfile);

            int yOffset = 0;
            int xOffset = 0;
            String barHeight = Integer.toString((int) (Double.parseDouble(
                    currentBarcode.getText()) * scale));

            if (currentBarcode.getStyle().equals(context.getString(StringIds.option_yes)))
            {
                scriptBuilder.append("BF ON");
                scriptBuilder.append(lineEnd);

                if (currentBarcode.getAlignment().equals(context.getString(StringIds.shift_y_plus)))
                {
                    if (format.needsPadding())
                    {
                        yOffset = (int) (Double.parseDouble(currentBarcode.getRatio()) *
                                scale);
                    }
                    else
                    {
                        yOffset = (int) (6 * scale);
                    }
                }

                if (currentBarcode.getAlignment().equals(context.getString(StringIds.shift_x_minus)))
                {
                    if (format.needsPadding())
                    {
                        xOffset = -((int) (Double.parseDouble(currentBarcode.getRatio()) *
                                scale));
                    }
                    else
                    {
                        xOffset = -((int) (6 * scale));
                    }
                }

                if (currentBarcode.getAlignment().equals(context.getString(StringIds.shift_y_minus)))
                {
                    if (format.needsPadding())
                    {
                        yOffset = -((int) (Double.parseDouble(currentBarcode.getRatio()) *
                                scale));
                    }
                    else
                    {
                        yOffset = -((int) (6 * scale));
                    }
                }

                if (currentBarcode.getAlignment().equals(context.getString(StringIds.shift_x_plus)))
                {
                    if (format.needsPadding())
                    {
                        xOffset = (int) (Double.parseDouble(currentBarcode.getRatio()) *
                                scale);
                    }
                    else
                    {
                        xOffset = (int) (6 * scale);
                    }
                }
            }

            if (currentBarcode.getDirection().equals(directionOneKey))
            {
                linePassage = "1";
            }
            if (currentBarcode.getDirection().equals(directionTwoKey))
            {
                linePassage = "2";
                yOffset = -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionThreeKey))
            {
                linePassage = "3";
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset = (int) (textWidth * scale);
                yOffset += -Integer.parseInt(barHeight);
            }
            if (currentBarcode.getDirection().equals(directionFourKey))
            {
                linePassage = "4";
                double textWidth = Double.parseDouble(layoutContent.getResult());
                xOffset += Integer.parseInt(barHeight);
                yOffset = (int) (textWidth * scale - Integer.parseInt(barHeight));
            }

            double currentXPos = Double.parseDouble(currentBarcode.getOffsetX());
            double currentYPos = Double.parseDouble(currentBarcode.getOffsetY());
            double barcodeHeight = Double.parseDouble(barHeight);

            xOffset += currentXPos * scale;

            String xPos = Integer.toString(xOffset);
            String yPos = Integer.toString((int) (labelHeight - yOffset - barcodeHeight -
                    currentYPos * scale));
            String content = "";

            PaddedValue paddedValue = new PaddedValue(currentBarcode.getHint(),
                    currentBarcode.getTag2(), currentBarcode.getLabel2(), context, false);

            if (currentBarcode.getHint().equals(ean13Type))
            {
                content = "\"" + paddedValue.formatValue().substring(0, 12) + "\"";
                currentBarcode.setColor("2");
                sType = "EAN13";
            }

            if (currentBarcode.getHint().equals(ean8Type))
            {
                content = "\"" + paddedValue.formatValue().substring(0, 7) + "\"";
                sType = "EAN8";
            }

            if (currentBarcode.getHint().equals(code39Type) ||
                    currentBarcode.getHint().equals(code39AltType))
            {
                String checkDigit = "";
                if (currentBarcode.getTag2().equals(layoutGroupId))
                {
                    CheckDigitCalculator verifier = new CheckDigitCalculator(
                            currentBarcode.getLabel2(),
                            context.getResources().getString(StringIds.check_digit_code39),
                            context);
                    checkDigit = verifier.getResult();
                }
                content = "\"" + currentBarcode.getLabel2() + checkDigit + "\"";
                sType = "CODE39";
            }

            if (currentBarcode.getHint().equals(code128AType) ||
                    currentBarcode.getHint().equals(code128BType) ||
                    currentBarcode.getHint().equals(code128CType))
            {
                if (currentBarcode.getHint().equals(code128BType))
                {
                    sType = "CODE128B";
                }
                if (currentBarcode.getHint().equals(code128CType))
                {
                    sType = "CODE128C";
                }
                if (currentBarcode.getHint().equals(code128AType))
                {
                    sType = "CODE128A";
                }
                content = "\"" + currentBarcode.getLabel2() + "\"";
            }

            scriptBuilder.append("PP ");
            scriptBuilder.append(xPos);
            scriptBuilder.append(",");
            scriptBuilder.append(yPos);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("AN 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("DIR ");
            scriptBuilder.append(linePassage);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("BARSET ");
            scriptBuilder.append("\"");
            scriptBuilder.append(sType);
            scriptBuilder.append("\",");
            scriptBuilder.append(currentBarcode.getColor());
            scriptBuilder.append(",");
            scriptBuilder.append(currentBarcode.getFontName());
            scriptBuilder.append(",");
            scriptBuilder.append(currentBarcode.getRatio());
            scriptBuilder.append(",");
            scriptBuilder.append(barHeight);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("");

            if (!currentBarcode.getTag().equals(counterTag))
            {
                scriptBuilder.append("PRBAR ");
                scriptBuilder.append(content);
                scriptBuilder.append(lineEnd);
            }
            else
            {
                scriptBuilder.append("PRBAR CNT");
                scriptBuilder.append(counter);
                scriptBuilder.append("$");
                scriptBuilder.append(lineEnd);
                counter++;
            }
        }

        return scriptBuilder.toString();
    }

    private String buildSerialCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();
        int i = 0;

        for (i = 0; i < labelDocument.getElementCount(); i++)
        {
            if (labelDocument.getElement(i).getTag().equals(resources.getString(
                    StringIds.serial_counter)))
            {
                scriptBuilder.append(new CounterRecord(labelDocument.getElement(i).getCounter(),
                        jobName, context).buildScript(counter + 1));
                counter++;
            }
        }

        for (i = 0; i < labelDocument.getShapeCount(); i++)
        {
            if (labelDocument.getShape(i).getTag().equals(resources.getString(StringIds.serial_counter)))
            {
                scriptBuilder.append(new CounterRecord(labelDocument.getShape(i).getCounter(),
                        jobName, context).buildScript(counter + 1));
                counter++;
            }
        }

        for (i = 0; i < labelDocument.getStickerCount(); i++)
        {
            if (labelDocument.getSticker(i).getTag().equals(resources.getString(StringIds.serial_counter)))
            {
                scriptBuilder.append(new CounterRecord(labelDocument.getSticker(i).getCounter(),
                        jobName, context).buildScript(counter + 1));
                counter++;
            }
        }

        for (i = 0; i < labelDocument.getBadgeCount(); i++)
        {
            if (labelDocument.getBadge(i).getTag().equals(resources.getString(StringIds.serial_counter)))
            {
                scriptBuilder.append(new CounterRecord(labelDocument.getBadge(i).getCounter(),
                        jobName, context).buildScript(counter + 1));
                counter++;
            }
        }

        for (i = 0; i < labelDocument.getTextCount(); i++)
        {
            if (labelDocument.getText(i).getTag().equals(resources.getString(StringIds.serial_counter)))
            {
                scriptBuilder.append(new CounterRecord(labelDocument.getText(i).getCounter(),
                        jobName, context).buildScript(counter + 1));
                counter++;
            }
        }

        for (i = 0; i < labelDocument.getImageCount(); i++)
        {
            if (labelDocument.getImage(i).getTag().equals(resources.getString(StringIds.serial_counter)))
            {
                scriptBuilder.append(new CounterRecord(labelDocument.getImage(i).getCounter(),
                        jobName, context).buildScript(counter + 1));
                counter++;
            }
        }

        for (i = 0; i < labelDocument.getMarkerCount(); i++)
        {
            if (labelDocument.getMarker(i).getSize().equals(resources.getString(StringIds.serial_counter)))
            {
                scriptBuilder.append(new CounterRecord(labelDocument.getMarker(i).getExtra(),
                        jobName, context).buildScript(counter + 1));
                counter++;
            }
        }

        for (i = 0; i < labelDocument.getLayerCount(); i++)
        {
            if (labelDocument.getLayer(i).getSize().equals(resources.getString(StringIds.serial_counter)))
            {
                scriptBuilder.append(new CounterRecord(labelDocument.getLayer(i).getExtra(),
                        jobName, context).buildScript(counter + 1));
                counter++;
            }
        }

        return scriptBuilder.toString();
    }

    private String buildEllipseCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();

        for (int i = 0; i < labelDocument.getDrawingCount(); i++)
        {
            DrawElement currentDrawing = labelDocument.getDrawing(i);
            double lineWidth = Double.parseDouble(labelDocument.getDrawing(i).
                    getFilePath()) * scale;
            int height = (int) (Double.parseDouble(labelDocument.getDrawing(i).getHeight()) *
                    scale);
            int width = (int) (Double.parseDouble(labelDocument.getDrawing(i).getY2()) * scale);
            String widthText = labelDocument.getDrawing(i).getY2();
            String heightText = labelDocument.getDrawing(i).getHeight();

            Paint stroke = new Paint();
            stroke.setColor(Color.BLACK);
            stroke.setStyle(Paint.Style.STROKE);

            if (lineWidth < 1)
            {
                lineWidth = 1;
            }
            stroke.setStrokeWidth((float) lineWidth);

            int startY = height;

            if (labelDocument.getDrawing(i).getWidth().equals(resources.getString(
                    StringIds.rotation_90)))
            {
                startY = width;
            }
            Bitmap barcodeImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            int offset = (int) (lineWidth / 2);
            RectF innerRect = new RectF(offset + 0, offset, width - offset,
                    height - offset);

            // Construct a canvas to do the drawing
            Canvas canvas = new Canvas();
            canvas.setBitmap(barcodeImage);
            canvas.drawColor(Color.WHITE);
            canvas.drawOval(innerRect, stroke);

            String yPos = Integer.toString((int) (labelHeight - startY - Double.parseDouble(
                    labelDocument.getDrawing(i).getAngle()) * scale));

            scriptBuilder.append(bitmapToCommands(barcodeImage, widthText, heightText,
                    currentDrawing.getMimeType(), yPos,
                    currentDrawing.getWidth(), "PICTURE" + i, true));
        }
        return scriptBuilder.toString();
    }

    private String buildRunFooter()
    {
        String scriptBody = "";
        scriptBody += "LAYOUT RUN \"\"" + lineEnd;
        scriptBody += "PF " + jobName + lineEnd;
        scriptBody += "PRINT KEY OFF";

        return scriptBody;
    }

    private String buildInitHeader()
    {
        return "INPUT OFF\n" + "VERBOFF\n" + "INPUT ON\n" + "SYSVAR(48) = 0\n" +
                "ERROR 15,\"FONT NOT FOUND\"\n" + "ERROR 18,\"DISK FULL\"\n" +
                "ERROR 26,\"PARAMETER TOO LARGE\"\n" + "ERROR 27,\"PARAMETER TOO SMALL\"\n" +
                "ERROR 37,\"CUTTER DEVICE NOT FOUND\"\n" +
                "ERROR 1003,\"FIELD OUT OF LABEL\"\n" + "SYSVAR(35)=0\n";
    }

    private String buildHoneywellSetup()
    {
        String script = "OPEN \"tmp:setup.sys\" for output as #1" + lineEnd;

        double feedAdjust = (Double.parseDouble(printerProfile.getSpeed()) - 18.5) * scale;
        int adjustLength = (int) feedAdjust;

        script += "PRINT#1,\"Printing,Media,Start Adjust," + adjustLength +
                "\"" + lineEnd;
        script += "PRINT#1,\"Printing,Media,Print Area,Media Margin (X)," + (int)
                (Double.parseDouble(printerProfile.getHeight()) * scale) +
                "\"" + lineEnd;
        script += "PRINT#1,\"Printing,Media,Print Area,Media Width," + (int)
                (Double.parseDouble(ConfigItem.getSharedPath()) * scale) +
                "\"" + lineEnd;
        script += "PRINT#1,\"Printing,Media,Print Area,Media Length," + (int)
                (Double.parseDouble(ConfigItem.getSharedLabel()) * scale) +
                "\"" + lineEnd;

        String mediaCalibrationMode = "Continuous Fix Len";

        if (labelDocument.getSettings().getKind().equals(context.getString(
                StringIds.media_gap_1)) || labelDocument.getSettings().getKind().equals(context.getString(
                StringIds.media_gap_2)) || labelDocument.getSettings().getKind().equals(context.getString(
                StringIds.media_gap_3)))
        {
            script += "PRINT#1,\"Printing,Media,Media Calibration Mode,Slow\"\n";
            script += "PRINT#1,\"Printing,Media,Length (Slow Mode),0\"\n";
            mediaCalibrationMode = "Media With Gaps";
        }

        if (labelDocument.getSettings().getKind().equals(context.getString(
                StringIds.media_mark_1)) || labelDocument.getSettings().getKind().equals(context.getString(
                StringIds.media_mark_2)))
        {
            mediaCalibrationMode = "Black Mark";
        }

        script += "PRINT#1,\"Printing,Media,Media Type," + mediaCalibrationMode + "\"" + lineEnd;

        if (printerProfile.getPrintMethod().equals(resources.getString(StringIds.print_method_transfer_1)) ||
                printerProfile.getPrintMethod().equals(resources.getString(StringIds.print_method_transfer_2)))
        {
            script += "PRINT#1,\"Printing,Media,Print Method,Ribbon (TTR)\"" + lineEnd;
        }

        if (printerProfile.getPrintMethod().equals(resources.getString(StringIds.print_method_direct)))
        {
            script += "PRINT#1,\"Printing,Media,Print Method,No Ribbon (DT)\"" + lineEnd;
        }

        script += "PRINT#1,\"Printing,Print Quality,Darkness," + printerProfile.getWidth() +
                "\"" + lineEnd;
        script += "PRINT#1,\"Printing,Print Quality,Print Speed," + printerProfile.getDensity() +
                "\"" + lineEnd;

        script += "PRINT#1,\"Printing,Media,Clip Default,On\"" + lineEnd;
        script += "CLOSE #1\n";
        script += "Setup \"tmp:setup.sys\"\n";
        script += "Kill \"tmp:setup.sys\"" + lineEnd;
        script += "CLIP ON" + lineEnd;
        script += "CLIP BARCODE ON" + lineEnd;
        script += "LBLCOND 3,2" + lineEnd;

        String printDevice = printerProfile.getCopies();

        if (!printDevice.equals(resources.getString(StringIds.device_none)))
        {
            DeviceDetails cutterDetails = new CutterDatabase(context).findByName(printDevice);
            String pageMode = resources.getString(StringIds.value_enabled);
            String cutterState = "OFF";

            if (cutterDetails != null && cutterDetails.getName().equals(pageMode) &&
                    !cutterDetails.getAddress().equals(resources.getString(StringIds.value_none)))
            {
                String cutLength = Integer.toString((int) (Double.parseDouble(
                        cutterDetails.getModel()) * scale));
                cutterState = cutLength + " ON";
            }

            script += "CUT " + cutterState + lineEnd;

            SettingEntry pauseDetails = new ApplicatorDatabase(context).findByName(printDevice);
            String pauseState = "OFF";

            if (pauseDetails != null && pauseDetails.getValue().equals("YES") &&
                    !pauseDetails.getKey().equals(resources.getString(StringIds.value_none)))
            {
                pauseState = "ON";
            }

            ConnectionCredentials dispenserDetails = new DispenserListDatabase(context).findByName(
                    printDevice);
            String measureCommand = pauseState;

            if (dispenserDetails != null && dispenserDetails.getPort().equals(pageMode) &&
                    !dispenserDetails.getHost().equals(resources.getString(StringIds.value_none)))
            {
                measureCommand = "ON";
            }

            script += "LTS& " + measureCommand + lineEnd;
            script += "CLL" + lineEnd;
            script += "OPTIMIZE \"BATCH\" ON" + lineEnd;
        }

        return script;
    }

    private String buildSetupCommands()
    {
        String script = "OPEN \"tmp:setup.sys\" FOR OUTPUT AS #1" + lineEnd;

        double feedAdjust = (Double.parseDouble(printerProfile.getSpeed()) - 12.5) * scale;
        int adjustLength = (int) feedAdjust;

        script += "PRINT#1,\"FEEDADJ,STARTADJ," + adjustLength +
                "\"" + lineEnd;
        script += "PRINT#1,\"MEDIA,MEDIA SIZE,XSTART," + (int)
                (Double.parseDouble(printerProfile.getHeight()) * scale) +
                "\"" + lineEnd;
        script += "PRINT#1,\"MEDIA,MEDIA SIZE,WIDTH," + (int)
                (Double.parseDouble(ConfigItem.getSharedPath()) * scale) +
                "\"" + lineEnd;
        script += "PRINT#1,\"MEDIA,MEDIA SIZE,LENGTH," + (int)
                (Double.parseDouble(ConfigItem.getSharedLabel()) * scale) +
                "\"" + lineEnd;

        String mediaCalibrationMode = "FIX.LENGTH.STRIP";

        if (labelDocument.getSettings().getKind().equals(context.getString(
                StringIds.media_gap_1)) || labelDocument.getSettings().getKind().equals(context.getString(
                StringIds.media_gap_2)) || labelDocument.getSettings().getKind().equals(context.getString(
                StringIds.media_gap_3)))
        {
            mediaCalibrationMode = "LABEL (w GAPS)";
        }

        if (labelDocument.getSettings().getKind().equals(context.getString(
                StringIds.media_mark_1)) || labelDocument.getSettings().getKind().equals(context.getString
                (StringIds.media_mark_2)))
        {
            mediaCalibrationMode = "TICKET.(w.MARK)";
        }

        script += "PRINT#1,\"MEDIA,MEDIA TYPE," + mediaCalibrationMode + "\"" + lineEnd;

        if (printerProfile.getPrintMethod().equals(resources.getString(StringIds.print_method_transfer_1)) ||
                printerProfile.getPrintMethod().equals(resources.getString(StringIds.print_method_transfer_2)))
        {
            script += "PRINT#1,\"MEDIA,PAPER TYPE,TRANSFER\"" + lineEnd;
        }

        if (printerProfile.getPrintMethod().equals(resources.getString(StringIds.print_method_direct)))
        {
            script += "PRINT#1,\"MEDIA,DIRECT.THERMAL\"" + lineEnd;
        }

        script += "PRINT#1,\"MEDIA,CONTRAST," + printerProfile.getWidth() + "\"" + lineEnd;
        script += "PRINT#1,\"PRINT DEFS,PRINT SPEED," + printerProfile.getDensity() + "\"" +
                lineEnd;

        script += "CLOSE #1\n";
        script += "Setup \"tmp:setup.sys\"\n";
        script += "Kill \"tmp:setup.sys\"" + lineEnd;
        script += "CLIP ON" + lineEnd;
        script += "CLIP BARCODE ON" + lineEnd;
        script += "LBLCOND 3,2" + lineEnd;

        String printDevice = printerProfile.getCopies();

        if (!printDevice.equals(resources.getString(StringIds.device_none)))
        {
            DeviceDetails cutterDetails = new CutterDatabase(context).findByName(printDevice);
            String pageMode = resources.getString(StringIds.value_enabled);
            String cutterState = "OFF";

            if (cutterDetails != null && cutterDetails.getName().equals(pageMode) &&
                    !cutterDetails.getAddress().equals(resources.getString(StringIds.value_none)))
            {
                String cutLength = Integer.toString((int) (Double.parseDouble(
                        cutterDetails.getModel()) * scale));
                cutterState = cutLength + " ON";
            }

            script += "CUT " + cutterState + lineEnd;

            SettingEntry pauseDetails = new ApplicatorDatabase(context).findByName(printDevice);
            String pauseState = "OFF";

            if (pauseDetails != null && pauseDetails.getValue().equals("YES") &&
                    !pauseDetails.getKey().equals(resources.getString(StringIds.value_none)))
            {
                pauseState = "ON";
            }

            ConnectionCredentials dispenserDetails = new DispenserListDatabase(context).findByName(
                    printDevice);
            String measureCommand = pauseState;

            if (dispenserDetails != null && dispenserDetails.getPort().equals(pageMode) &&
                    !dispenserDetails.getHost().equals(resources.getString(StringIds.value_none)))
            {
                measureCommand = "ON";
            }

            script += "LTS& " + measureCommand + lineEnd;
            script += "CLL" + lineEnd;
            script += "OPTIMIZE \"BATCH\" ON" + lineEnd;
        }

        return script;
    }

    private String buildLineCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();
        String linePassage;
        int yOffset = 0;
        int xOffset = 0;
        String barHeight = "";
        String lineWidth = "";
        String lineLength = "";

        for (int i = 0; i < labelDocument.getFrameCount(); i++)
        {
            SavedItem currentPenLine = labelDocument.getFrame(i);
            if (!currentPenLine.getTag().equals(layoutGroupId))
            {
                break;
            }

            if (currentPenLine.getSize().equals(lineDirectionKey))
            {
                linePassage = "1";
            }
            else
            {
                linePassage = "2";
            }

            barHeight = Integer.toString((int) (Double.parseDouble(
                    currentPenLine.getNote()) * scale));
            lineWidth = Integer.toString((int) (Double.parseDouble(
                    currentPenLine.getExtra()) * scale));

            xOffset = (int) (Double.parseDouble(currentPenLine.getLabel()) * scale);
            yOffset = labelHeight - (int) (Double.parseDouble(
                    currentPenLine.getKind()) * scale);

            lineLength = Integer.toString(xOffset);
            String yPos = Integer.toString(yOffset);

            scriptBuilder.append("PP ");
            scriptBuilder.append(lineLength);
            scriptBuilder.append(",");
            scriptBuilder.append(yPos);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("AN 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("DIR ");
            scriptBuilder.append(linePassage);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("PL ");
            scriptBuilder.append(lineWidth);
            scriptBuilder.append(",");
            scriptBuilder.append(barHeight);
            scriptBuilder.append(lineEnd);
        }
        return scriptBuilder.toString();
    }

    private String buildTextRenderCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();

        for (int i = 0; i < labelDocument.getLayerCount(); i++)
        {
            TextPaginator paginator = new TextPaginator(this.context,
                    labelDocument.getLayer(i));
            ArrayList<ItemBase> items = paginator.getPieces();

            scriptBuilder.append(buildTextItems(items));
        }

        return scriptBuilder.toString();
    }

    private String buildImageCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();

        for (int i = 0; i < labelDocument.getNoteCount(); i++)
        {
            ThumbnailItem currentImage = labelDocument.getNote(i);
            Bitmap sourceImage;

            if (currentImage.getSummary().equals(context.getString(StringIds.value_none)))
            {
                int bitmapId = Drawables.default_image;
                sourceImage = BitmapFactory.decodeResource(this.context.getResources(), bitmapId);
            }
            else
            {
                sourceImage = BitmapFactory.decodeFile(currentImage.getSummary());
            }

            if (sourceImage == null)
            {
                continue;
            }

            BitmapScaler imageScaler = new BitmapScaler();
            int imageWidth = (int) (Double.parseDouble(currentImage.getNote()) * scale);
            int imageHeight = (int) (Double.parseDouble(currentImage.getExtra()) * scale);

            Bitmap preparedImage = imageScaler.scaleBitmap(sourceImage, imageWidth, imageHeight);

            int layerHeight = imageHeight;
            String contentHeight = currentImage.getNote();

            String yPos = Integer.toString((int) (labelHeight - layerHeight -
                    Double.parseDouble(currentImage.getKind()) * scale));

            scriptBuilder.append(bitmapToCommands(preparedImage, contentHeight,
                    currentImage.getExtra(), currentImage.getLabel(), yPos,
                    currentImage.getSize(), "PICTURE" + i, true));
        }

        return scriptBuilder.toString();
    }

    private String buildBoxCommands()
    {
        StringBuilder scriptBuilder = new StringBuilder();

        for (int i = 0; i < labelDocument.getSectionCount(); i++)
        {
            LayoutItem currentLayout = labelDocument.getSection(i);
            if (!currentLayout.getSubtitle().equals(layoutGroupId))
            {
                break;
            }

            String heightText;
            String width;

            if (currentLayout.getSize().equals(directionOneKey))
            {
                heightText = currentLayout.getExtra();
                width = currentLayout.getRegion();
            }
            else
            {
                heightText = currentLayout.getRegion();
                width = currentLayout.getExtra();
            }

            String thickness = Integer.toString((int) (Double.parseDouble(
                    currentLayout.getAuthor()) * scale));
            String yBottom = Integer.toString(Integer.parseInt(thickness) +
                    (int) (Double.parseDouble(heightText) * scale));
            String xBottom = Integer.toString(Integer.parseInt(thickness) +
                    (int) (Double.parseDouble(width) * scale));
            String position = Integer.toString((int) (Double.parseDouble(
                    currentLayout.getLabel()) * scale));

            String xPos = position;
            String yPos = Integer.toString(labelHeight - Integer.parseInt(xBottom) -
                    (int) (Double.parseDouble(currentLayout.getKind()) * scale));

            scriptBuilder.append("PP ");
            scriptBuilder.append(xPos);
            scriptBuilder.append(",");
            scriptBuilder.append(yPos);
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("DIR 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("AN 1");
            scriptBuilder.append(lineEnd);
            scriptBuilder.append("PRBOX ");
            scriptBuilder.append(xBottom);
            scriptBuilder.append(",");
            scriptBuilder.append(yBottom);
            scriptBuilder.append(",");
            scriptBuilder.append(thickness);
            scriptBuilder.append(lineEnd);
        }

        return scriptBuilder.toString();
    }

    private String buildTextFieldCommands()
    {
        ArrayList<ItemBase> items = labelDocument.getMarkers();
        return buildTextItems(items);
    }

    private String buildTextItems(ArrayList<ItemBase> items)
    {
        StringBuilder scriptBuilder = new StringBuilder();
        int yOffset = 0;
        int xOffset = 0;

        for (int i = 0; i < items.size(); i++)
        {
            ItemBase currentItem = items.get(i);
            if (currentItem == null)
            {
                break;
            }

            if (currentItem.getNote() == null)
            {
                currentItem.setNote(resources.getString(StringIds.option_yes));
            }

            if (currentItem.getNote().equals(resources.getString(StringIds.option_no)))
            {
                break;
            }

            String typeName = "Swiss 721 BT";
            if (currentItem.getSize().equals(resources.getString(StringIds.serial_counter)))
            {
                currentItem.setDate("Swiss 721 BT");
            }

            FontProfile fontProfiles = new FontProfile(context, currentItem.getDate());
            String fontSize = "0";

            if (fontProfiles.getAndroidFont() && !currentItem.getSize().equals(counterTag) &&
                    !preview)
            {
                // Android fonts are rendered to a bitmap and sent as an image
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setTextSize((int) (Double.parseDouble(currentItem.getCategory()) * scale *
                        1.35));

                Typeface typeFace = Typeface.SANS_SERIF;
                if (currentItem.getDate().equals("Android Serif"))
                {
                    typeFace = Typeface.SERIF;
                }
                if (currentItem.getDate().equals("Android Sans Serif"))
                {
                    typeFace = Typeface.SANS_SERIF;
                }
                if (currentItem.getDate().equals("Android Monospace"))
                {
                    typeFace = Typeface.MONOSPACE;
                }

                if (currentItem.getSubtitle().equals(resources.getString(StringIds.style_bold)))
                {
                    if (fontProfiles.getBold())
                    {
                        paint.setTypeface(Typeface.create(typeFace, Typeface.BOLD));
                    }
                }

                if (currentItem.getSubtitle().equals(resources.getString(StringIds.style_italic)))
                {
                    if (fontProfiles.getItalic())
                    {
                        paint.setTypeface(Typeface.create(typeFace, Typeface.ITALIC));
                    }
                }

                if (currentItem.getSubtitle().equals(resources.getString(StringIds.style_bold_italic)))
                {
                    if (fontProfiles.getItalic())
                    {
                        paint.setTypeface(Typeface.create(typeFace, Typeface.BOLD_ITALIC));
                    }
                }

                Rect rect = new Rect();

                paint.getTextBounds(currentItem.getLabel(), 0, currentItem.getLabel().length(),
                        rect);

                float textWidth = currentItem.getLabel().length() *
                        Float.parseFloat(currentItem.getTag()) +
                        (currentItem.getLabel().length() - 1) *
                                (Float.parseFloat(currentItem.getTag()) / 3.0F);
                double spacedWidth = textWidth;
                float widthScale = (float) (scale * spacedWidth / rect.width());

                if ((currentItem.getKind().equals(resources.getString(StringIds.rotation_90)) ||
                        currentItem.getKind().equals(resources.getString(StringIds.rotation_270))) &&
                        currentItem.getLabel().length() > 5)
                {
                    widthScale = (float) (widthScale * 1.06);
                }

                paint.setTextScaleX(widthScale);

                int padding = (int) (textWidth / 4.0F);
                if (padding == 0)
                {
                    padding++;
                }

                double extraHeight = Double.parseDouble(currentItem.getCategory()) / 3.0;
                float paddedWidth = textWidth + padding;
                int bitmapWidth = (int) (Double.parseDouble(Float.toString(paddedWidth)) * scale);
                int bitmapHeight = (int) ((Double.parseDouble(currentItem.getCategory()) +
                        extraHeight) * scale);

                Bitmap bitmap;

                try
                {
                    bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                }
                catch (IllegalArgumentException e)
                {
                    logger.logError(LabelCommandBuilder2.class.getSimpleName(),
                            new Object()
                            {
                            }.getClass().getEnclosingMethod().getName(),
                            e.getMessage());
                    Toast.makeText(this.context, resources.getString(StringIds.error_text_image),
                            Toast.LENGTH_LONG).show();
                    return scriptBuilder.toString();
                }

                String xPos = currentItem.getX();
                String yPos = currentItem.getY();

                if (currentItem.getKind().equals(this.directionOneKey))
                {
                    yPos = Integer.toString((int) (labelHeight - Double.parseDouble(
                            currentItem.getY()) * scale - Double.parseDouble(
                            currentItem.getY()) * scale / 8.0));
                }

                if (currentItem.getKind().equals(this.directionTwoKey))
                {
                    xPos = Double.toString(Double.parseDouble(currentItem.getX()) -
                            extraHeight);

                    yPos = Integer.toString((int) (labelHeight - Double.parseDouble(
                            currentItem.getY()) * scale - paddedWidth * scale));
                }

                if (currentItem.getKind().equals(this.directionThreeKey))
                {
                    xPos = Double.toString(Double.parseDouble(currentItem.getX()) -
                            spacedWidth - padding);

                    yPos = Integer.toString((int) (labelHeight - Double.parseDouble(
                            currentItem.getY()) * scale - Double.parseDouble(
                            currentItem.getCategory()) * scale));

                    if (Double.parseDouble(yPos) < 0)
                    {
                        yPos = "0";
                    }
                }

                if (currentItem.getKind().equals(this.directionFourKey))
                {
                    xPos = Double.toString(Double.parseDouble(currentItem.getX()) -
                            Double.parseDouble(currentItem.getCategory()));

                    yPos = Integer.toString((int) (labelHeight - Double.parseDouble(
                            currentItem.getY()) * scale));
                }

                if (Double.parseDouble(xPos) < 0)
                {
                    xPos = "0";
                }

                if (Double.parseDouble(yPos) < 0)
                {
                    yPos = "0";
                }

                Canvas canvas = new Canvas();
                canvas.setBitmap(bitmap);

                canvas.drawText(currentItem.getLabel(), 1.0F,
                        (int) (Double.parseDouble(currentItem.getCategory()) * scale), paint);

                String widthScaleText = Float.toString(paddedWidth);
                String yPosText = Double.toString(Double.parseDouble(
                        currentItem.getCategory()) + extraHeight);

                scriptBuilder.append(bitmapToCommands(bitmap, widthScaleText, yPosText,
                        xPos, yPos, currentItem.getKind(), "TEXT" + i, false));
            }
            else
            {
                if (!currentItem.getDate().equals(resources.getString(StringIds.default_font)) &&
                        fontProfiles.getStretched())
                {
                    typeName = currentItem.getDate();
                }

                if (currentItem.getSubtitle().equals(resources.getString(StringIds.style_italic)) ||
                        currentItem.getSubtitle().equals(resources.getString(StringIds.style_bold_italic)))
                {
                    fontSize = "15";
                }

                String cellX = Integer.toString((int) (Double.parseDouble(
                        currentItem.getTag()) / 0.2));
                String cellY = Integer.toString((int) (Double.parseDouble(
                        currentItem.getCategory()) / 0.2));
                double baselineHeight = Double.parseDouble(cellY) * 0.67;

                String height = Integer.toString((int) (Double.parseDouble(cellY) * 0.9));
                int ratio = (int) (Double.parseDouble(cellX) / baselineHeight * 100.0);

                Paint paint = new Paint();
                Rect rect = new Rect();

                paint.getTextBounds(currentItem.getLabel(), 0, currentItem.getLabel().length(),
                        rect);

                String linePassage;

                if (currentItem.getKind().equals(resources.getString(StringIds.rotation_270)))
                {
                    xOffset = (int) (Double.parseDouble(currentItem.getCategory()) * (scale * 0.4));
                    linePassage = "4";
                }
                else if (currentItem.getKind().equals(resources.getString(StringIds.rotation_90)))
                {
                    xOffset = -(int) Double.parseDouble(height);
                    linePassage = "2";
                    yOffset = 0;
                }
                else if (currentItem.getKind().equals(resources.getString(StringIds.rotation_180)))
                {
                    yOffset = (int) (Double.parseDouble(currentItem.getCategory()) * (scale * 0.6));
                    linePassage = "3";
                }
                else
                {
                    yOffset = -(int) (Double.parseDouble(currentItem.getCategory()) * (scale * 0.4));
                    linePassage = "1";
                    xOffset = 0;
                }

                String componentPos = Integer.toString((int) (Double.parseDouble(
                        currentItem.getX()) * scale) + xOffset);
                String componentContent = Integer.toString((int) (labelHeight -
                        Double.parseDouble(currentItem.getY()) * scale) + yOffset);

                scriptBuilder.append("PP ");
                scriptBuilder.append(componentPos);
                scriptBuilder.append(",");
                scriptBuilder.append(componentContent);
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("AN 1");
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("DIR ");
                scriptBuilder.append(linePassage);
                scriptBuilder.append(lineEnd);
                scriptBuilder.append("FT \"");
                scriptBuilder.append(typeName);
                scriptBuilder.append("\"");
                scriptBuilder.append(",");
                scriptBuilder.append(height);
                scriptBuilder.append(",");
                scriptBuilder.append(fontSize);
                scriptBuilder.append(",");
                scriptBuilder.append(Integer.toString(ratio));
                scriptBuilder.append(lineEnd);

                if (!currentItem.getSize().equals(counterTag))
                {
                    scriptBuilder.append("PT \"");
                    scriptBuilder.append(currentItem.getLabel());
                    scriptBuilder.append("\"");
                }
                else
                {
                    scriptBuilder.append("PT CNT" + counter + "$");
                    counter++;
                }

                scriptBuilder.append(lineEnd);
            }
        }

        return scriptBuilder.toString();
    }

    private void initSettings()
    {
        this.lineEnd = "\n";
        String endType = this.lineEnd + "^FS" + this.lineEnd;

        this.directionOneKey = this.resources.getString(StringIds.rotation_0);
        this.directionTwoKey = this.resources.getString(StringIds.rotation_90);
        this.directionThreeKey = this.resources.getString(StringIds.rotation_180);
        this.directionFourKey = this.resources.getString(StringIds.rotation_270);
        this.lineDirectionKey = this.resources.getString(StringIds.line_horizontal);

        this.ean13Type = this.resources.getString(StringIds.barcode_ean13);
        this.ean8Type = this.resources.getString(StringIds.barcode_ean8);
        this.code39Type = this.resources.getString(StringIds.barcode_code39);
        this.code39AltType = this.resources.getString(StringIds.barcode_code39_alt);
        this.code128AType = this.resources.getString(StringIds.barcode_code128a);
        this.code128BType = this.resources.getString(StringIds.barcode_code128b);
        this.code128CType = this.resources.getString(StringIds.barcode_code128c);
        this.counterTag = this.resources.getString(StringIds.serial_counter);
        this.layoutGroupId = this.context.getResources().getString(StringIds.value_true);
        PrinterSettings2 printerDetails = new PrinterSettings2(this.context,
                printerProfile.getModel(), printerProfile.getAddress());
        this.scale = Double.parseDouble(printerDetails.getModelName());
        labelDocument.getSettings();
        this.labelHeight = (int) (Double.parseDouble(ConfigItem.getSharedLabel()) * scale);
    }

    private String bitmapToCommands(Bitmap bitmap, String width, String height,
                                    String xPos, String yPos, String direction, String name,
                                    boolean threshold)
    {
        int primarySize;
        int secondarySize;
        int[][] sourceValues;

        if (!direction.equals(directionOneKey) && !direction.equals(directionThreeKey))
        {
            primarySize = (int) (Double.parseDouble(width) * scale);
            secondarySize = (int) (Double.parseDouble(height) * scale);
            sourceValues = new int[secondarySize][primarySize];
        }
        else
        {
            primarySize = (int) (Double.parseDouble(height) * scale);
            secondarySize = (int) (Double.parseDouble(width) * scale);
            sourceValues = new int[primarySize][secondarySize];
        }

        int finalWidth = 0;
        int finalHeight = 0;

        // Sample the bitmap into a bit matrix, rotated according to the direction
        if (direction.equals(directionOneKey))
        {
            for (int y = 0; y < primarySize; y++)
            {
                for (int x = 0; x < secondarySize; x++)
                {
                    int pixel = bitmap.getPixel(x, y);
                    int isSet = 0;

                    if (pixel == Color.BLACK)
                    {
                        isSet = 1;
                    }

                    if (threshold && Color.alpha(pixel) != 0)
                    {
                        if ((((pixel >> 16) & 0xFF) < 100)
                                || (((pixel >> 8) & 0xFF) < 100)
                                || ((pixel & 0xFF) < 100))
                        {
                            isSet = 1;
                        }
                    }

                    sourceValues[y][x] = isSet;
                }
            }

            finalWidth = (int) (Double.parseDouble(height) * this.scale);
            finalHeight = (int) (Double.parseDouble(width) * this.scale);
        }
        else if (direction.equals(directionTwoKey))
        {
            for (int x = 0; x < primarySize; x++)
            {
                int y2 = 0;

                for (int y = secondarySize - 1; y >= 0; y--)
                {
                    int pixel = bitmap.getPixel(x, y);
                    int isSet = 0;

                    if (pixel == Color.BLACK)
                    {
                        isSet = 1;
                    }

                    if (threshold && Color.alpha(pixel) != 0)
                    {
                        if ((((pixel >> 16) & 0xFF) < 100)
                                || (((pixel >> 8) & 0xFF) < 100)
                                || ((pixel & 0xFF) < 100))
                        {
                            isSet = 1;
                        }
                    }

                    sourceValues[y2][x] = isSet;
                    y2++;
                }
            }

            finalWidth = (int) (Double.parseDouble(width) * this.scale);
            finalHeight = (int) (Double.parseDouble(height) * this.scale);
        }
        else if (direction.equals(directionThreeKey))
        {
            int x2 = 0;

            for (int x = primarySize - 1; x >= 0; x--)
            {
                int y2 = 0;

                for (int y = secondarySize - 1; y >= 0; y--)
                {
                    int pixel = bitmap.getPixel(y, x);
                    int isSet = 0;

                    if (pixel == Color.BLACK)
                    {
                        isSet = 1;
                    }

                    if (threshold && Color.alpha(pixel) != 0)
                    {
                        if ((((pixel >> 16) & 0xFF) < 100)
                                || (((pixel >> 8) & 0xFF) < 100)
                                || ((pixel & 0xFF) < 100))
                        {
                            isSet = 1;
                        }
                    }

                    sourceValues[x2][y2] = isSet;
                    y2++;
                }

                x2++;
            }

            finalWidth = (int) (Double.parseDouble(height) * this.scale);
            finalHeight = (int) (Double.parseDouble(width) * this.scale);
        }
        else if (direction.equals(directionFourKey))
        {
            int x2 = 0;

            for (int x = primarySize - 1; x >= 0; x--)
            {
                for (int y = 0; y < secondarySize; y++)
                {
                    int pixel = bitmap.getPixel(x, y);
                    int isSet = 0;

                    if (pixel == Color.BLACK)
                    {
                        isSet = 1;
                    }

                    if (threshold && Color.alpha(pixel) != 0)
                    {
                        if ((((pixel >> 16) & 0xFF) < 100)
                                || (((pixel >> 8) & 0xFF) < 100)
                                || ((pixel & 0xFF) < 100))
                        {
                            isSet = 1;
                        }
                    }

                    sourceValues[y][x2] = isSet;
                }

                x2++;
            }

            finalWidth = (int) (Double.parseDouble(width) * this.scale);
            finalHeight = (int) (Double.parseDouble(height) * this.scale);
        }

        int[][] calculatedValues = new int[finalWidth][finalHeight];

        int ratio = 1;

        for (int x = 0; x < finalWidth; x++)
        {
            int mappedX = (int) ((double) x / ratio);

            for (int y = 0; y < finalHeight; y++)
            {
                int mappedY = (int) ((double) y / ratio);

                if (mappedX < primarySize && mappedY < secondarySize)
                {
                    if (!direction.equals(directionOneKey) && !direction.equals(directionThreeKey))
                    {
                        calculatedValues[x][y] = sourceValues[mappedY][mappedX];
                    }
                    else
                    {
                        calculatedValues[x][y] = sourceValues[mappedX][mappedY];
                    }
                }
            }
        }

        // Run-length encode every row: alternating run lengths of clear and set pixels
        StringBuilder script = new StringBuilder();
        String nullChar = Character.toString('\0');
        int prBufSize = 6;

        for (int j = 0; j < finalWidth; j++)
        {
            StringBuilder delimiter = new StringBuilder();
            String buffer = "";
            int i = 0;
            int runLength = 0;
            String current = "";
            String previous = "";

            while (i < finalHeight)
            {
                current = Integer.toString(calculatedValues[j][i]);

                if (previous.equals(""))
                {
                    // A row starting with a set pixel begins with an empty clear run
                    if (current.equals("1"))
                    {
                        delimiter.append(nullChar);
                        buffer = buffer + "0|";
                    }
                    runLength++;
                }
                else if (previous.equals(current))
                {
                    runLength++;
                    if (runLength == 127)
                    {
                        delimiter.append(Character.toString((char) runLength));
                        delimiter.append(nullChar);
                        buffer = buffer + runLength + "|0|";
                        runLength = 0;
                    }
                }
                else
                {
                    delimiter.append(Character.toString((char) runLength));
                    buffer = buffer + runLength + "|";
                    runLength = 1;
                }

                i++;
                previous = current;
            }

            delimiter.append(Character.toString((char) runLength));
            buffer = buffer + runLength + "|";

            if (current.equals("1"))
            {
                delimiter.append(nullChar);
            }

            prBufSize += delimiter.length();
            script.append(delimiter);
            delimiter.setLength(0);
        }

        String xText = Integer.toString((int) (Double.parseDouble(xPos) * this.scale));
        int heightHigh = (int) Math.floor(finalHeight / 256.0);
        int widthHigh = (int) Math.floor(finalWidth / 256.0);
        String startChar = Character.toString('\u0002');
        String heightHighText = Character.toString((char) heightHigh);
        String heightLowText = Character.toString((char) (finalHeight - heightHigh * 256));
        String widthHighText = Character.toString((char) widthHigh);
        String widthLowText = Character.toString((char) (finalWidth - widthHigh * 256));

        String imageCommand = "PP " + xText + "," + yPos + ":";
        imageCommand += "PRBUF " + Integer.toString(prBufSize) + "\n";
        imageCommand += "@" + startChar + heightHighText + heightLowText + widthHighText +
                widthLowText + script + this.lineEnd;

        return imageCommand;
    }

    private void generateCommands()
    {
        this.commands = "";
        this.commands += buildInitHeader();

        if (printerProfile.getModel().equals("Honeywell"))
        {
            this.commands += buildHoneywellSetup();
        }
        else
        {
            this.commands += buildSetupCommands();
        }

        this.commands += buildSerialCommands();
        counter = 1;

        if (labelDocument.getElementCount() > 0)
        {
            this.commands += buildOneDCommands();
        }
        if (labelDocument.getShapeCount() > 0)
        {
            this.commands += buildInt2of5Commands();
        }
        if (labelDocument.getLineCount() > 0)
        {
            this.commands += buildEan128Commands();
        }
        if (labelDocument.getStickerCount() > 0)
        {
            this.commands += buildPdf417Commands();
        }
        if (labelDocument.getBadgeCount() > 0)
        {
            this.commands += buildQrCodeCommands();
        }
        if (labelDocument.getTextCount() > 0)
        {
            this.commands += buildCodabarCommands();
        }
        if (labelDocument.getImageCount() > 0)
        {
            this.commands += buildDataMatrixCommands();
        }
        if (labelDocument.getDrawingCount() > 0)
        {
            this.commands += buildEllipseCommands();
        }
        if (labelDocument.getMarkerCount() > 0)
        {
            this.commands += buildTextFieldCommands();
        }
        if (labelDocument.getLayerCount() > 0)
        {
            this.commands += buildTextRenderCommands();
        }
        if (labelDocument.getNoteCount() > 0)
        {
            this.commands += buildImageCommands();
        }

        if (labelDocument.getSectionCount() > 0)
        {
            this.commands += buildBoxCommands();
        }

        if (labelDocument.getFrameCount() > 0)
        {
            this.commands += buildLineCommands();
        }

        this.commands += buildRunFooter();
    }

    public String getCommands()
    {
        return commands;
    }

}
