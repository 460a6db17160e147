/*
 * Chains three spinners over fixed nested arrays: the province index selects a row of CITIES, and
 * the province plus city indexes select a row of DISTRICTS. Changing the province rebuilds the
 * city and district spinners from index 0, and changing the city rebuilds only the districts. OK
 * joins the three selections with hyphens and returns them under result code 1.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.app.skzq.R;

/**
 * 选择省市区对话框：确定返回结果码1，extra "region"为"省-市-区"
 */
public class DialogRegionActivity extends Activity implements View.OnClickListener {

	/** 省 */
	private static final String[] PROVINCES = { "北京市", "上海市", "广东省", "浙江省" };
	/** 各省的市 */
	private static final String[][] CITIES = { { "北京市" }, { "上海市" },
			{ "广州市", "深圳市" }, { "杭州市", "宁波市" } };
	/** 各市的区 */
	private static final String[][][] DISTRICTS = {
			{ { "东城区", "西城区", "朝阳区", "海淀区" } },
			{ { "黄浦区", "徐汇区", "浦东新区" } },
			{ { "天河区", "越秀区", "海珠区" }, { "福田区", "南山区", "罗湖区" } },
			{ { "西湖区", "上城区", "拱墅区" }, { "海曙区", "江北区", "鄞州区" } } };

	private Spinner province_spinner, city_spinner, district_spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_region);
		province_spinner = (Spinner) findViewById(R.id.dialogRegion_province_spinner);
		city_spinner = (Spinner) findViewById(R.id.dialogRegion_city_spinner);
		district_spinner = (Spinner) findViewById(R.id.dialogRegion_district_spinner);
		findViewById(R.id.dialogRegion_ok_btn).setOnClickListener(this);
		findViewById(R.id.dialogRegion_cancel_btn).setOnClickListener(this);

		province_spinner.setAdapter(newAdapter(PROVINCES));
		// Fills cities and districts for the first province before any selection event arrives, so
		// all three spinners have content from the start.
		setCities(0);
		// 选择省后换成该省的市，选择市后换成该市的区
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setCities(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the province from its spinner because this callback only carries the city
				// position.
				setDistricts(province_spinner.getSelectedItemPosition(), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private ArrayAdapter<String> newAdapter(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void setCities(int province) {
		city_spinner.setAdapter(newAdapter(CITIES[province]));
		// A new province always starts from its first city, so the districts shown are those of
		// city 0.
		setDistricts(province, 0);
	}

	/**
	 * Example: province 2 and city 1 select DISTRICTS[2][1], so OK with the first district yields
	 * 广东省-深圳市-福田区. CITIES[p] and DISTRICTS[p] must have the same length for every province p.
	 */
	private void setDistricts(int province, int city) {
		district_spinner.setAdapter(newAdapter(DISTRICTS[province][city]));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialogRegion_ok_btn) {
			String region = province_spinner.getSelectedItem() + "-"
					+ city_spinner.getSelectedItem() + "-"
					+ district_spinner.getSelectedItem();
			setResult(1, new Intent().putExtra("region", region));
		}
		finish();
	}
}
