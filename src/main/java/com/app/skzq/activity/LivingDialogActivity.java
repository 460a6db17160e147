/*
 * Shows a list of live stream names and opens the chosen one in WebViewActivity. The names and
 * URLs arrive as two "|"-separated extras, livingNames and livingUrls, and both must be present.
 * Tapping Cancel or picking a row closes the dialog.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.skzq.R;

/**
 * 直播选择对话框
 */
public class LivingDialogActivity extends Activity{

	private ListView lv;
	private TextView cancelTv;
	/**
	 * Parallel arrays paired by index: "A|B" with "u1|u2" gives rows A and B, and tapping B opens
	 * u2.
	 */
	String[] names,urls;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.livingdialog);  
        // String.split takes a regex, so the bar is escaped; trailing empty parts are dropped.
        names=getIntent().getStringExtra("livingNames").split("\\|");
        System.out.println(names);
        urls=getIntent().getStringExtra("livingUrls").split("\\|");
        cancelTv=(TextView)findViewById(R.id.livingdialog_cancel_textView);
        cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        lv=(ListView)findViewById(R.id.livingdialog_tilte_listView);
        lv.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is inflated fresh instead of reusing convertView.
				View v=LayoutInflater.from(getApplicationContext()).inflate(R.layout.livingdialog_listview_item, null);
				TextView tv=(TextView)v.findViewById(R.id.livingdialog_listview_item_livingname_textview);
				tv.setText(names[position]);
				return v;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// The row count follows names only, so each row's position must also index urls.
				return names.length;
			}
		});
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The page opens with type "直播", and this dialog then finishes so that back skips
				// it.
				Intent intent=new Intent(LivingDialogActivity.this,WebViewActivity.class);
				intent.putExtra("url", urls[position]);
				intent.putExtra("type", "直播");
				startActivity(intent);
				finish();
			}
		});
        
    }  
	
	
}
