/*
 * Shows a fixed list of five usage-guide entries, each with a title, an index badge and an arrow.
 * Tapping an entry shows or hides its detail image, and every other entry collapses. The isopen
 * array records which position is expanded so that a second tap on the same entry closes it. The
 * constructor picks the set of detail images from the device language. The row count comes from
 * iv_index, and textguides, imageViewGuide and isopen are all indexed by the same position, so
 * each must hold at least five entries.
 */
package com.pelralia.bolebao.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;

import java.util.Locale;

public class UsingGuideAdapter extends BaseAdapter {

    private Context mContext;
    private String[] textguides;
    /**
     * Index badges, one per row; its length sets getCount.
     */
    int[] iv_index = { R.drawable.index1, R.drawable.index2,
            R.drawable.index3, R.drawable.index4, R.drawable.index5,};
    /**
     * Static, so one array is shared by all instances, and each constructor replaces it for the
     * current language.
     */
    private static int[] imageViewGuide = new int[5];
    /**
     * Expansion flag per position; after any click, at most one flag is true.
     */
    private boolean[] isopen = new boolean[5];
    private Resources res;

    public UsingGuideAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        res = mContext.getResources();
        textguides = new String[]{
                res.getString(R.string.using_shuilongtou),
                res.getString(R.string.anzhuang_nongsuo_shuiguan),
                res.getString(R.string.genghuan_lvxin),
                res.getString(R.string.chaoshi_baojing),
                res.getString(R.string.goverment_huifu)
        };
        if (isChinese()) {
            imageViewGuide = new int[]{R.drawable.about_use, R.drawable.about_water, R.drawable.about_common, R.drawable.about_save, R.drawable.about_others};
        } else {
            imageViewGuide = new int[]{R.drawable.zhinan_01, R.drawable.zhinan_02, R.drawable.zhinan_03, R.drawable.zhinan_04, R.drawable.zhinan_05};
        }
    }

    @Override
    public int getCount() {
        return iv_index.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not backed by data objects, so no item is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder itemHolder;
        if(convertView==null){
            itemHolder = new ViewHolder();
            // With a null parent, layout_ attributes on the item's root element are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.usingguide_item, null);
            itemHolder.rl_guide = (RelativeLayout) convertView.findViewById(R.id.rl_guide);
            itemHolder.tv_guide = (TextView) convertView.findViewById(R.id.tv_guide);
            itemHolder.iv_guide1 = (ImageView) convertView.findViewById(R.id.iv_guide1);
            itemHolder.iv_guide1_1 = (ImageView) convertView.findViewById(R.id.iv_guide1_1);
            itemHolder.zhinan1 = (ImageView) convertView.findViewById(R.id.zhinan1);
            itemHolder.iv_index = (ImageView) convertView.findViewById(R.id.iv_index);
            convertView.setTag(itemHolder);
        }else{
            itemHolder = (ViewHolder) convertView.getTag();
        }
        // The texts and images for the position are rebound; visibility is changed only by the
        // click handler.
        itemHolder.tv_guide.setText(textguides[position]);
        itemHolder.iv_guide1.setImageResource(R.drawable.jiantou);
        itemHolder.iv_index.setImageResource(iv_index[position]);
        itemHolder.iv_guide1_1.setImageResource(R.drawable.shouhou_xiahua);
        itemHolder.zhinan1.setImageResource(imageViewGuide[position]);

        // 点击条目时收起其他条目，并切换当前条目的展开状态
        final View currentView = convertView;
        itemHolder.rl_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses every other attached row by reading its ViewHolder from the tag.
                for (int i=0; i<parent.getChildCount();i++) {
                    View view = parent.getChildAt(i);
                    if (view!= currentView) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.zhinan1.setVisibility(View.GONE);
                        holder.iv_guide1_1.setVisibility(View.GONE);
                        holder.iv_guide1.setVisibility(View.VISIBLE);
                    }
                }
                // Clears the flags for all other positions, including rows that are off screen.
                for (int j = 0; j < isopen.length; j++) {
                    if (j != position) {
                        isopen[j] = false;
                    }
                }
                // Toggle: if position 2 is closed, a tap opens it and sets isopen[2]; a second tap
                // hides the detail image and clears the flag.
                if (isopen[position]) {
                    itemHolder.zhinan1.setVisibility(View.GONE);
                    itemHolder.iv_guide1_1.setVisibility(View.GONE);
                    itemHolder.iv_guide1.setVisibility(View.VISIBLE);
                    isopen[position] = false;
                } else {
                    itemHolder.zhinan1.setVisibility(View.VISIBLE);
                    itemHolder.iv_guide1_1.setVisibility(View.VISIBLE);
                    itemHolder.iv_guide1.setVisibility(View.GONE);
                    isopen[position] = true;
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView tv_guide;
        RelativeLayout rl_guide;
        ImageView iv_guide1;
        ImageView zhinan1;
        ImageView iv_index;
        ImageView iv_guide1_1;
    }

    /**
     * Compares the language code of the configuration locale; for example, "zh" gives true and
     * "en" gives false.
     */
    private boolean isChinese() {
        Locale locale = res.getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

}
