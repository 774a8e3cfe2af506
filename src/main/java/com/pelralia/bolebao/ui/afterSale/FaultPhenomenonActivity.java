/*
 * Lets the user tick any number of fault phenomena from a fixed string array and returns them
 * joined into one string. Selections passed in through the "data" extra are split on "、" into
 * selectedPhenomena, so those rows start ticked. The adapter reads that same list to decide which
 * ticks to draw. It reports taps through SelectionListener, whose callbacks add or remove the
 * phenomenon text. Submit joins the list in selection order, returns it as "result" with
 * RESULT_OK, and closes the screen.
 */
package com.pelralia.bolebao.ui.afterSale;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.CharSequenceUtils;
import com.pelralia.bolebao.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FaultPhenomenonActivity extends BaseActivity {

	private final static String TAG = LogUtils.makeTag(FaultPhenomenonActivity.class);
	
	private ListView phenomenonList;
	private TextView submitButton;
	/**
	 * Holds phenomenon texts, not positions, and is shared with the adapter. Its order is the
	 * order of selection, with entries from the incoming extra first.
	 */
	private List<String> selectedPhenomena = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault_phenomenon);
		phenomenonList = (ListView) findViewById(R.id.fault_phenomenon_list);
		submitButton = (TextView) findViewById(R.id.submit);
		// Fills selectedPhenomena from the incoming extra. It runs before setAdapter so that the
		// first draw already shows those rows ticked.
		registerNetworkReceiver();
		final String[] phenomena = getResources().getStringArray(R.array.fault_phenomenon);
		PhenomenonAdapter phenomenonAdapter = new PhenomenonAdapter(this, phenomena, selectedPhenomena, new SelectionListener() {

			@Override
			public void onItemSelected(int position) {
				// The contains check keeps entries unique, so selecting the same text twice adds
				// nothing.
				if(!selectedPhenomena.contains(phenomena[position])){
					selectedPhenomena.add(phenomena[position]);
				}
			}

			@Override
			public void onItemDeselected(int position) {
				// Only the first matching text is removed. Because the list holds unique entries,
				// that removes the whole selection.
				if(selectedPhenomena.contains(phenomena[position])){
					selectedPhenomena.remove(phenomena[position]);
				}
			}
			
		});
		phenomenonList.setAdapter(phenomenonAdapter);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				//将多个选项的故障现象拼接起来
				String str = "";
				for(int i = 0; i < selectedPhenomena.size(); i++){
					if(i != 0){
						str += "、" + selectedPhenomena.get(i);
					}else{
						str += selectedPhenomena.get(i);
					}
				}
				intent.putExtra("result",str);
				setResult(RESULT_OK,intent);
				// The result is set first, so it is delivered when the activity finishes through
				// back navigation.
				onBackPressed();
			}
		});
	}
	
	/**
	 * Reads the "data" extra and, if it is not empty, splits it on "、" and appends each part. For
	 * example, "A、B" yields A and B. Parts that match no array entry are still kept and are
	 * returned again on submit, although no row shows them ticked.
	 */
	private void registerNetworkReceiver() {
		if(!CharSequenceUtils.isEmpty(getIntent().getStringExtra("data"))){
			String[] str=getIntent().getStringExtra("data").split("\\、");
			for(int i=0;i<str.length;i++){
				selectedPhenomena.add(str[i]);
			}
		}
		
	}
	
	/**
	 * Draws one row per fixed item. On every bind the tick is derived from the shared selected
	 * list, while a tap flips the tick directly and leaves the list update to the listener.
	 */
	public class PhenomenonAdapter extends BaseAdapter {
        
		private Context context;
        private String [] items;
        private List<String> selected;
        private SelectionListener listener;
        
        public PhenomenonAdapter(@NonNull Context context, @NonNull String [] items, @NonNull List<String> selectedl, @NonNull SelectionListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
            this.selected = selectedl;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_fault_phenomenon_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.hook = (ImageView) convertView.findViewById(R.id.hook);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset before checking, because a recycled convertView may still show the previous
            // row's tick.
            holder.hook.setVisibility(View.GONE);
            if(selected.contains(items[position])){
            	holder.hook.setVisibility(View.VISIBLE);
            }
            holder.text.setText(items[position]);
            // A new listener is set on each bind, capturing this position and holder, so a
            // recycled view acts for its current row. The toggle reads the hook visibility, which
            // the lines above have just synced with the list.
            holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(holder.hook.getVisibility() == View.VISIBLE){
						holder.hook.setVisibility(View.GONE);
						if(listener != null){
							listener.onItemDeselected(position);
						}
					}else{
						holder.hook.setVisibility(View.VISIBLE);
						if(listener != null){
							listener.onItemSelected(position);
						}
					}
				}
			});
            return convertView;
        }
        
        /**
         * Caches the row's child views in the view tag, so recycled rows skip findViewById.
         */
        class ViewHolder{
            TextView text;
            ImageView hook;
            RelativeLayout layout;
        }
        
    }
	
	/**
	 * Positions index the items array given to the adapter.
	 */
	public interface SelectionListener{
        public void onItemSelected(int postion);
        public void onItemDeselected(int position);
    }
}
