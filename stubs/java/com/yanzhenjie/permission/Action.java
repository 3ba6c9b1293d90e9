// Stand-in for the AndPermission library's Action, written from the app's calls: what runs with
// the granted or the denied permissions.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
