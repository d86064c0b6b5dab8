/*
 * Feeds a spinner of operator names and uses the same row layout for the closed view and the
 * dropdown. Each row shows the name and a drawable looked up by a resource name derived from that
 * name.
 */
package com.dalvonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonia.R;

public class MobileAdapter extends ArrayAdapter<String> {

    private String[] operatorName;
    Context mContext;
    private LayoutInflater inflater;

    public MobileAdapter(Context context, String[] operatorNames) {
        super(context, R.layout.row_operator, operatorNames);
        mContext = context;
        operatorName = operatorNames;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_operator, parent, false);
        }
        // A new holder is created on every call and never stored as the tag, so both lookups run
        // again for recycled views.
        final ViewHolder mViewHolder = new ViewHolder();
        mViewHolder.txtView = convertView.findViewById(R.id.company);
        mViewHolder.imgView = convertView.findViewById(R.id.image);
        mViewHolder.txtView.setText(operatorName[position]);

        // Every case-sensitive "POST" is removed and the rest lowercased, e.g. "AbcPOST" becomes
        // "abc" and is looked up as drawable abc. getIdentifier returns 0 when no drawable has
        // that name.
        int operatorImage = mContext.getResources().getIdentifier(operatorName[position].replace("POST", "")
                .toLowerCase(), "drawable", mContext.getPackageName());
        mViewHolder.imgView.setImageResource(operatorImage);
        return convertView;
    }

    public class ViewHolder {
        private TextView txtView;
        private ImageView imgView;
    }

}
