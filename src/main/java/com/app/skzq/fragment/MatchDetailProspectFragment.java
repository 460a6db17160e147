/*
 * Loads history data for one match over HTTP, flattens it into title rows and game rows, and shows
 * them in a ListView where tapping a header's team name switches a section between the home and
 * the away team's games. getSpectData posts the request, and on an accepted reply fixHistoryData
 * parses up to three sections while addGames appends rows to mList, which HistoryAdapter reads
 * directly. The ViewHolder shows only the *_home fields of a game row, so changeData swaps the
 * away values into those fields and back, with is_away_past and is_away_future recording which
 * side each section shows. length_past and length_future, set while loading, tell the click
 * handlers how many game rows follow a title.
 */
package com.app.skzq.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TGame;
import com.app.skzq.bean.THistory;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MatchDetailProspectFragment extends Fragment {
  private RelativeLayout rl_nodata;
  private ListView lv_spect;
  private HistoryAdapter adapter;
  /**
   * Shared with the adapter by reference, so every change here shows after notifyDataSetChanged.
   */
  List<TGame> mList = new ArrayList<TGame>();
  int length_past;//当前比赛近期战绩的数量
  int length_future;//当前比赛未来赛事的数量
  private View view;
  boolean is_away_past = false;//true:近期战绩显示客队
  boolean is_away_future = false;//true:未来赛事显示客队

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent, so the root's layout params from the XML are not applied.
    view = inflater.inflate(R.layout.fragment_matchdetail_prospect, null);
    initView();
    return view;
  }

  private void initView() {
    lv_spect = (ListView) view.findViewById(R.id.fragment_matchDetailData_listview);
    rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
    adapter = new HistoryAdapter(getContext(), mList);
    lv_spect.setAdapter(adapter);
    // The request starts while the list is still empty; nothing is shown until the success
    // callback fills mList and notifies the adapter.
    getSpectData();
  }

  private void getSpectData() {
    AjaxParams params = new AjaxParams();
    // The request names a single match id and the history type; the reply must carry the five
    // pipe-separated strings that fixHistoryData reads.
    params.put("MATCHID", "M_20160809174157287_b7e24125-ff91-4dbc-9a22-a22fa2a3c2f1");
    params.put("TYPE", "history");
    HttpUtils.http().post(ApiUrls.host("http://192.168.1.121:9080/SKZQ/match/getMatchById"), params, new AjaxCallBack<Object>() {
      @Override
      public void onSuccess(Object t) {
        super.onSuccess(t);
        // Section data is parsed from the DATA field only on the one accepted return code; any
        // other code leaves the list as it was.
        ReturnData rd = JSONObject.parseObject(t.toString(), ReturnData.class);
        if ("0001".equals(rd.getRETURN_CODE())) {
          THistory th = JSONObject.parseObject(rd.getDATA(), THistory.class);
          fixHistoryData(th);
        }
      }

      @Override
      public void onFailure(Throwable t, int errorNo, String strMsg) {
        // Failure only passes through to the base callback, so the list keeps whatever it held
        // before.
        super.onFailure(t, errorNo, strMsg);
      }
    });
  }

  protected void fixHistoryData(THistory th) {
    String vshistory = th.getVshistory();
    String homehistory = th.getHomehistory();
    String awayhistory = th.getAwayhistory();
    String homeFuture = th.getHomeFuture();
    String awayFuture = th.getAwayFuture();
    // A reload (e.g. a recreated view) refills the list from the start, with each side's rows on home.
    mList.clear();
    is_away_past = false;
    is_away_future = false;
    // The head-to-head section passes one array as both sides, so each row's away fields equal its
    // home fields; at most five rows are taken.
    if (!"".equals(vshistory) && vshistory != null) {
      String vsHistorys[] = vshistory.split("\\|");
      addGames(vsHistorys, vsHistorys, "交战历史", vsHistorys.length > 5 ? 5 : vsHistorys.length, true);
    }
    if (!"".equals(homehistory) && homehistory != null && !"".equals(awayhistory) && awayhistory != null) {
      String homeHistorys[] = homehistory.split("\\|");
      String awayHistorys[] = awayhistory.split("\\|");
      // Row count is the shorter of the two lists, capped at five: with 7 home and 3 away entries
      // length_past is 3, with 8 and 9 it is 5. If either side is empty or null the whole section,
      // title included, is skipped.
      int temp_h = homeHistorys.length > awayHistorys.length ? awayHistorys.length : homeHistorys.length;
      length_past = temp_h > 5 ? 5 : temp_h;
      addGames(homeHistorys, awayHistorys, "近期战绩", length_past, true);
    }
    if (!"".equals(homeFuture) && homeFuture != null && !"".equals(awayFuture) && awayFuture != null) {
      String homeFutures[] = homeFuture.split("\\|");
      String awayFutures[] = awayFuture.split("\\|");
      int temp_f = homeFutures.length > awayFutures.length ? awayFutures.length : homeFutures.length;
      // Same rule for future games; these rows carry past false, so their header taps use
      // length_future and is_away_future.
      length_future = temp_f > 5 ? 5 : temp_f;
      addGames(homeFutures, awayFutures, "未来赛事", length_future, false);
    }

    // One notify after all sections are added redraws the list once.
    adapter.notifyDataSetChanged();
  }

  /**
   * Adds one title row, then count game rows. Each entry needs at least five comma-separated fields:
   * name, date, then three parts joined with spaces into the score. Both arrays need at least count
   * entries.
   */
  private void addGames(String[] homeEntries, String[] awayEntries, String title, int count, boolean past) {
    TGame titleRow = new TGame();
    titleRow.setTitle(true);
    titleRow.setMatch_title(title);
    titleRow.setPast(past);
    // The head-to-head title gets no team labels, since its rows show the same entries for both
    // sides.
    if (!title.equals("交战历史")) {
      titleRow.setMatch_home("主队");
      titleRow.setMatch_away("客队");
    }
    mList.add(titleRow);
    for (int i = 0; i < count; i++) {
      String vs1 = homeEntries[i];
      String vs2 = awayEntries[i];
      String[] vsStr1 = vs1.split(",");
      String[] vsStr2 = vs2.split(",");
      TGame t_vs = new TGame();
      t_vs.setMatch_name_home(vsStr1[0]);
      t_vs.setMatch_date_home(vsStr1[1]);
      // Fields 2 to 4 are joined with single spaces, so an entry "a,b,2,-,1" gives the score "2 -
      // 1"; fields past index 4 are ignored.
      t_vs.setMatch_score_home(vsStr1[2] + " " + vsStr1[3] + " " + vsStr1[4]);
      t_vs.setMatch_name_away(vsStr2[0]);
      t_vs.setMatch_date_away(vsStr2[1]);
      t_vs.setMatch_score_away(vsStr2[2] + " " + vsStr2[3] + " " + vsStr2[4]);
      // Rows of past sections get true and future rows get false, their title rows too. The header
      // click handlers use this to choose between the past and future count and flag.
      t_vs.setPast(past);
      mList.add(t_vs);
    }
  }

  class HistoryAdapter extends BaseAdapter {
    Context mContext;
    /**
     * The same list object as the fragment's mList, so the fragment's clear, add and set calls
     * change what this adapter counts and returns.
     */
    List<TGame> mList;

    public HistoryAdapter(Context context, List<TGame> list) {
      mContext = context;
      mList = list;
    }

    @Override
    public int getCount() {
      return mList.size();
    }

    @Override
    public TGame getItem(int position) {
      return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // past is read once and captured by both listeners, so a tap acts on the section this row
      // belonged to when it was bound.
      final TGame t1 = mList.get(position);
      final boolean past = t1.isPast();
      ViewHolder vh = null;
      // Recycled views keep their ViewHolder in the tag, so findViewById runs only when a row view
      // is first inflated.
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_matchdetail_spect, null);
        vh = new ViewHolder(convertView);
        convertView.setTag(vh);
      } else {
        vh = (ViewHolder) convertView.getTag();
      }
      vh.initView(t1);
      // Listeners are set on every bind, replacing those left from the view's previous row,
      // because position and past change when a view is recycled.
      vh.tv_homename.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (past) {
            if (is_away_past) {
              is_away_past = false;
              // From a title row at position 6 with length_past 5, this changes rows 7 to 11, the
              // game rows under that title; tapping the side already shown does nothing because of
              // the flag check.
              changeData(position + 1, position + length_past, true);
            }
          } else {
            if (is_away_future) {
              is_away_future = false;
              changeData(position + 1, position + length_future, true);
            }
          }
        }
      });
      vh.tv_awayname.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (past) {
            // The flag is set before the swap, so a second tap on the away name is ignored and the
            // home values saved in match_* are not overwritten by away values.
            if (!is_away_past) {
              is_away_past = true;
              changeData(position + 1, position + length_past, false);
            }
          } else {
            if (!is_away_future) {
              is_away_future = true;
              changeData(position + 1, position + length_future, false);
            }
          }
        }
      });
      return convertView;
    }
  }

  private class ViewHolder {
    private LinearLayout ll_detail;
    private RelativeLayout rl_title;
    private TextView tv_matchname;
    private TextView tv_matchdate;
    private TextView tv_matchscore;
    private TextView tv_matchtitle;
    private TextView tv_awayname;
    private TextView tv_homename;

    public ViewHolder(View view) {
      ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
      rl_title = (RelativeLayout) view.findViewById(R.id.rl_bar);
      tv_matchname = (TextView) view.findViewById(R.id.tv_matchname);
      tv_matchdate = (TextView) view.findViewById(R.id.tv_matchdate);
      tv_matchscore = (TextView) view.findViewById(R.id.tv_matchscore);
      tv_matchtitle = (TextView) view.findViewById(R.id.tv_matchtitle);
      tv_awayname = (TextView) view.findViewById(R.id.tv_awayname);
      tv_homename = (TextView) view.findViewById(R.id.tv_homename);
    }

    private void initView(TGame t1) {
      // Title rows show the bar and hide the detail block; game rows show only the *_home fields,
      // which is why changeData writes the side to display into them.
      if (t1.isTitle()) {
        ll_detail.setVisibility(View.GONE);
        rl_title.setVisibility(View.VISIBLE);
        tv_matchtitle.setText(t1.getMatch_title());
        tv_awayname.setText(t1.getMatch_away());
        tv_homename.setText(t1.getMatch_home());
      } else {
        rl_title.setVisibility(View.GONE);
        ll_detail.setVisibility(View.VISIBLE);
        tv_matchname.setText(t1.getMatch_name_home());
        tv_matchdate.setText(t1.getMatch_date_home());
        tv_matchscore.setText(t1.getMatch_score_home());
      }
    }
  }

  /**
   * Both ends are inclusive. With showHome false the home values are saved into match_* and the away
   * values are copied into the *_home fields shown on screen. With showHome true the home values are
   * restored from match_* and match_* then holds the away values. In each branch the copy out must
   * come before the overwrite, or the saved values are lost.
   */
  final void changeData(int start, int end, boolean showHome) {
    // mList.get throws if end runs past the list, so length_past and length_future must match the
    // number of game rows actually added after their title.
    for (int i = start; i <= end; i++) {
      TGame t1 = mList.get(i);
      if (!showHome) {
        t1.setMatch_name(t1.getMatch_name_home());
        t1.setMatch_date(t1.getMatch_date_home());
        t1.setMatch_score(t1.getMatch_score_home());
        t1.setMatch_name_home(t1.getMatch_name_away());
        t1.setMatch_date_home(t1.getMatch_date_away());
        t1.setMatch_score_home(t1.getMatch_score_away());
      } else {
        t1.setMatch_name_home(t1.getMatch_name());
        t1.setMatch_date_home(t1.getMatch_date());
        t1.setMatch_score_home(t1.getMatch_score());
        t1.setMatch_name(t1.getMatch_name_away());
        t1.setMatch_date(t1.getMatch_date_away());
        t1.setMatch_score(t1.getMatch_score_away());
      }
      mList.set(i, t1);
    }
    adapter.notifyDataSetChanged();
  }

  private void changeHomeOrAway(TGame t1) {

  }
}
