package tech.melvirix.emergencyinformation.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Carries events (TabClick, HideShow) from one screen of the main activity to the others.
 */
public class GenericViewModel extends ViewModel {
    private final MutableLiveData<Object> selected = new MutableLiveData<>();

    public void select(Object item) {
        selected.setValue(item);
    }

    public LiveData<Object> getSelected() {
        return selected;
    }
}
