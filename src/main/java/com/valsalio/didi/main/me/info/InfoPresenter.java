/*
 * Updates the user's avatar and gender on the server and mirrors each change in the profile stored
 * through SpUtil. An avatar change takes two requests: upLoadHeadPhoto sends the image file and
 * gets back a server path, then setHeadImg submits that path. headImgBackup holds the stored
 * profile read before the first local write, so a failed second step can restore it. Successful
 * profile updates return a LoginBean whose access token replaces the stored one.
 */
package com.valsalio.didi.main.me.info;

import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.main.login.LoginBean;
import com.valsalio.didi.model.UploadImageBean;
import com.valsalio.didi.model.UserBean;
import com.valsalio.didi.utils.SpUtil;

import java.io.File;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class InfoPresenter extends BasePresenter<InfoContract.View> implements InfoContract.Presenter {
    /**
     * Set only in the upload success callback and never cleared afterward.
     */
    private UserBean headImgBackup;
    @Override
    public void upLoadHeadPhoto(String url) {
        File file = new File(url);
        // The file at the given local path goes out as multipart part "file" under its own file
        // name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        addSubscribe(((ApiService) create(ApiService.class)).sendReqUploadFileHead(body), new BaseObserver<UploadImageBean>(getView()) {
            @Override
            public void onSuccess(UploadImageBean uploadFile) {
                String downImgurl = uploadFile.getPath();
                //修改存在本地的用户信息（Sp持久化）
                headImgBackup = SpUtil.readUserBean();
                UserBean userBean = SpUtil.readUserBean();
                // The new path is written locally before the server confirms it; the backup undoes
                // this if setHeadImg fails.
                userBean.setHeadImg(downImgurl);
                SpUtil.writeUserBean(userBean);
                setHeadImg(downImgurl);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Upload failure reports an empty message; the stored profile is unchanged at this
                // point because nothing has been written yet.
                Objects.requireNonNull(InfoPresenter.this.getView()).failure("");
            }
        });

    }

    @Override
    public void sendSetSex(int sex) {
        addSubscribe(
                ((ApiService) create(ApiService.class)).sendReqSetSex("" + sex), new BaseObserver<LoginBean>(getView()) {
                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        SpUtil.setAccessToken(loginBean.getAccessToken());
                        UserBean userBean = SpUtil.readUserBean();
                        userBean.setGender(sex);
                        SpUtil.writeUserBean(userBean);
                        Objects.requireNonNull(InfoPresenter.this.getView()).setSexSuccess();
                    }
                });
    }

    private void setHeadImg(String downImgurl) {
        addSubscribe(((ApiService) create(ApiService.class)).sendReqSetHeadIcon(downImgurl), new BaseObserver<LoginBean>(getView()) {
            @Override
            public void onSuccess(LoginBean loginBean) {
                //修改头像成功则需要刷新AccessToken
                SpUtil.setHeadImgSignatureTag(String.valueOf(System.currentTimeMillis()));
                // Besides the token, the head-image signature tag set above gets the current
                // milliseconds, so each successful change stores a new value.
                SpUtil.setAccessToken(loginBean.getAccessToken());
                UserBean userBean = SpUtil.readUserBean();
                userBean.setHeadImg(downImgurl);
                SpUtil.writeUserBean(userBean);
                Objects.requireNonNull(InfoPresenter.this.getView()).upLoadHeadPhotoSuccess(downImgurl);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Rolls the stored profile back to the bean read before the new path was written.
                if (headImgBackup != null) {
                    SpUtil.writeUserBean(headImgBackup);
                }
                Objects.requireNonNull(InfoPresenter.this.getView()).failure("");
            }
        });
    }
}
