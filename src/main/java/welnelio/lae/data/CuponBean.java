/*
 * Holds one lottery draw result as public string fields plus a numeric id, and turns it into
 * display markup, spoken text, share text and result-document addresses. A parser is expected to
 * set tipo first through setTipoParser, then the date, then numero, serie and adic, because the
 * date setters and setNumero read tipo and several getters read diaMes, adic and numero.
 * setFechaParser, setFechaParser2016 and setFechaNew derive id as the draw date in milliseconds
 * plus a small per-type offset; they and setFecha fill diaMes, dia and diaMesAudio. getFechaAsDate
 * parses fecha back, falling back to id, and each PDF link builder formats that date.
 */
package welnelio.lae.data;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

import welnelio.lae.util.CuponUtil;

public class CuponBean {

    /**
     * Tag for every Log call in this class.
     */
    private static final String TAG = "CuponBean";

    /**
     * Each SORTEO_ pair is a display name and an uppercase form. The display name is stored in
     * tipo and compared with equals by the view, audio, link and share getters. The uppercase form
     * is looked for with contains, in uppercased text, by setTipoParser and the date setters.
     */
    public static final String SORTEO_PRIMITIVA = "La Primitiva";
    /**
     * Uppercased with the Spanish locale, the same locale used to uppercase the text it is
     * searched in, so both sides fold letters the same way.
     */
    public static final String SORTEO_PRIMITIVA_UP = SORTEO_PRIMITIVA.toUpperCase(new Locale("es", "ES"));

    public static final String SORTEO_BONOLOTO = "Bonoloto";
    public static final String SORTEO_BONOLOTO_UP = SORTEO_BONOLOTO.toUpperCase(new Locale("es", "ES"));

    public static final String SORTEO_EUROMILLONES = "Euromillones";
    public static final String SORTEO_EUROMILLONES_UP = SORTEO_EUROMILLONES.toUpperCase(new Locale("es", "ES"));

    public static final String SORTEO_EURODREAMS = "EuroDreams";
    public static final String SORTEO_EURODREAMS_UP = SORTEO_EURODREAMS.toUpperCase(new Locale("es", "ES"));

    public static final String SORTEO_ELGORDO = "El Gordo";
    public static final String SORTEO_ELGORDO_UP = SORTEO_ELGORDO.toUpperCase(new Locale("es", "ES"));

    public static final String SORTEO_NACIONAL = "Lot. Nacional";
    /**
     * Matches on the word alone, so any text containing NACIONAL maps to the Lot. Nacional type,
     * whatever comes before it.
     */
    public static final String SORTEO_NACIONAL_UP = "Nacional".toUpperCase(new Locale("es", "ES"));

    public static final String SORTEO_NAVIDAD = "Lot. Navidad";
    /**
     * A literal rather than derived from the display name. setTipoParser and the date setters test
     * it before the Nacional form, so text containing both words is treated as Navidad.
     */
    public static final String SORTEO_NAVIDAD_UP = "NAVIDAD";

    public static final String SORTEO_LAQUINIELA = "La Quiniela";
    public static final String SORTEO_LAQUINIELA_UP = SORTEO_LAQUINIELA.toUpperCase(new Locale("es", "ES"));

    public static final String SORTEO_QUINIGOL = "Quinigol";
    public static final String SORTEO_QUINIGOL_UP = SORTEO_QUINIGOL.toUpperCase(new Locale("es", "ES"));

    public static final String SORTEO_LOTOTURF = "Lototurf";
    public static final String SORTEO_LOTOTURF_UP = SORTEO_LOTOTURF.toUpperCase(new Locale("es", "ES"));

    public static final String SORTEO_QUINTUPLEPLUS = "Quíntuple Plus";
    public static final String SORTEO_QUINTUPLEPLUS_UP = SORTEO_QUINTUPLEPLUS.toUpperCase(new Locale("es", "ES"));

    /**
     * Tipo values for native ad entries. None of them contains a SORTEO_ form or equals a display
     * name, so a bean carrying one falls to the default branch of every type check below.
     */
    public static final String TIPO_NATIVE_STARTAPP_AD = "NATIVE_STARTAPP_AD";
    public static final String TIPO_NATIVE_FCBK_AD = "NATIVE_FCBK_AD";
    public static final String TIPO_NATIVE_FCBK_MANAGER_AD = "NATIVE_FCBK_MANAGER_AD";
    public static final String TIPO_NATIVE_EXPRESS_ABMOB_AD = "NATIVE_EXPRESS_ABMOB_AD";
    public static final String TIPO_NATIVE_EXPRESS_VIDEO_ABMOB_AD = "NATIVE_EXPRESS_VIDEO_ABMOB_AD";

    /**
     * Full Spanish weekday name, a comma, then dd/MM/yyyy. Four or more pattern letters select the
     * full name, giving a value like 'sábado, 05/03/2022'. setFechaParser2016 and setFechaNew
     * write fecha in this form so that getFechaAsDate, which parses with it, can read fecha back.
     */
    private final String ONCE_FORMAT = "EEEEEE',' dd/MM/yyyy";
    /**
     * Fallback tried by setFecha: a short weekday name, a period, a space, then dd/MM/yyyy.
     */
    private final String ONCE_FORMAT2 = "EEE. dd/MM/yyyy";

    /**
     * Weekday name, comma, then day and month without the year.
     */
    private final String ONCE_FORMAT_DIAMES = "EEEEEE',' dd/MM";

    /**
     * Epoch milliseconds of the draw date plus a per-type offset under 100 once setFechaParser,
     * setFechaParser2016 or setFechaNew parses successfully, or the creation time for a bean from
     * getCuponEmpty. Besides ordering draws, it is read back as a date by getFechaAsDate when
     * fecha does not parse, and by isFriday.
     */
    public long id;
    public String tipo;
    public String link;
    /**
     * Date text. setFechaParser and setFecha keep the normalized input, while setFechaParser2016
     * and setFechaNew replace it with the ONCE_FORMAT rendering of the parsed date. A failed parse
     * in any date setter leaves it empty.
     */
    public String fecha;
    /**
     * Day and abbreviated month uppercased in Spanish, starting like '22 DIC';
     * getAdicionalesCBList compares its start with '22 DIC' and '06 ENE'.
     */
    public String diaMes;
    /**
     * Three spaces and then the short weekday name; the leading spaces let
     * getLinkEscrutinioPrimiPDF match ' JUE' at the start of the name.
     */
    public String dia;
    /**
     * A leading space, full weekday name, day, 'de' and full month name, read out by
     * getTextToSpeak.
     */
    public String diaMesAudio;
    /**
     * Winning number or combination as normalized text; for Lot. Nacional, setNumero stores it
     * zero-padded to five digits.
     */
    public String numero;
    public String serie;
    /**
     * Extra result text; setAdic turns commas and lowercase y into '-', and the adicionales
     * getters split it on '-' or '/'.
     */
    public String adic;
    public String escrutinio;
    /**
     * Plain holder set and read by callers; no method here computes it.
     */
    public String linkEscrutinioPDFChecked;

    /**
     * Placeholder bean: id is the current time, and numero, adic, diaMes and dia are empty
     * strings, while tipo, fecha, serie and diaMesAudio stay null.
     */
    public static CuponBean getCuponEmpty() {
        CuponBean cuponBean = new CuponBean();

        cuponBean.setId(System.currentTimeMillis());
        cuponBean.setNumero("");
        cuponBean.setAdic("");
        cuponBean.setDiaMes("");
        cuponBean.setDia("");
        cuponBean.setDiaMes("");

        return cuponBean;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getEscrutinio() {
        return escrutinio;
    }

    public void setEscrutinio(String escrutinio) {
        this.escrutinio = escrutinio;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Maps free text to one display name by testing the uppercase forms in a fixed order, and the
     * first form contained wins. Order matters: text whose uppercase form reads 'EL GORDO DE LA
     * PRIMITIVA' contains both EL GORDO and LA PRIMITIVA, and because El Gordo is tested first it
     * becomes El Gordo. Text matching none keeps its normalized uppercase form as tipo. Every
     * display name has lowercase letters, so the equals checks in the getters never match such a
     * value.
     */
    public void setTipoParser(String tipoCupon) {
        String norm = CuponUtil.normaliza(tipoCupon).toUpperCase(new Locale("es", "ES"));

        if (norm.contains(SORTEO_BONOLOTO_UP)) {
            setTipo(SORTEO_BONOLOTO);
        } else if (norm.contains(SORTEO_ELGORDO_UP)) {
            setTipo(SORTEO_ELGORDO);
        } else if (norm.contains(SORTEO_PRIMITIVA_UP)) {
            setTipo(SORTEO_PRIMITIVA);
        } else if (norm.contains(SORTEO_LAQUINIELA_UP)) {
            setTipo(SORTEO_LAQUINIELA);
        } else if (norm.contains(SORTEO_QUINIGOL_UP)) {
            setTipo(SORTEO_QUINIGOL);
        } else if (norm.contains(SORTEO_LOTOTURF_UP)) {
            setTipo(SORTEO_LOTOTURF);
        } else if (norm.contains(SORTEO_QUINTUPLEPLUS_UP)) {
            setTipo(SORTEO_QUINTUPLEPLUS);
        } else if (norm.contains(SORTEO_NAVIDAD_UP)) {
            setTipo(SORTEO_NAVIDAD);
        } else if (norm.contains(SORTEO_NACIONAL_UP)) {
            setTipo(SORTEO_NACIONAL);
        } else if (norm.contains(SORTEO_EUROMILLONES_UP)) {
            setTipo(SORTEO_EUROMILLONES);
        } else if (norm.contains(SORTEO_EURODREAMS_UP)) {
            setTipo(SORTEO_EURODREAMS);
        } else {
            setTipo(norm);
        }
    }

    /**
     * Short dd/MM/yy form of getFechaAsDate, such as '05/03/22' for 5 March 2022;
     * getLinkEscrutinioNacionalPDF looks up the draw number with it. Returns null if formatting
     * throws.
     */
    public String getFechaKey() {
        String fechaKey = null;

        try {
            // Two-digit day, month and year with slashes, so every key has eight characters.
            SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yy", new Locale("es", "ES"));
            fechaKey = parser.format(getFechaAsDate());
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

        return fechaKey;
    }

    /**
     * Parses fecha with ONCE_FORMAT. When that throws ParseException, for example for the empty
     * fecha a failed date setter leaves, id is read as milliseconds instead. Since the per-type
     * offset is under 100 ms, that still gives the draw day.
     */
    public Date getFechaAsDate() {
        Date fechaAsDate;

        try {
            SimpleDateFormat parser = new SimpleDateFormat(ONCE_FORMAT, new Locale("es", "ES"));
            fechaAsDate = parser.parse(fecha);
        } catch (ParseException pe) {
            fechaAsDate = new Date(id);
        }

        return fechaAsDate;
    }

    /**
     * Four-digit year of getFechaAsDate, used in the Nacional document name; null if formatting
     * throws.
     */
    public String getYear() {
        String year = null;

        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy", new Locale("es", "ES"));
            year = parser.format(getFechaAsDate());
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

        return year;
    }

    public String getFecha() {
        return fecha;
    }

    /**
     * Takes a date already in ONCE_FORMAT. It stores the normalized text, parses the raw argument,
     * and sets id from the parsed time and tipo. It then hands the raw text to setFecha, which
     * stores it again and fills diaMes, dia and diaMesAudio. tipo must be set before the call,
     * because only ParseException is caught and any other exception from the type checks reaches
     * the caller. On a parse failure, fecha becomes empty and id keeps its old value.
     */
    public void setFechaParser(String nFecha) {
        try {
            String fecha2 = CuponUtil.normaliza(nFecha);
            this.fecha = fecha2;

            // Parses the raw argument rather than the normalized copy just stored.
            Date date = new SimpleDateFormat(ONCE_FORMAT, new Locale("es", "ES")).parse(nFecha);
            if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_PRIMITIVA_UP)) {
                // Every id is the parsed draw date plus a per-type offset below 100 ms. Draws that
                // share a date get distinct ids that sort in a fixed order, and id still falls on
                // the same day. Offsets here: Navidad 95, Primitiva 90, EuroDreams 87,
                // Euromillones 85, Nacional on Thursday or Friday 80, El Gordo 70, Bonoloto 60,
                // Nacional on other days 50, Quiniela 40, Quinigol 30, Lototurf 20, Quíntuple Plus
                // 10, anything else 0. Example: a Bonoloto parsed at T ms gets id T + 60.
                setId(date.getTime() + 90); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_BONOLOTO_UP)) {
                setId(date.getTime() + 60); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_ELGORDO_UP)) {
                setId(date.getTime() + 70); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_LAQUINIELA_UP)) {
                setId(date.getTime() + 40); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_QUINIGOL_UP)) {
                setId(date.getTime() + 30); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_LOTOTURF_UP)) {
                setId(date.getTime() + 20); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_QUINTUPLEPLUS_UP)) {
                setId(date.getTime() + 10); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_NAVIDAD_UP)) {
                setId(date.getTime() + 95);
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_NACIONAL_UP)) {
                // getDay counts from Sunday as 0 in the default time zone, so 4 and 5 are Thursday
                // and Friday. A Thursday Nacional at T gets T + 80 and sorts after a Bonoloto of
                // the same date at T + 60.
                if (date.getDay() == 4 || date.getDay() == 5) //juev : vier
                {
                    setId(date.getTime() + 80); //para asegurar el orden por sorteos
                } else
                {
                    setId(date.getTime() + 50); //para asegurar el orden por sorteos
                }
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_EUROMILLONES_UP)) {
                setId(date.getTime() + 85); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_EURODREAMS_UP)) {
                setId(date.getTime() + 87); //para asegurar el orden por sorteos
            } else {
                setId(date.getTime());
            }

            // Runs after id is set. setFecha re-reads the same text, fills the derived day fields,
            // and clears fecha if its own parse fails.
            setFecha(nFecha);
        } catch (ParseException pe) {
            this.fecha = "";
            Log.e(TAG, "Exception", pe);
        }
    }

    /**
     * Takes long-form dates: weekday name, day, the literal DE, month name, DE, year. On success,
     * fecha is rewritten in ONCE_FORMAT, and id and the derived day fields are set from the parsed
     * date. Any exception, including one from a tipo that is still null, is logged and leaves
     * fecha empty. id changes only if the failure comes after setId.
     */
    public void setFechaParser2016(String nFecha) {
        try {
            Log.d(TAG, "### " + nFecha);

            String fecha2 = CuponUtil.normaliza(nFecha);
            // fecha holds the normalized input until parsing succeeds and replaces it.
            this.fecha = fecha2;

            // Both EEEEEE and MMMMM select full names, since four or more letters mean the long
            // form.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEEEE dd 'DE' MMMMM 'DE' yyyy", new Locale("es", "ES"));
            Date date;

            try {
                date = simpleDateFormat.parse(nFecha);
            } catch (ParseException pe) {
                // SimpleDateFormat.parse reads from the start of the string and ignores trailing
                // text, so only leading text gets in its way. For inputs over 35 characters, the
                // string is cut to begin at the first weekday name found and parsed once more.
                // Names are tried in the order shown, so text holding both JUEVES and SÁBADO is
                // cut at SÁBADO even if JUEVES comes first. Shorter inputs rethrow at once, and
                // long inputs with no weekday name are parsed again unchanged.
                if (nFecha.length() > 35) {
                    if (nFecha.contains("SÁBADO")) {
                        nFecha = nFecha.substring(nFecha.indexOf("SÁBADO"));
                    } else if (nFecha.contains("JUEVES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("JUEVES"));
                    } else if (nFecha.contains("DOMINGO")) {
                        nFecha = nFecha.substring(nFecha.indexOf("DOMINGO"));
                    } else if (nFecha.contains("LUNES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("LUNES"));
                    } else if (nFecha.contains("MARTES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("MARTES"));
                    } else if (nFecha.contains("MIÉRCOLES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("MIÉRCOLES"));
                    } else if (nFecha.contains("VIERNES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("VIERNES"));
                    }

                    date = simpleDateFormat.parse(nFecha);
                } else {
                    throw pe;
                }
            }

            if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_PRIMITIVA_UP)) {
                // Same offsets as setFechaParser. Keep this chain in step with setFechaNew when an
                // offset changes.
                setId(date.getTime() + 90); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_BONOLOTO_UP)) {
                setId(date.getTime() + 60); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_ELGORDO_UP)) {
                setId(date.getTime() + 70); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_LAQUINIELA_UP)) {
                setId(date.getTime() + 40); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_QUINIGOL_UP)) {
                setId(date.getTime() + 30); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_LOTOTURF_UP)) {
                setId(date.getTime() + 20); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_QUINTUPLEPLUS_UP)) {
                setId(date.getTime() + 10); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_NAVIDAD_UP)) {
                setId(date.getTime() + 95);
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_NACIONAL_UP)) {
                if (date.getDay() == 4 || date.getDay() == 5) //juev : vier
                {
                    setId(date.getTime() + 80); //para asegurar el orden por sorteos
                } else
                {
                    setId(date.getTime() + 50); //para asegurar el orden por sorteos
                }
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_EUROMILLONES_UP)) {
                setId(date.getTime() + 85); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_EURODREAMS_UP)) {
                setId(date.getTime() + 87); //para asegurar el orden por sorteos
            } else {
                setId(date.getTime());
            }

            // Rewrites fecha in ONCE_FORMAT so getFechaAsDate parses it directly instead of
            // falling back to id.
            this.fecha = new SimpleDateFormat(ONCE_FORMAT, new Locale("es", "ES")).format(date);

            // Formats day and abbreviated Spanish month, then uppercases the result through
            // setDiaMes, giving the value that getAdicionalesCBList compares.
            setDiaMes(new SimpleDateFormat("dd MMM", new Locale("es", "ES")).format(date));
            setDiaMes(diaMes.toUpperCase(new Locale("es", "ES")));
            // Leading space, full weekday and full month names, for speech.
            setDiaMesAudio(new SimpleDateFormat(" EEEE dd 'de' MMMMM", new Locale("es", "ES")).format(date));
            // Three leading spaces, then the short weekday; getLinkEscrutinioPrimiPDF relies on
            // the space before it.
            setDia(new SimpleDateFormat("   E", new Locale("es", "ES")).format(date));
        } catch (Exception pe) {
            this.fecha = "";
            Log.e(TAG, "Exception", pe);
        }
    }

    /**
     * Same flow as setFechaParser2016, but the main pattern is numeric day, month and year, such
     * as '05/03/2022'. Any exception is logged and leaves fecha empty.
     */
    public void setFechaNew(String nFecha) {
        try {
            Log.d(TAG, "### " + nFecha);

            String fecha2 = CuponUtil.normaliza(nFecha);
            this.fecha = fecha2;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
            Date date;

            try {
                date = simpleDateFormat.parse(nFecha);
            } catch (ParseException pe) {
                if (nFecha.length() > 35) {
                    if (nFecha.contains("SÁBADO")) {
                        nFecha = nFecha.substring(nFecha.indexOf("SÁBADO"));
                    } else if (nFecha.contains("JUEVES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("JUEVES"));
                    } else if (nFecha.contains("DOMINGO")) {
                        nFecha = nFecha.substring(nFecha.indexOf("DOMINGO"));
                    } else if (nFecha.contains("LUNES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("LUNES"));
                    } else if (nFecha.contains("MARTES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("MARTES"));
                    } else if (nFecha.contains("MIÉRCOLES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("MIÉRCOLES"));
                    } else if (nFecha.contains("VIERNES")) {
                        nFecha = nFecha.substring(nFecha.indexOf("VIERNES"));
                    }

                    date = simpleDateFormat.parse(nFecha);
                } else {
                    throw pe;
                }
            }

            // Offsets are the same as in the other two id-setting date setters, so ids from any of
            // them interleave in one order.
            if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_PRIMITIVA_UP)) {
                setId(date.getTime() + 90); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_BONOLOTO_UP)) {
                setId(date.getTime() + 60); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_ELGORDO_UP)) {
                setId(date.getTime() + 70); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_LAQUINIELA_UP)) {
                setId(date.getTime() + 40); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_QUINIGOL_UP)) {
                setId(date.getTime() + 30); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_LOTOTURF_UP)) {
                setId(date.getTime() + 20); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_QUINTUPLEPLUS_UP)) {
                setId(date.getTime() + 10); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_NAVIDAD_UP)) {
                setId(date.getTime() + 95);
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_NACIONAL_UP)) {
                if (date.getDay() == 4 || date.getDay() == 5) //juev : vier
                {
                    setId(date.getTime() + 80); //para asegurar el orden por sorteos
                } else
                {
                    setId(date.getTime() + 50); //para asegurar el orden por sorteos
                }
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_EUROMILLONES_UP)) {
                setId(date.getTime() + 85); //para asegurar el orden por sorteos
            } else if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_EURODREAMS_UP)) {
                setId(date.getTime() + 87); //para asegurar el orden por sorteos
            } else {
                setId(date.getTime());
            }

            // Stores the parsed date in ONCE_FORMAT, so a numeric input such as '05/03/2022' is
            // kept as 'sábado, 05/03/2022'.
            this.fecha = new SimpleDateFormat(ONCE_FORMAT, new Locale("es", "ES")).format(date);

            setDiaMes(new SimpleDateFormat("dd MMM", new Locale("es", "ES")).format(date));
            setDiaMes(diaMes.toUpperCase(new Locale("es", "ES")));
            setDiaMesAudio(new SimpleDateFormat(" EEEE dd 'de' MMMMM", new Locale("es", "ES")).format(date));
            setDia(new SimpleDateFormat("   E", new Locale("es", "ES")).format(date));
        } catch (Exception pe) {
            this.fecha = "";
            Log.e(TAG, "Exception", pe);
        }
    }

    /**
     * Fills diaMes, dia and diaMesAudio from a date in ONCE_FORMAT or, failing that, ONCE_FORMAT2.
     * fecha keeps the normalized input rather than a reformatted copy, and id is not touched;
     * getFechaAsDate later tries only ONCE_FORMAT on fecha. If both parses fail, fecha becomes
     * empty and the derived fields keep their earlier values.
     */
    public void setFecha(String fecha) {
        try {
            String fecha2 = CuponUtil.normaliza(fecha);
            this.fecha = fecha2;

            Date date;

            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ONCE_FORMAT, new Locale("es", "ES"));
                // The first attempt catches any exception before falling back. From the fallback,
                // only a ParseException reaches the outer handler; any other exception goes to the
                // caller.
                date = simpleDateFormat.parse(fecha);
            } catch (Exception pe) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ONCE_FORMAT2, new Locale("es", "ES"));
                date = simpleDateFormat.parse(fecha);
            }

            setDiaMes(new SimpleDateFormat("dd MMM", new Locale("es", "ES")).format(date));
            setDiaMes(diaMes.toUpperCase(new Locale("es", "ES")));
            // Four M letters here and five in the other setters; both select the full month name.
            setDiaMesAudio(new SimpleDateFormat(" EEEE dd 'de' MMMM", new Locale("es", "ES")).format(date));
            setDia(new SimpleDateFormat("   E", new Locale("es", "ES")).format(date));
        } catch (ParseException pe) {
            this.fecha = "";
            Log.e(TAG, "Exception", pe);
        }
    }

    /**
     * For 'sábado, 05/03/2022' this returns 'sábado, 05/03'.
     */
    public String getFechaDiaMes() {
        try {
            // The cut ends at the last slash, so the year is dropped. With no slash the index is -1,
            // substring throws and the whole fecha is returned. A null fecha is returned as null.
            return getFecha().substring(0, this.fecha.lastIndexOf("/"));
        } catch (Exception pe) {
            return this.fecha;
        }
    }

    public String getNumero() {
        return numero;
    }

    /**
     * Builds an HTML string for the winning combination. Space-separated combinations that are
     * neither comma lists nor Nacional get widened spacing and colored marker labels, and comma
     * lists and Nacional numbers take simpler replacements. Then commas become spaces, an open
     * small tag is closed, and a per-type finish is applied. Marker replacements are
     * case-sensitive and run in order, so the lowercase ' color' inside tags already inserted is
     * never matched by ' C'.
     */
    public String getNumeroView() {
        String numero2 = this.numero.trim();
        // Take a value such as '01 02 03 04 05 06 C 07 R 8' for Bonoloto. It has no comma, so it
        // takes this branch. Its first 17 characters are exactly the six numbers and their five
        // spaces, so the C and R markers keep their plain spaces for the replacements below.
        if ((numero2.contains(",") || SORTEO_NACIONAL.equals(getTipo())) == false) {
            if ("Quinigol".equals(getTipo()) || SORTEO_LAQUINIELA.equals(getTipo())) {
                // Quinigol and Quiniela widen every space, with no 17-character cut.
                numero2 = numero2.replaceAll(" ", "&nbsp;&nbsp;");
            } else if (numero2.length() >= 17) {
                // Only the first 17 characters get widened spacing; the rest keep single spaces.
                // After this, the space before a marker may already be "&nbsp;". That is why
                // "&nbsp;R" is matched as well as " R", and why the Euromillones marker is matched
                // as "&nbsp;E:".
                numero2 = numero2.substring(0, 17).replaceAll(" ", "&nbsp; &nbsp;") + numero2.substring(17);
            }

            // Adds one leading non-breaking space. Euromillones then turns each '&nbsp;E:' into a
            // colored star that opens small text. Other types color the C, NC(R), J and R markers,
            // and J also adds two line breaks before 'joker'.
            numero2 = "&nbsp;" + (SORTEO_EUROMILLONES.equals(getTipo()) ?
                    numero2.replace("&nbsp;E:", "&nbsp;<small><font color='#E0BB00'>&#9733;</font>") :

                    numero2.replace(" C", "&nbsp;&nbsp;<small><font color='#DF0101'>C&nbsp;</font>")
                            .replace(" NC(R)", "&nbsp;<small><font color='#DF0101'>R&nbsp;</font>")
                            .replace(" J", "&nbsp;<small><br/><br/><font color='#DF0101'>joker</font>")
                            .replace(" R", "&nbsp;<font color='#DF0101'>R&nbsp;</font>")
                            .replace("&nbsp;R", "&nbsp;<font color='#DF0101'>R&nbsp;</font>")
            );
        } else if (SORTEO_EUROMILLONES.equals(getTipo())) {
            // Comma-separated Euromillones: the ' E:' marker becomes four spaces of padding and a
            // colored star that opens small text.
            numero2 = numero2.replace(" E:", "&nbsp;&nbsp;&nbsp;&nbsp;<small><font color='#E0BB00'>&#9733;</font>");
        } else
        {
            // Same markers as the plain path, with wider padding. ' C' runs first but cannot hit '
            // NC(R)', whose space is followed by N. The R inside NC(R) is already replaced before
            // ' R' runs.
            numero2 = numero2.replace(" C", "&nbsp;&nbsp;<small><font color='#DF0101'>C&nbsp;</font>")
                    .replace(" NC(R)", "&nbsp;&nbsp;<small><font color='#DF0101'>R&nbsp;</font>")
                    .replace(" J", "<small><br/><br/><font color='#DF0101'>joker </font>")
                    .replace(" R", "&nbsp;&nbsp;<font color='#DF0101'>R&nbsp;</font>");
        }

        // Runs after the markers, so remaining commas between numbers turn into two non-breaking
        // spaces.
        if (numero2.contains(",")) {
            numero2 = numero2.replaceAll(",", "&nbsp;&nbsp;");
        }

        // The C, NC(R), J and star replacements open a small tag; one closing tag is appended when
        // any was opened.
        if (numero2.contains("<small>")) {
            numero2 = numero2 + "</small>";
        }

        if ("Quinigol".equals(getTipo()) && numero2.length() >= 34) {
            // For Quinigol, the first "&nbsp;" at or after character 34 becomes a line break.
            // Shorter strings stay on one line.
            numero2 = numero2.substring(0, 34) + numero2.substring(34).replaceFirst("&nbsp;", "<br/>");
        } else if (SORTEO_NACIONAL.equals(getTipo())) {
            // Nacional numbers lose their dots, so '12.345' shows as '12345'.
            numero2 = numero2.replace(".", "");
        } else if ("La Primitiva".equals(getTipo())) {
            numero2 = numero2 + "</small>";
        } else if ("Euromillones".equals(getTipo()) && numero2.contains("<small>")) {
            if (numero.contains("MILLON")) {
                int indice = numero2.lastIndexOf("</font>") + 10;
                numero2 = (numero2.substring(0, indice) + "<font color='#E0BB00'>&nbsp;&#9733;</font>" + numero2.substring(indice))
                        .replace("MILLON", "<br/><br/><small><font color='#1BB18C'>el millón&nbsp;</font>&nbsp;")

                        + "</small>";

                // This markup applies to this single id only: spaces after the last
                // "</font>&nbsp;" become line breaks.
                if (id == 1477605600080l) {
                    int indice2 = numero2.lastIndexOf("</font>&nbsp;");
                    numero2 = numero2.substring(0, indice2) + numero2.substring(indice2).replaceAll(" ", "<br/>");
                }
            } else {
                // Here the string ends with the 8-character closing small tag appended above.
                // Cutting 10 from the end puts the new star before the last two characters ahead
                // of that tag, so for a string ending in '05 11' plus the tag, the star lands just
                // before '11'.
                numero2 = numero2.substring(0, numero2.length() - 10) + "<font color='#E0BB00'>&nbsp;&#9733;</font>" + numero2.substring(numero2.length() - 10);
            }

            Log.i(TAG, "numeroView: " + numero2);
        }

        return numero2;
    }

    /**
     * Spoken form of numero. In comma lists each comma becomes '. '; otherwise every space becomes
     * ', '. That keeps a space before each marker, so the type-specific replacements that follow
     * still find ' C', ' R', ' J' and ' E:'. The result goes through
     * CuponUtil.quitarCerosIzquierda before it is returned.
     */
    public String getNumeroAudio() {
        String numero2 = this.numero;
        if (numero2.contains(",")) {
            numero2 = numero2.replaceAll(",", ". ");
        } else {
            numero2 = numero2.replaceAll(" ", ", ");
        }

        // Bonoloto, Primitiva, El Gordo and Nacional share one set of spoken labels. NC(R) is
        // matched before ' R', so its R is not read as a plain Reintegro.
        if (SORTEO_BONOLOTO.equals(getTipo()) || "La Primitiva".equals(getTipo()) || SORTEO_ELGORDO.equals(getTipo()) || SORTEO_NACIONAL.equals(getTipo())) {
            numero2 = numero2
                    .replace(" C", " Complementario el, ")
                    .replace("NC(R)", " Reintegro el, ")
                    .replace(" R", " Reintegro el, ")
                    .replace(" J", " lloker ");
        } else if (SORTEO_EUROMILLONES.equals(getTipo())) {
            numero2 = numero2.replace(" E:", " estrellas ");
        } else if (SORTEO_EURODREAMS.equals(getTipo())) {
            numero2 = numero2.replace(" R", " reintegro el ");
        } else if (SORTEO_LOTOTURF.equals(this.tipo)) {
            numero2 = numero2.replace(" C", ". Caballo el, ");
        }

        return CuponUtil.quitarCerosIzquierda(numero2);
    }

    /**
     * Normalizes numero. For a Nacional tipo it then rebuilds numero from the raw argument:
     * whitespace and dots are removed, and the digits are parsed as an int and padded to five, so
     * '7.215' becomes '07215'. If parsing fails, the first six characters of the raw argument are
     * kept, and an argument shorter than six throws from that fallback. With a null tipo only
     * normalization happens, so tipo must be set first for the padding.
     */
    public void setNumero(String numero) {
        this.numero = CuponUtil.normaliza(numero);

        if (getTipo() != null) {
            if (getTipo().toUpperCase(new Locale("es", "ES")).contains(SORTEO_NACIONAL_UP)) {
                try {
                    this.numero = String.format("%05d", Integer.parseInt(numero.replaceAll("\\s", "").replace(".", "").trim()));
                } catch (Exception nfe) {
                    this.numero = numero.substring(0, 6);
                }
            }
        }
    }

    /**
     * Digits for speech after getNumeroAudio. For Nacional each character is read separately:
     * '07215' gives '. 0, 7, 2, 1, 5, '. Other types get '. ' plus numero with commas turned into
     * '. '.
     */
    public String getDigitos() {
        String numeros;

        if (SORTEO_NACIONAL.equals(getTipo())) {
            numeros = ". ";
            for (int i = 0; i < this.numero.length(); i++) {
                numeros = numeros + String.valueOf(this.numero.charAt(i)) + ", ";
            }
        } else {
            numeros = ". " + this.numero.replaceAll(",", ". ");
        }

        return numeros;
    }

    public String getSerie() {
        return serie;
    }

    /**
     * Numeric value of serie without leading zeros: '007' parses to 7 and returns '7'.
     * DecimalFormat stops at the first character it cannot read, so '12a' gives '12'. Text with no
     * leading digit throws ParseException, and serie is returned unchanged.
     */
    public String getSerieDecimal() {
        String serieDecimal;
        try {
            DecimalFormat decimalFormat = new DecimalFormat("###");
            // parse returns a Number, whose toString gives the plain value.
            serieDecimal = decimalFormat.parse(serie).toString();
        } catch (ParseException e) {
            serieDecimal = serie;
        }
        return serieDecimal;
    }

    public void setSerie(String response) {
        this.serie = CuponUtil.normaliza(response);
    }

    public String getAdic() {
        return adic;
    }

    /**
     * Markup for the Nacional extra line. The text is uppercased first, so only the uppercase
     * spellings of the prize labels need matching. R is highlighted, second and third prize labels
     * start new lines, and FRAC, FRACCIÓN and SERIE are rewritten with the R marker moved to its
     * own line. Other types just get colons turned into two spaces, as in '3:5' to '3  5'.
     */
    public String getAdicView() {
        if (SORTEO_NACIONAL.equals(getTipo())) {
            if (this.adic != null) {
                String adicView = this.adic.toUpperCase().replace("R ", "<font color='#DF0101'>R&nbsp;&nbsp; </font>")
                        .replace("2º PREM.", "<br/><small>2º Prem.")
                        .replace("SEGUNDO PREMIO", "<br/><small>2º Prem.")
                        .replace("3º PREM.", "<br/>3º Prem.");
                // FRACCIÓN is replaced before FRAC. The mixed-case 'Frac. ' it produces no longer
                // contains FRAC, so the longer word is not shortened twice.
                if (adicView.contains("FRAC")) {
                    adicView = adicView.replace("FRACCIÓN", "Frac. ").replace("FRAC", "Frac.").replace("SERIE", "  Serie ")
                            .replace("<font color='#DF0101'>", "<br/><font color='#DF0101'>");
                }

                adicView += "</small>";

                return adicView;
            }
        }

        return this.adic.replace(":", "  ");
    }

    public String getAdicAudio() {
        String adicAudio = this.adic;
        if (SORTEO_NACIONAL.equals(getTipo())) {
            // adic holds the second prize as "2º Prem." (history) or "2º PREM." (results page).
            adicAudio = adicAudio.replace("R ", ". Reintegros. ");
            adicAudio = adicAudio.replace("2º Prem.", ". Segundo Premio el. ");
            adicAudio = adicAudio.replace("2º PREM.", ". Segundo Premio el. ");
        } else if (SORTEO_NAVIDAD.equals(getTipo())) {
            // Navidad: each 'Prem' becomes 'Premio. '. Other types return adic unchanged.
            adicAudio = this.adic.replace("Prem", "Premio. ");
        }
        return adicAudio;
    }

    /**
     * Commas and every lowercase y become '-', so '12345, 67890 y 11111' is stored as '12345-
     * 67890 - 11111' and can be split on '-'. Any lowercase y in the text is replaced, not only a
     * standalone word. A null response reaches normaliza as is.
     */
    public void setAdic(String response) {
        if (response != null && response.contains(",")) {
            response = response.replaceAll(",", "-");
        }

        if (response != null && response.contains("y")) {
            response = response.replaceAll("y", "-");
        }

        this.adic = CuponUtil.normaliza(response);
    }

    public String getDiaMes() {
        return diaMes;
    }

    public void setDiaMes(String diaMes) {
        this.diaMes = CuponUtil.normaliza(diaMes);
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = CuponUtil.normaliza(dia);
    }

    public String getDiaMesAudio() {
        return diaMesAudio;
    }

    public void setDiaMesAudio(String diaMesAudio) {
        this.diaMesAudio = CuponUtil.normaliza(diaMesAudio);
    }

    /**
     * Lists each '-'-separated entry as its first five characters, ' s', and the rest:
     * '12345012-67890034' gives '12345 s012 - 67890 s034'. Entries are not trimmed, so a leading
     * space counts among the five. An entry shorter than five characters throws, and the raw adic
     * is returned instead. A null adic gives an empty string.
     */
    public String getAdicionalesView() {
        String adicView = getAdic();
        String adicEnlistado = "";
        StringTokenizer sTokenizer;

        if (adicView != null) {
            try {
                // StringTokenizer skips empty entries, so '12345012--67890034' still yields two
                // entries.
                sTokenizer = new StringTokenizer(adicView, "-");

                while (sTokenizer.hasMoreElements()) {
                    if (adicEnlistado.length() > 0) {
                        adicEnlistado += " - ";
                    }

                    String serie = sTokenizer.nextToken();

                    adicEnlistado += serie.substring(0, 5) + " s" + serie.substring(5);
                }
            } catch (Exception e) {
                adicEnlistado = getAdic();
            }
        }
        return adicEnlistado;
    }

    /**
     * Builds the list only for Navidad or Nacional draws whose diaMes starts with '22 DIC' or '06
     * ENE'. adic is split on '/', and each part becomes the numero of a new bean. Those beans have
     * no tipo, so setNumero only normalizes them, with no padding. Any other draw, a null adic, or
     * an exception while building gives an empty list.
     */
    public ArrayList<CuponBean> getAdicionalesCBList() {
        String adicView = getAdic();
        StringTokenizer sTokenizer;

        ArrayList<CuponBean> cuponBeanList = new ArrayList<CuponBean>();

        if ((SORTEO_NAVIDAD.equals(this.tipo) || SORTEO_NACIONAL.equals(this.tipo))
                &&
                (getDiaMes() != null
                    &&
                    (
                        getDiaMes().startsWith("22 DIC") || getDiaMes().startsWith("06 ENE") || "22 DIC".equals(getDiaMes()) || "06 ENE".equals(getDiaMes())
                    )
                )
                ) {
            if (adicView != null) {
                try {
                    sTokenizer = new StringTokenizer(adicView, "/");

                    while (sTokenizer.hasMoreElements()) {
                        CuponBean cuponBean = new CuponBean();
                        String serie = sTokenizer.nextToken();

                        cuponBean.setNumero(serie);

                        cuponBeanList.add(cuponBean);
                    }
                } catch (Exception e) {
                    cuponBeanList = new ArrayList<CuponBean>();
                }
            }
        }

        return cuponBeanList;
    }

    /**
     * Spoken list of the '-'-separated entries. Each entry but the last starts with '. ', the last
     * with ' y ', and ', serie ' splits the first five characters from the rest.
     * '12345012-67890034' gives '. 12345, serie 012 y 67890, serie 034', and a single entry gives
     * ' y 12345, serie 012'. An entry shorter than five characters makes it return the raw adic.
     */
    public String getAdicionalesAudio() {
        String adicView = getAdic();
        String adicEnlistado = "";
        StringTokenizer sTokenizer;

        if (adicView != null) {
            try {
                sTokenizer = new StringTokenizer(adicView, "-");

                while (sTokenizer.hasMoreElements()) {
                    String serie = sTokenizer.nextToken();

                    // After the current token has been taken, hasMoreTokens is false only for the
                    // last entry.
                    if (sTokenizer.hasMoreTokens()) {
                        adicEnlistado += ". " + serie.substring(0, 5) + ", serie " + serie.substring(5);
                    } else {
                        adicEnlistado += " y " + serie.substring(0, 5) + ", serie " + serie.substring(5);
                    }
                }
            } catch (Exception e) {
                adicEnlistado = getAdic();
            }
        }
        return adicEnlistado;
    }

    /**
     * Results feed address for the exact display name in tipo. Lot. Nacional, Lot. Navidad and any
     * unmatched tipo get null.
     */
    public String getLinkEscrutinio() {
        if (SORTEO_BONOLOTO.equals(getTipo())) {
            return "https://www.loteriasyapuestas.es/es/bonoloto/resultados/.formatoRSS";
        } else if (SORTEO_PRIMITIVA.equals(getTipo())) {
            return "https://www.loteriasyapuestas.es/es/la-primitiva/resultados/.formatoRSS";
        } else if (SORTEO_EUROMILLONES.equals(getTipo())) {
            return "https://www.loteriasyapuestas.es/es/euromillones/resultados/.formatoRSS";
        } else if (SORTEO_EURODREAMS.equals(getTipo())) {
            return "https://www.loteriasyapuestas.es/es/eurodreams/.formatoRSS";
        } else if (SORTEO_ELGORDO.equals(getTipo())) {
            return "https://www.loteriasyapuestas.es/es/gordo-primitiva/resultados/.formatoRSS";
        } else if (SORTEO_LAQUINIELA.equals(getTipo())) {
            return "https://www.loteriasyapuestas.es/es/la-quiniela/resultados/.formatoRSS";
        } else if (SORTEO_QUINIGOL.equals(getTipo())) {
            return "https://www.loteriasyapuestas.es/es/el-quinigol/resultados/.formatoRSS";
        } else if (SORTEO_QUINTUPLEPLUS.equals(getTipo())) {
            return "https://www.loteriasyapuestas.es/es/quintuple-plus/resultados/.formatoRSS";
        } else if (SORTEO_LOTOTURF.equals(getTipo())) {
            return "https://www.loteriasyapuestas.es/es/lototurf/resultados/.formatoRSS";
        } else {
            return null;
        }
    }

    /**
     * Candidate result documents for the current tipo, picked by exact display name; Lot. Navidad
     * and unmatched types get null. The builders other than the Nacional one format the draw date
     * from getFechaAsDate in several spellings that differ only in zero padding. Each builder
     * returns null if anything throws.
     */
    public String[] getLinkEscrutinioPDF() {
        if (SORTEO_BONOLOTO.equals(getTipo())) {
            return getLinkEscrutinioBonoPDF();
        } else if (SORTEO_PRIMITIVA.equals(getTipo())) {
            return getLinkEscrutinioPrimiPDF();
        } else if (SORTEO_NACIONAL.equals(getTipo())) {
            return getLinkEscrutinioNacionalPDF();
        } else if (SORTEO_EUROMILLONES.equals(getTipo())) {
            return getLinkEscrutinioEuroPDF();
        } else if (SORTEO_EURODREAMS.equals(getTipo())) {
            return getLinkEscrutinioEuroDreamsPDF();
        } else if (SORTEO_ELGORDO.equals(getTipo())) {
            return getLinkEscrutinioGordoPDF();
        } else if (SORTEO_LAQUINIELA.equals(getTipo())) {
            return getLinkEscrutinioQuiniPDF();
        } else if (SORTEO_QUINIGOL.equals(getTipo())) {
            return getLinkEscrutinioQuinigolPDF();
        } else if (SORTEO_QUINTUPLEPLUS.equals(getTipo())) {
            return getLinkEscrutinioQuintupleplusPDF();
        } else if (SORTEO_LOTOTURF.equals(getTipo())) {
            return getLinkEscrutinioLototurfPDF();
        } else {
            return null;
        }
    }

    /**
     * The first URL uses the draw's year and the draw number looked up from getFechaKey(). The
     * second uses the unpadded d_M_yy date. Any failure returns null.
     */
    public String[] getLinkEscrutinioNacionalPDF() {
        String[] urlPDF = null;

        try {
            String year = getYear();
            // The draw number comes from CuponUtil.getNumSorteoByFecha with the dd/MM/yy key and
            // is joined into the name as returned.
            String sorteo = CuponUtil.getNumSorteoByFecha(getFechaKey());
            String urlPDF1 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Loter%C3%ADa%20Nacional/listas%20de%20premios/SM_LISTAOFICIAL.A".concat(year).
                    concat(".S" + sorteo + ".pdf");

            // d_M_yy has no zero padding: 5 March 2022 gives '5_3_22'.
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha = dateFormat2.format(getFechaAsDate());

            String urlPDF2 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Loter%C3%ADa%20Nacional/notas%20de%20prensa/PREMIOS_MAYORES_DEL_SORTEO_DE_LOTERIA_NACIONAL_SABADO_".concat(fecha).concat(".pdf");

            // The array is created only after both addresses are built, so an earlier exception
            // leaves the result null.
            urlPDF = new String[2];
            urlPDF[0] = urlPDF1;
            urlPDF[1] = urlPDF2;
        } catch (Exception e) {
        }

        return urlPDF;
    }

    /**
     * Four spellings of the same date, in this order: d_M_yy, dd_MM_yy, d_MM_yy and dd_M_yy. For 5
     * March 2022 they give '5_3_22', '05_03_22', '5_03_22' and '05_3_22'.
     */
    public String[] getLinkEscrutinioEuroDreamsPDF() {
        String urlPDF[] = null;

        try {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha1 = dateFormat2.format(getFechaAsDate());

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd_MM_yy");
            String fecha2 = dateFormat3.format(getFechaAsDate());

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("d_MM_yy");
            String fecha3 = dateFormat4.format(getFechaAsDate());

            SimpleDateFormat dateFormat5 = new SimpleDateFormat("dd_M_yy");
            String fecha4 = dateFormat5.format(getFechaAsDate());

            urlPDF = new String[]{"https://www.loteriasyapuestas.es/f/welnelio/documentos/EuroDrems/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_EURODREAMS_".concat(fecha1).concat(".pdf"),
                                  "https://www.loteriasyapuestas.es/f/welnelio/documentos/EuroDrems/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_EURODREAMS_".concat(fecha2).concat(".pdf"),
                                  "https://www.loteriasyapuestas.es/f/welnelio/documentos/EuroDrems/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_EURODREAMS_".concat(fecha3).concat(".pdf"),
                                  "https://www.loteriasyapuestas.es/f/welnelio/documentos/EuroDrems/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_EURODREAMS_".concat(fecha4).concat(".pdf")};

        } catch (Exception e) {
        }

        return urlPDF;
    }

    /**
     * Same four date spellings, in the same order, as getLinkEscrutinioEuroDreamsPDF.
     */
    public String[] getLinkEscrutinioEuroPDF() {
        String urlPDF[] = null;

        try {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha1 = dateFormat2.format(getFechaAsDate());

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd_MM_yy");
            String fecha2 = dateFormat3.format(getFechaAsDate());

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("d_MM_yy");
            String fecha3 = dateFormat4.format(getFechaAsDate());

            SimpleDateFormat dateFormat5 = new SimpleDateFormat("dd_M_yy");
            String fecha4 = dateFormat5.format(getFechaAsDate());

            urlPDF = new String[]{"https://www.loteriasyapuestas.es/f/welnelio/documentos/Euromillones/Notas%20de%20prensa/NOTA_DE_PRENSA_EUROMILLONES_".concat(fecha1).concat(".pdf"),
                                  "https://www.loteriasyapuestas.es/f/welnelio/documentos/Euromillones/Notas%20de%20prensa/NOTA_DE_PRENSA_EUROMILLONES_".concat(fecha2).concat(".pdf"),
                                  "https://www.loteriasyapuestas.es/f/welnelio/documentos/Euromillones/Notas%20de%20prensa/NOTA_DE_PRENSA_EUROMILLONES_".concat(fecha3).concat(".pdf"),
                                  "https://www.loteriasyapuestas.es/f/welnelio/documentos/Euromillones/Notas%20de%20prensa/NOTA_DE_PRENSA_EUROMILLONES_".concat(fecha4).concat(".pdf")};

        } catch (Exception e) {
        }

        return urlPDF;
    }

    /**
     * Five candidates, returned in the order d_M_yy, dd_MM_yy, dd_MM_yy with a second naming,
     * d_MM_yy, dd_M_yy. Each picks the Thursday or Saturday document name from dia. dia starts
     * with spaces before the short weekday, so ' JUE' matches a Thursday, and every other weekday
     * takes the Saturday name. A null dia throws, and null is returned.
     */
    public String[] getLinkEscrutinioPrimiPDF() {
        String urlPDF[] = null;

        try {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha1 = dateFormat2.format(getFechaAsDate());

            String urlPDF1;
            if (getDia().toUpperCase().contains(" JUE")) {
                urlPDF1 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_PRIMITIVA%20DEL%20JUEVES_".concat(fecha1).concat(".pdf");
            } else {
                urlPDF1 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_PRIMITIVA%20DEL%20S%C3%81BADO_".concat(fecha1).concat(".pdf");
            }

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("d_MM_yy");
            String fecha2 = dateFormat3.format(getFechaAsDate());

            String urlPDF2;
            if (getDia().toUpperCase().contains(" JUE")) {
                urlPDF2 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_PRIMITIVA%20DEL%20JUEVES_".concat(fecha2).concat(".pdf");
            } else {
                urlPDF2 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_PRIMITIVA%20DEL%20S%C3%81BADO_".concat(fecha2).concat(".pdf");
            }

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("dd_MM_yy");
            String fecha3 = dateFormat4.format(getFechaAsDate());

            String urlPDF3;
            if (getDia().toUpperCase().contains(" JUE")) {
                urlPDF3 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_PRIMITIVA%20DEL%20JUEVES_".concat(fecha3).concat(".pdf");
            } else {
                urlPDF3 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_PRIMITIVA%20DEL%20S%C3%81BADO_".concat(fecha3).concat(".pdf");
            }

            SimpleDateFormat dateFormat5 = new SimpleDateFormat("dd_MM_yy");
            String fecha4 = dateFormat5.format(getFechaAsDate());

            // Same date spelling as the previous candidate; only the Thursday base name differs
            // between the two.
            String urlPDF4;
            if (getDia().toUpperCase().contains(" JUE")) {
                urlPDF4 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_LA_PRIMITIVA_DEL%20JUEVES_".concat(fecha4).concat(".pdf");
            } else {
                urlPDF4 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_PRIMITIVA%20DEL%20S%C3%81BADO_".concat(fecha4).concat(".pdf");
            }

            SimpleDateFormat dateFormat6 = new SimpleDateFormat("dd_M_yy");
            String fecha5 = dateFormat6.format(getFechaAsDate());

            String urlPDF5;
            if (getDia().toUpperCase().contains(" JUE")) {
                urlPDF5 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_PRIMITIVA%20DEL%20JUEVES_".concat(fecha5).concat(".pdf");
            } else {
                urlPDF5 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/La%20Primitiva/Notas%20de%20prensa/NOTA_DE_PRENSA_PRIMITIVA%20DEL%20S%C3%81BADO_".concat(fecha5).concat(".pdf");
            }

            urlPDF = new String[]{urlPDF1, urlPDF3, urlPDF4, urlPDF2, urlPDF5};
        } catch (Exception e) {
        }

        return urlPDF;
    }

    /**
     * Four candidates, in the order d_M_yy, dd_MM_yy, d_MM_yy, dd_M_yy; null if formatting throws.
     */
    public String[] getLinkEscrutinioBonoPDF() {
        String urlPDF[] = null;
        try {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha1 = dateFormat2.format(getFechaAsDate());

            String urlPDF1 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Bonoloto/Notas%20de%20prensa/NOTA%20DE%20PRENSA%20DE%20BONO%20LOTO_".concat(fecha1).concat(".pdf");

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd_MM_yy");
            String fecha2 = dateFormat3.format(getFechaAsDate());

            String urlPDF2 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Bonoloto/Notas%20de%20prensa/NOTA%20DE%20PRENSA%20DE%20BONO%20LOTO_".concat(fecha2).concat(".pdf");

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("d_MM_yy");
            String fecha3 = dateFormat4.format(getFechaAsDate());

            String urlPDF3 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Bonoloto/Notas%20de%20prensa/NOTA%20DE%20PRENSA%20DE%20BONO%20LOTO_".concat(fecha3).concat(".pdf");

            SimpleDateFormat dateFormat5 = new SimpleDateFormat("dd_M_yy");
            String fecha4 = dateFormat5.format(getFechaAsDate());

            String urlPDF4 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Bonoloto/Notas%20de%20prensa/NOTA%20DE%20PRENSA%20DE%20BONO%20LOTO_".concat(fecha4).concat(".pdf");

            urlPDF = new String[]{urlPDF1, urlPDF2, urlPDF3, urlPDF4};
        } catch (Exception e) {
        }

        return urlPDF;
    }

    /**
     * Same four spellings and order as the Bonoloto builder, on the El Gordo base name.
     */
    public String[] getLinkEscrutinioGordoPDF() {
        String urlPDF[] = null;
        try {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha1 = dateFormat2.format(getFechaAsDate());

            String urlPDF1 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/El%20Gordo/Notas%20de%20prensa/NOTA_DE_PRENSA_GORDO_DE_LA_PRIMITIVA_".concat(fecha1).concat(".pdf");

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd_MM_yy");
            String fecha2 = dateFormat3.format(getFechaAsDate());

            String urlPDF2 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/El%20Gordo/Notas%20de%20prensa/NOTA_DE_PRENSA_GORDO_DE_LA_PRIMITIVA_".concat(fecha2).concat(".pdf");

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("d_MM_yy");
            String fecha3 = dateFormat4.format(getFechaAsDate());

            String urlPDF3 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/El%20Gordo/Notas%20de%20prensa/NOTA_DE_PRENSA_GORDO_DE_LA_PRIMITIVA_".concat(fecha3).concat(".pdf");

            SimpleDateFormat dateFormat5 = new SimpleDateFormat("dd_M_yy");
            String fecha4 = dateFormat5.format(getFechaAsDate());

            String urlPDF4 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/El%20Gordo/Notas%20de%20prensa/NOTA_DE_PRENSA_GORDO_DE_LA_PRIMITIVA_".concat(fecha4).concat(".pdf");

            urlPDF = new String[]{urlPDF1, urlPDF2, urlPDF3, urlPDF4};
        } catch (Exception e) {
        }

        return urlPDF;
    }

    /**
     * Order here is d_M_yy, dd_MM_yy, dd_M_yy, d_MM_yy, so the two mixed paddings come in the
     * reverse of the order used by the other builders.
     */
    public String[] getLinkEscrutinioQuiniPDF() {
        String urlPDF[] = null;
        try {

            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha1 = dateFormat2.format(getFechaAsDate());

            String urlPDF1 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Quiniela/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_LA_QUINIELA_DE_FECHA_".concat(fecha1).concat(".pdf");

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd_MM_yy");
            String fecha2 = dateFormat3.format(getFechaAsDate());

            String urlPDF2 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Quiniela/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_LA_QUINIELA_DE_FECHA_".concat(fecha2).concat(".pdf");

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("dd_M_yy");
            String fecha3 = dateFormat4.format(getFechaAsDate());

            String urlPDF3 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Quiniela/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_LA_QUINIELA_DE_FECHA_".concat(fecha3).concat(".pdf");

            SimpleDateFormat dateFormat5 = new SimpleDateFormat("d_MM_yy");
            String fecha4 = dateFormat5.format(getFechaAsDate());

            String urlPDF4 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Quiniela/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_LA_QUINIELA_DE_FECHA_".concat(fecha4).concat(".pdf");

            urlPDF = new String[]{urlPDF1, urlPDF2, urlPDF3, urlPDF4};

        } catch (Exception e) {
        }

        return urlPDF;
    }

    /**
     * Four candidates, in the order d_M_yy, dd_MM_yy, d_MM_yy, dd_M_yy.
     */
    public String[] getLinkEscrutinioQuinigolPDF() {
        String urlPDF[] = null;
        try {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha1 = dateFormat2.format(getFechaAsDate());

            String urlPDF1 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/El%20Quinigol/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_EL_QUINIGOL_DE_FECHA_".concat(fecha1).concat(".pdf");

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd_MM_yy");
            String fecha2 = dateFormat3.format(getFechaAsDate());

            String urlPDF2 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/El%20Quinigol/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_EL_QUINIGOL_DE_FECHA_".concat(fecha2).concat(".pdf");

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("d_MM_yy");
            String fecha3 = dateFormat4.format(getFechaAsDate());

            String urlPDF3 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/El%20Quinigol/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_EL_QUINIGOL_DE_FECHA_".concat(fecha3).concat(".pdf");

            SimpleDateFormat dateFormat5 = new SimpleDateFormat("dd_M_yy");
            String fecha4 = dateFormat5.format(getFechaAsDate());

            String urlPDF4 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/El%20Quinigol/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_EL_QUINIGOL_DE_FECHA_".concat(fecha4).concat(".pdf");

            urlPDF = new String[]{urlPDF1, urlPDF2, urlPDF3, urlPDF4};

        } catch (Exception e) {
        }

        return urlPDF;
    }

    /**
     * Four candidates, in the order d_M_yy, dd_MM_yy, d_MM_yy, dd_M_yy; null if formatting throws.
     */
    public String[] getLinkEscrutinioQuintupleplusPDF() {
        String urlPDF[] = null;
        try {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha1 = dateFormat2.format(getFechaAsDate());

            String urlPDF1 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Quíntuple%20Plus/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_QUINTUPLE_PLUS_".concat(fecha1).concat(".pdf");

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd_MM_yy");
            String fecha2 = dateFormat3.format(getFechaAsDate());

            String urlPDF2 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Quíntuple%20Plus/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_QUINTUPLE_PLUS_".concat(fecha2).concat(".pdf");

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("d_MM_yy");
            String fecha3 = dateFormat4.format(getFechaAsDate());

            String urlPDF3 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Quíntuple%20Plus/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_QUINTUPLE_PLUS_".concat(fecha3).concat(".pdf");

            SimpleDateFormat dateFormat5 = new SimpleDateFormat("dd_M_yy");
            String fecha4 = dateFormat5.format(getFechaAsDate());

            String urlPDF4 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Quíntuple%20Plus/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_QUINTUPLE_PLUS_".concat(fecha4).concat(".pdf");

            urlPDF = new String[]{urlPDF1, urlPDF2, urlPDF3, urlPDF4};
        } catch (Exception e) {
        }

        return urlPDF;
    }

    /**
     * Four candidates, in the same order as the Bonoloto builder.
     */
    public String[] getLinkEscrutinioLototurfPDF() {
        String urlPDF[] = null;
        try {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("d_M_yy");
            String fecha1 = dateFormat2.format(getFechaAsDate());

            String urlPDF1 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Lototurf/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_LOTOTURF_".concat(fecha1).concat(".pdf");

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd_MM_yy");
            String fecha2 = dateFormat3.format(getFechaAsDate());

            String urlPDF2 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Lototurf/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_LOTOTURF_".concat(fecha2).concat(".pdf");

            SimpleDateFormat dateFormat4 = new SimpleDateFormat("d_MM_yy");
            String fecha3 = dateFormat4.format(getFechaAsDate());

            String urlPDF3 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Lototurf/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_LOTOTURF_".concat(fecha3).concat(".pdf");

            SimpleDateFormat dateFormat5 = new SimpleDateFormat("dd_M_yy");
            String fecha4 = dateFormat5.format(getFechaAsDate());

            String urlPDF4 = "https://www.loteriasyapuestas.es/f/welnelio/documentos/Lototurf/Notas%20de%20prensa/NOTA_DE_PRENSA_DE_LOTOTURF_".concat(fecha4).concat(".pdf");

            urlPDF = new String[]{urlPDF1, urlPDF2, urlPDF3, urlPDF4};
        } catch (Exception e) {
        }

        return urlPDF;
    }

    public String getLinkEscrutinioPDFChecked() {
        return linkEscrutinioPDFChecked;
    }

    public void setLinkEscrutinioPDFChecked(String linkEscrutinioPDFChecked) {
        this.linkEscrutinioPDFChecked = linkEscrutinioPDFChecked;
    }

    /**
     * Long Spanish date of the draw in upper case, such as '05 DE MARZO DE 2022', from
     * getFechaAsDate.
     */
    public String getFechaEscrutinio() {
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
        return dateFormat2.format(getFechaAsDate()).toUpperCase();
    }

    /**
     * Reads the weekday from id in the default time zone, not from fecha; the offset under 100 ms
     * never moves it to another day. A bean from getCuponEmpty reports on the day it was created.
     */
    public boolean isFriday() {

        boolean isFriday = false;

        try {
            GregorianCalendar date = new GregorianCalendar();
            date.setTimeInMillis(id);
            int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);

            if (dayOfWeek == Calendar.FRIDAY)
            {
                isFriday = true;
            }
        } catch (Exception e) {
        }

        return isFriday;
    }

    /**
     * Plain share text built from the raw fecha and numero, not the view markup. Nacional and
     * Navidad also append adic directly after the number. Every type, including one with no
     * matching branch, ends with two newlines and the app's store page address.
     */
    public String getTextToShare() {
        StringBuffer textToShare = new StringBuffer();

        if (SORTEO_BONOLOTO.equals(getTipo())) {
            textToShare.append("La combinaci\u00F3n ganadora del sorteo de la BONOLOTO del " +
                    getFecha() + " ha sido el:\n ")
                    .append(getNumero());
        } else if (SORTEO_PRIMITIVA.equals(getTipo())) {
            textToShare.append("La combinaci\u00F3n ganadora del sorteo de la PRIMITIVA del " +
                    getFecha() + " ha sido el:\n").append(getNumero());
        } else if (SORTEO_EUROMILLONES.equals(getTipo())) {
            textToShare.append("La combinaci\u00F3n ganadora del sorteo de EUROMILLONES del " +
                    getFecha() + " ha sido:\n").append(getNumero());
        } else if (SORTEO_EURODREAMS.equals(getTipo())) {
            textToShare.append("La combinaci\u00F3n ganadora del sorteo de EuroDremas del " +
                    getFecha() + " ha sido:\n").append(getNumero());
        } else if (SORTEO_ELGORDO.equals(getTipo())) {
            textToShare.append("La combinaci\u00F3n ganadora de EL GORDO de la primitiva del " +
                    getFecha() + " ha sido:\n").append(getNumero());
        } else if (SORTEO_NACIONAL.equals(getTipo()) || SORTEO_NAVIDAD.equals(getTipo())) {
            textToShare.append("El n\u00FAmero ganador de la ").append(getTipo()).append(" del " +
                    getFecha() + " ha sido el:\n").append(getNumero()).append(getAdic());
        } else if (SORTEO_LOTOTURF.equals(getTipo())) {
            textToShare.append("La combinaci\u00F3n ganadora del LOTOTURF del " +
                    getFecha() + " ha sido:\n").append(getNumero());
        } else if (SORTEO_QUINTUPLEPLUS.equals(getTipo())) {
            textToShare.append("La combinaci\u00F3n ganadora del QUINTUPLEPLUS del " +
                    getFecha() + " ha sido:\n").append(getNumero());
        } else if (SORTEO_QUINIGOL.equals(getTipo())) {
            textToShare.append("La combinaci\u00F3n ganadora del QUINIGOL del " +
                    getFecha() + " ha sido:\n").append(getNumero());
        } else if (SORTEO_LAQUINIELA.equals(getTipo())) {
            textToShare.append("La combinaci\u00F3n ganadora de la quiniela ").append(getFecha())
                    .append(" ha sido: ").append(getNumero());
        }

        textToShare.append("\n\nhttps://play.google.com/store/apps/details?id=welnelio.lae");

        return textToShare.toString();
    }

    /**
     * Spoken text built from diaMesAudio and getNumeroAudio per type. An empty or null numero, or
     * a tipo with no branch, gives an empty string.
     */
    public String getTextToSpeak() {
        StringBuffer textToSpeak = new StringBuffer();

        if (numero != null && !numero.isEmpty()) {
            if (SORTEO_BONOLOTO.equals(getTipo())) {
                textToSpeak.append("La combinaci\u00F3n ganadora del sorteo de la BONOLOTO del ").append(getDiaMesAudio())
                        .append(" ha sido el, ").append(getNumeroAudio())
                        ;
            } else if (SORTEO_PRIMITIVA.equals(getTipo())) {
                textToSpeak.append("La combinaci\u00F3n ganadora del sorteo de la PRIMITIVA del ").append(getDiaMesAudio())
                        .append(" ha sido: ").append(getNumeroAudio())
                        ;
            } else if (SORTEO_EUROMILLONES.equals(getTipo())) {
                textToSpeak.append("La combinaci\u00F3n ganadora del sorteo de EUROMILLONES del")
                        .append(getDiaMesAudio())
                        .append(" ha sido: ")
                        .append(getNumeroAudio())
                        ;
            } else if (SORTEO_ELGORDO.equals(getTipo())) {
                textToSpeak.append("La combinaci\u00F3n ganadora de EL GORDO de la primitiva del")
                        .append(getDiaMesAudio())
                        .append(" ha sido: ")
                        .append(getNumeroAudio());
            } else if (SORTEO_NACIONAL.equals(getTipo())) {
                // Reads the number whole, then digit by digit through getDigitos, then the extra
                // line through getAdicAudio; the Navidad branch below does the same.
                textToSpeak.append("El n\u00FAmero ganador de la loter\u00EDa nacional del ").append(getDiaMesAudio())
                        .append(" ha sido el: ")
                        .append(getNumeroAudio())
                        .append(getDigitos())
                        .append(getAdicAudio());
            } else if (SORTEO_NAVIDAD.equals(getTipo())) {
                textToSpeak.append("El n\u00FAmero ganador del sorteo extra de navidad del ").append(getDiaMesAudio())
                        .append(" ha sido el: ")
                        .append(getNumeroAudio())
                        .append(getDigitos())
                        .append(getAdicAudio());
            } else if (SORTEO_LOTOTURF.equals(getTipo())) {
                textToSpeak.append("La combinaci\u00F3n ganadora del LOTOTURF del")
                        .append(getDiaMesAudio())
                        .append(" ha sido: ")
                        .append(getNumeroAudio())
                        ;
            } else if (SORTEO_QUINTUPLEPLUS.equals(getTipo())) {
                textToSpeak.append("La combinaci\u00F3n ganadora del QUINTUPLEPLUS del")
                        .append(getDiaMesAudio())
                        .append(" ha sido: ")
                        .append(getNumeroAudio())
                        ;
            } else if (SORTEO_QUINIGOL.equals(getTipo())) {
                textToSpeak.append("La combinaci\u00F3n ganadora del QUINIGOL del")
                        .append(getDiaMesAudio())
                        .append(" ha sido: ")
                        .append(getNumeroAudio())
                        ;
            } else if (SORTEO_LAQUINIELA.equals(getTipo())) {
                textToSpeak.append("La combinaci\u00F3n ganadora de la quiniela")
                        .append(getDiaMesAudio())
                        .append(" ha sido: ")
                        .append(getNumeroAudio())
                        ;
            } else if (SORTEO_EURODREAMS.equals(getTipo())) {
                textToSpeak.append("La combinaci\u00F3n ganadora del sorteo de EURO DREAMS del")
                        .append(getDiaMesAudio())
                        .append(" ha sido: ")
                        .append(getNumeroAudio());
            }
        }

        return textToSpeak.toString();
    }

}
