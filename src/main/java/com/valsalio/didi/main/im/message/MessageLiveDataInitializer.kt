/*
 * A factory function that returns a new, empty UiMessage MutableLiveData on every call.
 */
package com.valsalio.didi.main.im.message

import androidx.lifecycle.MutableLiveData
import com.valsalio.didi.model.UiMessage

object MessageLiveDataInitializer : () -> MutableLiveData<UiMessage>  {
    override fun invoke(): MutableLiveData<UiMessage> = MutableLiveData<UiMessage>()
}
