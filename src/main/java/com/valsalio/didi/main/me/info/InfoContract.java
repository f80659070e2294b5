package com.valsalio.didi.main.me.info;

import com.valsalio.didi.base.mvp.IView;

public interface InfoContract {
    interface View extends IView {
        void upLoadHeadPhotoSuccess(String url);

        void setSexSuccess();

        void failure(String msg);
    }

    interface Presenter {
        /**
         * Uploads the picture at this local path and makes it the avatar.
         */
        void upLoadHeadPhoto(String url);

        void sendSetSex(int sex);
    }
}
