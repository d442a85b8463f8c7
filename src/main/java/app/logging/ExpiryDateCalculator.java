/*
 * Turns a purchase timestamp and a product id into a formatted expiry date. The period comes from
 * which resource-defined plan markers the sku contains, and one extra day is always added. Any
 * exception is logged and an empty string returned.
 */
package app.logging;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import res.StringIds;

public class ExpiryDateCalculator {

    public String calculateExpiry(Context context, long purchaseTime, String sku) {
        ErrorLogger logger = new ErrorLogger(context);
        try {
            Date purchased = new Date(purchaseTime);
            Calendar c = Calendar.getInstance();
            c.setTime(purchased);
            // These checks are independent ifs, so a sku containing several markers adds each
            // matching period, and one containing none gets only the extra day.
            if (sku.contains(context.getString(StringIds.skuMonthly))) {
                c.add(Calendar.MONTH, 1);
            }
            if (sku.contains(context.getString(StringIds.skuQuarterly))) {
                c.add(Calendar.MONTH, 3);
            }
            if (sku.contains(context.getString(StringIds.skuHalfYearly))) {
                c.add(Calendar.MONTH, 6);
            }
            if (sku.contains(context.getString(StringIds.skuYearly))) {
                c.add(Calendar.YEAR, 1);
            }
            // Example: a monthly plan bought on day 31 of a month followed by a 30-day month is
            // clamped by Calendar to day 30, and this extra day moves it to day 1 of the month
            // after that.
            c.add(Calendar.DAY_OF_YEAR, 1);
            Date expires = c.getTime();
            // The pattern comes from a resource and is applied with the default locale and time
            // zone, the same zone Calendar.getInstance used.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(StringIds.expiryDateFormat));
            return (sdf.format(expires));
        } catch (Exception ex) {
            logger.logError(context.getString(StringIds.expiryLogTag), new Object() {
            }.getClass().getEnclosingMethod().getName(), ex.getMessage());
        }
        return "";
    }
}
