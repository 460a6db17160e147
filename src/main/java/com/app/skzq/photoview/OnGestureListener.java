package com.app.skzq.photoview;

/**
 * 手势回调接口
 */
public interface OnGestureListener {
    /**
     * Drag(float dx, float dy) 拖动
     *
     * @param dx dx
     * @param dy dy
     */
    void onDrag(float dx, float dy);

    /**
     * Fling(float startX, float startY, float velocityX, float velocityY) 扔掷;抛;
     *
     * @param startX    startX
     * @param startY    startY
     * @param velocityX velocityX
     * @param velocityY velocityY
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * Scale(float scaleFactor, float focusX, float focusY) 缩放
     *
     * @param scaleFactor 比例系数 比例因子
     * @param focusX      对焦X
     * @param focusY      对焦Y
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
