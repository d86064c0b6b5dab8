/*
 * Binds wallet transaction records into row_wallethistory rows: mobile number, formatted date,
 * amount, transfer charge, a status icon and the wallet logo. Each recycled row carries a
 * MyViewHolder in its tag, so getView looks up child views only when it inflates a row. The status
 * decides whether the transaction amount is shown. The logo is loaded from Constants.MainUrl plus
 * the record's wallet_logo through the shared image loader, and every amount is prefixed with the
 * rs string resource.
 */
package com.dalvonia.adapter;

import android.content.Context;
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

public class WalletHistoryAdapter extends BaseAdapter{

	private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
	private Context context;		
	private LayoutInflater inflater;
	
	public WalletHistoryAdapter(Context context,ArrayList<JSONObject> myList){
		// Keeps the caller's list itself rather than a copy, and getCount and getItem read it on
		// each call.
		JsonObjList = myList;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		this.application = (FireWalletApplication) context.getApplicationContext();
		options = application.getAdapterImageOptions(R.drawable.icon_nofound);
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
		if(item==null){
			item = inflater.inflate(R.layout.row_wallethistory,parent, false);
			holder=new MyViewHolder(item);
			item.setTag(holder);
		}else{
			holder=(MyViewHolder)item.getTag();
		}
		JSONObject jRowData=JsonObjList.get(position);
		try {
			
			holder.tvWalletName.setText(jRowData.getString(Constants.transaction_mobile));
			// the date comes wrapped as "/Date(millis)/"
			holder.tvDate.setText(Utils.getMilliSecondsToDate(jRowData.getString(Constants.date).replace("/Date(", "").replace(")/", ""), "dd MMM yyyy"));
			// Amount and charge are the raw JSON strings after the rs prefix, with no number
			// formatting. For example, "250" shows as the rs text followed by 250.
			holder.tvAmount.setText(context.getString(R.string.rs)+jRowData.getString(Constants.amount));
			holder.tvAdminCharge.setText(context.getString(R.string.rs)+jRowData.getString(Constants.transfer_charge));
			
			
			String status = jRowData.getString(Constants.status);
			
			// The transfer amount shows only on success. Any status other than pending, success or
			// failed keeps the icon and transfer field of the row this view last showed.
			if(status.equals("pending")){
				holder.ivPendingSuccess.setImageResource(R.drawable.icon_pending);
				holder.tvTransferAmount.setVisibility(View.GONE);
			}else if(status.equals("success")){
				holder.ivPendingSuccess.setImageResource(R.drawable.icon_success);
				holder.tvTransferAmount.setVisibility(View.VISIBLE);
				holder.tvTransferAmount.setText(context.getString(R.string.rs)+jRowData.getString(Constants.transaction_amount));	
			}else if(status.equals("failed")){
				holder.ivPendingSuccess.setImageResource(R.drawable.icon_fail);
				holder.tvTransferAmount.setVisibility(View.GONE);
			}
			// Runs after the status branch. If transaction_amount is missing on a success record,
			// the JSONException skips this line and the row keeps the recycled view's logo.
			imageLoader.displayImage(Constants.MainUrl+jRowData.getString(Constants.wallet_logo), holder.ivLogo,options);
			
		} catch (JSONException e1) {
			// A missing key stops binding at that field. Anything set earlier stays, and later
			// fields keep the recycled row's values.
			e1.printStackTrace();
		}
		return item;
	}
	
	private ImageLoader imageLoader;
	private FireWalletApplication application;
	private DisplayImageOptions options;
	/**
	 * Caches the seven child views found when the row is inflated, so recycled rows skip
	 * findViewById.
	 */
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
