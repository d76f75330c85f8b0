/*
 * Static helpers for date parsing, formatting and midnight arithmetic, lenient number parsing with
 * defaults, MD5 hex digests and validation of 11-digit phone numbers starting with 1. Parsing
 * helpers return a null or a default instead of throwing.
 */
package beldalor.android.util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class Util {

    public static final String VERSION = "0.9_m171104";
    public static final int VERSION_INT = 171104;

    /**
     * SimpleDateFormat is not thread-safe, so every parse through this shared instance is done
     * inside a synchronized block.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static Pattern PHONE = Pattern.compile("^1[0-9]{10}$");

    /**
     * Accepts a Date as is or a "yyyy-MM-dd" string; any other type, an empty string or a parse
     * failure gives null.
     */
    public static Date toDate(Object o) {
        Date date = null;
        if (o == null) return date;
        if (o instanceof Date) date = (Date) o;
        else if (o instanceof String) {
            try {
                String s = (String) o;
                synchronized (dateFormat) {
                    date = isEmpty(s) ? null : dateFormat.parse(s);
                }
            } catch (Exception e) {
            }
        }
        return date;
    }

    /**
     * Midnight of today in the default time zone shifted by days, e.g. -1 is yesterday
     * 00:00:00.000.
     */
    public static Date today(int days) {
        Calendar cale = Calendar.getInstance();
        cale.set(Calendar.HOUR_OF_DAY, 0);
        cale.set(Calendar.MINUTE, 0);
        cale.set(Calendar.SECOND, 0);
        cale.set(Calendar.MILLISECOND, 0);
        if (days != 0) {
            cale.add(Calendar.DATE, days);
        }
        return cale.getTime();
    }

    /**
     * Same computation as today but returns the Calendar so callers can keep adjusting it.
     */
    public static Calendar todayCale(int days) {
        Calendar cale = Calendar.getInstance();
        cale.set(Calendar.HOUR_OF_DAY, 0);
        cale.set(Calendar.MINUTE, 0);
        cale.set(Calendar.SECOND, 0);
        cale.set(Calendar.MILLISECOND, 0);
        if (days != 0) {
            cale.add(Calendar.DATE, days);
        }
        return cale;
    }

    public static <T> T as(Class<T> t, Object o) {
        return t.isInstance(o) ? t.cast(o) : null;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String toString(Date date) {
        return date == null ? "" : String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", date);
    }

    public static String toStringSimple(Date date) {
        return date == null ? "" : String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", date);
    }

    public static String toStringShort(Date date) {
        return date == null ? "" : String.format("%1$tY-%1$tm-%1$td", date);
    }

    public static int toInt(String s) {
        return toInt(s, 0);
    }

    public static int toInt(String s, int defaultValue) {
        return toIntObject(s, defaultValue);
    }

    /**
     * The default is overwritten only when parsing succeeds, so "12a" or null returns defaultValue
     * unchanged.
     */
    public static Integer toIntObject(String s, Integer defaultValue) {
        if (!isEmpty(s)) {
            try {
                defaultValue = Integer.parseInt(s);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public static double toDouble(String s) {
        return toDouble(s, 0);
    }

    public static double toDouble(String s, double defaultValue) {
        return toDoubleObject(s, defaultValue);
    }

    public static Double toDoubleObject(String s, Double defaultValue) {
        if (!isEmpty(s)) {
            try {
                defaultValue = Double.parseDouble(s);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * Returns lowercase hex of the MD5 digest of the string's default-charset bytes, or null if
     * anything throws, including a null input.
     */
    public static String md5(String s) {
        try {

            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking turns a negative byte into 0 to 255, e.g. -1 becomes "ff"; single-digit
                // results such as "a" are padded to "0a" below.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
        }
        return null;
    }

    public static boolean phoneValid(String phone) {
        return !isEmpty(phone) && phone.length() == 11 && PHONE.matcher(phone).matches();
    }

    /**
     * Accepts ASCII or full-width commas as separators, trims each entry and skips blank ones. The
     * result is the valid numbers joined by ASCII commas, or "" as soon as any entry is invalid,
     * e.g. "n1， ,n2" gives "n1,n2".
     */
    public static String checkPhone(String phones) {
        if (!isEmpty(phones)) {
            String[] ps = phones.replaceAll("，", ",").split(",");
            StringBuilder sb = new StringBuilder();
            for (String s : ps) {
                String v = s.trim();
                if (v.length() == 0) continue;
                if (!phoneValid(v)) {
                    return "";
                } else {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(v);
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }
}
