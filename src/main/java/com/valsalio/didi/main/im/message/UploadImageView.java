package com.valsalio.didi.main.im.message;

import com.valsalio.didi.base.mvp.IView;

/**
 * A screen that uploads an image without sending it; loadSuccess gets the uploaded image.
 */
public interface UploadImageView extends IView {

    void loadSuccess(ImageMessageContent content);
}
