/*
 * Lets the user pick a province, then a city, then an area from the region table behind a content
 * provider, and hands the picks back as result extras. One CursorLoader with id 240 lists the rows
 * whose parentId equals the current parentId field. Each tap stores the chosen Region, moves level
 * forward, sets parentId to that region's areaCode and restarts the loader. An empty result at
 * level 3 returns without an area, and at level 1 it starts RegionService.
 */
package com.pelralia.bolebao.ui.userInfo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.network.data.Region;
import com.pelralia.bolebao.provider.BolebaoContract;
import com.pelralia.bolebao.server.RegionService;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.LogUtils;

/**
 * 选择地区
 */
public class SelectRegionActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener{
    private static final String TAG = LogUtils.makeTag(SelectRegionActivity.class);
    /**
     * Column order sets the indexes read later: 1 is parentId, 2 is areaCode and 3 is name.
     */
    private static final String[] PROJECTION = {
            "_id",
            "parentId",
            "areaCode",
            "name"
    };

    private ListView listView;
    private RegionAdapter adapter;
    private TextView provinceView;
    private TextView cityView;

    //等级，1省，2市，3地区
    private int level;
    private Region province;
    private Region city;
    //父节点
    private int parentId = 1;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_region);
        registerNetworkReceiver();
    }

    /**
     * Sets up the views and the adapter, then sets level to 1 before initLoader so the first load
     * is read as the province step.
     */
    private void registerNetworkReceiver(){
        provinceView = findViewById(R.id.region_province);
        cityView = findViewById(R.id.region_city);
        listView = findViewById(R.id.region_list);
        adapter = new RegionAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        level = 1;
        getSupportLoaderManager().initLoader(240, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri uri = BolebaoContract.RegionColumns.CONTENT_URI;
        String selection = "parentId = ? ";
        String[] selectionArgs = { String.valueOf(parentId) };
        return new CursorLoader(this, uri, PROJECTION, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        swapData(cursorLoader, cursor);
    }

    public void swapData(Loader<Cursor> cursorLoader, Cursor cursor){
        // The cursor is swapped in before the empty check, so an empty result also clears the list
        // that was shown before.
        adapter.swapCursor(cursor);
        if(cursor.getCount() == 0){
            handleEmptyData();
        }
    }

    private void handleEmptyData() {
        // The Handler binds to the calling thread's looper, and post runs the reaction only after
        // onLoadFinished has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // At level 3, no rows means the chosen city has no areas, so the result carries
                // province and city and no "area" extra. At level 2, an empty list of cities leads
                // to no action.
                if (level == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                } else {
                    if (level == 1){
                        Intent intent = new Intent(SelectRegionActivity.this, RegionService.class);
                        startService(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is the adapter's cursor moved to the tapped row. Column 0 (_id) is not read.
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
        Region region = new Region();
        region.areaCode = cursor.getInt(2);
        region.parentId = cursor.getInt(1);
        region.name = cursor.getString(3);
        // Level chooses which pick this tap is. Any value outside 1 to 3 is ignored.
        switch(level){
            case 1:
                selectProvince(region);
                break;
            case 2:
                selectCity(region);
                break;
            case 3:
                selectArea(region);
                break;
        }
    }

    private void selectProvince(Region selectProvince){
        province = selectProvince;
        provinceView.setVisibility(View.VISIBLE);
        provinceView.setText(province.name);
        level = 2;
        // The province's areaCode becomes the filter, so the next query returns its cities.
        parentId = province.areaCode;
        reloadRegions();
    }

    private void selectCity(Region selectCity){
        city = selectCity;
        cityView.setVisibility(View.VISIBLE);
        cityView.setText(city.name);
        level = 3;
        parentId = city.areaCode;
        reloadRegions();
    }

    private void selectArea(Region selectArea){
        Intent intent = new Intent();
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        // This is the last step: all three regions go back to the caller, and onBackPressed closes
        // the screen after the result is set.
        intent.putExtra("area", selectArea);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    private void reloadRegions() {
        // restartLoader drops the old loader so onCreateLoader runs again with the new parentId.
        // initLoader would reuse the loader that already exists.
        getSupportLoaderManager().restartLoader(240, null, this);
    }

    class RegionAdapter extends CursorAdapter{
        public RegionAdapter(Context context, Cursor cursor) {
            // Flag 0 turns off automatic requery, so cursors come only through swapCursor.
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(SelectRegionActivity.this);
            // The row is inflated against the parent but not attached, because ListView adds it.
            // The holder keeps the TextView so bindView skips a lookup for each row.
            View convertView = inflater.inflate(R.layout.layout_region_item, viewGroup, false);
            TextView nameView = convertView.findViewById(R.id.region_item);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = nameView;
            convertView.setTag(viewHolder);
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Column 3 is the region name.
            viewHolder.nameView.setText(cursor.getString(3));
        }
    }

    class ViewHolder{
        TextView nameView;
    }
}
