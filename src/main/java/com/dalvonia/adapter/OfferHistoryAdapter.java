/*
 * Lists past offer entries from JSON rows. Each row shows the app name, the amount under a rupee
 * line, a formatted install date, and a logo loaded from MainUrl plus the row's relative path. Row
 * views are recycled through a holder kept in the view tag. Fields are filled in a fixed order,
 * and a JSON error stops at the first missing key.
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
import com.dalvonia.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferHistoryAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private FireWalletApplication application;
    private DisplayImageOptions options;

    public OfferHistoryAdapter(Activity context, ArrayList<JSONObject> myList) {

        // The caller's list is kept by reference, so changes to it appear once the owner calls
        // notifyDataSetChanged.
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

        private TextView tvOfferTitle, tvAmount, tvDate;
        private ImageView ivLogo;

        public MyViewHolder(View item) {

            ivLogo = item.findViewById(R.id.ivLogo);
            tvOfferTitle = item.findViewById(R.id.tvOfferTitle);
            tvAmount = item.findViewById(R.id.tvAmount);
            tvDate = item.findViewById(R.id.tvDate);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_offer_history, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        JSONObject jRowData = JsonObjList.get(position);
        try {

            holder.tvOfferTitle.setText(jRowData.getString(Constants.app_name));
            // The newline puts the rupee string on its own line above the number, e.g. the rs
            // string, a line break, then "25".
            holder.tvAmount.setText(context.getString(R.string.rs) + "\n" + jRowData.getString(Constants.amount));
            // installdate arrives wrapped, e.g. "/Date(456)/". Stripping the wrapper leaves "456"
            // as the millisecond value that is formatted as dd MMM yyyy.
            holder.tvDate.setText(Utils.getMilliSecondsToDate(jRowData.getString(Constants.installdate)
                    .replace("/Date(", "").replace(")/", ""), "dd MMM yyyy"));
            // The logo loads only after the title, amount and date keys were all read without
            // error. Paths are appended to MainUrl without a separator.
            imageLoader.displayImage(Constants.MainUrl + jRowData.getString(Constants.logo_url), holder.ivLogo, options);
        } catch (JSONException e) {
            // After an error, the views not yet set keep whatever the recycled row showed before.
            e.printStackTrace();
        }

        return convertView;
    }
}
