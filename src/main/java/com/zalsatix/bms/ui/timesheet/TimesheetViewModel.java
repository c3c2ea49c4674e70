package com.zalsatix.bms.ui.timesheet;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds one text LiveData that is set once in the constructor.
 */
public class TimesheetViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public TimesheetViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is timesheet fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
