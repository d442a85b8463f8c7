/*
 * Turns the current date and time, optionally moved by a number of years, months or days, into one
 * of many fixed digit layouts chosen by a localized format name. The key constructor first splits
 * a "[DTO]|sourceName|unit|amount|" key into its fields. Then initialize reads unit and amount to
 * shift a Calendar, and caches each calendar part as a plain string and as a two-digit string.
 * formatByMode matches its argument against resource strings and calls the matching formatter,
 * which joins the cached strings. The strings are computed once, so later calls on one instance
 * all describe the same instant.
 */
package app.pricing;

import android.content.Context;

import app.logging.ErrorLogger;

import res.StringIds;

import java.util.Calendar;

public class DateStampBuilder {

    /**
     * Unit name and amount text read from the key; initialize reads both, so they must be set
     * before it runs. Only the key constructor gives amount a value, so the other constructors
     * never shift the date.
     */
    private String unit;
    private String amount;

    private Context context;
    private ErrorLogger logger;

    /**
     * sourceKey is the raw key; sourceName is its second field, used by formatByMode as the format
     * name when the mode passed is null.
     */
    private String sourceKey;
    private String sourceName;
    private Calendar calendar;

    /**
     * Cached calendar parts as decimal strings: plain forms have no leading zero, Padded forms
     * always have two digits, and shortYear is the third and fourth characters of year.
     */
    private String day;
    private String dayPadded;
    private String month;
    private String monthPadded;
    private String year;
    private String dayOfYear;
    private String shortYear;
    private String hour;
    private String hourPadded;
    private String minute;
    private String minutePadded;
    private String second;
    private String secondPadded;

    /**
     * Set by every formatter except getDayOfYear to the string it returns.
     */
    private String lastResult;

    /**
     * Leaves context, logger and amount null, so initialize uses the current instant with no shift
     * and never reaches the logger.
     */
    public DateStampBuilder() {

        initialize();
    }

    /**
     * Sets amount to null, so the date is never shifted; sourceName stays null, so formatByMode
     * given a null mode matches nothing and returns "0".
     */
    public DateStampBuilder(Context context) {
        this.context = context;
        amount = null;
        logger=new ErrorLogger(context);

        initialize();
    }


    /**
     * parseSourceKey must run before initialize, because initialize reads the unit and amount it
     * sets.
     */
    public DateStampBuilder(Context context, String sourceKey) {

        this.context = context;
        this.sourceKey = sourceKey;
        logger=new ErrorLogger(context);

        parseSourceKey();

        initialize();
    }

    private void initialize() {


        // Calendar.getInstance gives the current moment in the default time zone.
        calendar = Calendar.getInstance();

        // Shift the current date by the configured amount of years, months or days
        if (amount != null)   {

            // A non-numeric amount, including the empty text from a key like "[DTO]|F|U||", is
            // logged and leaves the shift at 0.
            int int_amount = 0;
            try {
                int_amount = Integer.parseInt(amount);
            }catch (NumberFormatException e){
                logger.logError(DateStampBuilder.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(),e.getMessage());
            }

            // The unit is compared with the localized year, month and day names; a unit matching
            // none of them leaves the date unshifted. Calendar.add carries into larger fields and
            // clamps the day, so adding 1 month to 31 January gives 28 or 29 February.
            if (unit.equals(context.getResources().getString(StringIds.date_unit_year))) {  calendar.add(Calendar.YEAR, int_amount);      }
            if (unit.equals(context.getResources().getString(StringIds.date_unit_month))) {  calendar.add(Calendar.MONTH,int_amount);     }
            if (unit.equals(context.getResources().getString(StringIds.date_unit_day))) {  calendar.add(Calendar.DAY_OF_MONTH,int_amount); }

        }

        year = Integer.toString(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added to give 1 for January through 12 for
        // December.
        month = Integer.toString(calendar.get(Calendar.MONTH)+1);
        day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY is the 24-hour clock, from 0 to 23.
        hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
        minute = Integer.toString(calendar.get(Calendar.MINUTE));
        second = Integer.toString(calendar.get(Calendar.SECOND));
        dayOfYear = Integer.toString(calendar.get(Calendar.DAY_OF_YEAR));

        // Takes the third and fourth characters, so "2024" gives "24"; this needs a year of at
        // least four digits.
        shortYear = year.substring(2,4);

        // Left-pads to two digits by prefixing "00" and keeping the last two characters: month "7"
        // becomes "007" then "07", and "12" becomes "0012" then "12". Day, hour, minute and second
        // are padded the same way.
        String auxMonth="00"+month;
        monthPadded = auxMonth.substring(auxMonth.length()-2,auxMonth.length());

        String auxDay="00"+day;
        dayPadded = auxDay.substring(auxDay.length()-2,auxDay.length());

        String auxHour="00"+hour;
        hourPadded = auxHour.substring(auxHour.length()-2,auxHour.length());

        String auxMinute="00"+minute;
        minutePadded = auxMinute.substring(auxMinute.length()-2,auxMinute.length());

        String auxSecond="00"+second;
        secondPadded = auxSecond.substring(auxSecond.length()-2,auxSecond.length());

    }

    // Key format: [DTO]|sourceName|unit|amount|
    private void parseSourceKey() {

        System.out.println("DATA SOURCE KEY EN VARIABLE: " + sourceKey);

        // A null key is replaced by a default that names the yymmdd format with a zero-year shift,
        // so the parse below always has text.
        if (sourceKey==null){
            sourceKey="[DTO]|"+context.getResources().getString(StringIds.date_format_yymmdd)+"|"+context.getResources().getString(StringIds.date_unit_year)+"|0|";
        }
        String wTerminator="";
        String wSourceName="";
        String wUnit="";
        String wAmount="";

        // Splits on "|" by counting separators: characters before the first go to the marker, then
        // to name, unit and amount; anything after the fourth separator is dropped. For
        // "[DTO]|F|U|-2|" this gives "[DTO]", "F", "U" and "-2".
        int sourceKeyLength=sourceKey.length(); int wFieldIndex=0;

        for (int index=0; index<sourceKeyLength;index++){
            String wChar=sourceKey.substring(index,index+1);
            if (wChar.equals("|")){
                wFieldIndex++;
            }else{
                if (wFieldIndex==0){
                    wTerminator+=wChar;
                }
                if (wFieldIndex==1){
                    wSourceName+=wChar;
                }
                if (wFieldIndex==2){
                    wUnit+=wChar;
                }
                if (wFieldIndex==3){
                    wAmount+=wChar;
                }
            }

        }
        // Any key not starting with the "[DTO]" marker, an empty one included, falls back to the
        // yymmdd format, the year unit and amount "0".
        if (wTerminator.equals("[DTO]")){
            sourceName=wSourceName;
            unit=wUnit;
            amount=wAmount;
        }else{

            sourceName=context.getResources().getString(StringIds.date_format_yymmdd);
            unit=context.getResources().getString(StringIds.date_unit_year);
            amount="0";

        }
    }

    private String getDay() {

        lastResult=day;
        return lastResult;
    }

    private String getDayPadded() {
        lastResult = dayPadded;
        return lastResult;
    }

    private String formatDdMmYy() {
        lastResult = dayPadded + monthPadded + shortYear;
        return lastResult;
    }

    private String formatDdMmYyyy() {

        lastResult=dayPadded + monthPadded + year;
        return lastResult;
    }

    private String formatDashedDate() {

        lastResult= dayPadded+"-" + monthPadded+"-" + year;
        return lastResult;
    }

    /**
     * Joins unpadded parts, so 5 March 2024 gives "532024" and the length changes with the date.
     */
    private String formatDayMonthYear() {

        lastResult=day + month + year;
        return lastResult;
    }

    /**
     * Unlike the other formatters this leaves lastResult unchanged; the value runs from 1 to 365,
     * or 366 in a leap year.
     */
    private String getDayOfYear() {

        return dayOfYear;
    }

    private String formatTime() {
        lastResult=hourPadded+":" + minutePadded;
        return lastResult;
    }

    private String formatTimeWithSeconds() {

        lastResult=hourPadded+":" + minutePadded+":" + secondPadded;
        return lastResult;
    }

    private String formatHourMinute() {

        lastResult=hourPadded+ minutePadded;
        return lastResult;
    }

    private String formatHourMinuteSecond() {

        lastResult=hourPadded+ minutePadded+ secondPadded;
        return lastResult;
    }

    private String getMonth() {

        lastResult = month;
        return lastResult;
    }

    private String getMonthPadded() {

        lastResult = monthPadded;
        return lastResult;
    }

    private String getShortYear() {

        lastResult = shortYear;
        return lastResult;
    }

    private String formatYyMmDd() {

        lastResult= shortYear + monthPadded + dayPadded;
        return lastResult;
    }

    private String getYear() {

        lastResult = year;
        return lastResult;
    }

    /**
     * Unpadded, so 5 March 2024 gives "202435".
     */
    private String formatYearMonthDay() {

        lastResult = year + month + day;
        return lastResult;
    }

    private String formatYyyyMmDdPadded() {

        lastResult = year +"" + monthPadded+"" + dayPadded;
        return lastResult;
    }

    private String formatDashedYearFirst() {

        lastResult= year +"-" + monthPadded+"-" + dayPadded;
        return lastResult;
    }

    /**
     * Day, month, two-digit year, hour, minute and second, two digits each, so 5 March 2024 at
     * 14:30:09 gives "050324143009".
     */
    public String formatFullStamp() {

        lastResult = dayPadded + monthPadded + shortYear + hourPadded + minutePadded + secondPadded;
        return lastResult;
    }

    /**
     * Builds a key in the layout parseSourceKey reads, so passing it to the key constructor
     * restores the same name, unit and amount; it ignores this instance's fields.
     */
    public String buildSourceKey(String sourceName, String unit, String amount) {

        return "[DTO]|"+sourceName+"|"+unit+"|"+amount+"|";

    }


    public String getUnit() {

        return unit;
    }

    public String getSourceName() {

        return sourceName;
    }

    public String getAmount() {

        return amount;
    }

    /**
     * A null mode falls back to the key's format name. Every comparison is tried in turn, so if
     * two resource strings were equal the later formatter's output would win; a mode that matches
     * none gives "0".
     */
    public String formatByMode(String modeName) {

        if (modeName==null){
            modeName=sourceName;
        }

        String result = "";

        if ( context.getResources().getString(StringIds.date_format_ddmmyyhhmmss).equals(modeName)) {result = formatFullStamp();}
        if ( context.getResources().getString(StringIds.date_format_yymmddhhmmss).equals(modeName)) {result = formatCompactStamp();}
        if ( context.getResources().getString(StringIds.date_format_dd_mm_yyyy_dashed).equals(modeName)) {result = formatDashedDate();}
        if ( context.getResources().getString(StringIds.date_format_yyyy_mm_dd_dashed).equals(modeName)) {result =  formatDashedYearFirst();}
        if ( context.getResources().getString(StringIds.date_format_yymmdd).equals(modeName)) {result = formatYyMmDd();}
        if ( context.getResources().getString(StringIds.date_format_ddmmyy).equals(modeName)) {result = formatDdMmYy(); }
        if ( context.getResources().getString(StringIds.date_format_yyyymmdd).equals(modeName)) {result = formatYyyyMmDdPadded();}
        if ( context.getResources().getString(StringIds.date_format_ddmmyyyy).equals(modeName)) {result = formatDdMmYyyy(); }
        if ( context.getResources().getString(StringIds.date_format_ymd_unpadded).equals(modeName)) {result = formatYearMonthDay(); }
        if ( context.getResources().getString(StringIds.date_format_dmy_unpadded).equals(modeName)) {result = formatDayMonthYear();}
        if ( context.getResources().getString(StringIds.date_format_yyyy).equals(modeName)) {result = getYear();}
        if ( context.getResources().getString(StringIds.date_format_yy).equals(modeName)) {result = getShortYear(); }
        if ( context.getResources().getString(StringIds.date_format_mm).equals(modeName)) {result = getMonthPadded();}
        if ( context.getResources().getString(StringIds.date_format_m).equals(modeName)) {result = getMonth();}
        if ( context.getResources().getString(StringIds.date_format_dd).equals(modeName)) {result = getDayPadded(); }
        if ( context.getResources().getString(StringIds.date_format_d).equals(modeName)) {result = getDay();}
        if ( context.getResources().getString(StringIds.date_format_day_of_year).equals(modeName)) {result = getDayOfYear(); }
        if ( context.getResources().getString(StringIds.time_format_hh_mm).equals(modeName)) {result = formatTime();}
        if ( context.getResources().getString(StringIds.time_format_hh_mm_ss).equals(modeName)) {result = formatTimeWithSeconds();}
        if ( context.getResources().getString(StringIds.time_format_hhmm).equals(modeName)) {result = formatHourMinute();}
        if ( context.getResources().getString(StringIds.time_format_hhmmss).equals(modeName)) {result = formatHourMinuteSecond();}

        if (result==null || result.equals("")){
            result="0";
        }

        return result;
    }

    /**
     * Two-digit year, month, day, hour, minute and second, so 5 March 2024 at 14:30:09 gives
     * "240305143009".
     */
    public String formatCompactStamp() {
        lastResult = shortYear + monthPadded + dayPadded + hourPadded + minutePadded + secondPadded;
        return lastResult;
    }

    /**
     * Both are shorthands for formatCompactStamp.
     */
    public String build() { return formatCompactStamp(); }
    public String getTimestamp() { return formatCompactStamp(); }
}
