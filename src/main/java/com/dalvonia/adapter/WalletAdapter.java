/*
 * Shows a list of wallets, one row_wallet row per JSONObject, with the wallet name and a logo
 * fetched over the network. Rows are recycled through a MyViewHolder kept as the view tag. The
 * logo URL is Constants.MainUrl followed by the wallet_logo value, and the shared image loader
 * loads it into the row's ImageView.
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

public class WalletAdapter extends BaseAdapter{

	private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
	private Activity context;		
	private LayoutInflater inflater;
	
	/**
	 * Takes an Activity, but only its application context and its inflater are used.
	 */
	public WalletAdapter(Activity context,ArrayList<JSONObject> myList){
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
		// A new row is inflated only when no recycled view is passed in. Reused views bring their
		// holder back through the tag.
		if(item==null){
			item = inflater.inflate(R.layout.row_wallet,parent, false);
			holder=new MyViewHolder(item);
			item.setTag(holder);
		}else{
			holder=(MyViewHolder)item.getTag();
		}
		JSONObject jRowData=JsonObjList.get(position);
		try {
			
			holder.tvWalletName.setText(jRowData.getString(Constants.name));
			// The wallet_logo value is appended to MainUrl unchanged, with no separator added
			// between them.
			imageLoader.displayImage(Constants.MainUrl+jRowData.getString(Constants.wallet_logo), holder.ivLogo,options);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return item;
	}
	
	private ImageLoader imageLoader;
	private FireWalletApplication application;
	private DisplayImageOptions options;
	private class MyViewHolder{
		private ImageView ivLogo;
		private TextView tvWalletName;
		public MyViewHolder(View item) {
			ivLogo=item.findViewById(R.id.ivLogo);
			tvWalletName=item.findViewById(R.id.tvWalletName);
		}
	}
}
