/*
 * Lets the user answer a set of guessing questions and submit the answers. initView splits the
 * guessing content into questions, each with a title, options and a type. For each question it
 * also builds a list of option markers, where -1 means unselected and 0 means selected.
 * QuestionAdapter shows each question with a grid fed by OptionAdapter, and taps on that grid
 * rewrite the marker lists in place and refresh the grid. onClick walks the markers to build the
 * answer string and posts it as loader 1; updateUI then opens the result screen on success or
 * shows a toast otherwise.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.MyGuessQuestion;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TGuessing;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.LoadingDialog;
import com.app.skzq.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我要竞猜界面
 */
@SuppressLint("InflateParams")
public class GuessStartActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Read from the "guessing" extra; its content is parsed into questions, its title is shown,
     * and its id and prize type are sent on submit.
     */
    private TGuessing guessing;
    private String[] questions;                     //竞猜问题
    private Toast mToast;                       //自定义吐司
    private List<MyGuessQuestion> questionList;   //问题集合
    /**
     * Index i holds the markers for question i in questionList, one per option in the same order.
     * The same inner lists are handed to each OptionAdapter, so a tap in the grid changes exactly
     * what onClick later reads.
     */
    List<List<Integer>> selectedList;             //每题选中集合
    private int uncheckTextColor;               //未选中textview颜色
    private LoadingDialog dialog;               //等待对话框
    /**
     * Holds the answer string for submit. It is created once and emptied at the start of each tap
     * and when a question is found unanswered.
     */
    private StringBuilder builder;              //结果字符串

    /**
     * Taken from the intent extras and sent unchanged as STARTDATE and ENDDATE on submit.
     */
    private String startDate, endDate;
    /**
     * Built on the first submit and reused afterwards; later taps replace only ANSWER, so the
     * other values stay as they were at the first tap.
     */
    private HashMap<String, String> parms;           //参数集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guessstart);
        super.onCreate(savedInstanceState);
        dialog = new LoadingDialog(this);

        // Read before initView, which parses its content straight away.
        guessing = (TGuessing) getIntent().getSerializableExtra("guessing");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");

        initView();
        dialog.dismiss();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
        commonTitle_title_tv.setText("竞猜");

        // Questions are separated by |, and the fields inside a question by #. The first field is
        // the title, the last is the type (0 single choice, 1 multiple choice) and the fields
        // between are the options. For example, "Q1#A#B#0|Q2#X#Y#Z#1" gives a single-choice Q1
        // with options A and B, and a multiple-choice Q2 with X, Y and Z.
        questions = guessing.getContent().split("\\|");     //将所有问题根据|切割

        selectedList = new ArrayList<List<Integer>>();
        questionList = new ArrayList<MyGuessQuestion>();
        for (int i = 0; i < questions.length; i++) {
            //每题选项根据#切割
            String[] fields = questions[i].split("#");
            MyGuessQuestion myQuestion = new MyGuessQuestion();
            myQuestion.setTitle(fields[0]);//题的标题
            // The last field must parse as an integer, or parseInt throws NumberFormatException. A
            // type other than 0 or 1 ignores taps and is always reported as unanswered on submit.
            myQuestion.setQuestionType(Integer.parseInt(fields[fields.length - 1]));

            List<String> optionList = new ArrayList<String>();
            List<Integer> isSelectedList = new ArrayList<Integer>();
            //将除未第一位题目和最后一位是否能多选的标志位的其它数据添加到一个小选项集合中
            for (int j = 1; j < fields.length - 1; j++) {
                // Every option starts unselected, so each marker list has exactly one entry per
                // option.
                isSelectedList.add(-1);
                optionList.add(fields[j]);
            }

            myQuestion.setOptions(optionList);
            questionList.add(myQuestion);
            selectedList.add(isSelectedList);
        }

        //参赛名称
        TextView name_text = (TextView) findViewById(R.id.guessStart_name_text);
        ListView nsList = (ListView) findViewById(R.id.guessMatch_nsList);

        findViewById(R.id.guessMatch_commit_btn).setOnClickListener(this);

        name_text.setText(guessing.getTitle());
        uncheckTextColor = getResources().getColor(R.color.text_dark_grey);
        // The adapter reads questionList and selectedList, so both are filled before this point.
        nsList.setAdapter(new QuestionAdapter());
    }

    @Override
    protected void updateUI(int loader, String result) {
        super.updateUI(loader, result);
        // The reply is parsed before the loader is checked; loader 1 is the submit request sent
        // from onClick.
        ReturnData data = JSON.parseObject(result, ReturnData.class);
        switch (loader) {
            case 1:
                dialog.dismiss();
                switch (data.getRETURN_CODE()) {
                    // On success, the answer still held in builder is passed to the result screen
                    // together with the raw content, the guessing id and the guessing object. The
                    // screen held by GuessDetailsActivity.instance is then closed, and so is this
                    // one.
                    case "0001":
                        Intent intent = new Intent(this, GuessNoResultActivity.class);
                        intent.putExtra("mResult", builder.toString());
                        intent.putExtra("question", guessing.getContent());
                        intent.putExtra("guessingid", guessing.getGuessingId());
                        intent.putExtra("guess", guessing);

                        // Brings an existing result screen in the task to the front instead of
                        // starting another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        GuessDetailsActivity.instance.finish();
                        finish();
                        break;

                    case "0022":
                        mToast = ToastUtils.showToast(mToast, "活动未开始,请耐心等待", this);
                        break;

                    case "0023":
                        mToast = ToastUtils.showToast(mToast, "活动已结束,请期待我们的下次活动", this);
                        break;

                    // Any other return code shows a generic retry toast and prints the code to
                    // standard output.
                    default:
                        mToast = ToastUtils.showToast(mToast, "提交失败,请重试", this);
                        System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
                        break;
                }
                break;
        }
    }

    @Override
    protected void updateUINoData(int loader) {
        super.updateUINoData(loader);
        switch (loader) {
            case 1:
                dialog.dismiss();
                mToast = ToastUtils.showToast(mToast, "提交失败,请重试", this);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guessMatch_commit_btn:    // 提交
                dialog = new LoadingDialog(this);
                if (builder == null) {
                    builder = new StringBuilder();
                }
                // Emptied first so that a second tap does not append to the previous answer.
                builder.setLength(0);
                // Builds the answers in question order, with | between questions and # between the
                // chosen options of a multiple-choice question. With the example content, choosing
                // B in Q1 and X and Z in Q2 gives "B|X#Z". Q1 appends B and then |, since it is
                // not the last question. Q2 appends X, then #Z, and adds no |.
                for (int i = 0; i < selectedList.size(); i++) {
                    //0 单选   1多选
                    int questionType = questionList.get(i).getQuestionType();
                    List<String> options = questionList.get(i).getOptions();
                    List<Integer> list = selectedList.get(i);
                    boolean isSelect = false;   //本题是否已作答
                    for (int j = 0; j < list.size(); j++) {
                        // Single choice takes the first selected option and stops scanning that
                        // question.
                        if (questionType == 0) {
                            if (list.get(j) == 0) {
                                builder.append(options.get(j));
                                if (i != selectedList.size() - 1) {
                                    builder.append("|");
                                }
                                isSelect = true;
                                break;
                            } else {
                                continue;
                            }
                        } else if (questionType == 1) {
                            if (list.get(j) == 0) {
                                if (isSelect) {
                                    builder.append("#" + options.get(j));
                                } else {
                                    builder.append(options.get(j));
                                    isSelect = true;
                                }
                            }
                            // The | is added after the last option has been scanned, whether or
                            // not that option was chosen, and never after the final question.
                            if (j == list.size() - 1 && i != selectedList.size() - 1) {
                                builder.append("|");
                            }
                        }
                    }

                    // Stops at the first unanswered question; clearing builder here is what makes
                    // the length check below skip the request.
                    if (!isSelect) {
                        builder.setLength(0);
                        mToast = ToastUtils.showToast(mToast, "您第 " + (i + 1) + " 题还没有作答", this);
                        break;
                    }
                }
                // An empty builder means some question was unanswered or there were no questions,
                // so nothing is sent.
                if (builder.length() != 0) {
                    if (parms == null) {
                        parms = new HashMap<String, String>();
                        parms.put("GUESSINGID", guessing.getGuessingId());
                        parms.put("USERID", WelcomeActivity.USER.getUserId());
                        parms.put("STARTDATE", startDate);
                        parms.put("ENDDATE", endDate);
                        parms.put("APPNAME", WelcomeActivity.USER.getName());
                        parms.put("PRIZETYPE", Integer.toString(guessing.getPrizeType()));
                    }

                    parms.put("ANSWER", builder.toString());
                    // Posted as loader 1, the value that updateUI and updateUINoData match on.
                    getData(this, ApiUrls.buildUrl("guessing_setUserGuessing"), parms, 1, false);
                } else {
                    dialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Binds one question's options. option and optionSelected are the very list objects held in
     * questionList and selectedList, so the adapter and the click handler see the same markers.
     */
    class OptionAdapter extends BaseAdapter {

        private List<String> option;
        private List<Integer> optionSelected;

        public OptionAdapter(List<String> option, List<Integer> optionSelected) {
            this.option = option;
            this.optionSelected = optionSelected;
        }

        @Override
        public int getCount() {
            return option.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GuessStartActivity.this).inflate(R.layout.item_guessmatch_questionoption, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.initView(position);
            return convertView;
        }

        private class ViewHolder {
            private RelativeLayout questionOptinon_relative;
            private TextView questionOptinon_text;

            public ViewHolder(View view) {
                questionOptinon_relative = (RelativeLayout) view.findViewById(R.id.itemGuessMatch_questionOptinon_relative);
                questionOptinon_text = (TextView) view.findViewById(R.id.itemGuessMatch_questionOptinon_text);
            }

            private void initView(int position) {
                questionOptinon_text.setText(option.get(position));
                // Any marker other than -1 is drawn as selected.
                if (optionSelected.get(position) == -1) {
                    questionOptinon_relative.setBackgroundResource(R.drawable.bg_questionoptions_uncheck);
                    questionOptinon_text.setTextColor(uncheckTextColor);
                } else {
                    questionOptinon_relative.setBackgroundResource(R.drawable.bg_questionoptions_selected);
                    questionOptinon_text.setTextColor(ColorUtils.WHITE);
                }
            }
        }
    }

    class QuestionAdapter extends BaseAdapter {

        private QuestionAdapter() {
        }

        @Override
        public int getCount() {
            return questionList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GuessStartActivity.this).inflate(R.layout.item_guessmatch_question, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.initView(position);
            return convertView;
        }

        class ViewHolder {
            private TextView questionNum_text;      //第几题
            private TextView title_text;            //题目
            private NoScrollGridView nsGrid;        //选项

            public ViewHolder(View view) {
                questionNum_text = (TextView) view.findViewById(R.id.guessStart_questionNum_text);
                title_text = (TextView) view.findViewById(R.id.itemGuessMatchQuestion_title_text);
                nsGrid = (NoScrollGridView) view.findViewById(R.id.itemGuessMatchQuestion_nsGrid);
            }

            /**
             * Runs on every bind, so a recycled row gets a fresh OptionAdapter and a listener tied
             * to the new position and question.
             */
            private void initView(final int position) {
                final MyGuessQuestion question = questionList.get(position);
                questionNum_text.setText(Integer.toString(position + 1));
                title_text.setText(question.getTitle());
                final OptionAdapter adapter = new OptionAdapter(question.getOptions(), selectedList.get(position));
                nsGrid.setAdapter(adapter);
                nsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int optionIndex, long id) {
                        List<Integer> list = selectedList.get(position);
                        Integer selection = list.get(optionIndex);

                        // Multiple choice toggles the tapped option between -1 and 0.
                        if (question.getQuestionType() == 1) {
                            if (selection == -1) {
                                list.set(optionIndex, 0);
                            } else {
                                list.set(optionIndex, -1);
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            // Single choice clears the first selected option and then marks the
                            // tapped one. Tapping the option that is already chosen changes
                            // nothing, so a single-choice answer can be switched but not cleared.
                            if (question.getQuestionType() == 0) {
                                if (selection == -1) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i) == 0) {
                                            list.set(i, -1);
                                            break;
                                        }
                                    }
                                    list.set(optionIndex, 0);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here and the page end in onPause use the same name, so they pair up for
        // analytics.
        MobclickAgent.onPageStart("竞猜-开始答题");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("竞猜-开始答题");
        MobclickAgent.onPause(this);
    }
}
