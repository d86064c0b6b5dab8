/*
 * Supplies navigation drawer rows from three parallel arrays: names, icon drawable ids and colour
 * resource ids, all indexed by list position. Only the name array decides the row count, so the
 * icon and colour arrays must be at least as long or getView goes out of bounds. Each row layout
 * is inflated once per recycled view, and its children are cached in a holder stored as the view's
 * tag.
 */
package com.dalvonia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonia.FireWalletApplication;
import com.dalvonia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DrawerMenuAdapter extends BaseAdapter {

    private String menu_name[];
    private int menu_icon[];
    private int menu_color[];
    private LayoutInflater inflater;
    private Activity context;
    private ImageLoader imageLoader;
    private FireWalletApplication application;
    private DisplayImageOptions options;

    public DrawerMenuAdapter(Activity context, String menu_name[], int menu_icon[], int color[]) {

        this.menu_name = menu_name;
        this.menu_icon = menu_icon;
        this.context = context;
        this.menu_color = color;

        imageLoader = ImageLoader.getInstance();
        application = (FireWalletApplication) context.getApplicationContext();
        options = application.getAdapterImageOptions(R.drawable.icon_nofound);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The row count is the number of names, e.g. 5 names give 5 rows, and icons and colours
        // are read at the same index.
        return menu_name.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the name string, not the icon or colour.
        return menu_name[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    // Holds the row views so findViewById is not repeated for recycled rows
    private class MyViewHolder {

        private TextView tvMenuName;
        private ImageView ivPhotoMenu;
        private LinearLayout llytDrawerBgColor;

        public MyViewHolder(View item) {
            llytDrawerBgColor = item.findViewById(R.id.llytDrawerBgColor);
            ivPhotoMenu = item.findViewById(R.id.ivPhotoMenu);
            tvMenuName = item.findViewById(R.id.tvMenuName);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_drawer_menu, parent, false);
            holder = new MyViewHolder(convertView);
            // The tag links the view to its holder, so the else branch can reuse the holder when
            // the list hands back this view.
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        holder.tvMenuName.setText(menu_name[position]);

        holder.ivPhotoMenu.setImageResource(menu_icon[position]);

        // menu_color holds colour resource ids that are resolved through Resources. An id that
        // does not name a colour makes getColor throw Resources.NotFoundException.
        holder.llytDrawerBgColor.setBackgroundColor(context.getResources().getColor(menu_color[position]));
        return convertView;
    }
}
