/*
 * Static helpers for a lottery app with Spanish texts. They cover date arithmetic around a nightly
 * draw time, conversion between the draw date texts (yyyyMMdd, yyyy-MM-dd, ddMMyy, dd/MM/yy,
 * dd/MM/yyyy), lists of recent draw days keyed by a Spanish display label, checks on stored
 * coupons and spoken numbers, and small ad, timing and sharing helpers. getToday2120 is the hub of
 * the time logic: getMilisecondsBewtweenNowAndNextDraw, checkSorteoCelebrado,
 * isHoraPosteriorAlSorteo and the draw-list builders all derive their cutoffs from it. Because it
 * picks a random minute on each call, two calls can give cutoffs up to five minutes apart. All
 * date work uses the device's default time zone with lenient SimpleDateFormat parsing, and many
 * methods catch their own exceptions and fall back to an empty string, zero, false or the current
 * time. Beyond constants, the class holds only the public static maps filled at class load; stored
 * settings come from Prefs and the installed package's info.
 */
package welnelio.lae.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Spinner;

import com.facebook.ads.AdSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import welnelio.lae.Prefs;
import welnelio.lae.R;
import welnelio.lae.data.CuponBean;

import org.jsoup.helper.StringUtil;

/**
 * Every member is static, so the class is used without instances; the maps below are built with
 * double-brace initialization, which creates an anonymous HashMap subclass once when the class
 * loads.
 */
public class CuponUtil {

    /**
     * 24 × 60 × 60 × 1000 = 86400000; the draw-list loops step back one day by subtracting it, so
     * on a daylight-saving change day the time of day moves by one hour relative to the calendar.
     */
    public static final long DAY_IN_MILISECONDS = 86400000; // 1 day

    private static final String TAG = "CuponUtil";

    public static final String PLACEMENT_ID_FCBK_ADS_NATIVE = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";

    public static final String PLACEMENT_ID_FCBK_ADS_BANNER = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";

    public static final String PLACEMENT_ID_FCBK_ADS_INTERSTITIAL = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

    public static final String AMAZON_ADS_KEY = "YOUR_AMAZON_ADS_KEY";

    public static final String ADMOB_BANNER_NATIVE_ID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";

    public static final String ADMOB_BANNER_NATIVE2_ID = "YOUR_ADMOB_NATIVE2_AD_UNIT_ID";

    private static final String DEVICE_ID_EMULATOR_MOTO = "YOUR_TEST_DEVICE_ID_MOTO";

    private static final String DEVICE_ID_EMULATOR_HUAWEI = "YOUR_TEST_DEVICE_ID_HUAWEI";

    private static final String DEVICE_ID_EMULATOR_SAMSUNG = "YOUR_TEST_DEVICE_ID_SAMSUNG";

    /**
     * Two-character game codes; the same strings appear as the values of gamesByDayMaps, for
     * example "01" is GAMEID_BUSQ_BONOLOTO and "09" is GAMEID_BUSQ_LOTNAC.
     */
    public final static String GAMEID_BUSQ_BONOLOTO = "01";

    public final static String GAMEID_BUSQ_EURO = "02";

    public final static String GAMEID_BUSQ_LOTOTURF = "03";

    public final static String GAMEID_BUSQ_PRIMI = "04";

    public final static String GAMEID_BUSQ_GORDOPRIMI = "05";

    public final static String GAMEID_BUSQ_QUINIELA = "06";

    public final static String GAMEID_BUSQ_QUINIGOL = "07";

    public final static String GAMEID_BUSQ_QUINTUPLEPLUs = "08";

    public final static String GAMEID_BUSQ_LOTNAC = "09";

    /**
     * Keys follow Calendar.DAY_OF_WEEK numbering (1 Sunday to 7 Saturday) and each value lists the
     * game codes above for that weekday, e.g. key 3 gives "01" and "02". The map is public and
     * mutable, so any caller can change it for the whole process.
     */
    public static final HashMap<Integer, String[]> gamesByDayMaps = new HashMap<Integer, String[]>() {{
        put(1, new String[]{"05"});
        put(2, new String[]{"01"});
        put(3, new String[]{"01", "02"});
        put(4, new String[]{"01"});
        put(5, new String[]{"09", "01", "04"});
        put(6, new String[]{"01", "02"});
        put(7, new String[]{"09", "01", "04"});
    }};



    /**
     * Keyed by dd/MM/yy text, the pattern that getFechaSorteoCheckFormat and checkSorteoCelebrado
     * parse; each value begins with the four-digit year of its key followed by a slash, and the
     * remaining characters are kept as given.
     */
    public static final HashMap<String, String> sorteoFechaMap = new HashMap<String, String>() {{

        put("05/07/18", "2018/1023209053");
        put("07/07/18", "2018/1023409054");
        put("12/07/18", "2018/1023909055");
        put("14/07/18", "2018/1024109056");
        put("19/07/18", "2018/1024609057");
        put("21/07/18", "2018/1024809058");
        put("26/07/18", "2018/1025309059");
        put("28/07/18", "2018/1025509060");
        put("02/08/18", "2018/1026009061");
        put("04/08/18", "2018/1026209062");
        put("09/08/18", "2018/1026709063");
        put("11/08/18", "2018/1026909064");
        put("16/08/18", "2018/1027409065");
        put("18/08/18", "2018/1027609066");
        put("23/08/18", "2018/1028109067");
        put("25/08/18", "2018/1028309068");
        put("30/08/18", "2018/1028809069");
        put("01/09/18", "2018/1029009070");
        put("06/09/18", "2018/1029509071");
        put("08/09/18", "2018/1029709072");
        put("13/09/18", "2018/1030209073");
        put("15/09/18", "2018/1030409074");
        put("20/09/18", "2018/1030909075");
        put("22/09/18", "2018/1031109076");
        put("27/09/18", "2018/1031609077");
        put("29/09/18", "2018/1031809078");
        put("04/10/18", "2018/1032309079");
        put("06/10/18", "2018/1032509080");
        put("11/10/18", "2018/1033009081");
        put("13/10/18", "2018/1033209082");
        put("18/10/18", "2018/1033709083");
        put("20/10/18", "2018/1033909084");
        put("25/10/18", "2018/1034409085");
        put("27/10/18", "2018/1034609086");
        put("01/11/18", "2018/1035109087");
        put("03/11/18", "2018/1035309088");
        put("08/11/18", "2018/1035809089");
        put("10/11/18", "2018/1036009090");
        put("15/11/18", "2018/1036509091");
        put("17/11/18", "2018/1036709092");
        put("22/11/18", "2018/1037209093");
        put("24/11/18", "2018/1037409094");
        put("29/11/18", "2018/1037909095");
        put("01/12/18", "2018/1038109096");
        put("06/12/18", "2018/1038609097");
        put("08/12/18", "2018/1038809098");
        put("13/12/18", "2018/1039309099");
        put("15/12/18", "2018/1039509100");
        put("20/12/18", "2018/1040009101");
        put("22/12/18", "2018/1040209102");
        put("27/12/18", "2018/1040709103");

        put("03/01/19", "2019/1041409001");
        put("06/01/19", "2019/1041709002");
        put("10/01/19", "2019/1042109003");
        put("12/01/19", "2019/1042309004");
        put("17/01/19", "2019/1042809005");
        put("19/01/19", "2019/1043009006");
        put("24/01/19", "2019/1043509007");
        put("26/01/19", "2019/1043709008");
        put("31/01/19", "2019/1044209009");
        put("02/02/19", "2019/1044409010");
        put("07/02/19", "2019/1044909011");
        put("09/02/19", "2019/1045109012");
        put("14/02/19", "2019/1045609013");
        put("16/02/19", "2019/1045809014");
        put("21/02/19", "2019/1046309015");
        put("23/02/19", "2019/1046509016");
        put("28/02/19", "2019/1047009017");
        put("02/03/19", "2019/1047209018");
        put("07/03/19", "2019/1047709019");
        put("09/03/19", "2019/1047909020");
        put("14/03/19", "2019/1048409021");
        put("16/03/19", "2019/1048609022");
        put("21/03/19", "2019/1049109023");
        put("23/03/19", "2019/1049309024");
        put("28/03/19", "2019/1049809025");
        put("30/03/19", "2019/1050009026");
        put("04/04/19", "2019/1050509027");
        put("06/04/19", "2019/1050709028");
        put("11/04/19", "2019/1051209029");
        put("13/04/19", "2019/1051409030");
        put("18/04/19", "2019/1051909031");
        put("20/04/19", "2019/1052109032");
        put("25/04/19", "2019/1052609033");
        put("27/04/19", "2019/1052809034");
        put("02/05/19", "2019/1053309035");
        put("04/05/19", "2019/1053509036");
        put("09/05/19", "2019/1054009037");
        put("11/05/19", "2019/1054209038");
        put("16/05/19", "2019/1054709039");
        put("18/05/19", "2019/1054909040");
        put("23/05/19", "2019/1055409041");
        put("25/05/19", "2019/1055609042");
        put("30/05/19", "2019/1056109043");
        put("01/06/19", "2019/1056309044");
        put("06/06/19", "2019/1056809045");
        put("08/06/19", "2019/1057009046");
        put("13/06/19", "2019/1057509047");
        put("15/06/19", "2019/1057709048");
        put("20/06/19", "2019/1058209049");
        put("22/06/19", "2019/1058409050");
        put("27/06/19", "2019/1058909051");
        put("29/06/19", "2019/1059109052");
        put("04/07/19", "2019/1059609053");
        put("06/07/19", "2019/1059809054");
        put("11/07/19", "2019/1060309055");
        put("13/07/19", "2019/1060509056");
        put("18/07/19", "2019/1061009057");
        put("20/07/19", "2019/1061209058");
        put("25/07/19", "2019/1061709059");
        put("27/07/19", "2019/1061909060");
        put("01/08/19", "2019/1062409061");
        put("03/08/19", "2019/1062609062");
        put("08/08/19", "2019/1063109063");
        put("10/08/19", "2019/1063309064");
        put("15/08/19", "2019/1063809065");
        put("17/08/19", "2019/1064009066");
        put("22/08/19", "2019/1064509067");
        put("24/08/19", "2019/1064709068");
        put("29/08/19", "2019/1065209069");
        put("31/08/19", "2019/1065409070");
        put("05/09/19", "2019/1065909071");
        put("07/09/19", "2019/1066109072");
        put("12/09/19", "2019/1066609073");
        put("14/09/19", "2019/1066809074");
        put("19/09/19", "2019/1067309075");
        put("21/09/19", "2019/1067509076");
        put("26/09/19", "2019/1068009077");
        put("28/09/19", "2019/1068209078");
        put("03/10/19", "2019/1068709079");
        put("05/10/19", "2019/1068909080");
        put("10/10/19", "2019/1069409081");
        put("12/10/19", "2019/1069609082");
        put("17/10/19", "2019/1070109083");
        put("19/10/19", "2019/1070309084");
        put("24/10/19", "2019/1070809085");
        put("26/10/19", "2019/1071009086");
        put("31/10/19", "2019/1071509087");
        put("02/11/19", "2019/1071709088");
        put("07/11/19", "2019/1072209089");
        put("09/11/19", "2019/1072509090");
        put("14/11/19", "2019/1072909091");
        put("16/11/19", "2019/1073109092");
        put("21/11/19", "2019/1073609093");
        put("23/11/19", "2019/1073809094");
        put("28/11/19", "2019/1074309095");
        put("30/11/19", "2019/1074509096");
        put("05/12/19", "2019/1075009097");
        put("07/12/19", "2019/1075209098");
        put("12/12/19", "2019/1075709099");
        put("14/12/19", "2019/1075909100");
        put("19/12/19", "2019/1076409101");
        put("22/12/19", "2019/1076709102");
        put("26/12/19", "2019/1077109103");
        put("28/12/19", "2019/1077309104");
        put("22/12/23", "2023/1222809102");
        put("28/12/23", "2023/1223409103");
        put("04/01/24", "2024/");
        put("06/01/24", "2024/");
    }};

    // numero de sorteo de la Loteria Nacional por fecha
    public static final HashMap<String, String> numSorteoFechaCheckMap = new HashMap<String, String>() {{
        // getNumSorteoByFecha searches this map by value, not by key, so a lookup walks the
        // entries; every dd/MM/yy value here is distinct, so at most one key can match.
        put("1023", "22/12/23");
        put("1033", "28/12/23");
        put("0014", "04/01/24");
        put("0024", "06/01/24");
        put("0034", "11/01/24");
        put("0044", "13/01/24");
        put("0054", "18/01/24");
        put("0064", "20/01/24");
        put("0074", "25/01/24");
        put("0084", "27/01/24");
        put("0094", "01/02/24");
        put("0104", "03/02/24");
        put("0114", "08/02/24");
        put("0124", "10/02/24");
        put("0134", "15/02/24");
        put("0144", "17/02/24");
        put("0154", "22/02/24");
        put("0164", "24/02/24");
        put("0174", "29/02/24");
        put("0184", "02/03/24");
        put("0194", "07/03/24");
        put("0204", "09/03/24");
        put("0214", "14/03/24");
        put("0224", "16/03/24");
        put("0234", "21/03/24");
        put("0244", "23/03/24");
        put("0254", "28/03/24");
        put("0264", "30/03/24");
        put("0274", "04/04/24");
        put("0284", "06/04/24");
        put("0294", "11/04/24");
        put("0304", "13/04/24");
        put("0314", "18/04/24");
        put("0324", "20/04/24");
        put("0334", "25/04/24");
        put("0344", "27/04/24");
        put("0354", "02/05/24");
        put("0364", "04/05/24");
        put("0374", "09/05/24");
        put("0384", "11/05/24");
        put("0394", "16/05/24");
        put("0404", "18/05/24");
        put("0414", "23/05/24");
        put("0424", "25/05/24");
        put("0434", "30/05/24");
        put("0444", "01/06/24");
        put("0454", "06/06/24");
        put("0464", "08/06/24");
        put("0474", "13/06/24");
        put("0484", "15/06/24");
        put("0494", "20/06/24");
        put("0504", "22/06/24");
        put("0514", "27/06/24");
        put("0524", "29/06/24");


    }};

    /**
     * Turns the five lowercase HTML entities for acute vowels into the characters; uppercase
     * entities and all other entities stay as they are, and null is returned unchanged.
     */
    public static String replace(String texto){
        if (texto != null)
            texto = texto.replaceAll("&aacute;", "á").replaceAll("&eacute;", "é")
                    .replaceAll("&iacute;", "í").replaceAll("&oacute;", "ó").replaceAll("&uacute;", "ú");
        return texto;
    }

    /**
     * Builds today's draw instant: today's local date in dd/MM/yyyy, plus hour 21 (20 when the raw
     * offset is 0) and a random minute from 20 to 25, parsed back to epoch milliseconds. If
     * anything fails, the current time is returned instead.
     */
    public static long getToday2120(){
        long today = System.currentTimeMillis();

        try{
            Date todayDate = new Date(System.currentTimeMillis());
            String todayString = new SimpleDateFormat("dd/MM/yyyy").format(todayDate);
            SimpleDateFormat sdfToday21h20 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // getRandomMinutes yields 20..25, so the instant lands between 21:20 and 21:25 and
            // changes from call to call.
            String hour21 = " 21:" + getRandomMinutes();
            // con la zona horaria GMT se usa una hora menos
            if ((TimeZone.getDefault().getRawOffset() == 0)) {
                hour21 = " 20:" + getRandomMinutes();
            }
            // Parsing "dd/MM/yyyy HH:mm" with the default zone gives the local wall-clock time on
            // today's date.
            Date todayDate2120 = sdfToday21h20.parse(todayString.concat(hour21));
            today = todayDate2120.getTime();
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        return today;
    }

    /**
     * Milliseconds until the next draw, using today's draw instant or, if it has already passed,
     * the same clock time one day later. Example: now 22:00 and a draw at 21:22 give −38 min;
     * adding 86400000 gives 23 h 22 min. It returns 0 only if an exception is caught.
     */
    public static long getMilisecondsBewtweenNowAndNextDraw(){
        long milisecondsBewtweenNowAndNextDraw = 0;
        try{
            Date now = new Date(System.currentTimeMillis());
            long today2120TimeInMilis = getToday2120();
            milisecondsBewtweenNowAndNextDraw = today2120TimeInMilis - now.getTime();
            if (milisecondsBewtweenNowAndNextDraw < 0)
                milisecondsBewtweenNowAndNextDraw = milisecondsBewtweenNowAndNextDraw + DAY_IN_MILISECONDS;
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        return milisecondsBewtweenNowAndNextDraw;
    }

    /**
     * nextInt(6) returns 0..5, so the result is 20..25 inclusive.
     */
    private static int getRandomMinutes(){
        Random rand = new Random();
        int n = rand.nextInt(6) + 20;
        return n;
    }

    /**
     * Inclusive on both ends: (3, 7) calls nextInt(5), giving 0..4, then adds 3 to give 3..7. When
     * maxNum < minNum the bound is zero or negative and nextInt throws IllegalArgumentException,
     * which is not caught here.
     */
    public static int getRandomBetween(int minNum, int maxNum){
        Random rand = new Random();
        int n = rand.nextInt(maxNum - minNum + 1) + minNum;
        return n;
    }

    /**
     * Local midnight of today, found by formatting the date without the time and parsing it back.
     * The coupon counters use it as the lower bound for "today".
     */
    public static long getTimeTodayWithoutHour(){
        long today = 0;
        try{
            Date todayDate = new Date(System.currentTimeMillis());
            SimpleDateFormat todayWithoutMinutesSecondsFormat = new SimpleDateFormat("dd/MM/yyyy");
            String todayWithoutMinutesSeconds = todayWithoutMinutesSecondsFormat.format(todayDate);
            Date parseTodayWithoutMinutesSeconds = todayWithoutMinutesSecondsFormat.parse(todayWithoutMinutesSeconds);
            today = parseTodayWithoutMinutesSeconds.getTime();
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
            // The fallback is the current instant, not midnight, so after a failure a "today"
            // check only matches ids from this moment on.
            today = System.currentTimeMillis();
        }
        return today;
    }

    public static String getTodayInSorteoFormat(){
        String today = "";
        try{
            Date todayDate = new Date(System.currentTimeMillis());
            // '0' is not a SimpleDateFormat pattern letter, so it is printed literally: the result
            // is the eight yyyyMMdd digits followed by a 0, nine characters in all.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd0");
            today = simpleDateformat.format(todayDate);
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        return today;
    }

    /**
     * Turns ddMMyy, as read from a scanned ticket, into yyyyMMdd. SimpleDateFormat places the
     * two-digit year within 80 years before and 20 years after now. Bad input gives "".
     */
    public static String getSorteoFormatFromFechaEscaner(String ddmmyy){
        String sorteo = "";
        try {
            Date date = new SimpleDateFormat("ddMMyy").parse(ddmmyy);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
            sorteo = simpleDateformat.format(date);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return sorteo;
    }

    /**
     * Same conversion as getSorteoFormatFromFechaEscaner but for dd/MM/yy text, the key format of
     * the maps above; bad input gives "".
     */
    public static String getFechaSorteoCheckFormat(String fecha){
        String fechaSorteoCheck = "";
        try {
            Date date = new SimpleDateFormat("dd/MM/yy").parse(fecha);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
            fechaSorteoCheck = simpleDateformat.format(date);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return fechaSorteoCheck;
    }

    /**
     * Expects yyyyMMdd framed by three leading characters and one trailing character, and returns
     * ddMMyy. For a 12-character input, characters 3 to 10 are parsed.
     */
    public static String getFechaFromSorteoFormat(String fecha){
        String dateFromSorteo = "";
        try {
            // A null or too-short input throws inside the try, so the method returns "" rather
            // than failing.
            String sorteoWithoutFirst2digitsAndLast = fecha.substring(3, fecha.length()-1);

            Date date = new SimpleDateFormat("yyyyMMdd").parse(sorteoWithoutFirst2digitsAndLast);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("ddMMyy");
            dateFromSorteo = simpleDateformat.format(date);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return dateFromSorteo;
    }

    /**
     * Builds the spoken form in es-ES: a leading space, the full weekday name (four or more E
     * letters select the long form), the two-digit day, the literal 'de' and the full month name.
     * Bad input gives "".
     */
    public static String getDateSorteoTextToSpeakFormat(String yyyyMMdd){
        String text = "";
        try {
            Date date = new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat(" EEEEEEEEE dd 'de' MMMMM", new Locale("es", "ES"));
            text = simpleDateformat.format(date);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return text;
    }

    /**
     * Returns false, meaning not yet held, only when all three hold: the dd/MM/yy date is today or
     * later, now is not past today's draw instant plus 30 minutes, and the text is neither of the
     * two excluded day-month values. A parse failure is swallowed and also gives false.
     */
    public static boolean checkSorteoCelebrado(String fechaSorteo){
        boolean checkSorteoCelebrado = false;
        try {
            long hoy = getTimeTodayWithoutHour();

            long today2120 = getToday2120();
            // 1800000 ms is 30 minutes, so with getToday2120's random minute the cutoff falls
            // between 21:50 and 21:55 local time (an hour earlier under a zero raw offset). The
            // cutoff always uses today's draw time, whatever the draw date.
            long today2200 = today2120 + 1800000; // 30 minutos

            long now = System.currentTimeMillis();

            // los sorteos de Navidad (22/12) y Reyes (06/01) se dan siempre por celebrados
            if (!(hoy <= new SimpleDateFormat("dd/MM/yy").parse(fechaSorteo).getTime() && now <= today2200
                    && !fechaSorteo.contains("22/12") && !fechaSorteo.contains("06/01")))  {
                checkSorteoCelebrado = true;
            }
        }catch (Exception e){
        }
        return checkSorteoCelebrado;
    }

    /**
     * True on a Saturday whose day of month is even, and on the December and January days checked
     * below. isDiaPar reads the clock again, so the two checks use separate readings of now. Any
     * exception gives false.
     */
    public static boolean checkPeriodNewVersionAvalaible(){
        boolean checkNewVersion = false;
        try{
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date(System.currentTimeMillis()));
            // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves  6 viernes 7 sabado
            int dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
            Log.e(TAG, "### " + calendar.get(calendar.DAY_OF_MONTH));

            // sabados de dia par, 22 de diciembre y 6 de enero
            if ((dayOfWeek == calendar.SATURDAY && isDiaPar()) ){
                return true;
            }else if (calendar.get(calendar.MONTH) == calendar.DECEMBER
                    && calendar.get(calendar.DAY_OF_MONTH) == 22){
                return true;
            }else if (calendar.get(calendar.MONTH) == calendar.JANUARY
                    && calendar.get(calendar.DAY_OF_MONTH) == 6){
                return true;
            }
        }catch (Exception e){
            Log.e(TAG, "Exception checkPeriodNewVersionAvalaible", e);
        }
        return checkNewVersion;
    }

    /**
     * True only when today's DAY_OF_WEEK (1 Sunday to 7 Saturday) equals the day stored in Prefs
     * and at least two hours have passed since the last stored ads-config refresh. A stored day
     * outside 1..7 never matches. Example: stored 7 and a refresh at 10:00 on Saturday give true
     * from 12:00.
     */
    public static boolean checkAdInterval(Context context){
        boolean checkNewVersion = false;
        try{
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date(System.currentTimeMillis()));
            int dayRecibido = Prefs.getDayToRefreshAdsConfig(context);
            // calendar.DAY_OF_WEEK viene en formato SABADO=7
            if (calendar.get(calendar.DAY_OF_WEEK) == dayRecibido ){
                // 7200000 ms = 2 hours.
                long milisDesdeQNoSeConfiguraLaApp = 7200000;
                long lastRefreshAdsConfig = Prefs.getLastRefreshAdsConfig(context);
                if ((System.currentTimeMillis() >= (lastRefreshAdsConfig + milisDesdeQNoSeConfiguraLaApp))){
                    return true;
                }
            }
        }catch (Exception e){
            Log.e(TAG, "Exception checkAdInterval", e);
        }
        return checkNewVersion;
    }

    /**
     * yyyyMMdd to dd/MM/yyyy. Unlike the other converters, a parse failure returns the input
     * unchanged, so the caller still has text to search for.
     */
    public static String getStandarFormat(String fechaSorteo){
        String format = "";
        try{
            Date date = new SimpleDateFormat("yyyyMMdd").parse(fechaSorteo);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd/MM/yyyy");
            format = simpleDateformat.format(date);
        }catch (Exception e){
            Log.e(TAG, "Exception", e);
            format = fechaSorteo;
        }
        return format;
    }

    /**
     * Rewrites a prize description into text for speech. The dd/MM/yyyy date of the draw is
     * replaced by its spoken form, then number patterns are replaced in a fixed order. Million
     * patterns run first because ".000,00" also occurs inside ".000.000,00". The lookbehind keeps
     * a "1" preceded by a digit or dot from being read as "one". Example: "3.000.000,00 €" becomes
     * "3 millónes de  euros. ". A null description throws NullPointerException.
     */
    public static String replaceTextToSpeak(String description, String sorteo){
        // This is a literal String.replace. If getStandarFormat fails it returns sorteo itself,
        // and the spoken form is then "", so the raw sorteo text is removed from the description.
        description = description.replace(getStandarFormat(sorteo), getDateSorteoTextToSpeakFormat(sorteo));

        // REMPLAZAMOS UN MILLON
        description = description.replaceAll("(?<![\\d.])1\\.000\\.000,00"," un millón de ");
        // MUCHOS MILLONES
        description = description.replaceAll("\\.000\\.000,00"," millónes de ");
        // NUMEROS MILES
        description = description.replaceAll("(?<![\\d.])1\\.000,00"," mil ");
        // Million amounts are already rewritten by this point. "11.000,00" skips the one-thousand
        // rule because its "1" follows a digit, and here becomes "11 mil ".
        description = description.replaceAll("\\.000,00"," mil ");
        description = description.replaceAll("\\.500,00"," mil quinientos ");

        // Runs after the thousand rules, so only leftover cents remain, e.g. "25,00" becomes "25
        // ".
        description = description.replaceAll(",00"," ");
        description = description.replaceAll(",50"," coma cinco ");
        description = description.replaceAll("€"," euros. ");
        description = description.replaceAll("eurojackpot"," euro yackpot ");
        description = description.replaceAll("7/39", " siete treinta y nueve ");
        return description;
    }

    /**
     * Expected draw count for today, set in the switch rather than derived from gamesByDayMaps.
     * Tuesday, Thursday, Friday and Saturday give 2, and the other days give 1. DAY_OF_WEEK is
     * always 1..7, so the default branch is not reached.
     */
    public static int getNumSorteosEsperadosByDayOfTheWeek(){
        int result = 1;
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
        // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves  6 viernes 7 sabado
        switch (dayOfWeek){
            case 1: result = 1;
                break;
            case 2: result = 1;
                break;
            case 3: result = 2;
                break;
            case 4: result = 1;
                break;
            case 5: result = 2;
                break;
            case 6: result = 2;
                break;
            case 7: result = 2;
                break;
            default: result = 1;
                break;
        }
        return result;
    }

    /**
     * Counts with proximaVersion false, so "Lot. Nacional" coupons are left out.
     */
    public static int contarCuponesDeHoy(ArrayList<CuponBean> cupones){
        return contarCuponesDeHoy(cupones, false);
    }

    /**
     * Counts coupons whose id, compared as epoch milliseconds, is at or after local midnight and
     * whose tipo matches one of the listed names exactly (case-sensitive). proximaVersion true
     * adds "Lot. Nacional" to the four names. A null tipo never matches. A null list throws
     * NullPointerException.
     */
    public static int contarCuponesDeHoy(ArrayList<CuponBean> cupones, boolean proximaVersion){
        int cuponesDeHoy = 0;
        for (CuponBean cupon : cupones){
            // fecha mas alta sera de hoy
            if (cupon.getId() >= CuponUtil.getTimeTodayWithoutHour()){
                // getTimeTodayWithoutHour runs once per coupon, so a loop that crosses midnight
                // compares later coupons against the new day.
                if (proximaVersion){
                    if ("Bonoloto".equals(cupon.getTipo()) || "La Primitiva".equals(cupon.getTipo()) || "Euromillones".equals(cupon.getTipo()) || "El Gordo".equals(cupon.getTipo()) || "Lot. Nacional".equals(cupon.getTipo())) {
                        cuponesDeHoy++;
                    }
                }else{
                    if ("Bonoloto".equals(cupon.getTipo()) || "La Primitiva".equals(cupon.getTipo()) || "Euromillones".equals(cupon.getTipo()) || "El Gordo".equals(cupon.getTipo()) ) {
                        cuponesDeHoy++;
                    }
                }
            }
        }
        return cuponesDeHoy;
    }

    /**
     * Same date and type test as contarCuponesDeHoy without the national lottery; it returns at
     * the first match, and an empty list gives false.
     */
    public static boolean isSorteoClasicoLeidoHoy(ArrayList<CuponBean> cupones){
        for (CuponBean cupon : cupones){
            // fecha mas alta sera de hoy
            if (cupon.getId() >= CuponUtil.getTimeTodayWithoutHour()){
                if ("Bonoloto".equals(cupon.getTipo()) || "La Primitiva".equals(cupon.getTipo())
                        || "Euromillones".equals(cupon.getTipo()) || "El Gordo".equals(cupon.getTipo()) ){
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * normaliza turns null into "", which is returned as is. Otherwise the text is parsed as an
     * int and padded to two digits: "7" becomes "07" and "123" stays "123". Non-numeric text,
     * including text with spaces, throws NumberFormatException to the caller.
     */
    public static String transformarNumero2D(String numero){
        String numero2D = CuponUtil.normaliza(numero);
        if (!numero2D.isEmpty()){
            numero2D = String.format("%02d", Integer.parseInt(numero2D));
        }
        return numero2D;
    }

    /**
     * Pairwise comparison of every element with each later one. Empty strings are skipped, so
     * several blanks never count as duplicates: {"05","","05"} gives true and {"","",""} gives
     * false. Arrays of length 0 or 1 give false, and a null element throws.
     */
    public static boolean isDuplicate(String array[]) {
        boolean result = false;
        for (int x = 0; x < array.length - 1; x++) {
            for (int y = x+1;y < array.length; y++){
                if (!array[x].isEmpty() && !array[y].isEmpty()) {
                    if (array[x].equals(array[y])) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts non-empty elements; a null element throws NullPointerException.
     */
    public static int contarRellenos(String array[]){
        int cantidad = 0;
        for (int x = 0; x < array.length; x++) {
            if (!array[x].isEmpty()) {
                cantidad++;
            }
        }
        return cantidad;
    }

    /**
     * Joins with commas and no spaces. The comma depends on the builder already having text, so
     * leading empty elements add nothing: {"", "a"} gives "a", not ",a". Null elements are written
     * as "null".
     */
    public static String arrayToString(String array[]){
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : array){
            if (stringBuilder.length() > 0){
                stringBuilder.append(",");
            }
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    /**
     * Weekday (1 Sunday to 7 Saturday) of a yyyyMMdd text. Text containing "EXT" returns 0 without
     * parsing, and a parse failure also returns 0. A null sorteo throws NullPointerException,
     * since only ParseException is caught.
     */
    public static int getDayOfWeek(String sorteo) {
        int day = 0; // indeterminado
        try {
            if (!sorteo.contains("EXT")) {
                Date date = new SimpleDateFormat("yyyyMMdd").parse(sorteo);
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                day = calendar.get(calendar.DAY_OF_WEEK);
            }
        } catch (ParseException e) {

        }
        return day;
    }

    /**
     * Today's weekday in the default zone, 1 Sunday to 7 Saturday.
     */
    public static int getDayOfWeek() {
        // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves 6 viernes 7 sabado
        int day = 0; // indeterminado
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            day = calendar.get(calendar.DAY_OF_WEEK);
        } catch (Exception e) {

        }
        return day;
    }

    /**
     * True when today's day of month is even.
     */
    public static boolean isDiaPar(){
        boolean diaPar = false;
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            if (((calendar.get(calendar.DAY_OF_MONTH))%2) == 0){
                diaPar = true;
            }
        } catch (Exception e) {

        }
        return diaPar;
    }

    /**
     * DAY_OF_WEEK 6 is Friday in Calendar numbering.
     */
    public static boolean isFriday() {
        boolean isFriday = false;
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());

            if (calendar.get(calendar.DAY_OF_WEEK) == 6) {
                isFriday = true;
            }
        } catch (Exception e) {

        }
        return isFriday;
    }

    /**
     * Expects yyyy-MM-dd, unlike isJueves(String), which expects yyyyMMdd. Unparsable, "EXT" or
     * null input all end as false, because day 0 fails the test and the NullPointerException is
     * caught here.
     */
    public static boolean isFriday(String sorteo) {
        boolean isFriday = false;
        try {
            int day = getDayOfWeek(sorteo, "yyyy-MM-dd");

            if (day == 6) {
                isFriday = true;
            }
        } catch (Exception e) {

        }
        return isFriday;
    }

    /**
     * Same handling as isFriday(String), testing for 3, which is Tuesday.
     */
    public static boolean isMartes(String sorteo) {
        boolean isMartes = false;
        try {
            int day = getDayOfWeek(sorteo, "yyyy-MM-dd");
            // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves 6 viernes 7 sabado
            if (day == 3) {
                isMartes = true;
            }
        } catch (Exception e) {

        }
        return isMartes;
    }

    /**
     * Weekday of sorteo parsed with the given pattern. "EXT" text and parse failures give 0. An
     * invalid pattern throws IllegalArgumentException, which this method does not catch, though
     * isFriday(String) and isMartes(String) catch it.
     */
    public static int getDayOfWeek(String sorteo, String formato) {
        // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves 6 viernes 7 sabado
        int day = 0; // indeterminado
        try {
            if (!sorteo.contains("EXT")) {

                Date date = new SimpleDateFormat(formato).parse(sorteo);
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                day = calendar.get(calendar.DAY_OF_WEEK);
            }
        } catch (ParseException e) {

        }
        return day;
    }

    /**
     * Sunday is 1 in Calendar numbering, so ">= 5" is true exactly for Thursday, Friday and
     * Saturday.
     */
    public static boolean isJVS() {
        boolean isJVS = false;
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves 6 viernes 7 sabado
            if (calendar.get(calendar.DAY_OF_WEEK) >= 5) {
                isJVS = true;
            }
        } catch (Exception e) {

        }
        return isJVS;
    }

    /**
     * A null date throws inside the try and gives false; the result is logged at info level on
     * every call.
     */
    public static boolean isJueves(Date date) {
        boolean isJueves = false;
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(date.getTime());
            // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves 6 viernes 7 sabado
            if (calendar.get(calendar.DAY_OF_WEEK) == 5) {
                isJueves = true;
            }
        } catch (Exception e) {

        }
        Log.i(TAG, "isJueves " + isJueves);
        return isJueves;
    }

    /**
     * Parses yyyyMMdd; bad or null input gives false.
     */
    public static boolean isJueves(String sorteo) {
        boolean isJueves = false;
        try {
            Date date = new SimpleDateFormat("yyyyMMdd").parse(sorteo);

            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(date.getTime());
            // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves 6 viernes 7 sabado
            if (calendar.get(calendar.DAY_OF_WEEK) == 5) {
                isJueves = true;
            }
        } catch (Exception e) {

        }
        return isJueves;
    }

    /**
     * Same pattern as isJueves(Date), testing for 7, which is Saturday.
     */
    public static boolean isSabado(Date date) {
        boolean isSabado = false;
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(date.getTime());
            // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves 6 viernes 7 sabado
            if (calendar.get(calendar.DAY_OF_WEEK) == 7) {
                isSabado = true;
            }
        } catch (Exception e) {

        }
        Log.i(TAG, "isSabado " + isSabado);
        return isSabado;
    }

    /**
     * True in three cases. The first is a Saturday from 14:00 to 16:59 (hour above 13 and below
     * 17) when more than 135180000 ms (37 h 33 min) have passed since lastCuponTime. The other two
     * are the "22 DIC" and "06 ENE" days from 11:00 to 16:59, whatever lastCuponTime is. Example:
     * Saturday 15:10 with the last coupon on Thursday at 10:00 gives 53 h 10 min, so true.
     */
    public static boolean isSaturdayAfter1335(long lastCuponTime) {
        boolean isSaturdayAfter1335 = false;
        try {
            long now = System.currentTimeMillis();
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(now);
            // The day-month text comes from the es-ES short month name, uppercased; the
            // special-day branches match only if that text equals the literals exactly.
            String fecha = new SimpleDateFormat("dd MMM", new Locale("es", "ES")).format(new Date(now)).toUpperCase();

            // 1 domingo 2 lunes 3 martes 4 miercoles 5 jueves 6 viernes 7 sabado
            if (calendar.get(calendar.DAY_OF_WEEK) == 7 && (now - lastCuponTime) > 135180000
                    && calendar.get(calendar.HOUR_OF_DAY) > 13 && calendar.get(calendar.HOUR_OF_DAY) < 17) {
                return true;
            }else if ("22 DIC".equals(fecha) && (calendar.get(calendar.HOUR_OF_DAY) > 10 && calendar.get(calendar.HOUR_OF_DAY) < 17)){
                return true;
            }else if ("06 ENE".equals(fecha) && (calendar.get(calendar.HOUR_OF_DAY) > 10 && calendar.get(calendar.HOUR_OF_DAY) < 17)){
                return true;
            }
        } catch (Exception e) {

        }
        return isSaturdayAfter1335;
    }

    /**
     * Formats epoch milliseconds as dd/MM/yy HH:mm in the default zone; null is the fallback if
     * formatting throws.
     */
    public static String getFormatDateAsString(long sorteoTime){
        String format = null;
        try{
            format = new SimpleDateFormat("dd/MM/yy HH:mm", new Locale("es", "ES")).format(new Date(sorteoTime));
        }catch (Exception e){

        }
        return format;
    }

    /**
     * compareTo(...) < 1 means "not after", so this is true only up to and including the instant
     * parsed from the fixed limit text, which is local midnight at the start of that day.
     */
    public static boolean isNativeExpressAdmobAlive010318(){
        boolean unitAdsAlive = false;
        try{
            Date today = new Date(System.currentTimeMillis());
            Date limitDate = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES")).parse("31/01/2018");
            if (today.compareTo(limitDate) < 1){
                unitAdsAlive = true;
            }
        }catch (Exception e){

        }
        return unitAdsAlive;
    }

    /**
     * 2592000000 ms is 30 days since first install. If the package lookup fails, the result is
     * false.
     */
    public static boolean isFirstMonth(Context context) {
        boolean result = false;
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            if (System.currentTimeMillis() - firstInstallTime < 2592000000L) {
                result = true;
            }
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }
    }

    /**
     * The threshold 345600000 ms is 4 days since first install; a lookup failure gives false.
     */
    public static boolean isFirstWeek(Context context) {
        boolean result = false;
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            if (System.currentTimeMillis() - firstInstallTime < 345600000L) {
                result = true;
            }
            return result;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return result;
    }

    /**
     * The threshold 604800000 ms is 7 days since first install; a lookup failure gives false.
     */
    public static boolean isFirst15Days(Context context) {
        boolean result = false;
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            if (System.currentTimeMillis() - firstInstallTime < 604800000L) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }



    /**
     * String.split drops trailing empty strings, so "1,2,," gives two elements and "" gives one
     * empty element; a null argument throws.
     */
    public static String[] stringToArray(String array){
        return array.split(",");
    }

    /**
     * Maps a Spanish display label (full weekday and dd/MM/yy, uppercased, with a prefix on
     * special days) to a yyyyMMdd key. It covers 94 days counting back from a start day, taking
     * Thursdays and Saturdays plus any day matching the special month-day texts. The result is a
     * HashMap, so it has no order; callers that show a list must sort it themselves.
     */
    public static HashMap<String,String> getSorteos(Integer[] daySorteos){
        HashMap<String,String> sorteos = new HashMap<String,String>();
        SimpleDateFormat simpleDateformatJson = new SimpleDateFormat("yyyyMMdd", new Locale("es", "ES"));
        SimpleDateFormat simpleDateformatToShow = new SimpleDateFormat("EEEE',' dd/MM/yy", new Locale("es", "ES"));

        // Local midnight, used below to build the Saturday cutoff.
        long todayWithoutHour = CuponUtil.getTimeTodayWithoutHour();
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
        long today2120Time = CuponUtil.getToday2120();
        long today2200Time = today2120Time + 1800000; // 30 minutos
        // los sabados el limite es a las 14:26:40
        long limitTime = dayOfWeek == 7 ? todayWithoutHour + 52000000 : today2200Time;
        // Today as yyyyMMdd, tested below for the month-day texts of the special draws.
        String today = simpleDateformatJson.format(now);
        // mientras no sea un sorteo extra, el primer item es el ultimo sorteo
        if (now < limitTime && !(today.contains("0106") || today.contains("1222") || today.contains("0501"))){
            // Before the cutoff the newest draw has not been held yet, so the walk starts
            // yesterday. Example: Thursday at 18:00 starts on Wednesday, and the first
            // Thursday-or-Saturday entry is the previous Saturday; after about 21:50 that Thursday
            // is listed first.
            now = now - DAY_IN_MILISECONDS;
        }

        // Index 0..93 inclusive is 94 iterations; labels include the date, so ordinary days never
        // overwrite each other.
        for (int index = 0 ; index <= 93 ; index++) {
            Date dateFormated = new Date(now);
            String simpleDateformatToShowFix = simpleDateformatToShow.format(now).toUpperCase();
            String simpleDateformatJsonFix = simpleDateformatJson.format(now);

            calendar.setTime(dateFormated);
            dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
            // Days 5 and 7 are Thursday and Saturday; a special day that falls on one of them
            // takes its prefixed label instead of the plain one.
            if((dayOfWeek == 7 || dayOfWeek == 5) ){
                if (simpleDateformatJsonFix.contains("0106")){
                    sorteos.put("El NIÑO ".concat(simpleDateformatToShowFix), simpleDateformatJsonFix); // 06 de Enero
                }else if (simpleDateformatJsonFix.contains("1222")){
                    sorteos.put("NAVIDAD ".concat(simpleDateformatToShowFix), simpleDateformatJsonFix); // 22 de diciembre
                }else if (simpleDateformatJsonFix.contains("0501")){
                    sorteos.put("Extra Día de la Madre", simpleDateformatJsonFix); // 01 de mayo
                }else{
                    sorteos.put(simpleDateformatToShowFix, simpleDateformatJsonFix);
                }
            }else{
                // Other weekdays are listed only when they match one of the special month-day
                // texts.
                if (simpleDateformatJsonFix.contains("0106")){
                    sorteos.put("EL NIÑO ".concat(simpleDateformatToShowFix), simpleDateformatJsonFix); // 06 de Enero
                }else if (simpleDateformatJsonFix.contains("1222")){
                    sorteos.put("NAVIDAD ".concat(simpleDateformatToShowFix), simpleDateformatJsonFix); // 22 de diciembre
                }else if (simpleDateformatJsonFix.contains("0501")){
                    sorteos.put("Extra Día de la Madre", simpleDateformatJsonFix); // 01 de mayo
                }
            }
            // Steps back one day in milliseconds, with the daylight-saving caveat noted on
            // DAY_IN_MILISECONDS.
            now = now - DAY_IN_MILISECONDS;
        }
        return sorteos;
    }


    /**
     * Maps a long Spanish label ("weekday, dd de month de yyyy", uppercased) to a yyyy-MM-dd key
     * for 32 days going back. A null or empty daySorteos keeps every day; otherwise only days
     * whose DAY_OF_WEEK appears in it are kept.
     */
    public static HashMap<String,String> getSorteosEuromillones(Integer[] daySorteos){
        HashMap<String,String> sorteos = new HashMap<String,String>();
        SimpleDateFormat simpleDateformatJson = new SimpleDateFormat("yyyy-MM-dd", new Locale("es", "ES"));
        SimpleDateFormat simpleDateformatToShow = new SimpleDateFormat("EEEE',' dd 'de' MMMM 'de' yyyy", new Locale("es", "ES"));

        long today2120Time = CuponUtil.getToday2120();
        long today2200Time = today2120Time + 1800000; // 30 minutos

        long now = System.currentTimeMillis();
        // Here the cutoff is always today's draw instant plus 30 minutes, with no Saturday rule.
        // On the first day of January the walk still starts today, so that day's draw is listed.
        if (now < today2200Time){
            if (!isNewYear()){
                now = now - DAY_IN_MILISECONDS;
            }
        }

        GregorianCalendar calendar = new GregorianCalendar();

        for (int index = 0 ; index <= 31 ; index++) {
            Date date = new Date(now);
            String currentDayAsText = simpleDateformatToShow.format(now);
            String currentDayAsJson = simpleDateformatJson.format(now);
            calendar.setTime(date);
            int dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
            if (daySorteos == null || daySorteos.length == 0){
                sorteos.put(currentDayAsText.toUpperCase(), currentDayAsJson);
            }else{
                // Arrays.asList over Integer[] makes contains box the int weekday, so the values
                // must use Calendar numbering (1 Sunday to 7 Saturday).
                if (Arrays.asList(daySorteos).contains(dayOfWeek)){
                    sorteos.put(currentDayAsText.toUpperCase(), currentDayAsJson);
                }
            }
            now = now - DAY_IN_MILISECONDS;
        }

        return sorteos;
    }

    /**
     * Same walk, start rule and Thursday/Saturday selection as getSorteos, but keys are
     * yyyy-MM-dd, the special days are tested as "-01-06" and "-12-22", and the 0501 special is
     * not handled.
     */
    public static HashMap<String,String> getSorteosEuromillones2(Integer[] daySorteos){
        HashMap<String,String> sorteos = new HashMap<String,String>();
        SimpleDateFormat simpleDateformatJson = new SimpleDateFormat("yyyy-MM-dd", new Locale("es", "ES"));
        SimpleDateFormat simpleDateformatToShow = new SimpleDateFormat("EEEE',' dd/MM/yy", new Locale("es", "ES"));

        long todayWithoutHour = CuponUtil.getTimeTodayWithoutHour();
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
        long today2120Time = CuponUtil.getToday2120();
        long today2200Time = today2120Time + 1800000; // 30 minutos
        // los sabados el limite es a las 14:26:40
        long limitTime = dayOfWeek == 7 ? todayWithoutHour + 52000000 : today2200Time;
        String today = simpleDateformatJson.format(now);
        // mientras no sea un sorteo extra, el primer item es el ultimo sorteo
        if (now < limitTime && !(today.contains("-01-06") || today.contains("-12-22"))){
            now = now - DAY_IN_MILISECONDS;
        }
        // 94 iterations, as in getSorteos.
        for (int index = 0 ; index <= 93 ; index++) {
            Date dateFormated = new Date(now);
            String simpleDateformatToShowFix = simpleDateformatToShow.format(now).toUpperCase();
            String simpleDateformatJsonFix = simpleDateformatJson.format(now);

            calendar.setTime(dateFormated);
            dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
            if((dayOfWeek == 7 || dayOfWeek == 5) ){
                if (simpleDateformatJsonFix.contains("-01-06")){
                    sorteos.put("El NIÑO ".concat(simpleDateformatToShowFix), simpleDateformatJsonFix); // 06 de Enero
                }else if (simpleDateformatJsonFix.contains("-12-22")){
                    sorteos.put("NAVIDAD ".concat(simpleDateformatToShowFix), simpleDateformatJsonFix); // 22 de diciembre
                }else{
                    sorteos.put(simpleDateformatToShowFix, simpleDateformatJsonFix);
                }
            }else{
                if (simpleDateformatJsonFix.contains("-01-06")){
                    sorteos.put("EL NIÑO ".concat(simpleDateformatToShowFix), simpleDateformatJsonFix); // 06 de Enero
                }else if (simpleDateformatJsonFix.contains("-12-22")){
                    sorteos.put("NAVIDAD ".concat(simpleDateformatToShowFix), simpleDateformatJsonFix); // 22 de diciembre
                }
            }
            now = now - DAY_IN_MILISECONDS;
        }
        return sorteos;
    }

    /**
     * 2600000 ms is 43 min 20 s, so with the random draw minute the cutoff is between 22:03:20 and
     * 22:08:20 local time, and it can differ between calls.
     */
    public static boolean isHoraPosteriorAlSorteo(){
        long today2120Time = CuponUtil.getToday2120();
        long today2200Time = today2120Time + 2600000; // 43.33333333 minutos

        long now = System.currentTimeMillis();
        return (now > today2200Time) ? true: false;
    }



    /**
     * Three days back (259200000 ms) in dd/MM/yyyy; with getEndDateForBuscadorWelnelioFormat it
     * gives a window that ends today.
     */
    public static String getStartDateForBuscadorWelnelioFormat(){
        String today = "";
        try{
            // resto tres dias
            long nowMinusTreeDays = System.currentTimeMillis() - 259200000L;
            Date todayDate = new Date(nowMinusTreeDays);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd/MM/yyyy");
            today = simpleDateformat.format(todayDate);
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        return today;
    }

    /**
     * Today in dd/MM/yyyy; it is the end of the window that starts at
     * getStartDateForBuscadorWelnelioFormat.
     */
    public static String getEndDateForBuscadorWelnelioFormat(){
        String today = "";
        try{
            Date todayDate = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd/MM/yyyy");
            today = simpleDateformat.format(todayDate);
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        return today;
    }


    /**
     * Decides from stored timestamps only and writes nothing back, so it keeps returning true
     * until something updates the last interstitial time in Prefs.
     */
    public static boolean checkShowInterstitialAd(Activity activity){
        boolean checkShow = false;
        long lastInterstitialAdTime = Prefs.getLastInterstitialAd(activity);
        // Example: an interval of 300 seconds becomes 300000 ms, so the next ad is allowed 5
        // minutes after the stored time.
        long adIntervalTime = Prefs.getAdInterval(activity) * 1000;
        // Requires both: more than 7 days (isFirst15Days) since first install, and
        // isFirstHoursAfterUpdate false, which means more than 2 hours since the last update.
        // The stored interval is in seconds and is converted to ms here.
        if (!isFirst15Days(activity) && !isFirstHoursAfterUpdate(activity)
                && System.currentTimeMillis() >= (lastInterstitialAdTime + adIntervalTime)) {
            checkShow = true;
        }
        return checkShow;
    }

    /**
     * Blocking GET that returns true only for response code 200. HttpURLConnection follows
     * same-protocol redirects by default, so a redirect ending in 200 also counts. A malformed
     * URL, a non-HTTP URL (failed cast) or any I/O error gives false. On Android it must run off
     * the main thread, where NetworkOnMainThreadException would otherwise be caught and turned
     * into false.
     */
    public static boolean checkURLConnection(String url){
        boolean valid = false;
        try {
            URL urlAux = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlAux.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code == HttpURLConnection.HTTP_OK)
                valid = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return valid;
    }

    /**
     * Sends plain text to one fixed package only; if that app is missing, startActivity throws
     * ActivityNotFoundException to the caller. No FLAG_ACTIVITY_NEW_TASK is set, so ctx should be
     * an Activity.
     */
    public static void compartirPorWhatsapp(Context ctx, String text){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        ctx.startActivity(shareIntent);
    }

    /**
     * Wraps the send intent in a chooser, so any app that accepts plain text can handle it.
     */
    public static void compartirPorOtro(Context ctx, String text){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        ctx.startActivity(Intent.createChooser(sendIntent,"Compartir por:"));
    }

    /**
     * Same as compartirPorWhatsapp, with the text taken from the R.string.compartirDesc resource.
     */
    public static void compartirAppPorWhatsapp(Context ctx){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.compartirDesc));
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        ctx.startActivity(shareIntent);
    }

    /**
     * Same as compartirPorOtro, with the text taken from R.string.compartirDesc.
     */
    public static void compartirAppPorOtro(Context ctx){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.compartirDesc));
        ctx.startActivity(Intent.createChooser(sendIntent,"Compartir App por:"));
    }

    /**
     * DecimalFormat.parse returns a Number whose toString drops leading zeros: "00123" becomes
     * "123". The pattern width does not cap the digits read, and parsing stops at the first
     * unparsable character, so "12a" becomes "12". Text that cannot be parsed at all is returned
     * unchanged.
     */
    public static String formatNumeroDecimal5Digitos(String number) {
        DecimalFormat format = new DecimalFormat("#####");
        try {
            number = format.parse(number).toString();
        } catch (ParseException e) {
        }
        return number;
    }

    /**
     * Same parsing as formatNumeroDecimal5Digitos: "007" becomes "7", and more than three digits
     * are kept.
     */
    public static String formatSerieDecimal3Digitos(String number) {
        DecimalFormat format = new DecimalFormat("###");
        try {
            number = format.parse(number).toString();
        } catch (ParseException e) {
        }
        return number;
    }

    /**
     * Same parsing as formatNumeroDecimal5Digitos, so "05" becomes "5".
     */
    public static String formatSerieDecimal2Digitos(String number) {
        DecimalFormat format = new DecimalFormat("##");
        try {
            number = format.parse(number).toString();
        } catch (ParseException e) {
        }
        return number;
    }

    /**
     * null becomes "". Only one leading zero is stripped, so "007" gives "07". Then each " 0" and
     * ",0" loses its zero: "05,07 09" becomes "5, 7 9". A lone 0 after a space disappears, so "1
     * 0" gives "1 ".
     */
    public static String quitarCerosIzquierda(String number) {
        number = CuponUtil.normaliza(number);
        if (number.startsWith("0")){
            number = number.substring(1);
        }
        return number.replaceAll(" 0", " ").replaceAll(",0", ", ");
    }
    
    /**
     * Puts "\n\r" (newline then carriage return) before each "Nª " for N from 15 down to 1; "1ª A
     * 2ª B" becomes "\n\r1ª A \n\r2ª B". An ordinal without a following space is left as it is.
     */
    public static String saltoLineaOrdinales(String text){
        int ordinal = 15;
        for (int index = ordinal; index > 0 ; index--) {
            text = text.replaceAll(index + "ª ","\n\r" + index + "ª ");
        }
        return text;
    }

    /**
     * Always returns AdSize.LARGE_BANNER; no random choice is made.
     */
    public static AdSize getRandomBannerSize() {
        return  AdSize.LARGE_BANNER;
    }

    /**
     * Logs brand, model and SDK level, then returns false regardless of them.
     */
    public static boolean isVersionMinorToMarshmallowOrAPILevel23(){
        Log.i(TAG, "#WM BRAND: " + Build.BRAND + " | MODEL: " + Build.MODEL+" | VERSION.SDK :" + Build.VERSION.SDK_INT + " | VERSION.SDK: " + Build.VERSION.SDK_INT);
        return false;
    }

    /**
     * Logs the same build details and returns true regardless of them.
     */
    public static boolean isVersionEqualOrSuperioToOreoOrAPILevel26(){
        Log.i(TAG, "#WM BRAND: " + Build.BRAND + " | MODEL: " + Build.MODEL+" | VERSION.SDK :" + Build.VERSION.SDK_INT + " | VERSION.SDK: " + Build.VERSION.SDK_INT);
        return true;
    }

    /**
     * Non-personalized ads are requested only when both the GDPR flag and the NPA flag in Prefs
     * are true. In that case the AdMob adapter extras carry "npa"="1"; otherwise a plain request
     * is built.
     */
    public static AdRequest getAdRequestInstance(Context context) {
        AdRequest adRequest;
        // GDPR: anuncios no personalizados
        if (Prefs.getGDPR(context) && Prefs.getNPA(context)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    /**
     * Registers a test device id with the Audience Network AdSettings; it has to run before the
     * ads it should affect are loaded.
     */
    public static void addTestDeviceFcbkAdSettings() {
        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_ID");
    }

    public static boolean isFirstHoursAfterUpdate(Context context) {
        boolean result = false;
        long lastUpdateTime = CuponUtil.getLastUpdateTime(context);
        // Returns true while less than 7200000 ms (2 h) have passed since lastUpdateTime. If the
        // package info lookup fails, lastUpdateTime is 0 and the result is false.
        if (System.currentTimeMillis() - lastUpdateTime < 7200000L) {
            result = true;
        }
        return result;
    }

    /**
     * PackageInfo.lastUpdateTime equals firstInstallTime when the app has never been updated, so
     * right after a fresh install isFirstHoursAfterUpdate is also true for two hours. A failed
     * lookup gives 0.
     */
    public static long getLastUpdateTime(Context context) {
        long lastUpdateTime = 0;
        try {
            lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return lastUpdateTime;
        }
        return lastUpdateTime;
    }

    /**
     * Plain substring tests for ":00", ":30", ":15" or ":45" anywhere: "12:30" is true and "12:20"
     * is false. Non-time text containing these, such as "x:005", also matches. Null gives false.
     */
    public static boolean contieneHoras(String text){
        boolean contieneHoras = false;
        if (text != null){
            if (text.contains(":00") || text.contains(":30")
                    || text.contains(":15") || text.contains(":45")){
                contieneHoras = true;
            }
        }
        return contieneHoras;
    }

    /**
     * Calendar.MONTH is zero-based and APRIL is 3, so "< APRIL" holds for January to March.
     */
    public static boolean isPrimerTrimestre() {
        boolean result = false;
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date(System.currentTimeMillis()));
            if (calendar.get(calendar.MONTH) < calendar.APRIL)
                result = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return result;
    }

    /**
     * Returns the first position whose item text equals getKeyLastLoteriaNacional ignoring case,
     * or 0 when none does. The key is recomputed for every item.
     */
    public static int getIndex(Spinner spinner){
        int index = 0;
        for (int i=0; i < spinner.getCount(); i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(getKeyLastLoteriaNacional()))
                return i;
        }
        return index;
    }

    /**
     * Gives the uppercased "weekday, dd/MM/yy" label of the most recent Thursday or Saturday draw.
     * It uses the same start-day rule as getSorteos, except that only the 0106 and 1222 specials
     * are exempt. The label has no prefix, so it matches the plain keys of getSorteos. Example: on
     * a Sunday it checks Sunday, then returns Saturday's label.
     */
    public static String getKeyLastLoteriaNacional(){
        String todayAsKey = "";
        SimpleDateFormat simpleDateformatJson = new SimpleDateFormat("yyyyMMdd", new Locale("es", "ES"));
        SimpleDateFormat simpleDateformatToShow = new SimpleDateFormat("EEEE',' dd/MM/yy", new Locale("es", "ES"));
        long todayWithoutHour = CuponUtil.getTimeTodayWithoutHour();
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);

        long today2120Time = CuponUtil.getToday2120();
        long today2200Time = today2120Time + 1800000; // 30 minutos

        // los sabados el limite es a las 14:26:40
        long limitTime = dayOfWeek == 7 ? todayWithoutHour + 52000000 : today2200Time;
        String today = simpleDateformatJson.format(now);
        // mientras no sea un sorteo extra, el primer item es el ultimo sorteo
        if (now < limitTime && !(today.contains("0106") || today.contains("1222") )){
            // With the start day moved back, a Thursday or Saturday is at most four steps away (a
            // Wednesday start reaches Saturday on index 4), so the loop below always returns
            // inside its five iterations.
            now = now - DAY_IN_MILISECONDS;
        }
        // el ultimo jueves o sabado
        for (int index = 0 ; index <= 4 ; index++) {
            // Days 5 and 7 (Thursday, Saturday) end the search; any other day steps back one more
            // day.
            Date dateFormated = new Date(now);
            todayAsKey = simpleDateformatToShow.format(now).toUpperCase();

            calendar.setTime(dateFormated);
            dayOfWeek = calendar.get(calendar.DAY_OF_WEEK);
            if((dayOfWeek == 7 || dayOfWeek == 5) ){
                return todayAsKey;
            }
            now = now - DAY_IN_MILISECONDS;
        }
        return todayAsKey;
    }

    /**
     * Parses dd/MM/yyyy as local midnight, adds 95 to its epoch milliseconds and prints the sum to
     * standard output; parse failures print nothing.
     */
    public static void printId(String text) {
        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES")).parse(text);
            long longObtainedByAPP = date.getTime();
            long diferenciaIdLoteriaNacional = 95;
            System.out.println(longObtainedByAPP + diferenciaIdLoteriaNacional);
        } catch (Exception e) {
        }
    }

    /**
     * Compares two versions such as "1.3.9" and "1.3.10" part by part, numeric parts as numbers,
     * so the result is below 0 when v1 is older.
     */
    public static int compareVersion(String v1, String v2){
        // Splitting on the escaped dot; an empty string gives one empty part.
        String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
        for (int i = 0; i < Math.min(p1.length, p2.length); i++) {
            // Parts that are both digits compare as longs; otherwise as strings, so "a" against
            // "b" gives −1. A digit part too long for a long throws NumberFormatException.
            int c = p1[i].matches("\\d+") && p2[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(p1[i]), Long.parseLong(p2[i])) : p1[i].compareTo(p2[i]);
            if (c != 0)
                return c;
        }
        // When all shared parts are equal, the version with more parts counts as newer, so "1.0"
        // against "1.0.0" gives −1, not 0.
        return p1.length - p2.length;
    }

    /**
     * Current year as four digits in the default zone; "" if formatting fails.
     */
    public static String getYear(){
        String todayAsKey = "";
        try{
            Date todayDate = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
            todayAsKey = simpleDateformat.format(todayDate);
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        return todayAsKey;
    }

    public static String getNumSorteoByFecha(String fecha){
        String numSorteo = " ";
        // fecha must be dd/MM/yy text exactly as stored in numSorteoFechaCheckMap.
        for (Map.Entry<String, String> item : numSorteoFechaCheckMap.entrySet()) {
            if (item.getValue().equals(fecha)) {
                numSorteo = item.getKey();
                break;
            }
        }
        // Strips the last character of the matched key, so a four-character key such as "0014"
        // gives "001". If no value equals fecha, the result is an empty string.
        return numSorteo.substring(0, numSorteo.length()-1);
    }

    /**
     * Reads the main numbers from recognized speech. The text is uppercased and split on single
     * spaces. With at least four tokens, each all-digit token is kept in order until a "SOLES"
     * token. The list is then padded with "" up to five entries. More than five numbers are all
     * kept. Example: "3 14 22 SOLES 5 9" gives [3, 14, 22, "", ""]. Null or empty input gives an
     * empty list with no padding.
     */
    public static ArrayList<String> getNumerosEurojackpotFromTextVoice(String values){
        ArrayList<String> selectedNumeros = new ArrayList<String>(5);
        if (values != null && !values.isEmpty()){
            try {
                values = values.toUpperCase();
                String loteriaSplitVector[] = values.split(" ");
                if (loteriaSplitVector.length >= 4) {
                    for (int x=0; x < loteriaSplitVector.length ; x++){
                        // jsoup's StringUtil.isNumeric is false for empty text and true only when
                        // every character is a digit, so "7," or "siete" is skipped.
                        if (StringUtil.isNumeric(loteriaSplitVector[x].trim())) {
                            selectedNumeros.add(loteriaSplitVector[x]);
                        }else if ("SOLES".equals(loteriaSplitVector[x].trim().toUpperCase())){
                            // si encuentra "SOLES" corta la busqueda
                            break;
                        }
                    }
                }
                // Padding runs even when fewer than four tokens were found, so callers get five
                // slots for any non-empty text.
                int x = selectedNumeros.size();
                while (x < 5) {
                    selectedNumeros.add("");
                    x++;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return selectedNumeros;
    }

    /**
     * Reads the two extra numbers from speech. With at least two tokens, every all-digit token is
     * kept, with no stop at "SOLES", and the list is padded with "" to two entries. Example:
     * "SOLES 4 9" gives [4, 9]. Given the full phrase, it also collects the main numbers.
     */
    public static ArrayList<String> getSolesEurojackpotFromTextVoice(String values){
        ArrayList<String> selectedNumeros = new ArrayList<String>(2);
        if (values != null && !values.isEmpty()){
            try {
                values = values.toUpperCase();
                String loteriaSplitVector[] = values.split(" ");
                if (loteriaSplitVector.length >= 2) {
                    for (int x=0; x < loteriaSplitVector.length ; x++){
                        if (StringUtil.isNumeric(loteriaSplitVector[x].trim())) {
                            selectedNumeros.add(loteriaSplitVector[x]);
                        }
                    }
                }
                int x = selectedNumeros.size();
                while (x < 2) {
                    selectedNumeros.add("");
                    x++;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return selectedNumeros;
    }

    public static boolean isNewYear(){
        boolean result = false;
        try{
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd/MM/yyyy");
            // Today formatted as dd/MM/yyyy contains "01/01/" only on the first day of January.
            result = simpleDateformat.format(date).contains("01/01/");
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        return result;
    }

    /**
     * yyyyMMdd to yyyy-MM-dd, the key format of the Euromillones lists; bad input gives "".
     */
    public static String formatDayToyyyy_MM_dd(String sorteo){
        String formatDate = "";
        try{
            Date date = new SimpleDateFormat("yyyyMMdd").parse(sorteo);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
            formatDate = simpleDateformat.format(date);
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        return formatDate;
    }

    /**
     * yyyyMMdd to dd/MM/yyyy; bad input gives "".
     */
    public static String formatDayToddMMyyyy(String sorteo){
        String formatDate = "";
        try{
            Date date = new SimpleDateFormat("yyyyMMdd").parse(sorteo);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd/MM/yyyy");
            formatDate = simpleDateformat.format(date);
        }catch(Exception e){
            Log.e(TAG, "Exception", e);
        }
        return formatDate;
    }

    /**
     * Turns null into "" so callers such as transformarNumero2D and quitarCerosIzquierda can call
     * isEmpty or startsWith without a null check.
     */
    public static String normaliza(String fecha){
        return fecha == null ? "" : fecha;
    }
}
