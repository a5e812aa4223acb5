/*
 * Declares one callback that carries a string along with current, totalPage and scroll integers.
 */
package itsm.kitob.uz.EpubReader;

public interface CallbackListener {
    void onCallBack(String callback,int current,int totalPage, int scroll);
}
