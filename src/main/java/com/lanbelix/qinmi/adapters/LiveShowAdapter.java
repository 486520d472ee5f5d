/*
 * Binds LiveInfoJson entries to rows of a layout chosen by the caller, using the view-holder
 * pattern. A new row is inflated and its five child views are cached in a ViewHolder stored as the
 * row's tag. A reused row takes its holder back from the tag, and every field is set again so that
 * no stale data is left.
 */
package com.lanbelix.qinmi.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbelix.qinmi.R;
import com.lanbelix.qinmi.model.LiveInfoJson;

import java.util.ArrayList;

/**
 * 直播列表：封面、主播名、标题、观看人数、地址
 */
public class LiveShowAdapter extends BasicAdapter<LiveInfoJson> {
    private Context mContext;
    private int layoutId;

    public LiveShowAdapter(Context context, int layoutId, ArrayList<LiveInfoJson> list) {
        super(list);
        mContext = context;
        // The layout must contain the cover, host_name, live_title, live_members and live_address
        // ids that ViewHolder looks up.
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LiveInfoJson data = list.get(position);
        LiveInfoJson.HostBean host = data.getHost();
        LiveInfoJson.LbsBean lbs = data.getLbs();
        // Missing host or location objects show as empty text.
        holder.hostName.setText(host == null ? "" : host.getUsername());
        holder.liveTitle.setText(data.getTitle());
        // Concatenating with "" makes sure setText gets text, since an int passed straight to
        // setText is read as a resource id.
        holder.liveMembers.setText("" + data.getWatchCount());
        holder.liveAddress.setText(lbs == null ? "" : lbs.getAddress());
        if (!TextUtils.isEmpty(data.getCover())) {
            // The load goes into the reused ImageView and replaces any earlier request on it.
            Glide.with(mContext).load(data.getCover()).into(holder.cover);
        } else {
            // 复用的行先取消旧的加载，再显示默认封面
            Glide.clear(holder.cover);
            holder.cover.setImageResource(R.drawable.cover_background);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView hostName;
        TextView liveTitle;
        TextView liveMembers;
        TextView liveAddress;

        ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            hostName = (TextView) view.findViewById(R.id.host_name);
            liveTitle = (TextView) view.findViewById(R.id.live_title);
            liveMembers = (TextView) view.findViewById(R.id.live_members);
            liveAddress = (TextView) view.findViewById(R.id.live_address);
        }
    }
}
