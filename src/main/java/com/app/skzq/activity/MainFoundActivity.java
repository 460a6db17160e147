/*
 * Lists activities fetched from find_getFinds and opens a different screen for each one according
 * to its type. The list loads in initView and again when the failure panel is tapped, both under
 * case number 1, and updateUI then either fills the list, shows an empty message, or shows the
 * failure panel. A background thread replaces the device time in nowTime with network time.
 * nowTime is then used to mark rows as ended and to work out whether a type 1 or 2 activity has
 * not started, is running, or has ended. Those two types go through a Handler message instead of
 * starting their screen directly.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TFind;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

@SuppressWarnings("unchecked")
public class MainFoundActivity extends CommonMenuActivity implements
        View.OnClickListener {

    private ListView listView;
    /**
     * The item that was clicked last; the handler reads it when message 1 arrives.
     */
    TFind tFind;
    /**
     * Replaced on each successful load; the adapter and the click listener both index it by list
     * position.
     */
    List<TFind> found_list;
    private LinearLayout loadFailed_linear;
    private TextView loadFailed_text;
    /**
     * Request parameters, built once with page 1 and reused by the retry in onClick.
     */
    private HashMap<String, String> map;
    /**
     * First type-3 entry of the latest non-empty list; because it is static, it stays set across
     * instances and keeps its old value when a new list has no type-3 entry.
     */
    public static TFind mall;
    LoadingDialog dialog;
    //当前时间
    volatile long nowTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
                Position.LEFT);
        mMenuDrawer.setContentView(R.layout.activity_main_found);
        super.onCreate(savedInstanceState);
        ApplicationUtil.addActivity(this);

        // nowTime starts at the device clock so it has a value at once, and the thread then
        // overwrites it with network time; the field is volatile because that write happens off
        // the UI thread while the reads happen on it.
        nowTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                nowTime = DateFormatUtils.getNetworkTime();
            }
        }).start();

        initView();
    }

    private void initView() {
        found_iv.setImageResource(R.drawable.maintab_found_selected);
        title_tv.setText("发现");
        // This tab is the current screen, so its tab button is disabled and drawn as selected.
        found_ll.setClickable(false);
        listView = (ListView) findViewById(R.id.mainFound_list);
        loadFailed_linear = (LinearLayout) findViewById(R.id.mainFound_loadFailed_linear);
        loadFailed_text = (TextView) findViewById(R.id.mainFound_loadFailed_text);
        loadFailed_linear.setOnClickListener(this);
        map = new HashMap<String, String>();
        map.put("PAGENO", "1");
        // Loads page 1; the reply arrives as case 1 in updateUI or in updateUINoData.
        getData(this, ApiUrls.buildUrl("find_getFinds"), map, 1, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list has no header rows, so position indexes found_list directly.
                tFind = found_list.get(position);
                // Types 3, 4 and 5 open their screens straight away; type 5 needs a signed-in user
                // and sends a guest to login instead.
                if (tFind.getType() == 3) {
                    Intent intent = new Intent(MainFoundActivity.this, PrizeExchangeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else if (tFind.getType() == 4) {
                    Intent intent = new Intent(MainFoundActivity.this,
                            GuessScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("find", tFind);
                    intent.putExtra("nowTime", nowTime);
                    startActivity(intent);
                } else if (tFind.getType() == 5) {
                    Intent intent;
                    if (WelcomeActivity.USER == null) {
                        intent = new Intent(MainFoundActivity.this, LoginRegisterActivity.class);
                    } else {
                        intent = new Intent(MainFoundActivity.this, GuessGameActivity.class);
                        intent.putExtra("findId", tFind.getFindId());
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    // Every other type creates a dialog and posts message 1 to the handler, which
                    // chooses the screen.
                    dialog = new LoadingDialog(MainFoundActivity.this);
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Created as a field on the UI thread, so with the no-argument constructor its messages run on
     * that thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int activityState;
                    // Compares nowTime with the find's dates: before the start gives 0, after the
                    // end gives 2, and anything in between, both bounds included, gives 1.
                    // Example: with start 1000 and end 2000, nowTime 2000 gives 1 and 2001 gives
                    // 2.
                    if (nowTime < tFind.getStartDate().getTime()) {
                        activityState = 0;
                    } else if (nowTime > tFind.getEndDate().getTime()) {
                        activityState = 2;
                    } else {
                        activityState = 1;
                    }
                    dialog.dismiss();
                    // Type 1 opens the guess details with the state; type 2 opens the lucky draw
                    // with the state and nowTime; other types open nothing.
                    switch (tFind.getType()) {
                        case 1:
                            Intent intent = new Intent(MainFoundActivity.this,
                                    GuessDetailsActivity.class);
                            intent.putExtra("find", tFind);
                            intent.putExtra("activityState", activityState);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            break;

                        case 2:
                            Intent intent2 = new Intent(MainFoundActivity.this, LuckyDrawActivity.class);
                            intent2.putExtra("find", tFind);
                            intent2.putExtra("activityState", activityState);
                            intent2.putExtra("nowTime", nowTime);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent2);
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void updateUI(int caseNum, String result) {
        super.updateUI(caseNum, result);
        // The reply is parsed before the case switch, so every case number goes through
        // ReturnData.
        ReturnData returnData = JSON.parseObject(result, ReturnData.class);
        switch (caseNum) {
            case 1:
                // A switch on a String needs Java 7 or later; only 0001 is handled as success.
                switch (returnData.getRETURN_CODE()) {
                    case "0001":
                        found_list = JSONObject.parseArray(
                                returnData.getDATA(), TFind.class);
                        // An empty list reuses the failure panel to show an empty message and
                        // makes it non-clickable, so tapping it does not trigger the retry in
                        // onClick.
                        if (found_list.size() == 0) {
                            loadFailed_text.setText("暂无活动");
                            loadFailed_linear.setVisibility(View.VISIBLE);
                            loadFailed_linear.setClickable(false);
                        } else {
                            // A new adapter is set for each successful list, and it reads
                            // found_list directly.
                            listView.setAdapter(new MyBaseAdapter());
                            loadFailed_linear.setVisibility(View.GONE);
                            // Stores the first type-3 entry as mall and stops at that first match.
                            for (int i = 0; i < found_list.size(); i++) {
                                if (found_list.get(i).getType() == 3) {
                                    mall = found_list.get(i);
                                    break;
                                }
                            }
                        }
                        break;

                    default:
                        // Any other code shows the failure panel, whose click retries the request,
                        // and prints the code.
                        loadFailed_linear.setVisibility(View.VISIBLE);
                        System.out.println("RETURN_CODE():"
                                + returnData.getRETURN_CODE());
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void updateUINoData(int caseNum) {
        super.updateUINoData(caseNum);
        switch (caseNum) {
            case 1:
                // A reply with no data also shows the failure panel, so the user can tap it to
                // retry.
                loadFailed_linear.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    class MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows found_list, which updateUI sets before it attaches this
            // adapter; rows are read from found_list by position.
            return found_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TFind tFind = found_list.get(position);
            ViewHolder holder;
            // View recycling: a new row inflates the layout and stores a ViewHolder in its tag, a
            // recycled row reuses the stored holder, and in both cases initView binds the holder
            // to this position's item.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainFoundActivity.this)
                        .inflate(R.layout.item_main_found, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.initView(tFind);
            return convertView;
        }

        class ViewHolder {
            ImageView found_iv;
            private TextView name_text;
            View mask;
            private TextView end_tv;

            public ViewHolder(View v) {
                found_iv = (ImageView) v
                        .findViewById(R.id.iteMainFound_found_iv);
                name_text = (TextView) v
                        .findViewById(R.id.iteMainFound_name_text);
                mask = v.findViewById(R.id.iteMainFound_mask);
                end_tv = (TextView) v.findViewById(R.id.iteMainFound_end_tv);
                // 设置高度
                found_iv.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The first image row laid out fixes viewHeight at 48% of its
                                // width, and because the field belongs to the activity, every row
                                // uses that height. Example: a width of 1000 gives 480.
                                if (viewHeight == -1) {
                                    viewHeight = (int) (found_iv.getWidth() * 0.48);
                                }
                                ViewGroup.LayoutParams layoutParams = found_iv.getLayoutParams();
                                // Returning once the height matches ends the cycle:
                                // setLayoutParams requests another layout, and that layout calls
                                // this listener again.
                                if (layoutParams.height == viewHeight) {
                                    return;
                                }
                                layoutParams.height = viewHeight;
                                found_iv.setLayoutParams(layoutParams);

                                // The mask gets the same height so that it covers the image.
                                layoutParams = mask.getLayoutParams();
                                layoutParams.height = viewHeight;
                                mask.setLayoutParams(layoutParams);
                            }
                        });
            }

            private void initView(TFind tFind) {
                DownloadPicUtils.getFoundBackground(tFind.getImgAddress(), found_iv);
                // Rows whose end date lies at least 24 hours (86,400,000 ms) before nowTime show
                // the mask and the ended label. Example: an activity that ended 23 hours ago keeps
                // them hidden, and one that ended 24 hours ago shows them. The else branch resets
                // both views for recycled rows.
                if (nowTime - tFind.getEndDate().getTime() >= 24 * 60 * 60 * 1000) {
                    mask.setVisibility(View.VISIBLE);
                    end_tv.setVisibility(View.VISIBLE);
                } else {
                    mask.setVisibility(View.GONE);
                    end_tv.setVisibility(View.GONE);
                }
                name_text.setText(tFind.getTitle());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainFound_loadFailed_linear:
                // Retries the first page with the same map and case number as initView.
                getData(this, ApiUrls.buildUrl("find_getFinds"), map, 1, true);
                break;

            default:
                break;
        }
    }

    /**
     * Holds -1 until the first image row is laid out; it is shared by every ViewHolder.
     */
    int viewHeight = -1;

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking plus session onResume and onPause calls for analytics, matched by the
        // calls in onPause below.
        MobclickAgent.onPageStart("发现");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发现");
        MobclickAgent.onPause(this);
    }
}
