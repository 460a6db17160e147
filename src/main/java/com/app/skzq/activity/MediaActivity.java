/*
 * Plays a video inside a WebView by loading an asset HTML template with the video and poster paths
 * spliced in, then drives the page through JavaScript calls to play(), pause() and change().
 * Progress flows back through a bridge object that sets the seek bar and resets the play button at
 * the end. A native control bar overlays the page: taps toggle it, and a background thread
 * periodically posts to a main-thread Handler that hides it. The play button's label is the only
 * record of whether the video is playing.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.app.skzq.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class MediaActivity extends Activity {
    WebView webview;
    public static final String BASE_PATH = "file:///android_asset/";
    LinearLayout controll;
    Button playBtn;
    Button fullScreenBtn;
    private SeekBar seekBar;
    CountTimeThread mCountTimeThread;
    /**
     * Created during construction on the main thread, so handleMessage runs there; any message
     * hides the bar, and its what value is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            controll.setVisibility(View.GONE);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.media);
        
        Intent mIntent = getIntent();
        String data = getHtmlFromAssets(this, "media.html", mIntent.getStringExtra("videoPath"), mIntent.getStringExtra("posterPath"));
        
        controll = (LinearLayout) this.findViewById(R.id.media_controll);
        webview = (WebView) this.findViewById(R.id.media_webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page reaches the bridge under the name JSInterface; the WebView calls bridge methods
        // on its own background thread, not the main thread.
        webview.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
        // The asset folder as base URL lets relative references inside the template resolve to
        // files in assets.
        webview.loadDataWithBaseURL(BASE_PATH, data,
                "text/html", "utf-8", null);
        webview.setWebViewClient(new WebViewClient() {
            // Loading every requested URL in this same WebView and returning true keeps navigation
            // inside this screen.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                playBtn.setText("暂停");
                webview.loadUrl("javascript:play()");
            }
            
            
        });
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                System.out.println("全屏了");
            }

            @Override
            public void onHideCustomView() {
                System.out.println("不全屏了");
            }

        });
        webview.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Showing the bar restarts the hide countdown, while hiding it leaves the
                // countdown running.
                if(controll.getVisibility() == View.GONE){
                    controll.setVisibility(View.VISIBLE);
                    mCountTimeThread.reset();
                }else{
                    controll.setVisibility(View.GONE);
                }
            }
            
        });
        playBtn = (Button) this.findViewById(R.id.media_play);
        playBtn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // The play label means the video is paused, so a tap starts playback and swaps the
                // label.
                if(playBtn.getText().equals("播放")){
                    playBtn.setText("暂停");
                    webview.loadUrl("javascript:play()");
                }else{
                    playBtn.setText("播放");
                    webview.loadUrl("javascript:pause()");
                }
            }
        });
        fullScreenBtn = (Button) this.findViewById(R.id.media_fullscreen);
        fullScreenBtn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Compares the requested orientation, not the current one; it starts unspecified,
                // so the first tap always goes to landscape.
                if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    fullScreenBtn.setText("全屏");
                    setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
                }else{
                    fullScreenBtn.setText("取消全屏");
                    setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ;
                }
            }
            
        });
        seekBar = (SeekBar) findViewById(R.id.media_seekBar);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the percentage from 0 to 100, whose scale showTime sets, as a quoted
                // string to the page's change().
                webview.loadUrl("javascript:change('"+seekBar.getProgress()+"')");
            }
            
        });
        startCountTimeThread();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting the thread makes its sleep throw, which ends the countdown loop.
        webview.destroy();
        mCountTimeThread.interrupt();
    }
    
    public class JavaScriptInterface {
        
        private Activity activity;
        
        public JavaScriptInterface(Activity activity){
            this.activity = activity;
        }
        
        @JavascriptInterface
        public void closeApp(){
            activity.finish();
        }
        
        @JavascriptInterface
        public void showTime(String currentTime, String time){
            seekBar.setMax(100);
            // Example: currentTime "30" and time "120" give 30/120*100 = 25; text that is not a
            // number throws NumberFormatException back into the bridge call.
            seekBar.setProgress((int)((Float.parseFloat(currentTime) / Float.parseFloat(time))*100));
            if(Float.parseFloat(time) == Float.parseFloat(currentTime)){
                // The page calls in on its own thread; the button is changed on the main thread.
                runOnUiThread(new Runnable(){
                    public void run(){
                        playBtn.setText("播放");
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onNewIntent(Intent intent) {

    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches the views don't consume reach here; they toggle the bar without restarting
        // the countdown.
        controll.setVisibility(controll.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        return super.onTouchEvent(event);
    }
    
    /** 
     * 从assets目录中读取文本文件内容，并替换其中的视频地址和封面图
     * @param fileName html文件名 
     */  
    public static String getHtmlFromAssets(Context context, String fileName, String videoPath, String posterPath){  
        // Lines are joined with no separator, so the template's line breaks are dropped; on a read
        // error the trace is printed and whatever was read so far is used.
        String result = "";  
        try {  
            InputStreamReader inputReader = new InputStreamReader(  
                context.getResources().getAssets().open(fileName) );  
            BufferedReader bufReader = new BufferedReader(inputReader);  
            String line = "";  
            while((line = bufReader.readLine()) != null)  
                result += line;  
        }  
        catch(Exception e) {  
            e.printStackTrace();  
        }  
        // Every occurrence of the word videopath becomes the escaped path, and every occurrence of
        // poster becomes a full attribute, so the template must use those words only at
        // placeholder spots; e.g. poster a&b.jpg yields poster="a&amp;b.jpg".
        return result.replace("videopath", TextUtils.htmlEncode(videoPath)).replace("poster", "poster=\""+TextUtils.htmlEncode(String.valueOf(posterPath))+"\"");  
    }
    
    private void startCountTimeThread() {
        // Five seconds, stored as 5000 ms.
        mCountTimeThread = new CountTimeThread(5);
        mCountTimeThread.start();
    }
    
    // 控制栏显示超过指定秒数后通知handler隐藏
    class CountTimeThread extends Thread
    {
        private final long maxVisibleTime;
        /**
         * Timestamp the countdown runs from; both reset on the main thread and the loop itself
         * write it.
         */
        private long startVisibleTime;

        public CountTimeThread(int maxVisibleSecond)
        {
            this.maxVisibleTime = (maxVisibleSecond * 1000);

            // Daemon, so this loop, which runs until onDestroy interrupts it, does not block JVM exit.
            setDaemon(true);
        }

        public synchronized void reset()
        {
            this.startVisibleTime = System.currentTimeMillis();
        }

        public void run() {
            this.startVisibleTime = System.currentTimeMillis();
            while (true) {
                // Checked once a second, so a hide lands 5 to 6 seconds after the last reset; the
                // count then restarts, and the hide message repeats each period even when the bar
                // is already hidden.
                if (this.startVisibleTime + this.maxVisibleTime < System.currentTimeMillis()) {
                    handler.sendEmptyMessage(0);
                    this.startVisibleTime = System.currentTimeMillis();
                }
                try {
                    sleep(1000L);
                } catch (InterruptedException e) {
                    // Interrupted in onDestroy: the screen is gone, so the count ends.
                    return;
                } catch (Exception e) {
                    // Any other exception is printed and the loop keeps counting.
                    e.printStackTrace();
                }
            }
        }
    }
    
    @Override  
    public void onResume() {  
        super.onResume();  
        // Resumes the WebView's page timers and media along with the activity.
        webview.onResume();
        // Starts analytics tracking for this page under the live-broadcast page name, paired with
        // onPageEnd in onPause.
        MobclickAgent.onPageStart("直播");
        MobclickAgent.onResume(this);
    }
      
      
      
    @Override  
    public void onPause() {  
        super.onPause();  
        // Pauses the WebView's page processing while the screen is not in front.
        webview.onPause();
        MobclickAgent.onPageEnd("直播"); 
        MobclickAgent.onPause(this);
    } 
}
