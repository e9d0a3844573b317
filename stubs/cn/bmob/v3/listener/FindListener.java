/*
 * Stand-in for the Bmob SDK's FindListener: the answer of BmobQuery.findObjects, on the main
 * thread; its type argument names the table.
 */
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {

    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);
}
