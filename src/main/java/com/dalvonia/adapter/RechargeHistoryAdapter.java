/*
 * Binds each recharge record, a JSONObject in the supplied list, into a row_wallethistory row for
 * a list view. getView reuses a recycled row when one is passed in, keeping its child views in a
 * MyViewHolder stored as the row's tag. It then fills the mobile number, date, amount, an operator
 * logo found by drawable name, and a status icon. The fee and transfer fields of that shared
 * layout are hidden.
 */
package com.dalvonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryAdapter extends BaseAdapter{

	private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
	private Context context;		
	private LayoutInflater inflater;
	
	public RechargeHistoryAdapter(Context context,ArrayList<JSONObject> myList){
		// Keeps the caller's list itself rather than a copy, and getCount and getItem read it on
		// every call.
		JsonObjList = myList;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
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

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View item, ViewGroup parent) {
		
		MyViewHolder holder=null;
		// A null item means there is no recycled row, so a new one is inflated and given its
		// holder. Otherwise the tag from an earlier pass already holds the holder.
		if(item==null){
			item = inflater.inflate(R.layout.row_wallethistory,parent, false);
			holder=new MyViewHolder(item);
			item.setTag(holder);
		}else{
			holder=(MyViewHolder)item.getTag();
		}
		JSONObject jRowData=JsonObjList.get(position);
		try {
			
			holder.tvWalletName.setText(jRowData.getString(Constants.mobile_no));
			// the date comes wrapped as "/Date(millis)/"
			holder.tvDate.setText(Utils.getMilliSecondsToDate(jRowData.getString(Constants.date).replace("/Date(", "").replace(")/", ""), "dd MMM yyyy"));
			holder.tvAmount.setText(context.getString(R.string.rs)+jRowData.getString(Constants.amount));
			holder.tvAdminCharge.setVisibility(View.GONE);
			holder.tvTransferAmount.setVisibility(View.GONE);
			
			// the operator logo drawable is named after the lower-cased operator name
			int resourceId = context.getResources().getIdentifier(jRowData.getString(Constants.operator_name).toLowerCase(), "drawable", context.getPackageName());
			// getIdentifier returns 0 when no drawable matches the lower-cased operator name.
			holder.ivLogo.setImageResource(resourceId);
			
			String status = jRowData.getString(Constants.status);
			
			// The status text must match exactly. Any other value leaves whichever icon the
			// recycled row last showed.
			if(status.equals("pending")){
				holder.ivPendingSuccess.setImageResource(R.drawable.icon_pending);
			}else if(status.equals("success")){
				holder.ivPendingSuccess.setImageResource(R.drawable.icon_success);
			}else if(status.equals("failed")){
				holder.ivPendingSuccess.setImageResource(R.drawable.icon_fail);
			}
			
		} catch (JSONException e1) {
			// getString throws when a key is missing. Fields set before that keep their new
			// values, and the rest keep the recycled row's values.
			e1.printStackTrace();
		}
		return item;
	}
	
	private class MyViewHolder{
		ImageView ivLogo,ivPendingSuccess;
		TextView tvWalletName,tvTransferAmount,tvDate,tvAmount,tvAdminCharge;
		public MyViewHolder(View item) {
			ivLogo=item.findViewById(R.id.ivLogo);
			tvWalletName=item.findViewById(R.id.tvWalletName);
			tvTransferAmount=item.findViewById(R.id.tvTransferAmount);
			tvDate=item.findViewById(R.id.tvDate);
			tvAmount=item.findViewById(R.id.tvAmount);
			tvAdminCharge=item.findViewById(R.id.tvAdminCharge);
			ivPendingSuccess=item.findViewById(R.id.ivPendingSuccess);

		}
	}
}
