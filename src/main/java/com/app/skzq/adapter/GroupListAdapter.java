/*
 * Binds a list of TPost records to list rows. getView inflates or recycles a row and passes the
 * position to ViewHolder.initView, which reads the post from the shared mlist and fills every
 * widget. Posts with top type 1 show only a pinned banner with the title. Other posts show author,
 * avatar, time, counts, title and up to three thumbnails. The static helpers split the
 * '|'-separated image string into paths, and turn a timestamp into either a month-day date or a
 * relative minutes or hours label.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TPost;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.DownloadPicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Row count, items and ids all come straight from mlist. The id is just the position, so ids are
 * not stable when the list changes.
 */
public class GroupListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Held by reference, not copied. getCount and each initView read it live, so the caller has to
     * call notifyDataSetChanged after changing it.
     */
    List<TPost> mlist;

    /**
     * Shared thumbnail settings. image_default stands in while loading, for an empty URI and on
     * failure. Results are cached in memory and on disk, and RGB_565 decoding uses 2 bytes per
     * pixel instead of 4.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.image_default)
            .showImageForEmptyUri(R.drawable.image_default)
            .showImageOnFail(R.drawable.image_default).cacheInMemory(true)
            .considerExifParams(true).cacheOnDisc(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public GroupListAdapter(Context context, List<TPost> list) {
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public TPost getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated only when there is no view to reuse. Its ViewHolder is stored as
        // the tag so that later reuse skips the findViewById lookups. Passing a null parent means
        // the XML root's layout params are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on both paths because a recycled row still shows the previous post's data.
        holder.initView(position);
        return convertView;
    }

    /**
     * 查询网络传递过来的图片地址字符串，并转为list
     */
    public static List<String> getImgAddress(String address) {
        // Walks the string one char at a time. Text is flushed to the list at each '|' and at the
        // last char if that char is not a separator. Example: "a.jpg|b.jpg" gives [a.jpg, b.jpg];
        // "a|" gives [a]; "|a" gives ["", a]; "a||b" gives [a, "", b]; an empty string gives an
        // empty list.
        String ch;
        StringBuilder sb = new StringBuilder();
        char[] ary = address.toCharArray();
        List<String> imgaddress = new ArrayList<String>();
        for (int i = 0; i < ary.length; i++) {
            ch = String.valueOf(ary[i]);
            boolean isSeparator = ch.equals("|");
            if (isSeparator == false) {
                sb.append(ary[i]);
                if (i == ary.length - 1) {
                    imgaddress.add(sb.toString());
                }
            } else {
                imgaddress.add(sb.toString());
                sb.delete(0, sb.length());
            }
        }
        return imgaddress;
    }

    /**
     * 把long类型换成 月日格式
     */
    public static String transitionTime(long time) {
        // Treats time as epoch milliseconds and formats it in the device's default time zone. A
        // new SimpleDateFormat per call means no instance of that non-thread-safe class is shared.
        Date date = new Date(time);
        return new SimpleDateFormat("MM-dd").format(date);
    }

    /**
     * Turns elapsed milliseconds into a relative label using integer division. Under 60,000 ms
     * gives 刚刚; under 3,600,000 ms gives whole minutes (150,000 gives "2分钟前"); 1 to 23 whole hours
     * gives hours (7,200,000 gives "2小时前"). At 86,400,000 ms or more it returns an empty string,
     * which initView reaches when a post is exactly one day old.
     */
    public static String cutTime(long time) {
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
     * Non-static inner class, so initView can read the adapter's mlist and options. One instance
     * lives with each inflated row and caches that row's child views.
     */
    class ViewHolder {
        LinearLayout regular_circle;
        RelativeLayout top_circle;

        Button bt_top;
        ImageView iv_top;
        TextView tx_top;

        ImageView people_icon, zhiding_icon, jinghua_icon;
        TextView people_name, post_time;
        TextView post_title;
        TextView post_counts, zan_counts;
        LinearLayout img_ln;
        ImageView post_img1, post_img2, post_img3;

        public ViewHolder(View view) {
            regular_circle = (LinearLayout) view.findViewById(R.id.ll_regular_circle);
            top_circle = (RelativeLayout) view.findViewById(R.id.rl_top_cirlcle);

            bt_top = (Button) view.findViewById(R.id.bt_top);
            iv_top = (ImageView) view.findViewById(R.id.iv_top_circle);
            tx_top = (TextView) view.findViewById(R.id.tx_top);

            people_icon = (ImageView) view.findViewById(R.id.people_icon);
            people_name = (TextView) view.findViewById(R.id.people_name);
            post_time = (TextView) view.findViewById(R.id.post_time);
            jinghua_icon = (ImageView) view.findViewById(R.id.post_essence);
            zhiding_icon = (ImageView) view.findViewById(R.id.zhiding_icon);
            post_title = (TextView) view.findViewById(R.id.post_title);
            post_img1 = (ImageView) view.findViewById(R.id.post_img1);
            post_img2 = (ImageView) view.findViewById(R.id.post_img2);
            post_img3 = (ImageView) view.findViewById(R.id.post_img3);
            post_counts = (TextView) view.findViewById(R.id.post_counts);
            zan_counts = (TextView) view.findViewById(R.id.zan_counts);
            img_ln = (LinearLayout) view.findViewById(R.id.img_ln);
        }

        public void initView(int position) {
            // Captured once, so the post's age is measured from a single instant.
            long now = System.currentTimeMillis();
            TPost item = mlist.get(position);

            // Top type 1 is the pinned form: the banner replaces the regular layout and the
            // thumbnail row is hidden. Each branch sets both layouts' visibility because a
            // recycled row may have shown the other kind.
            if (1 == item.getTopType()) {
                regular_circle.setVisibility(View.GONE);
                top_circle.setVisibility(View.VISIBLE);
                tx_top.setText(item.getTitle());

                img_ln.setVisibility(View.GONE);
                post_img1.setVisibility(View.GONE);
                post_img2.setVisibility(View.GONE);
                post_img3.setVisibility(View.GONE);
            } else {
                // 对 帖子 图片 赋值
                String imgaddress = item.getImgAddress();
                top_circle.setVisibility(View.GONE);
                regular_circle.setVisibility(View.VISIBLE);

                // The literal string "null" counts as missing, just like null and the empty
                // string.
                if (imgaddress == null || "".equals(imgaddress) || imgaddress.equals("null")) {
                    // 当帖子文字 没有图片时，隐藏图片控件
                    img_ln.setVisibility(View.GONE);
                    post_img1.setVisibility(View.GONE);
                    post_img2.setVisibility(View.GONE);
                    post_img3.setVisibility(View.GONE);

                } else {
                    List<String> list = getImgAddress(imgaddress);
                    int length = list.size();
                    if (length == 0) {
                        img_ln.setVisibility(View.GONE);
                        post_img1.setVisibility(View.GONE);
                        post_img2.setVisibility(View.GONE);
                        post_img3.setVisibility(View.GONE);
                    } else if (length == 1) {
                        String imgUrl = list.get(0);
                        img_ln.setVisibility(View.VISIBLE);
                        post_img1.setVisibility(View.VISIBLE);
                        // INVISIBLE, unlike GONE, keeps the unused slots taking up their space in
                        // the row.
                        post_img2.setVisibility(View.INVISIBLE);
                        post_img3.setVisibility(View.INVISIBLE);
                        // The stored path is appended to the getImage endpoint URL. ImageLoader
                        // fetches it asynchronously and shows image_default meanwhile.
                        ImageLoader.getInstance().displayImage(
                                ApiUrls.buildUrl("getImage") + imgUrl,
                                post_img1, options, null);
                    } else if (length == 2) {
                        String imgUrl = list.get(0);
                        String imgUrl1 = list.get(1);
                        img_ln.setVisibility(View.VISIBLE);
                        post_img1.setVisibility(View.VISIBLE);
                        post_img2.setVisibility(View.VISIBLE);
                        post_img3.setVisibility(View.INVISIBLE);
                        ImageLoader.getInstance().displayImage(
                                ApiUrls.buildUrl("getImage") + imgUrl,
                                post_img1, options, null);
                        ImageLoader.getInstance().displayImage(
                                ApiUrls.buildUrl("getImage") + imgUrl1,
                                post_img2, options, null);
                    } else if (length >= 3) {
                        // Only the first three paths are shown; any further ones are ignored.
                        String imgUrl = list.get(0);
                        String imgUrl1 = list.get(1);
                        String imgUrl2 = list.get(2);
                        img_ln.setVisibility(View.VISIBLE);
                        post_img1.setVisibility(View.VISIBLE);
                        post_img2.setVisibility(View.VISIBLE);
                        post_img3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                ApiUrls.buildUrl("getImage") + imgUrl,
                                post_img1, options, null);
                        ImageLoader.getInstance().displayImage(
                                ApiUrls.buildUrl("getImage") + imgUrl1,
                                post_img2, options, null);
                        ImageLoader.getInstance().displayImage(
                                ApiUrls.buildUrl("getImage") + imgUrl2,
                                post_img3, options, null);
                    }
                }

                // 当评论数 为 空 时 赋值 0
                if (item.getReplyNum() == null || item.getReplyNum().equals("") || item.getReplyNum().equals("null")) {
                    post_counts.setText("0");
                } else {
                    // Concatenating with "" turns the count into its string form for setText.
                    post_counts.setText(item.getReplyNum() + "");
                }

                // 当点赞数 为 空 时 赋值 0
                if (item.getFollowNum() == null || item.getFollowNum().equals("") || item.getFollowNum().equals("null")) {
                    zan_counts.setText("0");
                } else {
                    zan_counts.setText(item.getFollowNum() + "");
                }

                // 当帖子文字 没有文字时，隐藏 文字 控件
                if (item.getTitle() == null || item.getTitle().equals("") || item.getTitle().equals("null")) {
                    post_title.setVisibility(View.GONE);
                } else {
                    post_title.setVisibility(View.VISIBLE);
                    post_title.setText(item.getTitle());
                }

                people_name.setText(item.getUserName());
                // Only the value 1 marks an essence post; any other value hides the icon.
                if (item.getGoodPost() == 1) {
                    jinghua_icon.setVisibility(View.VISIBLE);
                } else {
                    jinghua_icon.setVisibility(View.GONE);
                }

                // 对 头像 图片 赋值
                if (item.getUserLogo() != null && !item.getUserLogo().isEmpty()) {
                    DownloadPicUtils.getUserHeadByImgAddress(item.getUserLogo(), people_icon);
                } else {
                    // Cancels any ImageLoader task still bound to this recycled ImageView, so a
                    // load started for an earlier post cannot later replace the default avatar.
                    ImageLoader.getInstance().cancelDisplayTask(people_icon);
                    people_icon.setImageResource(R.drawable.userlogo_default);
                }

                // 对 发帖时间 赋值
                if ((now - item.getPostDate().getTime()) > (24 * 60 * 60 * 1000)) {
                    post_time.setText(transitionTime(item.getPostDate().getTime()));
                } else {
                    post_time.setText(cutTime(now - item.getPostDate().getTime()));
                }
            }
        }
    }
}
