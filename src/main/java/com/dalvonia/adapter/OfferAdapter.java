/*
 * Lists offers from JSON rows. Each row shows the app name, a rupee-prefixed amount and a logo
 * that the universal image loader fetches asynchronously. Logo paths in the data are relative and
 * are joined to Constants.MainUrl before loading. Row views are recycled through a holder kept in
 * each view's tag.
 */
package com.dalvonia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonia.FireWalletApplication;
import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private FireWalletApplication application;
    private DisplayImageOptions options;

    public OfferAdapter(Activity context, ArrayList<JSONObject> myList) {

        // The caller's list is kept by reference, and the adapter never calls notifyDataSetChanged
        // itself, so the owner must call it after changing the list.
        this.JsonObjList = myList;
        this.context = context;

        imageLoader = ImageLoader.getInstance();
        application = (FireWalletApplication) context.getApplicationContext();
        options = application.getAdapterImageOptions(R.drawable.icon_nofound);
        inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        return JsonObjList.size();
    }

    @Override
    public Object getItem(int position) {
        return JsonObjList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class MyViewHolder {

        private TextView tvOfferTitle, tvAmount;
        private ImageView ivLogo;

        public MyViewHolder(View item) {

            ivLogo = item.findViewById(R.id.ivLogo);
            tvOfferTitle = item.findViewById(R.id.tvOfferTitle);
            tvAmount = item.findViewById(R.id.tvAmount);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_offer, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        // Values are set in order: title, amount, then logo.
        JSONObject jRowData = JsonObjList.get(position);
        try {

            holder.tvOfferTitle.setText(jRowData.getString(Constants.app_name));
            // For amount "10" the view shows the rs string followed by "10".
            holder.tvAmount.setText(context.getString(R.string.rs) + jRowData.getString(Constants.amount));
            // The two strings are joined with no separator, e.g. logo_url "img/a.png" is appended
            // directly to MainUrl, so one of them has to supply the slash. The image options come
            // from the application with R.drawable.icon_nofound passed in.
            imageLoader.displayImage(Constants.MainUrl + jRowData.getString(Constants.logo_url), holder.ivLogo, options);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
