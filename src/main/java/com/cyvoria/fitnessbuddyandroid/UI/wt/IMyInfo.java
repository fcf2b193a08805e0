/*
 * Picker callbacks: the chosen string on Set, or a cancel notice.
 */
package com.cyvoria.fitnessbuddyandroid.ui.wt;

public interface IMyInfo
{
    public void MyInfo_onSet(String return_string);

    public void MyInfo_onCancel();
}
