package com.skzq.user.album;

import com.app.skzq.activity.AlbumPicRadioActivity;

/**
 * 相册选一张图(头像): 与 AlbumPicRadioActivity 相同, 选中后 setResult(101) 并带回 extra
 * checkedImgPaths.
 */
public class AlbumActivity extends AlbumPicRadioActivity {
}
