package ren.ebang.ui.common.zrclistview;

import android.os.Build;

/**
 * API的工具类
 */
public class APIUtil {

    /**
     * 当前系统API级别是否不低于 apiNo
     *
     * @param apiNo
     * @return
     */
    public static boolean isSupport(int apiNo) {
        // True when the running SDK level is equal to or above apiNo.
        return Build.VERSION.SDK_INT >= apiNo;
    }
}
