/*
 * Resizes the activity's content child to the window's visible height when the soft keyboard takes
 * space, in full-screen windows where the system resize does not happen. assistActivity builds an
 * instance that hooks a global-layout listener on the first child of android.R.id.content. Each
 * layout pass compares the visible frame height with the root view height and sets the child's
 * height to match.
 */
package com.lorlato.gogocar.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 전체화면에서 키보드가 올라와도 adjustResize 가 되지 않는 문제 : 보이는 영역 높이에 맞춰 content 높이를 조정
 */
public class AndroidBug5497Workaround {

    /**
     * The instance is not stored; the listener registered in the constructor keeps it reachable
     * through the view tree observer.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private int mUsableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Returning on an unchanged height keeps the requestLayout below from causing a new resize
        // on every layout pass.
        if (usableHeightNow == mUsableHeightPrevious) return;

        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        // 높이 차이가 화면의 1/4 이상이면 키보드가 올라온 것으로 판단
        params.height = heightDifference > usableHeightSansKeyboard / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }
}
