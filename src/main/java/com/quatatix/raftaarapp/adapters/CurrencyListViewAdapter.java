/*
 * Feeds currency rows to a list view, where each row of the backing list is a HashMap whose values
 * under the Integer keys 0 to 3 fill the currency, unit, buying and selling text views. Row views
 * are inflated once and then recycled, with a holder kept in the view's tag so the lookups by id
 * happen only when a row is inflated.
 */
package com.quatatix.raftaarapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatatix.raftaarapp.R;
import com.quatatix.raftaarapp.activities.MainActivity;

import java.util.HashMap;
import java.util.List;

public class CurrencyListViewAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    private List<HashMap> list;

    public CurrencyListViewAdapter(MainActivity mainActivity, List<HashMap> pList) {
        this.mainActivity = mainActivity;
        list = pList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        LayoutInflater layoutInflater = mainActivity.getLayoutInflater();

        // A null convertView means the list has no row to reuse, so one is inflated and its four
        // text views are found and cached in the tag; otherwise the cached holder is read back
        // from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.currency_layout, null);
            holder = new ViewHolder();
            holder.currency = (TextView) convertView.findViewById(R.id.tv_currency);
            holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.buying = (TextView) convertView.findViewById(R.id.tv_buying);
            holder.selling = (TextView) convertView.findViewById(R.id.tv_selling);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The map keys are boxed Integers 0 to 3, and each value must be a CharSequence or its
        // cast throws.
        HashMap map = list.get(position);
        holder.currency.setText((CharSequence) map.get(0));
        holder.unit.setText((CharSequence) map.get(1));
        holder.buying.setText((CharSequence) map.get(2));
        holder.selling.setText((CharSequence) map.get(3));

        return convertView;
    }

    private class ViewHolder {
        TextView currency;
        TextView unit;
        TextView buying;
        TextView selling;
    }
}
