/*
 * Adapter that shows one row per card type, taking labels from a string array resource and a left
 * icon for each from a parallel typed array resource. Both arrays are read in the constructor and
 * share one position index, so the icon array must have at least as many entries as the label
 * array. After recycleIcons releases the typed array, reloadIcons must be called before getView
 * runs again.
 */
package com.gardalio.mobile.android.fastpay;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aol.mobile.onepoint.R;

class CreditCardTypeAdapter extends BaseAdapter {

    private String[] labels;
    private TypedArray icons;
    private Context context;
    private int iconsResId;
    final CreditCardDetailsFragment fragment;

    public CreditCardTypeAdapter(CreditCardDetailsFragment ccdFragment, Context ctx, int labelsResId, int iconsResId) {
        super();
        fragment = ccdFragment;
        context = ctx;

        labels = ccdFragment.getActivity().getResources().getStringArray(labelsResId);
        icons = ccdFragment.getActivity().getResources().obtainTypedArray(iconsResId);
        // The id is kept so reloadIcons can obtain a fresh TypedArray after the old one has been
        // recycled.
        this.iconsResId = iconsResId;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    public String getLabel(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled view is reused only if it is a TextView; otherwise a new row is inflated from
        // credit_card_list_item.
        if (convertView == null || !(convertView instanceof TextView)) {
            textView = (TextView) View.inflate(context, R.layout.credit_card_list_item, null);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(labels[position]);
        // If the icon entry at this position is not a resource, getResourceId returns the default
        // 0, which sets no left drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(icons.getResourceId(position, 0), 0, 0, 0);
        return textView;
    }

    public void recycleIcons() {
        icons.recycle();
    }

    public void reloadIcons() {
        icons = fragment.getActivity().getResources().obtainTypedArray(iconsResId);
    }

}
