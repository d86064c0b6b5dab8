/*
 * Lists help questions and their answers, one row per JSON object. When an answer is an empty
 * string, the answer view is hidden and the row shows only the question. addAll replaces the rows
 * with a copy of the given results and tells the list to redraw.
 */
package com.dalvonia.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpHistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<>();
    private LayoutInflater inflater;

    public HelpHistoryAdapter(Context context, ArrayList<JSONObject> myList) {

        // The constructor keeps the caller's list itself, not a copy, until addAll swaps in the
        // adapter's own list.
        this.JsonObjList = myList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void addAll(ArrayList<JSONObject> result) {
        // A new list is built so that earlier rows are dropped rather than appended to. The
        // caller's original list is no longer referenced after this.
        JsonObjList = new ArrayList<>();
        JsonObjList.addAll(result);
        notifyDataSetChanged();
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

        private TextView tvHelpQue, tvHelpAns;

        public MyViewHolder(View item) {
            tvHelpQue = item.findViewById(R.id.tvHelpQue);
            tvHelpAns = item.findViewById(R.id.tvHelpAns);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_help_history, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        JSONObject jRowData = JsonObjList.get(position);
        try {
            // getString throws JSONException for a missing key. The catch below then leaves the
            // recycled row showing the previous row's text.
            holder.tvHelpQue.setText(jRowData.getString(Constants.help_que));

            // Visibility is set in both branches because a recycled view may still be GONE from an
            // earlier row with no answer.
            if (jRowData.getString(Constants.help_ans).isEmpty()) {
                holder.tvHelpAns.setVisibility(View.GONE);
            } else {
                holder.tvHelpAns.setVisibility(View.VISIBLE);
                holder.tvHelpAns.setText(jRowData.getString(Constants.help_ans));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
