/*
 * Adapts a list of CuponBean results to an expandable list. Each group is one draw result row
 * showing its date, number, game name, logo and extra text. Its children are the beans stored in a
 * map under the group bean's id as a string. Ad callbacks insert empty placeholder beans with a
 * marker tipo into the shared header list and map, then call notifyDataSetChanged. getGroupView
 * recognizes those markers and returns an ad view instead of a result row. The list and map are
 * held by reference, so these inserts change the caller's collections.
 */
package welnelio.lae.expandable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import welnelio.lae.Prefs;
import welnelio.lae.R;
import welnelio.lae.data.CuponBean;
import welnelio.lae.util.CuponUtil;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	/**
	 * Group beans in display order; ad placeholders are inserted into this same list, shifting
	 * every later group's position.
	 */
	private ArrayList<CuponBean> _listDataHeader;
	/**
	 * Child lists keyed by String.valueOf of a group bean's id; every group, placeholders
	 * included, needs an entry here because getChild and getChildrenCount use the lookup result
	 * directly.
	 */
	private HashMap<String, ArrayList<CuponBean>> _listDataChild;

	private final int AD_POSITION = 2;
	
	/**
	 * Set by nativesAdsManagerFcbkLoaded and read by getGroupView for every NATIVE_FCBK_MANAGER_AD
	 * row it draws.
	 */
	NativeAdsManager managerFcbkNativeAd;
	/**
	 * Single ad set by nativeAdsFcbkLoaded and bound again on each draw of a NATIVE_FCBK_AD row.
	 */
	NativeAd fcbkNativeAd;
	/**
	 * Views passed in by the AdMob callbacks; getGroupView returns these same instances unchanged
	 * for their marker rows.
	 */
	View neAdView;
	View neVideoAdView;	  

	Vector<View> nesAdView = new Vector<View>();
		
	public ExpandableListAdapter(Context context, ArrayList<CuponBean> listDataHeader,
            							 HashMap<String, ArrayList<CuponBean>> listChildData) {
		
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	/**
	 * Resolves the group bean, then its child list by id string (id 15 gives key "15"), then
	 * indexes it by childPosition.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		CuponBean cuponBean = (CuponBean) getGroup(groupPosition);
		return this._listDataChild.get(String.valueOf(cuponBean.getId())).get(childPosition);
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Positions serve as ids; since hasStableIds is false they need not survive data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		final CuponBean bean = (CuponBean) getChild(groupPosition, childPosition);

		// A child view is inflated only when none is recycled; child rows keep no holder, so
		// findViewById runs on every bind.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item_adic, null);
		}

		TextView textViewAdic = (TextView) convertView	.findViewById(R.id.numero);

		// With a colon, the red small opening wraps the text and each colon becomes the closing
		// tags; "Reintegro:5" renders a small red "Reintegro" followed by " 5".
		if (bean.getNumero() != null && bean.getNumero().contains(":")) {
			textViewAdic.setText(Html.fromHtml("<small><font color='#DF0101'>" + bean.getNumero().replace(":", " </font></small> " )));
		} else {
			textViewAdic.setText(bean.getNumero());
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		CuponBean cuponBean = (CuponBean) getGroup(groupPosition);
		return this._listDataChild.get(String.valueOf(cuponBean.getId())).size();
		
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return this._listDataHeader.get(groupPosition);
		
	}

	@Override
	public int getGroupCount() {
		
		return this._listDataHeader.size();
		
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
		
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {

		CuponBean cuponG = (CuponBean) getGroup(groupPosition);
		
		// Marker types are checked before any recycling, so ad rows ignore convertView entirely.
		if ("NATIVE_FCBK_MANAGER_AD".equals(cuponG.getTipo())) {

			// Each bind of a manager row asks the manager for its next ad and inflates a fresh
			// view for it.
			NativeAd nativeAd = managerFcbkNativeAd.nextNativeAd();
			return inflateANNativeAd(nativeAd);
			
		} else if ("NATIVE_FCBK_AD".equals(cuponG.getTipo())) {

			return  inflateANNativeAd(fcbkNativeAd);

		} else if ("NATIVE_EXPRESS_ABMOB_AD".equals(cuponG.getTipo())){
					  
			return neAdView;
		} else if ("NATIVE_EXPRESS_VIDEO_ABMOB_AD".equals(cuponG.getTipo())){
					  
			return neVideoAdView;
		}

		ViewItemHolder viewItemHolder = null;
		
		// A recycled view without a ViewItemHolder tag, such as an ad view inflated here, is not
		// reused; a new result row is inflated instead.
		if (convertView != null && (convertView.getTag() instanceof ViewItemHolder)) {
			
			viewItemHolder = (ViewItemHolder) convertView.getTag();
			
		} else {
			
			viewItemHolder = new ViewItemHolder();
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.listitem, null);

			viewItemHolder.textViewNum = convertView.findViewById(R.id.numero);
			viewItemHolder.textViewFecha = convertView.findViewById(R.id.fecha);
			viewItemHolder.textViewTipo = convertView.findViewById(R.id.tipo);
			viewItemHolder.textViewAdic = convertView.findViewById(R.id.adic);
			viewItemHolder.imgView = convertView.findViewById(R.id.logo);
			convertView.setTag(viewItemHolder);
		}
		

		if(cuponG != null) {

			// The date is dia uppercased in a Spanish locale, a space, then diaMes, with every
			// literal dot removed; dia "lun." and diaMes "5 feb." give "LUN 5 feb".
			viewItemHolder.textViewFecha.setText(cuponG.dia.toUpperCase(new Locale("es", "ES")).concat(" ").
					concat(cuponG.diaMes).replaceAll("\\.", "") );
		
			viewItemHolder.textViewFecha.setTextColor(this._context.getResources().getColor(R.color.millon));
		
			viewItemHolder.textViewNum.setText(Html.fromHtml(cuponG.getNumeroView()));
		    // National and Christmas lottery numbers use size 60 instead of 39; setTextSize with a
		    // bare float is in scaled pixels.
		    if("Lot. Nacional".equals(cuponG.getTipo()) || "Lot. Navidad".equals(cuponG.getTipo())) {
				viewItemHolder.textViewNum.setTextSize(60);
			} else {
				viewItemHolder.textViewNum.setTextSize(39);
			}

			viewItemHolder.textViewTipo.setText(cuponG.tipo);
			// Each known game sets its tipo colour and logo; a name matching no branch keeps
			// whatever colour and image the recycled row last had.
			if("La Primitiva".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.green));
				viewItemHolder.imgView.setImageResource(R.drawable.primitiva);
			} else if("Bonoloto".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.greenBono));
				viewItemHolder.imgView.setImageResource(R.drawable.bonoloto);
			} else if("El Gordo".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.grana));
				viewItemHolder.imgView.setImageResource(R.drawable.gordo);
			} else if("La Quiniela".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.red));
				viewItemHolder.imgView.setImageResource(R.drawable.quiniela);
			} else if("Quinigol".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.blueQuini));
				viewItemHolder.imgView.setImageResource(R.drawable.quinigol);
			} else if("Lototurf".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.paga));
				viewItemHolder.imgView.setImageResource(R.drawable.lototurf);
			} else if("Quíntuple Plus".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.paga));
				viewItemHolder.imgView.setImageResource(R.drawable.lototurf);
			} else if("Lot. Nacional".equals(cuponG.getTipo()) || "Lot. Navidad".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.gold));
				viewItemHolder.imgView.setImageResource(R.drawable.nacional);
			
				// The Christmas draw shares the national logo but overrides the gold colour just
				// set with grana.
				if("Lot. Navidad".equals(cuponG.getTipo())) {
					viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.grana));
				}
			} else if("Euromillones".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.blue));
				viewItemHolder.imgView.setImageResource(R.drawable.euromillones);
			} else if("EuroDreams".equals(cuponG.getTipo())) {
				viewItemHolder.textViewTipo.setTextColor(this._context.getResources().getColor(R.color.purple));
				viewItemHolder.imgView.setImageResource(R.drawable.logo_cupon);
			}
        
	        // Any tipo whose uppercase form contains NACIONAL, besides the two exact names, is
	        // handled as a national draw in the else branch.
	        if (!"Lot. Nacional".equals(cuponG.getTipo()) &&
	        		!cuponG.getTipo().toUpperCase(new Locale("es", "ES")).contains("NACIONAL") &&
	        			!"Lot. Navidad".equals(cuponG.getTipo())) {
	        	// A null or empty adic shows a blank, small grey line; otherwise the extra value
	        	// appears bold and red at size 21.
	        	if(cuponG.adic == null || "".equals(cuponG.adic)) {
	        		viewItemHolder.textViewAdic.setText("");
	        		viewItemHolder.textViewAdic.setTextColor(this._context.getResources().getColor(R.color.greyDark));
	        		viewItemHolder.textViewAdic.setTextSize(8);
	        	} else {
	        		viewItemHolder.textViewAdic.setTypeface(Typeface.DEFAULT_BOLD);
	        		viewItemHolder.textViewAdic.setTextColor(this._context.getResources().getColor(R.color.red));
	        		viewItemHolder.textViewAdic.setTextSize(21);
	        		viewItemHolder.textViewAdic.setText(cuponG.getAdicView());
	        	}
	        } else {
	        	// National draws whose diaMes starts with 22 DIC or 06 ENE show a gold prompt to
	        	// tap for prizes instead of the adic value.
	        	if(cuponG.getDiaMes().startsWith("22 DIC") || cuponG.getDiaMes().startsWith("06 ENE")
	        			|| "22 DIC".equals(cuponG.getDiaMes()) || "06 ENE".equals(cuponG.getDiaMes())) {
	        		viewItemHolder.textViewAdic.setTypeface(Typeface.DEFAULT_BOLD);
	        		viewItemHolder.textViewAdic.setTextColor(this._context.getResources().getColor(R.color.gold));
	        		viewItemHolder.textViewAdic.setTextSize(21);
	        		viewItemHolder.textViewAdic.setText(" PULSA PARA VER PREMIOS ");	
	        	} else {
	        		viewItemHolder.textViewAdic.setTypeface(Typeface.DEFAULT_BOLD);
	        		viewItemHolder.textViewAdic.setTextColor(this._context.getResources().getColor(R.color.greyDark));
	        		viewItemHolder.textViewAdic.setTextSize(35);
	        		viewItemHolder.textViewAdic.setText(Html.fromHtml(cuponG.getAdicView()));
	        	}
	        }
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		
		// Ids are positions, and these shift whenever an ad placeholder is inserted.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}

	/**
	 * Stores the ad, inserts one placeholder at the configured position and refreshes; any
	 * exception is swallowed, and the insert is skipped when the list is too short.
	 */
	public void nativeAdsFcbkLoaded(Ad ad){
		try {
			fcbkNativeAd = (NativeAd) ad;
		
			CuponBean cuponEmpty = CuponBean.getCuponEmpty();
			cuponEmpty.setTipo("NATIVE_FCBK_AD");
			
			addCuponToList(cuponEmpty, Prefs.getNativeAdPosition(_context));
			notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Inserts Prefs.getNativeAdsManagerSize placeholders four indexes apart. The base position is
	 * doubled during the first hours after an update. With position 3 and size 3 they land at 3, 7
	 * and 11 in the final list, with three original rows between each.
	 */
	public void nativesAdsManagerFcbkLoaded(NativeAdsManager manager){
		try {
			managerFcbkNativeAd = manager;
		
			int pos = Prefs.getNativeAdPosition(_context);
			
			if(CuponUtil.isFirstHoursAfterUpdate(_context)) {
				pos = pos * 2;
			}
			
			for(int i = 0; i < Prefs.getNativeAdsManagerSize(_context); i++) {
				CuponBean cuponEmpty = CuponBean.getCuponEmpty();
				cuponEmpty.setTipo("NATIVE_FCBK_MANAGER_AD");
			
				// Each insert uses an index in the list already grown by earlier placeholders,
				// which is why a step of four leaves three result rows between ads.
				addCuponToList(cuponEmpty, pos + (i*4));
			}

			notifyDataSetChanged();
		} catch (Exception e) {
		}
	}	

	/**
	 * Places this ad at twice the configured position plus one, so position 3 gives index 7. The
	 * view is stored even when the list is too short for the insert, in which case no row shows
	 * it.
	 */
	public void nativeExpressAdmobAdLoaded(View adView){
		if (adView != null) {
			try {
				int pos = Prefs.getNativeAdPosition(_context) * 2 + 1;

				CuponBean cuponEmpty = CuponBean.getCuponEmpty();
				cuponEmpty.setTipo("NATIVE_EXPRESS_ABMOB_AD");

				addCuponToList(cuponEmpty, pos);
				neAdView = adView;
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses the same base position as the single Facebook ad, without the doubling.
	 */
	public void nativeExpressVideoAdmobAdLoaded(View videoAdView){
		if (videoAdView != null) {
			try {
				int pos = Prefs.getNativeAdPosition(_context);

				CuponBean cuponEmpty = CuponBean.getCuponEmpty();
				cuponEmpty.setTipo("NATIVE_EXPRESS_VIDEO_ABMOB_AD");

				addCuponToList(cuponEmpty, pos);
				neVideoAdView = videoAdView;
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	private void addCuponToList(CuponBean cuponEmpty, int pos) {

		// Inserts only when pos is strictly less than the size, so pos equal to the size, meaning
		// the end of the list, is skipped. The child entry lets getChildrenCount and getChild work
		// for the placeholder row.
		if (_listDataHeader.size() > pos) {
			_listDataHeader.add(pos, cuponEmpty);
			_listDataChild.put(String.valueOf(cuponEmpty.getId()), cuponEmpty.getAdicionalesCBList());
		}
	}
	
	private int getRandomMaterialColor() {
		  int returnColor = Color.GRAY;
		  // Resolves the fancolor array by name at runtime, indexes it with CuponUtil.getDayOfWeek
		  // and falls back to gray when the array is absent or the entry has no colour. It
		  // recycles the TypedArray after the read.
		  int arrayId = _context.getResources().getIdentifier("fancolor", "array", _context.getPackageName());

		  if (arrayId != 0) {
			  TypedArray colors = _context.getResources().obtainTypedArray(arrayId);
			  returnColor = colors.getColor(CuponUtil.getDayOfWeek(), Color.GRAY);
			  colors.recycle();
		  }

		  return returnColor;
	 }

	/**
	 * Builds a view for a Facebook native ad. It unregisters the ad from any earlier view,
	 * inflates the layout, adds the AdChoices control, fills the texts and registers the title and
	 * call-to-action as clickable. Any exception is logged, and the returned view may be null or
	 * only partly filled.
	 */
	private View inflateANNativeAd(NativeAd ad){
		View adView = null;

		try {
			if (ad != null) {
				ad.unregisterView();
			}

			// Add the AdChoices icon
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			adView = (LinearLayout) inflater.inflate(R.layout.an_native_ad_layout, null, false);
			LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
			AdOptionsView adOptionsView = new AdOptionsView(_context, ad, null);
			adChoicesContainer.removeAllViews();
			adChoicesContainer.addView(adOptionsView, 0);


			MediaView adIcon = adView.findViewById(R.id.native_ad_icon);
			TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
			MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
			TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
			TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
			TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
			Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


			nativeAdTitle.setText(ad.getAdvertiserName());
			nativeAdSocialContext.setText(ad.getAdSocialContext());
			// The button is made invisible rather than gone, so the layout keeps its space even
			// when the ad has no call to action.
			nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
			nativeAdCallToAction.setText(ad.getAdCallToAction().toUpperCase());
			sponsoredLabel.setText("Ad");
			nativeAdBody.setText(ad.getAdBodyText());


			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(nativeAdTitle);
			clickableViews.add(nativeAdCallToAction);

		// Register the Title and CTA button to listen for clicks.
			ad.registerViewForInteraction(
				adView,
				nativeAdMedia,
				adIcon,
				clickableViews);
		} catch (Exception e) {
			Log.e("error fcbk inflateANNativeAd", e.getMessage());
		}

		return adView;

	}
	
	public static class ViewNativeAdHolder
	{
		public TextView textViewTitle;
		public TextView textViewDesc;
		public ImageView imgView;
		public String type;
	}

	/**
	 * Cached subviews of a result row, stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	public static class ViewItemHolder
	{
		public TextView textViewNum;
		public TextView textViewFecha;
		public TextView textViewAdic;
		public TextView textViewTipo;
		public ImageView imgView;
		public String type;
	}
	
	/**
	 * Fetches a bitmap from a URL on a background thread, then sets it on the given ImageView on
	 * the main thread. A failed download sets a null bitmap, which clears the image.
	 */
	public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

	    ImageView imageView = null;
	    
	    public DownloadImagesTask(ImageView imageView) {
	        this.imageView = imageView;

	    }
	   
	    @Override
	    protected Bitmap doInBackground(String... urls) {
	        // Only the first URL passed to execute is used.
	        return download_Image(urls[0]);
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	        if (imageView != null) {
	            imageView.setImageBitmap(result);
	        }
	    }

	    /**
	     * Opens the URL, decodes the buffered stream into a bitmap and returns null on IOException
	     * or undecodable data. The streams are closed only when decoding completes without an
	     * exception.
	     */
	    private Bitmap download_Image(String url) {

	        Bitmap bm = null;
	        try {
	            URL aURL = new URL(url);
	            URLConnection conn = aURL.openConnection();
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            BufferedInputStream bis = new BufferedInputStream(is);
	            bm = BitmapFactory.decodeStream(bis);
	            bis.close();
	            is.close();
	        } catch (IOException e) {
	            Log.e("Hub","Error getting the image from server : " + e.getMessage().toString());
	        }
	        return bm;
	    }
	}
}
