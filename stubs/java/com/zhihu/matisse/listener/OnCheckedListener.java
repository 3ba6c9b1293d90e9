// Stand-in for the Matisse library's OnCheckedListener, written from the app's calls.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
