/*
 * Lets the user edit a list of subscribed keyword channels on two pager pages. The first page
 * shows the current subscriptions, read from the comma-separated "keyword" value in Localxml. The
 * second offers up to ten random channels fetched from the server, plus a text box for typing one.
 * Taps on the second page and the add button append to the shared myChannelData list after an
 * exact-match duplicate check, and taps on the first page remove entries. Save joins the list with
 * commas and posts it, and updateUI handles the two server replies by request code: 1 for the
 * channel list and 2 for the save result.
 */
package com.app.skzq.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.SubscribeAdapter;
import com.app.skzq.adapter.SubscribePagerAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUser;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.Localxml;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class registers itself as the pager's page-change listener in onCreate, so onPageSelected
 * drives the tab colours, the empty and non-empty panels and the channel fetch.
 */
public class EditSubscribeActivity extends CommonActivity implements ViewPager.OnPageChangeListener{

    TextView my_subscribe_tv = null,add_more_tv = null,save = null;
    ViewPager viewpager = null;
    /**
     * Static and public, so it outlives this instance and other classes can reach it; onCreate
     * replaces it with a fresh list, and every add, remove and save here works on it.
     */
    public  static List<String> myChannelData = null;   //我的频道
    /**
     * Bound to myChannelData; it must be notified after each change to that list so the first page
     * redraws.
     */
    public static SubscribeAdapter myChannelAdapter = null;

    View my_subscribe_view = null,add_subscribe_view = null;
    List<View> data;

    RelativeLayout something = null,nothing = null;
    GridView my_subscribe_gridview = null;

    EditText add_edit = null;
    ImageView add_channel = null;
    LinearLayout change_subsrcibe = null;
    GridView all_subscribe_gridview = null;

    TextView add_count = null;

    /**
     * Holds indices into allChannelData chosen by randomCommon; each draw replaces the array, so
     * its length follows the number of channels rather than staying ten.
     */
    int[] showNum = new int[10];
    List<String> allChannelData = null;  //总的频道数据
    List<String> showChannelData = null;  //显示的十个频道数据
    /**
     * Shows showChannelData, not allChannelData, so any change to the shown set needs
     * notifyDataSetChanged on this adapter.
     */
    SubscribeAdapter allChannelAdapter = null;
    /**
     * Counts subscriptions made since the last page switch or addClick; it is shown as "+N" in
     * add_count and reset to 0 in both places.
     */
    int addCount = 0;

    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the title view commonTitle_title_tv used
        // next is a member inherited from CommonActivity.
        setContentView(R.layout.edit_subscribe);
        super.onCreate(savedInstanceState);
        //标题
        commonTitle_title_tv.setText("我的订阅");

        initView();

        viewpager.addView(my_subscribe_view);
        viewpager.addView(add_subscribe_view);

        data = new ArrayList<View>();
        data.add(my_subscribe_view);
        data.add(add_subscribe_view);

        // Page 0 is the subscription list and page 1 the add page; mysubscribetvClick,
        // addmoretvClick and onPageSelected all rely on this order.
        viewpager.setAdapter(new SubscribePagerAdapter(data));
        viewpager.setCurrentItem(0);
        viewpager.setOnPageChangeListener(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to hide the keyboard for the window of the second page's text box
        // when the screen opens.
        imm.hideSoftInputFromWindow(add_edit.getWindowToken(), 0);

        allChannelData = new ArrayList<String>();
        myChannelData = new ArrayList<String>();

        showChannelData = new ArrayList<String>();

        // Both adapters exist before getLocalKeyword runs, because that method notifies
        // myChannelAdapter after filling the list.
        allChannelAdapter = new SubscribeAdapter(EditSubscribeActivity.this,showChannelData,"add");
        myChannelAdapter = new SubscribeAdapter(EditSubscribeActivity.this,myChannelData,"my");
        //本地数据
        if(!Localxml.search(EditSubscribeActivity.this, "keyword").equals("")){
            getLocalKeyword(Localxml.search(EditSubscribeActivity.this, "keyword"));
        }

        all_subscribe_gridview.setAdapter(allChannelAdapter);
        my_subscribe_gridview.setAdapter(myChannelAdapter);

        // The first page's starting panel follows the intent's "keyword" extra, not the stored
        // list; onPageSelected later switches panels by the size of myChannelData.
        if(getIntent().getStringExtra("keyword").equals("")){
            nothing.setVisibility(View.VISIBLE);
            something.setVisibility(View.GONE);
        }else{
            nothing.setVisibility(View.GONE);
            something.setVisibility(View.VISIBLE);
        }

        add_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The add button is shown only while the box has text, so a tap cannot add from an
                // empty box; clearing the box, including the reset after a successful add, also
                // hides the keyboard.
                if(s.length() > 0){
                    add_channel.setVisibility(View.VISIBLE);
                }else{
                    add_channel.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(add_edit.getWindowToken(), 0);
                }
            }
        });

        add_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match is exact and case-sensitive, so "Ab" and "ab" count as different
                // channels; on success the box is cleared, which through the watcher hides the
                // button again.
                if(myChannelData.size() != 0){
                    boolean flag = true;
                    for (int i = 0; i < myChannelData.size(); i++) {//若已订阅过相同项，则弹框提示
                        if (myChannelData.get(i).equals(add_edit.getText().toString())) {
                            flag = false;
                            Toast.makeText(EditSubscribeActivity.this, "已订阅过了", Toast.LENGTH_SHORT).show();
                            break;

                        }
                    }
                    if (flag) { //不存在则加入我的频道
                        myChannelData.add(add_edit.getText().toString());
                        Toast.makeText(EditSubscribeActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
                        add_edit.setText("");
                        addCount ++;
                        add_count.setVisibility(View.VISIBLE);
                        add_count.setText("+" + addCount);
                    }
                }else{
                    myChannelData.add(add_edit.getText().toString());
                    Toast.makeText(EditSubscribeActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
                    add_edit.setText("");
                    addCount ++;
                    add_count.setVisibility(View.VISIBLE);
                    add_count.setText("+" + addCount);
                }
            }
        });

        all_subscribe_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(myChannelData.size() != 0){
                    boolean flag = true;
                    for(int i = 0;i < myChannelData.size();i ++){//若已订阅过相同项，则弹框提示
                        // Compares the tapped grid entry with each subscription; a match leaves
                        // both lists and the grid unchanged.
                        if (myChannelData.get(i).equals(showChannelData.get(position))) {  //是否存在
                            flag = false;
                            Toast.makeText(EditSubscribeActivity.this, "已订阅过了", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    if (flag) { //不存在则加入我的频道
                        myChannelData.add(showChannelData.get(position));
                        Toast.makeText(EditSubscribeActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
                        addCount ++;
                        add_count.setVisibility(View.VISIBLE);
                        add_count.setText("+" + addCount);
                        // The subscribed slot is refilled with a channel not already shown, so the
                        // grid keeps ten distinct entries; with none left the slot keeps its own.
                        showChannelData.set(position, getRestOne(position));    //改成新的
                        allChannelAdapter.notifyDataSetChanged();
                    }
                }else{
                    myChannelData.add(showChannelData.get(position));
                    addCount ++;
                    add_count.setVisibility(View.VISIBLE);
                    add_count.setText("+" + addCount);
                    Toast.makeText(EditSubscribeActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
                    // Same refill as above: getRestOne runs before the set, so the tapped channel
                    // is still in showChannelData and cannot be picked as its own replacement.
                    showChannelData.set(position,getRestOne(position));    //改成新的
                    allChannelAdapter.notifyDataSetChanged();
                }
            }
        });

        my_subscribe_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap unsubscribes at once by removing the entry at that grid position; the
                // position indexes myChannelData directly because this grid's adapter was built on
                // that list.
                myChannelData.remove(position);
                myChannelAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Views of the activity layout are looked up directly, and views of the two pager pages inside
     * their inflated layouts; add_count sits in the activity layout, outside the pages.
     */
    private void initView(){
        my_subscribe_tv = (TextView) findViewById(R.id.my_subscribe_tv);
        add_more_tv = (TextView) findViewById(R.id.add_more_tv);
        save = (TextView) findViewById(R.id.save);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        my_subscribe_view = getLayoutInflater().inflate(R.layout.my_subscribe,null);
        add_subscribe_view = getLayoutInflater().inflate(R.layout.add_subscribe,null);

        something = (RelativeLayout) my_subscribe_view.findViewById(R.id.something);
        nothing = (RelativeLayout) my_subscribe_view.findViewById(R.id.nothing);
        my_subscribe_gridview = (GridView) my_subscribe_view.findViewById(R.id.my_subscribe_gridview);

        add_edit = (EditText) add_subscribe_view.findViewById(R.id.add_edit);
        add_channel = (ImageView) add_subscribe_view.findViewById(R.id.add_channel);
        change_subsrcibe = (LinearLayout) add_subscribe_view.findViewById(R.id.change_subsrcibe);
        all_subscribe_gridview = (GridView) add_subscribe_view.findViewById(R.id.all_subscribe_gridview);

        add_count = (TextView) findViewById(R.id.add_count);
    }

    /**
     * Switches to page 0; the tab colours then change in onPageSelected.
     */
    public void mysubscribetvClick(View view){
        viewpager.setCurrentItem(0);
    }

    public void addmoretvClick(View view){
        viewpager.setCurrentItem(1);
    }

    /**
     * Reshuffles the visible set from channels already fetched; with an empty allChannelData the
     * draw has size zero and the grid is emptied.
     */
    public void changeSubsrcibe(View view){
        showChannelData.clear();
        // Draws ten distinct indices into allChannelData (all of them when there are fewer), so no
        // channel appears twice in the grid.
        showNum = randomCommon(0,allChannelData.size(),Math.min(10,allChannelData.size()));
        for(int i = 0;i < showNum.length;i ++){
            showChannelData.add(allChannelData.get(showNum[i]));
        }
        allChannelAdapter.notifyDataSetChanged();
    }

    public void saveClick(View view){
        // Joins the list with commas and no trailing comma, so ["ab", "c"] becomes "ab,c", the
        // same format getLocalKeyword splits.
        if(myChannelData.size() !=0){
            StringBuilder builder = new StringBuilder();
            for(int i = 0;i < myChannelData.size();i ++){
                if(i == myChannelData.size() -1){
                    builder.append(myChannelData.get(i));
                }else{
                    builder.append(myChannelData.get(i));
                    builder.append(",");
                }
            }
            saveAllSubscribeData(builder.toString());
        }else{
            Toast.makeText(EditSubscribeActivity.this, "还没订阅任何内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the counter, jumps to the add page, sets the same tab colours as the second branch of
     * onPageSelected and requests the channel list.
     */
    public void addClick(View view){
        addCount=0;
        viewpager.setCurrentItem(1);
        my_subscribe_tv.setTextColor(0xff94c11e);
        my_subscribe_tv.setBackgroundColor(0xffffffff);
        add_more_tv.setTextColor(0xffffffff);
        add_more_tv.setBackgroundColor(0xff94c11e);
        getAllSubscribeData();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The counter resets on every page change, so "+N" counts only adds made during the
        // current visit to the add page.
        addCount=0;
        if(position == 0){
            my_subscribe_tv.setTextColor(0xffffffff);
            my_subscribe_tv.setBackgroundColor(0xff94c11e);
            add_more_tv.setTextColor(0xff94c11e);
            add_more_tv.setBackgroundColor(0xffffffff);
            add_count.setVisibility(View.GONE);
            // The panels follow the current list, so removing the last subscription shows the
            // empty panel the next time this page is selected.
            if(myChannelData.size() != 0){
                something.setVisibility(View.VISIBLE);
                nothing.setVisibility(View.GONE);
            }else{
                something.setVisibility(View.GONE);
                nothing.setVisibility(View.VISIBLE);
            }
            myChannelAdapter.notifyDataSetChanged();
        }else{
            my_subscribe_tv.setTextColor(0xff94c11e);
            my_subscribe_tv.setBackgroundColor(0xffffffff);
            add_more_tv.setTextColor(0xffffffff);
            add_more_tv.setBackgroundColor(0xff94c11e);
            // Each visit to the add page fetches the channel list again, which draws a new random
            // set of up to ten.
            getAllSubscribeData();
        }
    }


    //按逗号拆分本地保存的关键字
    private void getLocalKeyword(String keyword){
        StringBuilder builder = new StringBuilder();
        char[] chars = keyword.toCharArray();
        for(int i = 0;i < chars.length;i ++){
            if(!String.valueOf(chars[i]).equals(",")){
                builder.append(chars[i]);
                // The last piece is added only when the final character is not a comma, so a
                // trailing comma adds nothing more, while ",," adds an empty entry. For example
                // "a,,b" gives "a", "" and "b".
                if(i == chars.length -1){
                    myChannelData.add(builder.toString());
                }
            }else{
                myChannelData.add(builder.toString());
                builder.delete(0,builder.length());
            }
        }
        myChannelAdapter.notifyDataSetChanged();
    }

    private void getAllSubscribeData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Request code 1 sends the reply to the first branch of updateUI; this request carries no
        // parameters.
        getData(EditSubscribeActivity.this, ApiUrls.buildUrl("user_getAllKeyword"),
                params, 1, true);
    }

    private void saveAllSubscribeData(String data) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("KEYWORD",data);
        // Uses the user id from WelcomeActivity.USER; request code 2 sends the reply to the save
        // branch of updateUI.
        params.put("USERID",WelcomeActivity.USER.getUserId());
        getData(EditSubscribeActivity.this, ApiUrls.buildUrl("user_setKeyword"),
                params, 2, true);
    }

    @Override
    protected void updateUI(int requestCode, String json) {
        // In both branches, a reply whose RETURN_CODE is not "0001" is ignored and no message is
        // shown.
        if (requestCode == 1) {
            ReturnData returndata = JSON.parseObject(json, ReturnData.class);
            String returnCode = returndata.getRETURN_CODE();
            if ("0001".equals(returnCode)) {
                try {
                    JSONObject jsObj = new JSONObject(json);
                    JSONArray jsArr = jsObj.optJSONArray("DATA");
                    // allChannelData is rebuilt from each element's "name"; an element without one
                    // adds an empty string, since optString returns "" by default.
                    allChannelData.clear();
                    for(int i = 0;i < jsArr.length();i ++){
                        JSONObject object = (JSONObject) jsArr.opt(i);
                        allChannelData.add(object.optString("name"));
                    }
                    showChannelData.clear();
                    // Math.min caps the draw at the number of channels; asking for more than the
                    // range holds would make randomCommon return null.
                    showNum = randomCommon(0,allChannelData.size(),Math.min(10,allChannelData.size()));
                    for(int i = 0;i < showNum.length;i ++){
                        showChannelData.add(allChannelData.get(showNum[i]));
                    }
                    allChannelAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(requestCode == 2){
            ReturnData returndata = JSON.parseObject(json, ReturnData.class);
            String returnCode = returndata.getRETURN_CODE();
            if ("0001".equals(returnCode)) {
                // Stores the keyword string returned by the server, not the one sent, so the next
                // getLocalKeyword reads the server's version.
                TUser user = JSON.parseObject(returndata.getDATA(), TUser.class);
                Localxml.save(EditSubscribeActivity.this,"keyword",user.getKeyword());
                Toast.makeText(EditSubscribeActivity.this,"提交成功！",Toast.LENGTH_SHORT).show();
                finish();
                // finish() does not end this method, so the flag on MainHomeActivity is still set
                // after it.
                MainHomeActivity.isChange = true;
            }
        }
    }

    /**
     * 产生随机不重复的数组
     *
     */
    public static int[] randomCommon(int min, int max, int n) {
        // Returns null when n exceeds the size of [min, max) or max < min. The callers index the
        // result directly, so they ask for at most as many as there are channels.
        if (n > max - min || max < min) {
            return null;
        }

        // Uses rejection sampling: a value is drawn in [min, max) and kept only if it was not
        // drawn before. For min 0, max 3 and n 2, draws of 2, 2 and 0 give [2, 0]. When n equals
        // the range size, the last values take many draws, since most picks repeat.
        int[] result = new int[n];
        int count = 0;
        while (count < n) {
            // 在[min, max)范围内随机一个数
            int num = (int) (Math.random() * (max - min)) + min;
            boolean flag = true;
            // 与已取出的数比较，重复则重新随机
            for (int j = 0; j < count; j++) {
                if (num == result[j]) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                result[count] = num;
                count++;
            }
        }
        return result;
    }

    /**
     * Picks a random channel that is not in the ten currently shown, to refill a slot after it has
     * been subscribed. When every channel is shown, the slot keeps its channel.
     */
    final String getRestOne(int position){
        // Candidates are the entries of allChannelData that equal none of the shown entries; the
        // scan compares every channel with each shown one.
        List<String> candidateList = new ArrayList<String>();
        boolean flag = true;
        for (int i = 0; i < allChannelData.size(); i++) {//找出当前未显示的频道

            flag=true;
            for(int j=0;j<showChannelData.size();j++){
                if (allChannelData.get(i).equals(showChannelData.get(j))) {

                    flag = false;
                    break;
                }
            }
            if (flag) { //未显示则加入候选列表
                candidateList.add(allChannelData.get(i));
            }
        }

        if (candidateList.isEmpty()) {
            return showChannelData.get(position);
        }
        Double d = Math.random();//根据随机数
        // The index lies in [0, size), because the +1 and -1 cancel. For example, 4 candidates and
        // d = 0.8 give index 3.
        int i = (int) (0+d*(candidateList.size()+0+1-1));//创建最小值到最大值范围内的
        return candidateList.get(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are reported under the same name in onResume and onPause, so
        // each visit is paired.
        MobclickAgent.onPageStart("首页-我的订阅"); //统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页-我的订阅"); //统计页面
        MobclickAgent.onPause(this);
    }

}
