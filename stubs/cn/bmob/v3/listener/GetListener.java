/*
 * Stand-in for the Bmob SDK's GetListener: the answer of BmobQuery.getObject, on the main
 * thread; its type argument names the table.
 */
package cn.bmob.v3.listener;

public abstract class GetListener<T> {

    public abstract void onSuccess(T object);

    public abstract void onFailure(int code, String msg);
}
