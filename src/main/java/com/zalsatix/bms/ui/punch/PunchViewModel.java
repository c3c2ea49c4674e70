/*
 * Holds one LiveData string set to fixed text at construction and exposes it read-only through
 * getText; nothing here changes it afterwards.
 */
package com.zalsatix.bms.ui.punch;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PunchViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public PunchViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is punch fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
