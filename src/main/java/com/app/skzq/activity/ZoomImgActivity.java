/*
 * Full-screen zoomable viewer for one image whose URL arrives in the "imgurl" intent extra.
 * onCreate shows the circular progress and starts MyImgtask, which downloads and decodes the image
 * off the UI thread. onPostExecute then hides the progress and puts the bitmap into the PhotoView.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.app.skzq.R;
import com.app.skzq.photoview.CircularProgress;
import com.app.skzq.photoview.PhotoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZoomImgActivity extends Activity {

    PhotoView pv_scan = null;
    CircularProgress colorProgress = null;
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_img);
        pv_scan = (PhotoView) findViewById(R.id.pv_scan);
        colorProgress = (CircularProgress) findViewById(R.id.color_progress);
        intent = getIntent();

        colorProgress.setVisibility(View.VISIBLE);
        // The argument passed to execute is ignored; the URL comes from the constructor.
        new MyImgtask(intent.getStringExtra("imgurl")).execute("");
    }

    class MyImgtask extends AsyncTask<String, Integer, Bitmap> {
        private String murl;
        /**
         * Stays null unless the server answers HTTP 200 and decoding succeeds; in that case null
         * is what reaches the view.
         */
        private Bitmap bitmap;

        public MyImgtask(String url) {
            murl = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(murl);
                HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
                httpconn.setRequestMethod("GET");
                // The 5000 ms limit covers only connecting; no read timeout is set.
                httpconn.setConnectTimeout(5 * 1000);
                if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpconn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
                httpconn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            colorProgress.setVisibility(View.GONE);
            // bitmap is the same object that doInBackground returned as result.
            pv_scan.setImageBitmap(bitmap);
        }
    }
}
