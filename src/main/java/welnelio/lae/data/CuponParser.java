/*
 * Downloads lottery draw results with Jsoup and turns them into lists of CuponBean. parse() tries
 * the URLS_XML sources in order: pages from the results site go to parseLinkWelnelioNEWWEB, which
 * splits them into per-game blocks for the getInfo methods, and any other source goes to
 * parseLink, which reads a simpler list markup. parse(true) queries the site's search page
 * instead, and parseHistorico walks the fixed historic list. The list parsers end with
 * getReintegros, which fetches more per-draw pages to fill Nacional prizes and the Euromillones
 * millon code in place. Most failures are logged and swallowed, so a broken source gives an empty
 * or partial list.
 */
package welnelio.lae.data;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import welnelio.lae.Prefs;
import welnelio.lae.util.CuponUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each instance holds only the URL list read at construction; the historic list and the text
 * normalisation helpers are static.
 */
public class CuponParser {
	
	// XML histórico
    private static final String urlHistorico = "https://goo.gl/SHORT_LINK_ID";
    private static final String urlHistorico2 = "https://docs.google.com/uc?id=DRIVE_FILE_ID_HISTORICO&export=download";
    private static final String urlHistorico3 = "https://onedrive.live.com/download.aspx?cid=ONEDRIVE_CID&resid=ONEDRIVE_RESID_HISTORICO&authkey=ONEDRIVE_AUTHKEY_HISTORICO&canary=";
    private static final String urlHistorico4 = "https://www.dropbox.com/s/DROPBOX_FILE_ID/historicoSorteosLAE.xml?dl=1";
    /**
     * Order matters: parseHistorico tries these in sequence and stops at the first one that yields
     * at least one coupon, so later entries are fetched only when earlier ones fail or come back
     * empty.
     */
    public static final String[] URLS_XML_HISTORICO = new String[]{urlHistorico , urlHistorico2, urlHistorico3, urlHistorico4};

	
	// XMLs actualidad 
    private static final String url = "https://www.loteriasyapuestas.es/es/resultados";
    private static final String url2 = "https://docs.google.com/uc?id=DRIVE_FILE_ID_RESULTADOS&export=download";
    private static final String url3 = "https://onedrive.live.com/download.aspx?cid=ONEDRIVE_CID&resid=ONEDRIVE_RESID_RESULTADOS&authkey=ONEDRIVE_AUTHKEY_RESULTADOS&canary=";

    /**
     * Default source list, kept only when the constructor cannot read the stored list; otherwise
     * it is replaced. parse() walks it by index, so the first entry is preferred.
     */
    private String[] URLS_XML =new String[] {url, url2, url3};
    private static final String TAG = "CuponParser";

    public CuponParser(Context ctx) {
        try {
            Set<String> urlsToParser = Prefs.getURLSToParser(ctx);
            Object[] arrayURLS = urlsToParser.toArray();
            Log.i(TAG, "setURLS "+ urlsToParser.toString());

            // The array order is the Set's iteration order, and parse() stops at the first source
            // that succeeds, so that order decides which source wins. An empty set leaves URLS_XML
            // empty, and parse(false) then returns an empty list without fetching anything.
            URLS_XML = Arrays.copyOf(arrayURLS, arrayURLS.length, String[].class);
            // Updates the platform security provider used for TLS connections. It runs after the
            // URL list is replaced, so if it throws, the new list is kept; if reading the
            // preferences throws first, this call is skipped and the default list stays.
            ProviderInstaller.installIfNeeded(ctx);

        }catch (Exception e){
            Log.e(TAG, "Prefs.getURLSToParser(ctx).toArray()", e);
        }
    }

	public ArrayList<CuponBean> parse() {
		return parse(false);
	}
	
    /**
     * Returns the list from the last source tried. Before draw time with sources A and B, A
     * returning three coupons ends the loop at A. After draw time those three count only if at
     * least one is from today; otherwise B is fetched and its list is returned even if it has none
     * from today. A source that throws leaves the previous source's list in place.
     */
    public ArrayList<CuponBean> parse(boolean soloBuscador) {
        ArrayList<CuponBean> sorteos = new ArrayList<CuponBean>();
		int i = 0;
		boolean buscando = true;
		if (!soloBuscador) {
			while (i < URLS_XML.length  //el orden es importante
					&& buscando) { 
				try {
					// The results site needs the block parser; every other URL is read with the
					// list-markup parser.
					if (URLS_XML[i].contains("loteriasyapuestas.es")) {
						sorteos = parseLinkWelnelioNEWWEB(URLS_XML[i]);
		
					} else {
						sorteos = parseLink(URLS_XML[i]);
					}
					// tras la hora del sorteo solo vale una fuente con los resultados de hoy
					if (CuponUtil.isHoraPosteriorAlSorteo()) {
						if (CuponUtil.contarCuponesDeHoy(sorteos, true) > 0) {
							buscando = false;
						}
					} else if (sorteos.size() > 0) {
						buscando = false;
					} 
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
				}
				i++;
			}
		} else {
			try {
				// Search mode ignores URLS_XML entirely; if the search parser throws, the empty
				// list created above is returned.
				sorteos = parseLinkBuscadorWelnelio();
			} catch (Exception e) {
				Log.e(TAG, "Erro al intentar parsear desde el parseLinkBuscadorWelnelio", e);
			}
		}

        return sorteos;
    }
    
    /**
     * Same first-success loop as parse(), but without the draw-time rule: the first non-empty list
     * wins. If every source fails or is empty, the last completed attempt's list, or the initial
     * empty list, is returned.
     */
    public ArrayList<CuponBean> parseHistorico() {
        ArrayList<CuponBean> sorteos = new ArrayList<CuponBean>();

        int i = 0;
        boolean buscando = true;
        while (i < URLS_XML_HISTORICO.length && buscando) { 
        	try {
				// Every historic source is read with the list-markup parser, so each must serve
				// that markup.
				sorteos = parseLink(URLS_XML_HISTORICO[i]);
				if (sorteos.size() > 0) {//encontrado 
					buscando = false;
				}
        	} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}
        	
        	i++;
        }
       
        return sorteos;
    }
   
    /**
     * Reads one coupon per list item: the h3 gives the type, the first small the date, all p
     * elements the combination, and the small inside contenedorIzq the extra text. Each field is
     * read in its own try block, so a missing element leaves only that field unset, and the filter
     * at the end decides whether the coupon is kept.
     */
    private ArrayList<CuponBean> parseLink(String url) throws Exception {
    	Log.i(TAG, "parseLink "+url);
        ArrayList<CuponBean> sorteos = new ArrayList<CuponBean>();

        // Redirects are followed only for the shortened-link and document-download hosts; any
        // other source is read from its first response.
        boolean followRedirect = false;
        if ((url.contains("goo.gl")) || url.contains("docs.google")){
        	followRedirect = true;
        }
        // ignoreContentType lets downloaded XML files be parsed. ignoreHttpErrors turns an error
        // status into a page to parse instead of an exception, which normally yields zero items
        // rather than aborting the source loop. The timeout is 9000 ms.
        Document doc = Jsoup.connect(url).header("Accept-Language", "es").ignoreHttpErrors(true)
				.ignoreContentType(true)
				.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
				.followRedirects(followRedirect)
				.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
				.timeout(9000)
				.get();

        Elements options = doc.select("div.content > ul > li");
        Log.i("#welnelio.lae", "options.size(): "+options.size());
        
        for (int i = 0, len = options.size(); i < len; i++) {
            CuponBean cupon = new CuponBean();
            Element option = options.get(i);

            try{
            	cupon.setTipoParser(option.getElementsByTag("h3").first().text());
            }catch (Exception e) {
    			Log.e(TAG, "Exception", e);
    		}
            try{
                cupon.setFechaParser(option.getElementsByTag("small").first().text());
            }catch (Exception e) {
    			Log.e(TAG, "Exception", e);
    		}
            try{

                String texto = "";
                // Each paragraph is normalised and followed by a space; normalizarCombinacion then
                // trims the trailing space and uppercases the joined text.
                for (Element p : option.getElementsByTag("p")) {
                    texto += CuponUtil.normaliza(p.text()) + " ";
                }
                cupon.setNumero(normalizarCombinacion(texto));

            }catch (Exception e) {
    			Log.e(TAG, "Exception", e);
    		}
            
            try{
                //contenedorIzq
                String adic = option.getElementsByClass("contenedorIzq").first().getElementsByTag("small").first().text();
                // For Nacional and Navidad draws on the two special day-month keys the small text
                // is kept raw. Other Nacional draws go through the reintegro rewrite, and every
                // other game is treated as a jackpot amount.
                if ("Lot. Nacional".equals(cupon.getTipo()) || "Lot. Navidad".equals(cupon.getTipo())){
					if (("22 DIC".equals(cupon.getDiaMes()))
							|| ("06 ENE".equals(cupon.getDiaMes()))){
						cupon.setAdic(adic);
					}else{
						cupon.setAdic(normalizarReintegrosNacional(adic));
					}
                }else{
                	cupon.setAdic(normalizarBote(adic));
                }
            }catch (Exception e) {
    			Log.e(TAG, "Exception", e);
    		}
            Log.e("#welnelio.lae", cupon.getTipo()+" "+cupon.getFecha()+" "+ cupon.getNumero()+" " + cupon.getId());
    		//Quiniela y Quinigol con combinación incompleta se descartan
            if (((cupon.getTipo() != null) && (CuponBean.SORTEO_LAQUINIELA_UP.equals(cupon.getTipo().toUpperCase(new Locale("es","ES"))) || CuponBean.SORTEO_QUINIGOL_UP.equals(cupon.getTipo().toUpperCase(new Locale("es","ES")))))
            	&& (cupon.getNumero().contains("-,") || cupon.getNumero().contains(",-"))){
        		//nada
        	} else if ((cupon.getId() != 0)&&(cupon.getFecha() != null && !cupon.getFecha().isEmpty()) && (cupon.getNumero() != null && !cupon.getNumero().isEmpty())&& (cupon.getTipo() != null && !cupon.getTipo().isEmpty())) {
            	sorteos.add(cupon);
            }
        }

        Log.e("#welnelio.lae", "size sorteos:"+sorteos.size());
        // Fills missing Nacional prizes and the Euromillones millon code in the kept coupons,
        // which costs at least one extra fetch for each such coupon.
        getReintegros(sorteos);

        return sorteos;
    }

    /**
     * Normalises, trims and uppercases with Spanish rules, then puts a space before every euro
     * sign, so an amount ending in '000€' ends in '000 €'.
     */
    public static String normalizarBote(String adic){
    	// quitar espacios, mayúsculas y separar el símbolo del euro
        return CuponUtil.normaliza(adic).trim().toUpperCase(new Locale("es","ES")).replace("€", " €");
    }
    
    /**
     * Rewrites a Nacional reintegro text into the short form: 'Reintegros: 3, 5 y 8' becomes
     * 'REINTEGROS: 3, 5 Y 8', then ' R : 3, 5 Y 8', and with the colon removed ' R  3, 5 Y 8'. The
     * result is not trimmed, and any text that mentions PREMIO ESPECIAL yields an empty string
     * instead.
     */
    public static String normalizarReintegrosNacional(String adi){
    	//parte <small> en la web de loteriasyapuestas.es
		String adic = adi.toUpperCase(new Locale("es","ES"));
		adic = adic.replace("REPARTIDO EN...", " ");
        adic = adic.replace("REINTEGROS", " R ");
        // The replacement is inserted after uppercasing, so its 'Prem.' label stays in mixed case.
        adic = adic.replace("SEGUNDO PREMIO", " 2º Prem. ");
        adic = adic.replace(":", "");
        if(!adic.toUpperCase(new Locale("es","ES")).contains("PREMIO ESPECIAL")){
        	return adic;
        }
        return "";
    }
    
    /**
     * Shortens ordinal prize names after uppercasing, so 'Primer premio' becomes 'PRIMER PREMIO'
     * and then '1º Premio'.
     */
    public static String normalizaAdicionalesNavidad(String adic){
        adic = adic.toUpperCase(new Locale("es","ES"));
        adic = adic.replace("PRIMER", "1º");
        adic = adic.replace("SEGUNDO", "2º");
        adic = adic.replace("TERCERO", "3º");
        // TERCERO is replaced before TERCER; in the other order 'TERCERO' would turn into '3ºO'.
        adic = adic.replace("TERCER", "3º");
        adic = adic.replace("CUARTO", "4º");
        adic = adic.replace("QUINTO", "5º");
        adic = adic.replace("PREMIO", "Premio");
        adic = adic.replace("CIFRAS", "Cifras");
        return adic;
    }

    /**
     * Only trims and uppercases with Spanish rules.
     */
    public static String normalizarCombinacion(String txt){
        return txt.trim().toUpperCase(new Locale("es","ES"));
    }

    public void getReintegros(ArrayList<CuponBean> sorteos) {
        getReintegros(sorteos, true);
    }

    /**
     * Walks the list once and changes each coupon in place. A Nacional or Navidad coupon with an
     * empty adic gets its prizes from a per-draw page, and the parser is chosen by day-month key.
     * A Euromillones coupon gets ' MILLON ' plus the fetched code when withMillon is set and the
     * code is longer than one character. One try wraps the whole loop, so an exception from one
     * coupon stops processing of all later ones.
     */
    public void getReintegros(ArrayList<CuponBean> sorteos, boolean withMillon) {
        try {
            for (CuponBean sorteo : sorteos) {
                // A Nacional coupon whose adic the page parser already filled is left alone, so no
                // fetch is made for it.
                if  (("Lot. Nacional".equals(sorteo.getTipo()) || "Lot. Navidad".equals(sorteo.getTipo()))
						&& (sorteo.getAdic() == null || sorteo.getAdic().equals(""))){
					//Navidad
					if (("22 DIC".equals(sorteo.getDiaMes()))){
						sorteo.setAdic(getPremiosNavidad(sorteo));
					}else if ("06 ENE".equals(sorteo.getDiaMes())){
						sorteo.setAdic(getPremios6Enero(sorteo));
					}else{
                        sorteo.setAdic(getReintegro(sorteo));
					}

				}
				//add euromillones
				else if (withMillon && ("Euromillones".equals(sorteo.getTipo()))){
					String millon = getElMillon(sorteo);
					if (millon != null && (millon.length()>1)) {
						// Writes the field directly, so the combination gains the marker and the
						// code after its existing numbers and stars.
						sorteo.numero = sorteo.numero.concat(" MILLON ").concat(millon);
					}
					Log.i(TAG, "### pàrsernumero: "+sorteo.numero);
				}
            }
        }catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
       
         
        Log.e("#welnelio.lae", "size sorteos:"+sorteos.size());

    }

	/**
	 * Looks up the draw id for the coupon's date key in CuponUtil.sorteoFechaMap and reads that
	 * draw's page. Squares 3 and 7 with lottery numbers [first, 12345] give 'R 3 7 2º Prem. 12345
	 * '. The rewrite uppercases this, and after the trim the result is 'R 3 7 2º PREM. 12345'.
	 */
	public String getReintegro(CuponBean sorteo){
        String reintegro = "";
        try {

			String id = CuponUtil.sorteoFechaMap.get(sorteo.getFechaKey());
			String sorteoUrl = "https://www.loteriasyapuestas.es/es/loteria-nacional/sorteos/"+id;
			Log.i(TAG, "#reintegros URL: "+sorteoUrl);
			Document doc = Jsoup.connect(sorteoUrl).header("Accept-Language", "es").ignoreHttpErrors(true)
					.ignoreContentType(true)
					.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
					.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
					.timeout(9000).get();
			Elements options = doc.select("span.cuadrado");
			// The 'R ' prefix is added only when at least one reintegro square exists.
			if (options!=null && options.size()>0){
				reintegro +="R ";
			}
			for (int i = 0, len = options.size(); i < len; i++) {
				Element option = options.get(i);
				reintegro += option.text()+" ";
			}
			
			//<span class="numeroLoteria">, el primero es el primer premio
			options = doc.select("span.numeroLoteria");
			// Index 0 is the first prize and is skipped; index i is labelled (i+1)º, so index 1
			// becomes '2º Prem.'.
			for (int i = 1, len = options.size(); i < len; i++) {
				Element option = options.get(i);
				int cont = i+1;
				reintegro += cont+"º Prem. "+option.text()+" ";
			}
			
			reintegro = normalizarReintegrosNacional(reintegro);
        	Log.i(TAG, "#reintegros "+reintegro);

		} catch (IOException  e) {
			Log.e(TAG, "Exception", e);
		}
        
        return reintegro.trim();
	}
	
	/**
	 * Builds the prize summary for one of the special day-month keys: the text of every
	 * cuerpoRegionSupIzq block, uppercased, then the especial blocks, all shortened by
	 * normalizaAdicionalesNavidad.
	 */
	public String getPremiosNavidad(CuponBean sorteo){
        String premios = "";
        try {
			String id = CuponUtil.sorteoFechaMap.get(sorteo.getFechaKey());
			//excepción para el sorteo de Navidad
			if ("22/12/16".equals(sorteo.getFechaKey())){
				// One date key gets a fixed draw id instead of the map's value.
				id = "2016/967209102";
			}
			
			String sorteoUrl = "https://www.loteriasyapuestas.es/es/loteria-nacional/sorteos/"+id;
			Document doc = Jsoup.connect(sorteoUrl).header("Accept-Language", "es").ignoreHttpErrors(true)
					.ignoreContentType(true).header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,;q=0.8").userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36").timeout(9000).get();
			Elements options = doc.select("div.cuerpoRegionSupIzq");
			//<div class="cuerpoRegionSupIzq">
			for (int i = 0, len = options.size(); i < len; i++) {
				Element option = options.get(i);
				premios += option.text();
			}
			if (premios != null){
				premios = premios.toUpperCase();
				// replaceAll takes a regular expression, so the three dots match any three
				// characters after 'REPARTIDO EN', not only literal dots.
				premios=premios.replaceAll("REPARTIDO EN...", " / ");
			}
			
			options = doc.select("div.especial");//especial3digitos
			String aux = "";
			for (int i = 0, len = options.size(); i < len; i++) {
				Element option = options.get(i);
				aux += option.text();
			}
			if (aux != null){
				aux=aux.toUpperCase();
				// Every occurrence followed by a space becomes a separator plus a fifth-prize
				// label, and the next line removes the rest. After normalizaAdicionalesNavidad the
				// label reads '5º Premio : '.
				aux=aux.replaceAll("REPARTIDO EN... ", " / QUINTO PREMIO : ");
				aux=aux.replaceAll("REPARTIDO EN...", "");
				premios += aux;
			}
			premios = normalizaAdicionalesNavidad(premios);

		} catch (IOException  e) {
			Log.e(TAG, "Exception", e);
		}
        
        return premios.trim();
	}

	/**
	 * Builds the summary for the other special day-month key. Prize block text is handled as in
	 * getPremiosNavidad; then each especial block is reformatted so its numbers stand apart. The
	 * blocks are joined with ' / ', 'EXTRACCIONES DE' is removed, and the ordinals are shortened.
	 */
	public String getPremios6Enero(CuponBean sorteo){
        String premios = "";
        try {
			String id = CuponUtil.sorteoFechaMap.get(sorteo.getFechaKey());

			String sorteoUrl = "https://www.loteriasyapuestas.es/es/loteria-nacional/sorteos/".concat(id);
			Document doc = Jsoup.connect(sorteoUrl).header("Accept-Language", "es").ignoreHttpErrors(true)
					.ignoreContentType(true).header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,;q=0.8").userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36").timeout(9000).get();

			//log
			Log.e(TAG, "getPremios6Enero doc.html(): sorteo: "+id+ " URL "+ sorteoUrl);

			//premios
			Elements options = doc.select("div.cuerpoRegionSupIzq");
			//<div class="cuerpoRegionSupIzq">
			for (int i = 0, len = options.size(); i < len; i++) {
				Element option = options.get(i);
				premios += option.text();
			}
			if (premios != null){
				premios = premios.toUpperCase();
				premios=premios.replaceAll("REPARTIDO EN...", " / ");
			}

			//extracciones
			options = doc.select("div.especial");//especial3digitos
			String aux = "";
			for (int i = 0, len = options.size(); i < len; i++) {
				Element option = options.get(i);
				String texto = option.text().toUpperCase();
				try {
					if (texto.contains("CIFRAS")) {
						// Keeps everything up to ten characters past the start of 'CIFRAS', the
						// six letters plus four more, and turns each later space into '  -  ', so
						// what follows reads as a dash-separated list. Texts without 'CIFRAS' just
						// get their spaces tripled.
						int pos = texto.indexOf("CIFRAS");
						String texto1 = texto.substring(0, pos + 10);
						String texto2 = texto.substring(pos + 10).replaceAll(" ", "  -  ");
						texto = texto1 + texto2;
					} else {
						texto = texto.replaceAll(" ", "   ");
					}
				}catch (Exception e){
					//se deja el texto sin formatear
				}
				// Blocks are joined with ' / ' only once aux holds more than one character, so the
				// first block is added without a separator.
				aux = aux.length()>1?aux+" / "+texto : aux+texto;
			}
			if (aux != null){
				aux=aux.toUpperCase();
				aux=aux.replaceAll("EXTRACCIONES DE", "");
				premios += aux;
			}
			premios = normalizaAdicionalesNavidad(premios);


			Log.e(TAG, "premios: "+premios);

		} catch (IOException  e) {
			Log.e(TAG, "Exception", e);
		}
		Log.e(TAG, "premios: "+premios);
        return premios.trim();
	}

	//parser LAE OLD WEB
    private ArrayList<CuponBean> parseLinkWelnelioOLDWEB(String url) throws Exception {
        ArrayList<CuponBean> sorteos = new ArrayList<CuponBean>();

        //<div class="cajaJuego">
        Document doc = Jsoup.connect(url).header("Accept-Language", "es").ignoreHttpErrors(true)
				.ignoreContentType(true)
				.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
				.followRedirects(true)
				.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
				.timeout(9000)
				.get();

        Elements options = doc.select("div > ul > li > div.cajaJuego");
        Log.e("#welnelio.lae", "PARSE LIINK 2016 options.size(): "+options.size());

        for (int i = 0, len = options.size(); i < len; i++) {
            CuponBean cupon = new CuponBean();
            Element option = options.get(i);

            try{
                String cabecera = cleanCabecera(option.select("div.cabecera").first().text());
                Log.e("#welnelio.lae", "tipo: "+ cabecera);
                cupon.setTipoParser(cabecera);
            }catch (Exception e) {
    			Log.e(TAG, "Exception", e);
    		}
            try{

                String texto = option.select("div.cuerpo").first().text();
                Log.e("#welnelio.lae", "cuerpo: "+ texto);
                //fecha seguida de la combinación
                String texto2 = cleanCuerpo(texto, "La Primitiva".equals(cupon.getTipo())/*isPrimitiva*/);
                Log.e("#welnelio.lae", "cuerpo lean: "+ texto2);
                // The cleaned body is the date followed by the combination, so it is split just
                // after the first ' <year> ' found. The current year is tried first and the
                // previous year when it is absent, so a draw dated last year can still be split.
                int anio = Calendar.getInstance().get(Calendar.YEAR);
                String match = " " +  anio + " ";
                int pos= texto2.indexOf(match);
                if (pos==-1){
                    match = " " +  (Calendar.getInstance().get(Calendar.YEAR)-1) + " ";
                    pos= texto2.indexOf(match);
                }
                // The date part keeps the year and the combination is everything after it.
                String fecha =  texto2.substring(0, pos + match.length()).trim().replaceAll("^\\s*", "").replaceAll("\\s*$", "");
                String numero = texto2.substring(pos+match.length()).trim();
                Log.e("#welnelio.lae", "fecha: "+ fecha+ " número: "+numero);
                cupon.setFechaParser2016(fecha);
                cupon.setNumero(numero);
            }catch (Exception e) {
    			Log.e(TAG, "Exception", e);
    		}

            try{
                String bote  =cleanPie(option.select("div.pie").first().text());
                Log.e("#welnelio.lae", "bote: "+ bote);
                cupon.setAdic(bote);
            }catch (Exception e) {
    			Log.e(TAG, "Exception", e);
    		}

            try{
                String link = option.select("a").first().attr("href");
                Log.e("#welnelio.lae", "### link: "+ link);
                cupon.setLink(link);
            }catch (Exception e) {
    			Log.e(TAG, "Exception get link", e);
    		}

            Log.e("#welnelio.lae", cupon.getTipo()+" "+cupon.getFecha()+" "+ cupon.getNumero()+" " + cupon.getId());
    		//Quiniela y Quinigol con combinación incompleta se descartan
            if (((cupon.getTipo() != null) && (CuponBean.SORTEO_LAQUINIELA_UP.equals(cupon.getTipo().toUpperCase(new Locale("es","ES"))) || CuponBean.SORTEO_QUINIGOL_UP.equals(cupon.getTipo().toUpperCase(new Locale("es","ES")))))
            	&& (cupon.getNumero().contains("-,") || cupon.getNumero().contains(",-"))){
        		//nada
        	} else if ((cupon.getId() != 0)&&(cupon.getFecha() != null && !cupon.getFecha().isEmpty()) && (cupon.getNumero() != null && !cupon.getNumero().isEmpty())&& (cupon.getTipo() != null && !cupon.getTipo().isEmpty())) {
            	sorteos.add(cupon);
            }
        }

        Log.e("#welnelio.lae", "size sorteos:"+sorteos.size());
        getReintegros(sorteos);

        return sorteos;
    }
    /**
     * Uppercases first, so every phrase removed afterwards must be written in uppercase to match;
     * what is left is trimmed.
     */
    public static String cleanCabecera(String txt){
        return  txt.replaceAll("&nbsp;"," ")
                        .toUpperCase()
                        .replaceAll("COMPRUEBA TU DÉCIMO", "")
                        .replaceAll("COMPRUEBA TU RESGUARDO", "")
                        .replaceAll("RESULTADO DEL", "")
                        .replaceAll("SORTEO CELEBRADO", "")
                        .replaceAll("JORNADA CELEBRADA", "")
                        .replaceAll("JORNADA DEL", "")
                        .replaceAll("SORTEO DEL JUEVES", "")
                        .replaceAll("JORNADA d+", "")
                        .replaceAll("COMBINACIÓN GANADORA", "")
                        .replaceAll("MÁS INFORMACIÓN", "")
                        .replaceAll("EXPORTAR","")
                        .replaceAll(" LOGO ","")
                        .trim();

    }

    /**
     * Removes boilerplate and colons, pads 'BOTE' with spaces, then keeps only the span from the
     * first 'BOTE' through the first '€'. 'Próximo bote: 5.000.000 €' thus ends as 'BOTE', padding
     * and '5.000.000 €'. Text lacking either token yields an empty string.
     */
    public static String cleanPie(String txt){
        txt =  txt.replaceAll("&nbsp;"," ")
                .toUpperCase()
                .replaceAll("COMPRUEBA TU DÉCIMO", "")
                .replaceAll("COMPRUEBA TU RESGUARDO", "")
                .replaceAll("RESULTADO DEL", "")
                .replaceAll("SORTEO CELEBRADO", "")
                .replaceAll("JORNADA CELEBRADA", "")
                .replaceAll("JORNADA DEL", "")
                .replaceAll("SORTEO DE LOTERÍA NACIONAL", "")
                .replaceAll("SORTEO DEL JUEVES", "")
                .replaceAll("SORTEO EXTRAORDINARIO DE \"EL NIÑO\"", "")
                .replaceAll("SORTEO EXTRAORDINARIO DE NAVIDAD", "")
                .replaceAll("JORNADA d+", "")
                .replaceAll("COMBINACIÓN GANADORA", "")
                .replaceAll("MÁS INFORMACIÓN", "")
                .replaceAll("EXPORTAR","")
                .replaceAll(" LOGO ","")
                .replaceAll("BOTE","BOTE   ")
                .replaceAll(":","");

        if  (txt.contains("BOTE") && txt.contains("€")){
            int pos1 =txt.indexOf("BOTE");
            int pos2 = txt.indexOf("€");
            txt = txt.substring(pos1, pos2+1).trim();
        }else{
            txt = "";
        }
        return  txt.trim();
    }

    public static String cleanCuerpo(String txt){
        return cleanCuerpo(txt, false);
    }
    /**
     * Reduces a result text to a compact combination. Boilerplate is removed, labels become
     * markers (E: for stars, R for reintegro or clave, C for complementario or caballo), and ' C '
     * and ' R ' are tightened so each marker sticks to its number. For example '... COMPLEMENTARIO
     * 12 REINTEGRO 3' becomes '... C12 R3'.
     */
    public static String cleanCuerpo(String txt, boolean isPrimitiva) {
        Log.d(TAG, "### text: " + txt);
        String m = "LAS APUESTAS DEL MARTES PERMANECERÁN ACTIVAS Y POR LO TANTO NO SE ABONARÁ EL IMPORTE DE LOS PREMIOS ASOCIADOS HASTA LA CELEBRACIÓN DEL SORTEO DEL VIERNES, AL PARTICIPAR TODAS EN EL MILLÓN";

        String limpio = txt.replaceAll("&nbsp;"," ")
                .toUpperCase()
                .replaceAll(m,"")
                .replaceAll("COMPRUEBA TU DÉCIMO", "")
                .replaceAll("COMPRUEBA TU RESGUARDO", "")
                .replaceAll("RESULTADO DEL", "")
                .replaceAll("SORTEO CELEBRADO", "")
                .replaceAll("JORNADA CELEBRADA", "")
                .replaceAll("JORNADA DEL", "")
                .replaceAll("SORTEO DE LOTERÍA NACIONAL", "")
                .replaceAll("SORTEO DEL JUEVES", "")
                .replace("SORTEO EXTRAORDINARIO DE \"EL NIÑO\"", "")
                .replace("SORTEO EXTRAORDINARIO DE NAVIDAD", "")
                .replace("SORTEO EXTRAORDINARIO \"DIA DEL PADRE\"", "")
                .replace("SORTEO EXTRAORDINARIO \"DIA DE LA MADRE\"", "")
                .replace("SORTEO EXTRAORDINARIO ","")
                .replaceAll("JORNADA d+", "")
                .replaceAll("COMBINACIÓN GANADORA", "")
                .replaceAll("MÁS INFORMACIÓN", "")
                .replaceAll("EXPORTAR","")
                .replaceAll("ESTRELLAS:","E:")
                .replace("Nº CLAVE (REINTEGRO)","R")
                .replace("Nº CLAVE(REINTEGRO)","R")
                .replace("NC(R)","R")
                .replaceAll("COMPLEMENTARIO ", "C")
                .replaceAll("CABALLO ", "C")
                .replaceAll("REINTEGRO ", "R")
                .replaceAll(" C "," C")
                .replaceAll(" R "," R")
                .replaceAll(" LOGO ","")
                .trim();
        // en la primitiva el joker va tras el reintegro
        if (isPrimitiva && limpio.contains(" R") && limpio.contains(" C")) {
            // Inserts the J marker four characters after the first ' R', that is after ' R', a
            // one-digit reintegro and its space, so '... C12 R3 1234567' becomes '... C12 R3  J
            // 1234567'. This assumes a one-digit reintegro.
            limpio = limpio.substring(0, limpio.indexOf(" R") + 4).concat(" J ").concat(limpio.substring(limpio.indexOf(" R") + 4)).trim();
        }
        Log.d(TAG, "### text: " + limpio);
        return limpio;
    }

    /**
     * Reads the winning code from the coupon's link page: div.codigoPremiado, or div.resultados
     * when none exists, with all texts joined by spaces. If nothing is found, a second URL is
     * built from the draw year and the part of the link after its first '='. A link without '=' is
     * used whole, since indexOf returns -1 and substring(0) keeps everything. Only IOException is
     * caught.
     */
    public String getElMillon(CuponBean sorteo){
        String millon = "";
        try {
            Document doc = Jsoup.connect("https://www.loteriasyapuestas.es/"+sorteo.getLink()).header("Accept-Language", "es").ignoreHttpErrors(true)
					.ignoreContentType(true)
					.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
					.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
					.timeout(9000).get();

            Elements options = doc.select("div.codigoPremiado");
            if (options == null || options.isEmpty()) {
                options = doc.select("div.resultados");
            }

            for (int i = 0, len = options.size(); i < len; i++) {
                Element option = options.get(i);
                millon += option.text()+" ";
            }
			Log.d(TAG, "### millon: "+ millon);
			if (millon.isEmpty()){
				Document doc2 = Jsoup.connect("https://www.loteriasyapuestas.es/es/euromillones/sorteos/"+ sorteo.getYear()+"/"+sorteo.getLink().substring(sorteo.getLink().indexOf("=")+1)).header("Accept-Language", "es").ignoreHttpErrors(true)
						.ignoreContentType(true)
						.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
						.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
						.timeout(9000).get();

				Elements options2= doc2.select("div.codigoPremiado");
				if (options2 == null || options2.isEmpty()) {
					options2 = doc2.select("div.resultados");
				}

				for (int i = 0, len = options2.size(); i < len; i++) {
					Element option = options2.get(i);
					millon += option.text()+" ";
				}

				Log.d(TAG, "### try2 millon: "+ millon);
			}
		} catch (IOException e) {
			Log.e(TAG, "Exception", e);
		} 

        return millon.trim();
    }

	/**
	 * Queries the search page once for each game listed for today's weekday in
	 * CuponUtil.gamesByDayMaps, using the start and end dates from CuponUtil. Each result block's
	 * uppercased text is sliced by fixed phrases. The game code picks the type and selector, and
	 * any unlisted code is labelled Bonoloto. An exception from a fetch or a slice leaves the
	 * method, and parse(true) then returns its initial empty list.
	 */
	private ArrayList<CuponBean> parseLinkBuscadorWelnelio() throws Exception {
		ArrayList<CuponBean> sorteos = new ArrayList<CuponBean>();
		
		Document doc ;

		CuponBean cupon;
        int day = CuponUtil.getDayOfWeek();
        String[] juegos = CuponUtil.gamesByDayMaps.get(day);
		String fechaInicio = CuponUtil.getStartDateForBuscadorWelnelioFormat(); //día del sorteo
		String fechaFin = CuponUtil.getEndDateForBuscadorWelnelioFormat(); //hoy
		String url = "";
		for (String juego : juegos) {
	    	url = "https://www.loteriasyapuestas.es/es/buscador"
	    		.concat("?startDate=").concat(fechaInicio)
	    		.concat("&gameId=").concat(juego)
	    		.concat("&type=").concat("search")
	    		.concat("&endDate=").concat(fechaFin);
			Log.e(TAG, "%%% gameId: "+juego+" URL: "+url);
			doc = Jsoup.connect(url).header("Accept-Language", "es")
					.ignoreHttpErrors(true)
					.ignoreContentType(true)
					.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
					.followRedirects(false)
					.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
					.referrer("https://www.loteriasyapuestas.es/es/buscador?type=nextDraws")
					.timeout(6000).get();

        	String div = "div#drawsList>div.celebrado";
        	
        	String tipo = "Bonoloto";
        	if (juego.equals("02")){
        		div = "div#drawsList>div.codigosPremiados";
        		tipo = "Euromillones";
        	}else 
        	if (juego.equals("04")){
        		tipo = "La Primitiva";
        	}else 
        	if (juego.equals("09")){
        		tipo = "Lot. Nacional";
        	}else 
        	if (juego.equals("05")){
        		tipo = "El Gordo";
        	} 
        	Elements options = doc.select(div);
        	for (int i = 0, len = options.size(); i < len; i++) {
    			cupon = new CuponBean();
    			cupon.setTipo(tipo);
    			Element option = options.get(i);
				String sorteo = option.text().toUpperCase(new Locale("es", "ES"));
        		Log.i(TAG, "%%% sorteo: "+sorteo+" i: "+i);
				// 13 is the length of 'RESULTADO DEL', so the date is the text between that phrase
				// and 'SORTEO CELEBRADO'.
				String fecha = sorteo.substring(sorteo.indexOf("RESULTADO DEL")+13, 
						sorteo.indexOf("SORTEO CELEBRADO"));
				Log.i(TAG, "%%% fecha: "+fecha);
				String combinacionGanadora = "COMBINACIÓN GANADORA";
				if (("09".equals(juego))){ //excepción para la lotería nacional
					combinacionGanadora = "PRIMER PREMIO:";
				}  
				// Nacional results start after 'PRIMER PREMIO:' instead; the combination ends at
				// 'MÁS INFO' in every case.
				int posInicio = sorteo.indexOf(combinacionGanadora);
				if (posInicio != -1){
					posInicio += combinacionGanadora.length();
				}
				String combinacion = sorteo.substring(posInicio, 
						sorteo.indexOf("MÁS INFO"));
	    		Log.i(TAG, "%%% comb: "+combinacion);
				//excepción primitiva/euromillones
				if (("04".equals(juego))
						|| ("02".equals(juego)
						&& fecha.contains("VIERNES"))
					){
					// 8 is the length of 'EXPORTAR'; the text after it is the Primitiva joker, or
					// on Fridays the Euromillones millon code, and it is appended with its marker.
					String adic = sorteo.substring(sorteo.indexOf("EXPORTAR")+8);
					if ("04".equals(juego)){
						combinacion = combinacion.concat(" J ").concat(adic);
					}else{
						combinacion = combinacion.concat(" MILLON ").concat(adic);
					}
				}
				fecha = fecha.replaceAll("^\\s*", "").replaceAll("\\s*$", "");
				// cleanCuerpo gets no Primitiva flag here because the J marker is already in
				// place.
				combinacion = cleanCuerpo(combinacion).replaceAll("^\\s*", "").replaceAll("\\s*$", "");
				Log.i(TAG, "%%% fecha: " + fecha + " número: " + combinacion);
				cupon.setFechaParser2016(fecha);
				cupon.setNumero(combinacion);
				
				try{
	                String link = option.select("a").first().attr("href");
	                Log.i(TAG, "##link: "+ link);
	                cupon.setLink(link);
	            }catch (Exception e) {
	    			//sin enlace
	    		}

				Log.i(TAG, "%%% "+cupon.getTipo()+" "+cupon.getFecha()+" "+ cupon.getNumero()+" " + cupon.getId());
	            if ((cupon.getId() != 0)&&(cupon.getFecha() != null && !cupon.getFecha().isEmpty()) && (cupon.getNumero() != null && !cupon.getNumero().isEmpty())&& (cupon.getTipo() != null && !cupon.getTipo().isEmpty())) {
	            	sorteos.add(cupon);
	            }
			}
        }
			

        Log.i(TAG, "size sorteos:"+sorteos.size());
        // withMillon is false, so getReintegros makes no millon fetch; Friday Euromillones already
        // carry the code from the search text.
        getReintegros(sorteos, false);

        return sorteos;
	}
	
	/**
	 * Fetches the results page, pairs the i-th title with the i-th date and the i-th title block,
	 * and reparses that block's parent as its own Document. The title picks the getInfo method,
	 * and a coupon is kept only if its combination has more than four characters. An exception in
	 * one block is printed and the loop moves on, so one broken block does not lose the others.
	 */
	private ArrayList<CuponBean> parseLinkWelnelioNEWWEB(String url) throws Exception {
		Log.i(TAG, "parseLinkWelnelioNEWWEB "+url);
        ArrayList<CuponBean> sorteos = new ArrayList<CuponBean>();
        
        boolean followRedirect = true;
        Document page = Jsoup.connect(url).header("Accept-Language", "es").ignoreHttpErrors(true)
				.ignoreContentType(true)
				.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
				.followRedirects(followRedirect)
				.userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
				.timeout(9000)
				.get();

		CuponBean cupon;
        ArrayList titulos = getTitulosSorteos(page);
        // getFechasSorteos uses the same two-step selector order, so index i also gives this
        // block's date.
        ArrayList fechas = getFechasSorteos(page);
        // The blocks that hold the titles, in the same order as getTitulosSorteos.
        Elements bloques = page.select("p.c-ultimo-resultado__titulo");
        bloques.addAll(page.select("p.c-resultado-sorteo__titulo"));
        
        // The getInfo methods read only block i, so two titles of the same game each get the
        // combination of their own block.
        for (int i = 0; i < titulos.size(); i++) {
            try{
	        	Document doc = Jsoup.parse(bloques.get(i).parent().outerHtml());
	        	String titulo = (String)titulos.get(i);
	        	if (titulo != null){
			        cupon = new CuponBean();
			        cupon.setTipo(titulo);
			        
			        Log.i(TAG, "#parser switch titulo: "+titulo.toUpperCase().trim());
			        switch (titulo.toUpperCase().trim()) {
			        case "LA QUINIELA":
			        	cupon.setFechaNew((String)fechas.get(i));
			        	getInfoQuiniela(doc, cupon);
			        	//excepción porque la web se equivoca
			        	if (CuponUtil.contieneHoras(cupon.getNumero())){
			        		cupon = null;
			        	}
			        	break;
	
			        case "QUINIGOL":
			        	cupon.setFechaNew((String)fechas.get(i));
			        	getInfoQuinigol(doc, cupon);
			        	//excepción porque la web se equivoca
			        	if (CuponUtil.contieneHoras(cupon.getNumero())){
			        		cupon = null;
			        	}
			        	break;
			        	
			        case "QUÍNTUPLE PLUS":
			        	cupon.setFechaNew((String)fechas.get(i));
			        	cupon.setTipo("Quíntuple Plus");
			        	getInfoQuintuplePlus(doc, cupon);
			        	break;
			        	
			        case "LOTOTURF":
			        	cupon.setFechaNew((String)fechas.get(i));
			        	getInfoLototurf(doc, cupon);
			        	break;
			        	
			        case "EL GORDO":
			        	cupon.setFechaNew((String)fechas.get(i));
			        	getInfoGordo(doc, cupon);
			        	break;
			        	
			        case "LA PRIMITIVA":
			        	cupon.setFechaNew((String)fechas.get(i));
			        	getInfoPrimitiva(doc, cupon);
			        	break;
			
			        case "EUROMILLONES":
			        	cupon.setFechaNew((String)fechas.get(i));
			        	getInfoEuromillones(doc, cupon);
			        	break;
	
			        case "EURODREAMS":
			        	cupon.setFechaNew((String)fechas.get(i));
						getInfoEurodreams(doc, cupon);
			        	break;
			        	
			        case "BONOLOTO":
			        	cupon.setFechaNew((String)fechas.get(i));
			        	getInfoBonoloto(doc, cupon);
			        	break;
			        
			        // The plain Nacional title picks a parser by the weekday of the parsed date:
			        // Thursday and Saturday have their own page ids, and every other day goes to
			        // the extraordinary-draw parser.
			        case "LOTERÍA NACIONAL": //parser normal
			        	cupon.setFechaNew((String)fechas.get(i));
			        	cupon.setTipo("Lot. Nacional");
			        	if (CuponUtil.isJueves(cupon.getFechaAsDate())){
			        		Log.i(TAG, "#lotnac #parser isJueves "+titulo.toUpperCase().trim());
			        		getInfoNacionalJueves(doc, cupon);
			        	}else if (CuponUtil.isSabado(cupon.getFechaAsDate())){
			        		Log.i(TAG, "#lotnac #parser isSabado "+titulo.toUpperCase().trim());
			        		getInfoNacionalSabado(doc, cupon);
			        	}else{
			        		getInfoNacionalExtra(doc, cupon);
			        	}
			        	break;
	
			        case "LOTERÍA NACIONAL\u00a0- JUEVES - J"://parser exepción jueves
			        	Log.i(TAG, "#lotnac #parser Jueves "+titulo.toUpperCase().trim());
			        	cupon.setFechaNew((String)fechas.get(i));
			        	cupon.setTipo("Lot. Nacional");
		        		getInfoNacionalJueves(doc, cupon);
	        		break;
	        		
			        case "LOTERÍA NACIONAL\u00a0- SÁBADO - S"://parser exepción sábado
			        	Log.i(TAG, "#lotnac #parser Sabado "+titulo.toUpperCase().trim());
			        	cupon.setFechaNew((String)fechas.get(i));
			        	cupon.setTipo("Lot. Nacional");
		        		getInfoNacionalSabado(doc, cupon);
	        		break;

			        // An unknown title produces no coupon.
			        default:
			        	Log.i(TAG, " no encontrado "+cupon.getTipo());
			        	cupon = null;
			      
			            break;
			        }
			        
			        // More than four characters filters out empty or near-empty combinations; a
			        // null or short one is only logged.
			        if (cupon != null && cupon.getNumero() != null && (cupon.getNumero().length()>4)){ 
			        	Log.i(TAG, " add "+cupon.getTipo()+ " "+cupon.getNumero()+" "+cupon.getId());
			        	sorteos.add(cupon);
			        }else if (cupon != null){
			        	Log.i(TAG, " no add "+cupon.getTipo()+ " "+cupon.getNumero()+" "+cupon.getId());
			        }
	        	}
            }catch (Exception e) {
				e.printStackTrace();
			}

		}
        return sorteos;
	}
	
	/**
	 * Collects each title's ownText, which leaves out text from child elements: first the
	 * latest-result blocks, then the draw-result blocks. The raw ArrayList holds Strings that the
	 * caller casts.
	 */
	public ArrayList getTitulosSorteos(Document doc){ 
        ArrayList valores = new ArrayList();
		Elements options = doc.select("p.c-ultimo-resultado__titulo");
        for (Element op : options) {
        	Log.i(TAG, op.text()+" val "+op.val()+ " outerhtml "+op.outerHtml()+ " owntext "+op.ownText());
			valores.add(op.ownText());
		}
		
		options = doc.select("p.c-resultado-sorteo__titulo");
        for (Element op : options) {
        	Log.i(TAG, op.text());
			valores.add(op.ownText());
		}

		return valores;
	}
	
	/**
	 * Uses the same two-step order as getTitulosSorteos, so index i gives the date of the i-th
	 * title as long as each block has exactly one title and one date paragraph.
	 */
	public ArrayList getFechasSorteos(Document doc){ 
        ArrayList valores = new ArrayList();
		Elements options = doc.select("p.c-ultimo-resultado__fecha");
        for (Element op : options) {
        	Log.i(TAG, op.text());
			valores.add(op.ownText());
		}
		
		options = doc.select("p.c-resultado-sorteo__fecha");
        for (Element op : options) {
        	Log.i(TAG, op.text());
			valores.add(op.ownText());
		}

		return valores;
	}
	

public void getInfoEuromillones(Document doc, CuponBean cupon) {
	String combinacion = "";
	String adic = "";
	// get(0) throws when the numbers list is missing, and the caller's per-block catch absorbs
	// that.
	Elements options = doc.select("div.c-ultimo-resultado__combinacion--euromillones > ul.c-ultimo-resultado__combinacion-ul").get(0).select("li.c-ultimo-resultado__combinacion-li--euromillones");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text()+" ";
	}
	
	// Builds '<numbers> E: <stars>' and then one ' MILLON <code>' per dropdown title. A star is
	// skipped when its text already appears in the stars collected so far.
	combinacion += "E: ";
	options = doc.select("li.c-ultimo-resultado__estrellas-li");
	for (Element op : options) {
		Log.i(TAG, op.text());
		if (!adic.contains(op.text())){
			adic +=op.text()+" ";
		}
	}
	
	combinacion += adic;
	options = doc.select("p.c-ultimo-resultado__desplegable-titulo");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += " MILLON "+op.text()+" ";
	}
	try{
		// The jackpot cell counts only if it is not '-' and is longer than two characters, and a
		// later matching cell overwrites an earlier one. The stored value is 'BOTE', spaces and a
		// non-breaking space before the amount, the same padding every game uses.
		options = doc.select("td#qa_ultResult-EMIL-recaudacion4");
		for (Element option : options) {
			Log.i(TAG, option.text());
			if (!"-".equals(option.text())){
				if (option.text().length() > 2){
					cupon.setAdic("BOTE   \u00a0"+option.text());
				}
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
	
	
	Log.i(TAG, combinacion);
	cupon.setNumero(combinacion);
	
}

public void getInfoEurodreams(Document doc, CuponBean cupon) {
	String combinacion = "";
	Elements options = doc.select("div.c-ultimo-resultado__combinacion--eurodreams > ul.c-ultimo-resultado__combinacion-ul").get(0).select("li.c-ultimo-resultado__combinacion-li--eurodreams");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text()+" ";
	}
	
	// The marker follows the numbers' trailing space, so a reintegro item of 5 gives '... R5 ';
	// the 'R' is appended even when no such item exists.
	combinacion +="R";
	options = doc.select("li.c-ultimo-resultado__reintegro-li--eurodreams");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text()+" ";
	}
	try{
		options = doc.select("td#qa_ultResult-EDMS-recaudacion4");
		for (Element option : options) {
			Log.i(TAG, option.text());
			if (!"-".equals(option.text())){
				if (option.text().length() > 2){
					cupon.setAdic("BOTE   \u00a0"+option.text());
				}
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
	Log.i(TAG, combinacion);
	cupon.setNumero(combinacion);
}


/**
 * Builds the numbers, then ' C<n> ', ' R<n> ' and ' J <joker> ', so six numbers, complementario 7,
 * reintegro 8 and joker 1234567 give '1 2 3 4 5 6  C7  R8  J 1234567 '.
 */
public void getInfoPrimitiva(Document doc, CuponBean cupon) {
	String combinacion = "";
	Elements options = doc.select("div.c-ultimo-resultado__combinacion--primitiva > ul.c-ultimo-resultado__combinacion-ul").get(0).select("li.c-ultimo-resultado__combinacion-li--primitiva");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text()+" ";
	}
	
	options = doc.select("li.c-ultimo-resultado__complementario-li--primitiva");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += " C"+op.text()+" ";
	}
	
	options = doc.select("li.c-ultimo-resultado__reintegro-li--primitiva");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += " R"+op.text()+" ";
	}
	
	options = doc.select("p.c-ultimo-resultado__joker-ganador");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += " J "+op.text()+" ";
	}
	
	cupon.setNumero(combinacion);
	try{
		options = doc.select("td#qa_ultResult-LAPR-recaudacion4");
		for (Element option : options) {
			Log.i(TAG, option.text());
			if (!"-".equals(option.text())){
				if (option.text().length() > 2){
					cupon.setAdic("BOTE   \u00a0"+option.text());
				}
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Six numbers, complementario 7 and reintegro 8 give '1 2 3 4 5 6 C7 R8 '.
 */
public void getInfoBonoloto(Document doc, CuponBean cupon) {
	String combinacion = "";
	Elements options = doc.select("div.c-ultimo-resultado__combinacion--bonoloto > ul.c-ultimo-resultado__combinacion-ul").get(0).select("li.c-ultimo-resultado__combinacion-li--bonoloto");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text()+" ";
	}
	
	options = doc.select("li.c-ultimo-resultado__complementario-li--bonoloto");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += "C"+op.text()+" ";
	}
	
	options = doc.select("li.c-ultimo-resultado__reintegro-li--bonoloto");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += "R"+op.text()+" ";
	}
	
	cupon.setNumero(combinacion);
	try{
		options = doc.select("td#qa_ultResult-BONO-recaudacion4");
		for (Element option : options) {
			Log.i(TAG, option.text());
			if (!"-".equals(option.text())){
				if (option.text().length() > 2){
					cupon.setAdic("BOTE   \u00a0"+option.text());
				}
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * The numbers are followed by 'R' and the clave, so five numbers and clave 6 give '1 2 3 4 5 R6 '.
 */
public void getInfoGordo(Document doc, CuponBean cupon) {
	String combinacion = "";
	Elements options = doc.select("div.c-ultimo-resultado__combinacion--elgordo > ul.c-ultimo-resultado__combinacion-ul").get(0).select("li.c-ultimo-resultado__combinacion-li--elgordo");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text()+" ";
	}
	
	options = doc.select("li.c-ultimo-resultado__reintegro-li--elgordo");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += "R"+op.text()+" ";
	}
	
	cupon.setNumero(combinacion);
	try{
		options = doc.select("td#qa_ultResult-ELGR-recaudacion4");
		for (Element option : options) {
			Log.i(TAG, option.text());
			if (!"-".equals(option.text())){
				if (option.text().length() > 2){
					cupon.setAdic("BOTE   \u00a0"+option.text());
				}
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Takes the first matching first-prize anchor and the first of each of three reintegro items,
 * strips every 'R' from them, prefixes ' R ' and appends the second prize. Reintegros 3, 7 and 9
 * with second prize 12345 give ' R 3 7 9  2º PREM. 12345 '.
 */
private void getInfoNacionalJueves(Document doc, CuponBean cupon) {
	String combinacion= "";
	String adic = "";
	try{
		Elements options;
		Log.i(TAG, "getInfoNacionalJueves "+doc.select("a#qa_resultadoSorteo-premio-LNACJ-G1"));
		options = doc.select("a#qa_resultadoSorteo-premio-LNACJ-G1");
		for (Element op : options) {
			Log.i(TAG, op.text());
			// The isEmpty guard keeps only the first match when the same id appears more than
			// once.
			if (combinacion.isEmpty()){
				combinacion += op.text()+" ";
			}
		}
		cupon.setNumero(combinacion);
		options = doc.select("li#qa_resultadoSorteo-reintegro-LNACJ-1");
		String reintegro1 = "";
		for (Element op : options) {
			Log.i(TAG, op.text());
			if (reintegro1.isEmpty()){
				reintegro1 = op.text()+" ";
			}
		}
		options = doc.select("li#qa_resultadoSorteo-reintegro-LNACJ-2");
		String reintegro2 = "";
		for (Element op : options) {
			Log.i(TAG, op.text());
			if (reintegro2.isEmpty()){
				reintegro2 = op.text()+" ";
			}
		}
		options = doc.select("li#qa_resultadoSorteo-reintegro-LNACJ-3");
		String reintegro3 = "";
		for (Element op : options) {
			Log.i(TAG, op.text());
			if (reintegro3.isEmpty()){
				reintegro3 = op.text()+" ";
			}
		}
		adic = " R ".concat((reintegro1+reintegro2+reintegro3).replace("R",""));

		options = doc.select("a#qa_resultadoSorteo-premio-LNACJ-Z2");
		String adic2 = "";
		for (Element op : options) {
			Log.i(TAG, op.text());
			if (adic2.isEmpty()){
				adic2 = " 2º PREM. "+op.text()+" ";
			}
		}

		adic+=adic2;
		cupon.setAdic(adic);
		Log.i(TAG, combinacion+" "+adic);

	}catch (Exception e) {
		Log.i(TAG, "#parser error al parsear la lot nac del jueves");
	}
	
	//parser del sorteo con id LNACJ
	if (combinacion.isEmpty() || combinacion.length()<4){
		Log.i(TAG, "#parser combinacion Jueves isEmprty "+ combinacion);
		Element div = doc.select("div#qa_resultadoSorteo-sorteo-LNACJ").get(0);
		
		//falla si el sorteo no trae fecha
		div.select("p#qa_resultadoSorteo-fecha-LNACJ").get(0).text();
		
		String premio1 = div.select("a#qa_resultadoSorteo-premio-LNACS-G1").get(0).text();
		
		String premio2 = " 2º PREM. "+div.select("a#qa_resultadoSorteo-premio-LNACS-Z2").get(0).text();
		
		String reintegros = "";
		for (Element item : div.select("li.c-resultado-sorteo__reintegros-li")) {
			Log.i(TAG, "#parser item "+ item.text());
			reintegros +=item.text();
		}
		
		// Every 'R' in the joined reintegro items becomes a space, and a single 'R ' prefix is
		// added.
		String adicJU = "R ".concat(reintegros.replaceAll("R"," "));
		cupon.setNumero(premio1);
		cupon.setAdic(adicJU.concat(premio2));

		Log.i(TAG, combinacion+" "+adicJU.concat(premio2));

	}
}

/**
 * Same layout as the Thursday parser, except that every match of each reintegro id is appended,
 * not just the first; the first prize still keeps only its first match.
 */
private void getInfoNacionalSabado(Document doc, CuponBean cupon) {
	String combinacion= "";
	String adic = "";
	Log.i(TAG, "#parser getInfoNacionalSabado "+doc.select("a#qa_resultadoSorteo-premio-LNACS-G1"));
	try{
		Elements options;
		options = doc.select("a#qa_resultadoSorteo-premio-LNACS-G1");
		for (Element op : options) {
			Log.i(TAG, "#parser item "+op.text());
			if (combinacion.isEmpty()){
				combinacion += op.text()+" ";
			}
		}
		Log.i(TAG, "#parser combinacion "+ combinacion);
		cupon.setNumero(combinacion);
		options = doc.select("li#qa_resultadoSorteo-reintegro-LNACS-1");
		for (Element op : options) {
			Log.i(TAG, "#parser "+op.text());
			adic += op.text()+" ";
		}
		options = doc.select("li#qa_resultadoSorteo-reintegro-LNACS-2");
		for (Element op : options) {
			Log.i(TAG, "#parser "+op.text());
			adic += op.text()+" ";
		}
		options = doc.select("li#qa_resultadoSorteo-reintegro-LNACS-3");
		for (Element op : options) {
			Log.i(TAG, "#parser "+op.text());
			adic += op.text()+" ";
		}
		Log.i(TAG, "#parser adicional "+ adic);
		adic = " R ".concat(adic.replace("R",""));
		options = doc.select("a#qa_resultadoSorteo-premio-LNACS-Z2");
		for (Element op : options) {
			Log.i(TAG, "#parser "+op.text());
			adic +=" 2º PREM. "+op.text()+" ";
		}
		cupon.setAdic(adic);
		Log.i(TAG, combinacion+" "+adic);

	}catch (Exception e) {
		Log.i(TAG, "#parser error al parsear LotNac sabado "+ e.getMessage());
	}
	//parser del sorteo con id LNACS
	if (combinacion.isEmpty() || combinacion.length()<4){
		Log.i(TAG, "#parser combinacion Sábado isEmpty second try: "+ combinacion);
		try{
			Element div = doc.select("div#qa_resultadoSorteo-sorteo-LNACS").get(0);
			Log.i(TAG, "#parser div "+ div.text());
			String fecha = div.select("p#qa_resultadoSorteo-fecha-LNACS").get(0).text();
			Log.i(TAG, "#parser fecha "+ fecha);
			String premio1 = div.select("a#qa_resultadoSorteo-premio-LNACJ-G1").get(0).text();
			Log.i(TAG, "#parser premio1 "+ premio1);
			String premio2 = " 2º PREM. "+div.select("a#qa_resultadoSorteo-premio-LNACJ-Z2").get(0).text();
			Log.i(TAG, "#parser premio2 "+ premio2);
			
			String reintegros = "";
			for (Element item : div.select("li.c-resultado-sorteo__reintegros-li")) {
				Log.i(TAG, "#parser item "+ item.text());
				reintegros +=item.text();
			}
			
			String adicLS = "R ".concat(reintegros.replaceAll("R"," "));
			cupon.setNumero(premio1);
			cupon.setAdic(adicLS.concat(premio2));

			Log.i(TAG, "#parser "+combinacion+" "+adicLS.concat(premio2));
			
		}catch (Exception e) {
			Log.i(TAG, "#parser error al parsear LotNac sabado second try "+ e.getMessage());
		}
	}
}

//parser de sorteos extraordinarios
public void getInfoNacionalExtra(Document doc, CuponBean cupon) {

	// Reads the first prize, fracción, serie, three reintegros and the second prize, and stores
	// the fraction text followed by the reintegro text as adic. For example fracción 4, serie 2
	// and reintegros 1 and 6 give 'Frac 4 Serie 2  R 1 6 '.
	Log.i(TAG, "#parser #extra  getInfoNacionalExtra "+doc.select("a#qa_resultadoSorteo-premio-LNACS-G1"));
	String adic = "";
	String combinacion= "";
	String frac = "";
	try{
		Elements options;
		options = doc.select("a#qa_resultadoSorteo-premio-LNACS-G1");
		for (Element op : options) {
			Log.i(TAG, op.text());
			combinacion += op.text()+" ";
			Log.i(TAG, "#extra combinacion: "+combinacion);
		}
		
		options = doc.select("li#qa_resultadoSorteo-fraccion-LNACS");
		for (Element op : options) {
			Log.i(TAG, op.text());
			frac += "Frac "+op.text()+" ";
			Log.i(TAG, "#extra frac: "+frac);
		}
		
		options = doc.select("li#qa_resultadoSorteo-serie-LNACS");
		for (Element op : options) {
			Log.i(TAG, op.text());
			frac += "Serie "+op.text()+" ";
			Log.i(TAG, "#extra ser: "+frac);
		}
		
		options = doc.select("li#qa_resultadoSorteo-reintegro-LNACS-1");
		for (Element op : options) {
			Log.i(TAG, op.text());
			adic += op.text()+" ";
			Log.i(TAG, "#extra adicional1: "+adic);
		}
		options = doc.select("li#qa_resultadoSorteo-reintegro-LNACS-2");
		for (Element op : options) {
			Log.i(TAG, op.text());
			adic += op.text()+" ";
			Log.i(TAG, "#extra adicional2: "+adic);
		}
		options = doc.select("li#qa_resultadoSorteo-reintegro-LNACS-3");
		for (Element op : options) {
			Log.i(TAG, op.text());
			adic += op.text()+" ";
			Log.i(TAG, "#extra adicional3: "+adic);
		}

		adic = adic.replace("R","");
		adic = " R ".concat(adic);
		
		options = doc.select("a#qa_resultadoSorteo-premio-LNACS-Z2");
		for (Element op : options) {
			Log.i(TAG, op.text());
			adic +=" 2º PREM. "+op.text()+" ";
		}

	}catch (Exception e) {
		Log.i(TAG, "#extra #parser getInfoNacionalExtra error al parsear LotNac sabado "+ e.getMessage());
	}
	Log.i(TAG, "#extra adicional: "+adic);
	Log.i(TAG, "#extra combinacion: "+combinacion);
	Log.i(TAG, "#extra frac: "+frac);
	//segundo intento dentro del bloque del sorteo; sustituye fracción y reintegros
	if (combinacion.isEmpty()){
		String fracSorteo = "";
		adic = "";
		try{
			Element div = doc.select("div#qa_resultadoSorteo-sorteo-LNACS").first();
			
			for (Element item : div.select("a#qa_resultadoSorteo-premio-LNACJ-G1")) {
				Log.i(TAG, item.text());
				combinacion +=item.text()+" ";
				Log.i(TAG, "#extra combinacion: "+combinacion);
			}
			
			for (Element item : div.select("li#qa_resultadoSorteo-fraccion-LNACJ")) {
				Log.i(TAG, item.text());
				fracSorteo += "Frac "+item.text()+" ";
				Log.i(TAG, "#extra frac: "+fracSorteo);
			}
			
			for (Element item : div.select("li#qa_resultadoSorteo-serie-LNACJ")) {
				Log.i(TAG, item.text());
				fracSorteo += "Serie "+item.text()+" ";
				Log.i(TAG, "#extra ser: "+fracSorteo);
			}

			for (Element item : div.select("li#qa_resultadoSorteo-reintegro-LNACJ-1")) {
				Log.i(TAG, item.text());
				adic += item.text()+" ";
				Log.i(TAG, "#extra adicional1: "+adic);
			}

			for (Element item : div.select("li#qa_resultadoSorteo-reintegro-LNACJ-2")) {
				Log.i(TAG, item.text());
				adic += item.text()+" ";
				Log.i(TAG, "#extra adicional2: "+adic);
			}
			
			for (Element item : div.select("li#qa_resultadoSorteo-reintegro-LNACJ-3")) {
				Log.i(TAG, item.text());
				adic += item.text()+" ";
				Log.i(TAG, "#extra adicional3: "+adic);
			}
			
			adic = adic.replace("R","");
			adic = " R ".concat(adic);
			
			for (Element item : div.select("a#qa_resultadoSorteo-premio-LNACJ-Z2")) {
				Log.i(TAG, item.text());
				adic +=" 2º PREM. "+item.text()+" ";
			}

		}catch (Exception e) {
			Log.i(TAG, "#extra #parser getInfoNacionalExtra error al parsear LotNac sabado "+ e.getMessage());
		}
		frac = fracSorteo;
	}
	Log.i(TAG, "#extra adicional: "+adic);
	cupon.setNumero(combinacion);

    // frac comes first, so adic lists fraction and series before the reintegros and the second
    // prize.
    cupon.setAdic(frac.concat(adic));
    Log.i(TAG, combinacion);
	Log.i(TAG, adic);

}


/**
 * Same layout as Bonoloto: the numbers, 'C' plus the complementario, then 'R' plus the reintegro;
 * the combination is stored after the jackpot lookup.
 */
public void getInfoLototurf(Document doc, CuponBean cupon) {
	String combinacion = "";
	Elements options = doc.select("div.c-ultimo-resultado__combinacion--lototurf > ul.c-ultimo-resultado__combinacion-ul").get(0).select("li.c-ultimo-resultado__combinacion-li--lototurf");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text()+" ";
	}
	
	options = doc.select("li.c-ultimo-resultado__complementario-li--lototurf");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += "C"+op.text()+" ";
	}
	
	options = doc.select("li.c-ultimo-resultado__reintegro-li--lototurf");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += "R"+op.text()+" ";
	}

	try{
		options = doc.select("td#qa_ultResult-LOTU-recaudacion4");
		for (Element option : options) {
			Log.i(TAG, option.text());
			if (!"-".equals(option.text())){
				if (option.text().length() > 2){
					cupon.setAdic("BOTE   \u00a0"+option.text());
				}
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
	cupon.setNumero(combinacion);
	Log.i(TAG, combinacion);
}

public void getInfoQuintuplePlus(Document doc, CuponBean cupon) {
	String combinacion = "";
	// Joins every result cell of the table with single spaces and adds no markers.
	Elements options = doc.select("div.c-ultimo-resultado--quintuple > table > tbody > tr > td.c-ultimo-resultado__tabla-td-resultado");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text()+" ";
	}
	
	try{
		options = doc.select("td#qa_ultResult-QUPL-recaudacion4");
		for (Element option : options) {
			Log.i(TAG, option.text());
			if (!"-".equals(option.text())){
				if (option.text().length() > 2){
					cupon.setAdic("BOTE   \u00a0"+option.text());
				}
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
            
	cupon.setNumero(combinacion);
	Log.i(TAG, combinacion);
}

public void getInfoQuinigol(Document doc, CuponBean cupon) {
	String combinacion = "";
	// Joins each symbol cell with a space; unlike Quiniela, the text does not start with a space.
	Elements options = doc.select("div.c-ultimo-resultado--quinigol > table > tbody > tr > td.c-ultimo-resultado__tabla-td-simbolo");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text()+" ";
	}

	cupon.setNumero(combinacion);
	Log.i(TAG, combinacion);

	try{
		options = doc.select("td#qa_ultResult-QGOL-recaudacion4");
		for (Element option : options) {
			Log.i(TAG, option.text());
			if (!"-".equals(option.text())){
				if (option.text().length() > 2){
					cupon.setAdic("BOTE   \u00a0"+option.text());
				}
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * The text starts with a space, so numero always begins with " ", and that space counts toward the
 * length check in parseLinkWelnelioNEWWEB.
 */
public void getInfoQuiniela(Document doc, CuponBean cupon) {
	String combinacion = " ";
	// Each sign cell adds its text and a space, so three cells 1, X and 2 give ' 1 X 2 '.
	Elements options = doc.select("div.c-ultimo-resultado--quiniela > table > tbody > tr > td.c-ultimo-resultado__tabla-td-simbolo");
	for (Element op : options) {
		Log.i(TAG, op.text());
		combinacion += op.text() + " ";
	}

	cupon.setNumero(combinacion);
	Log.i(TAG, combinacion);

	try{
		options = doc.select("td#qa_ultResult-LAQU-recaudacion4");
		for (Element option : options) {
			Log.i(TAG, option.text());
			if (!"-".equals(option.text())){
				if (option.text().length() > 2){
					cupon.setAdic("BOTE   \u00a0"+option.text());
				}
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
}
	
}
