/*
 * Shows a list of TReply comments. Each row renders the reply content as HTML in a WebView, next
 * to the author's name, avatar, talk count and a relative or month-day time. getView inflates or
 * recycles a row, stores the current reply in its ViewHolder and swaps every EmojiUtil name in the
 * content for an 18x18 img tag. It then passes the result through GroupPostsActivity.htmlAddClick
 * and calls ViewHolder.init to fill the widgets. Script in the page calls back through
 * JavaScriptInterface, registered as JSInterface, to finish the activity, open an image in
 * ZoomImgActivity or play a video in MediaActivity.
 */
package com.app.skzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.activity.GroupPostsActivity;
import com.app.skzq.activity.MediaActivity;
import com.app.skzq.activity.ZoomImgActivity;
import com.app.skzq.bean.TReply;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.EmojiUtil;
import com.app.skzq.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class GroupPostsAdapter extends BaseAdapter {
    private Activity mContext;
    private List<TReply> mlist;
    /**
     * Base URL for loadDataWithBaseURL, so relative URLs in the generated HTML resolve against the
     * app's assets folder.
     */
    public static final String BASE_PATH = "file:///android_asset/";
    /**
     * Last toast returned by ToastUtils.showToast, kept so the next call can reuse it.
     */
    private Toast mToast;

    public GroupPostsAdapter(Activity context, List<TReply> data) {
        this.mContext = context;
        this.mlist = data;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public TReply getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but attachToRoot false applies the row's XML layout params
            // without adding the row to the list.
            convertView = inflater.inflate(R.layout.posts_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.posts_item_rl);
            viewHolder.webview = (WebView) convertView.findViewById(R.id.talk_webview);

//			上面的View 赋值
            viewHolder.person_name = (TextView) convertView.findViewById(R.id.person_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.person_head = (ImageView) convertView.findViewById(R.id.person_head);
            viewHolder.talk_count = (TextView) convertView.findViewById(R.id.talk_count);

            viewHolder.reply = mlist.get(position);

            // Names are replaced in EmojiUtil array order, each EmojiName[i] by an img tag
            // pointing at EmojiPic[i]. Both arrays are read with the same index, so EmojiPic needs
            // at least as many entries as EmojiName.
            String considerReplaceContent = mlist.get(position).getContent();
            // 遍历
            for (int i = 0; i < EmojiUtil.EmojiName.length; i++) {
                // 处理文本
                considerReplaceContent = considerReplaceContent.replace(EmojiUtil.EmojiName[i], "<img src = '" + EmojiUtil.EmojiPic[i] + "' style = 'width:18px;height:18px;'>");
            }
            viewHolder.html = GroupPostsActivity.htmlAddClick(considerReplaceContent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row needs the new reply and freshly built HTML; otherwise init would show
            // the previous row's content.
            viewHolder.reply = mlist.get(position);

            String content = mlist.get(position).getContent();
            // 遍历
            for (int i = 0; i < EmojiUtil.EmojiName.length; i++) {
                // 处理文本
                content = content.replace(EmojiUtil.EmojiName[i], "<img src = '" + EmojiUtil.EmojiPic[i] + "' style = 'width:18px;height:18px;'>");
            }
            viewHolder.html = GroupPostsActivity.htmlAddClick(content);
        }

        // init reads reply and html, so both must be set before it runs.
        viewHolder.init();
        return convertView;
    }

    /**
     * 把long类型换成 月日格式
     */
    private String transitionTime(long time) {
        Date date = new Date(time);
        return new SimpleDateFormat("MM-dd").format(date);
    }

    /**
     * Same rule as GroupListAdapter.cutTime: under a minute gives 刚刚, then whole minutes, then 1
     * to 23 whole hours. 24 hours or more yields an empty string.
     */
    private String cutTime(long time) {
        String reTime = "";
        if (time / (60 * 60 * 1000) == 0) {
            if (time / (60 * 1000) == 0) {
                reTime = "刚刚";
            } else {
                reTime = time / (60 * 1000) + "分钟前";
            }
        } else if (time / (60 * 60 * 1000) > 0 && time / (60 * 60 * 1000) < 24) {
            reTime = time / (60 * 60 * 1000) + "小时前";
        }
        return reTime;
    }

    /**
     * WebView 需要的 Holder
     */
    class ViewHolder {
        RelativeLayout rl;

        //		表情
        WebView webview;
        String html;

        //		 上面的View
        TextView person_name, time, talk_count;
        ImageView person_head;
        TReply reply;

        private void init() {
            // A null name or talk count is shown as empty text, so a recycled row does not keep
            // the previous value.
            if (reply.getUserName() == null) {
                this.person_name.setText("");
            } else {
                this.person_name.setText(reply.getUserName());
            }

            if (reply.getTalkNum() == null) {
                this.talk_count.setText("");
            } else {
                this.talk_count.setText(reply.getTalkNum() + "");
            }

            long now = System.currentTimeMillis();

            // getReplyDate() must not be null. Replies older than 86,400,000 ms show MM-dd, the
            // rest a relative label.
            if ((now - reply.getReplyDate().getTime()) > (24 * 60 * 60 * 1000)) {
                this.time.setText(transitionTime(reply.getReplyDate().getTime()));
            } else {
                this.time.setText(cutTime(now - reply.getReplyDate().getTime()));
            }

            // JavaScript must be on for the page to call the JSInterface methods.
            // LOAD_CACHE_ELSE_NETWORK serves a cached copy even if stale, and uses the network
            // only when nothing is cached.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            // 设置缓存模式
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // 开启DOM storage API 功能
            webview.getSettings().setDomStorageEnabled(true);
            // 开启database storage API功能
            webview.getSettings().setDatabaseEnabled(true);

            //注入webview内的JavaScript
            webview.addJavascriptInterface(new JavaScriptInterface(mContext), "JSInterface");

            // Loads the HTML as utf-8 with no history URL, so the page has no history entry to go
            // back to.
            webview.loadDataWithBaseURL(BASE_PATH, html, "text/html", "utf-8", null);
            webview.setLongClickable(false);// 禁止WebView长按事件
            webview.setHorizontalScrollBarEnabled(false);//HorizontalScrollBar
            webview.setVerticalScrollBarEnabled(false);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });

            // The avatar URL is the getImage endpoint plus getUserLogo(). A null logo is still
            // appended, as the text "null".
            ImageLoader.getInstance().displayImage(
                    ApiUrls.buildUrl("getImage") + reply.getUserLogo(),
                    person_head, GroupPostsActivity.options, null);
        }
    }

    /**
     * JS回调接口
     * 跳转到点击的视频播放的界面
     */
    class JavaScriptInterface {
        /**
         * Holds the activity passed in by init, which is the adapter's own mContext.
         */
        private Activity activity;

        public JavaScriptInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void closeApp() {
            // Finishes the hosting activity, closing the screen that shows this list.
            activity.finish();
        }

        @JavascriptInterface
        public void showImage(String url) {
            //点击后用自定义的activity去打开的
            Intent intent = new Intent();
            intent.setClass(activity, ZoomImgActivity.class);
            // The clicked image URL is passed to ZoomImgActivity under the extra key imgurl.
            intent.putExtra("imgurl", url);
            activity.startActivity(intent);
        }

        @JavascriptInterface
        public void showVideo(String posterPath, String videoPath) {
            // With no video path, a toast reports the error and nothing starts. posterPath is
            // passed on as given, even when null.
            Intent intent = new Intent(mContext, MediaActivity.class);
            if (videoPath == null) {
                mToast = ToastUtils.showToast(mToast, "视频地址出错", mContext);
            } else {
                intent.putExtra("posterPath", posterPath);
                intent.putExtra("videoPath", videoPath);
                mContext.startActivity(intent);
            }
        }
    }
}
