/*
 * Renders each CuponBean in a list row: the number in a large custom font, the date, a type label
 * coloured by its type, and an extra field. When the bean has no extra value, that field instead
 * shows date, number and series joined together in a smaller asset font. Rows are inflated only
 * when the list offers no view to reuse.
 */
package welnelio.lae.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import welnelio.lae.R;
import welnelio.lae.data.CuponBean;

public class CuponItemAdapter extends ArrayAdapter<CuponBean>{

    private final static String TAG = "Adapter";

    /**
     * The same list handed to the ArrayAdapter, so getView reads the items the adapter manages.
     */
    private ArrayList<CuponBean> cuponesData;

    public CuponItemAdapter(final Context context, final int textViewResourceId, final ArrayList<CuponBean> cuponesData) {
        super(context, textViewResourceId, cuponesData);
            this.cuponesData = cuponesData;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused as is; every field set below overwrites what the previous item
        // left there.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.listitem, null);
        }

        final CuponBean cuponActual = cuponesData.get(position);
        // A null item returns the row without updating it.
        if (cuponActual != null) {
            TextView viewCupon = v.findViewById(R.id.numero);
            TextView viewFecha = v.findViewById(R.id.fecha);
            TextView viewTipo = v.findViewById(R.id.tipo);
            TextView viewAdic = v.findViewById(R.id.adic);
            if (viewCupon != null) {
                viewCupon.setText(cuponActual.numero);
                // The typeface is loaded from assets each time a row is bound.
                viewCupon.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/TCB.TTF"));
                viewCupon.setTextSize(63f);
            }
            if (viewFecha != null) {
                viewFecha.setText(cuponActual.diaMes);
            }
            if (viewTipo != null) {
                viewTipo.setText(cuponActual.tipo);

                // Matching is on the lowercased type with the accented spelling; any other type,
                // for example "Sueldazo", gets the extra colour, and a null type throws.
                if ("cupón diario".equals(cuponActual.tipo.toLowerCase())) {
                    viewTipo.setTextColor(getContext().getResources().getColor(R.color.green));
                }else if ("fin de semana".equals(cuponActual.tipo.toLowerCase())) {
                    viewTipo.setTextColor(getContext().getResources().getColor(R.color.blue));
                }else if ("cuponazo".equals(cuponActual.tipo.toLowerCase())) {
                    viewTipo.setTextColor(getContext().getResources().getColor(R.color.grana));
                } else if ("cupón diario con la paga".equals(cuponActual.tipo.toLowerCase())) {
                    viewTipo.setTextColor(getContext().getResources().getColor(R.color.yellowgreen));
                }else {
                    viewTipo.setTextColor(getContext().getResources().getColor(R.color.extra));
                }
            }
            if (viewAdic != null) {

                // Only an exact empty string takes this branch; for diaMes "0312", numero "45678"
                // and serie "021" the field shows "031245678021".
                if ("".equals(cuponActual.adic)) {
                    viewAdic.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/ConnectCode39.ttf"));
                    viewAdic.setTextSize(10f);
                    viewAdic.setText(cuponActual.diaMes.concat(cuponActual.numero).concat(cuponActual.serie));
                } else {
                    viewAdic.setTypeface(Typeface.DEFAULT_BOLD);
                    viewAdic.setTextSize(16f);
                    viewAdic.setText(cuponActual.getAdic());
                }
            }

        }

        return v;
    }

}
