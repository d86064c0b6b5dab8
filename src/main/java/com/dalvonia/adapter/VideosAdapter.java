/*
 * Binds video entries into row_videos rows, where each entry is a JSONObject with a title,
 * description and thumbnail URL. Rows are recycled through a MyViewHolder kept in the view tag.
 * Thumbnails load through the shared Universal Image Loader instance, using display options that
 * the application builds with icon_nofound as the drawable passed to it.
 */
package com.dalvonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonia.FireWalletApplication;
import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosAdapter extends BaseAdapter{

	private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
	private Context context;		
	private LayoutInflater inflater;
	
	@SuppressWarnings("deprecation")
	public VideosAdapter(Context context,ArrayList<JSONObject> myList){
		JsonObjList = myList;
		this.context = context;
		// getApplicationContext must return a FireWalletApplication here, or this cast throws
		// ClassCastException.
		this.application = (FireWalletApplication) context.getApplicationContext();
		options = application.getAdapterImageOptions(R.drawable.icon_nofound);
		imageLoader = ImageLoader.getInstance();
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
			item = inflater.inflate(R.layout.row_videos,parent, false);
			holder=new MyViewHolder(item);
			item.setTag(holder);
		}else{
			holder=(MyViewHolder)item.getTag();
		}
		JSONObject jRowData=JsonObjList.get(position);
		try {
			
			holder.tvTitle.setText(jRowData.getString(Constants.title));
			holder.tvDesc.setText(jRowData.getString(Constants.description));
			// getString turns a JSON null into the text "null". Both that and an empty string mean
			// there is no thumbnail, so the local placeholder is set directly without the loader.
			if(jRowData.getString(Constants.thumb_image_url).equals("null") || jRowData.getString(Constants.thumb_image_url).isEmpty()){
				holder.ivThumbnail.setImageResource(R.drawable.icon_nofound);
			}else{
				imageLoader.displayImage(jRowData.getString(Constants.thumb_image_url), holder.ivThumbnail,options);
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * Set once in the constructor and shared by every row this adapter binds.
	 */
	private ImageLoader imageLoader;
	private FireWalletApplication application;
	private DisplayImageOptions options;
	/**
	 * Holds the row's child views, found once when the row is inflated, so recycled rows skip the
	 * lookups.
	 */
	private class MyViewHolder{
		ImageView ivThumbnail;
		TextView tvTitle,tvDesc;
		LinearLayout llytVideos;
		public MyViewHolder(View item) {
			tvTitle=item.findViewById(R.id.tvTitle);
			tvDesc=item.findViewById(R.id.tvDesc);
			llytVideos=item.findViewById(R.id.llytVideos);
			ivThumbnail=item.findViewById(R.id.ivThumbnail);
		}
	}
}
