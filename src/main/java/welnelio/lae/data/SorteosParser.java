/*
 * Downloads an HTML page with Jsoup and maps the visible text of each option that has a value
 * attribute inside the select element with id "fechas" to that value. The no-argument constructor
 * targets the first URL; the other constructor accepts any URL, such as one of the public
 * constants. Jsoup.connect(...).get() blocks on the network, so on Android it cannot run on the
 * main thread.
 */
package welnelio.lae.data;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SorteosParser {

    private static final String URL_CUPON = "https://www.juegosonce.es/comprobar-sueldazo-fin-de-semana";
    public static final String URL_EUROJACKPOT = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaeurojackpot.cfm";
    public static final String URL_SUPERONCE = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaSuper.cfm";
    public static final String URL_739 = "http://www.juegosonce.es/wmx/dicadi/pub/premEstadistic/compruebaloto.cfm";

    private String urlSorteos;

    public SorteosParser(){
        this.urlSorteos = URL_CUPON;
    }

    public SorteosParser(String url){
        this.urlSorteos = url;
    }

    public HashMap<String, String> parse(){
        HashMap<String, String> sorteos = new HashMap<>();

        try {
            Document doc = Jsoup.connect(urlSorteos).get();
            Elements lis = doc.select("select#fechas>option[value]");

            for (int i = 0; i<lis.size();i++){
                Element option = lis.get(i);
                // Options with the same text overwrite one another, so the last one's value wins.
                sorteos.put(option.text(), option.attr("value"));
            }
        } catch (IOException e) {
            // Fetching and parsing both happen in get(), so on an IOException the map is returned
            // empty.
            Log.e("SorteosParser", "Exception", e);
        }

        return sorteos;

    }

}
