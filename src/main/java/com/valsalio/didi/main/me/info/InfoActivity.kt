/*
 * Shows and edits the signed-in user's profile. initData fills the avatar, nickname, invite code,
 * email, gender and signature from the user bean stored in SpUtil, and builds the avatar and
 * gender choice dialogs. A new avatar goes through several steps: the storage permission check,
 * the camera/album dialog, the picture selector with request code 188, then onActivityResult and
 * setData, which picks the file path and asks the presenter to upload it. upLoadHeadPhotoSuccess
 * then reloads the image with Glide. setData, dismissLoading, failure and the Glide listener share
 * the isUploadImage flag, so the loading dialog stays up until the new avatar has loaded. Nickname
 * and signature are edited in ChangeNicknameActivity and re-read from SpUtil when it returns.
 */
package com.valsalio.didi.main.me.info

import android.Manifest
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.me.InvitationFriendActivity
import com.valsalio.didi.utils.GlideEngine
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.CircleImageView
import com.valsalio.didi.view.MyListDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.RxPermissions

import java.io.File

@Suppress("NAME_SHADOWING", "INACCESSIBLE_TYPE")
class InfoActivity : BaseMVPActivity<InfoContract.View, InfoPresenter>(), InfoContract.View {

    /**
     * True from the moment setData starts an upload until the Glide listener reports the new
     * avatar loaded or failed, or failure is called; while it is true, dismissLoading leaves the
     * loading dialog open.
     */
    private var isUploadImage: Boolean = false
    private var dialogHeadPhoto: MyListDialog? = null
    /**
     * Order matters: in the dialog built in initData, index 0 opens the camera and index 1 the
     * album.
     */
    private val headPhotoItem = arrayOf(R.string.photograph, R.string.select_from_album)
    private var dialogSex: MyListDialog? = null
    /**
     * Index 0 (male) is sent as gender 1 and index 1 (female) as gender 2, matching the values
     * setSex displays.
     */
    private val sexItem = arrayOf(R.string.male, R.string.female)
    /**
     * Avatar path or URL handed to Glide; set from the stored user, then from the picked file
     * before upload, then from the uploaded URL.
     */
    private lateinit var tempPath: String
    private lateinit var ciHead: CircleImageView
    private lateinit var tvNickname: TextView
    private lateinit var tvMyPersonalPass: TextView
    private lateinit var tvSex: TextView
    private lateinit var tvPersonalSignature:TextView
    /**
     * Latest picker results; setData only uses the first item of each.
     */
    private var selectFrontList: List<LocalMedia> = mutableListOf()
    private var selectReverseList: List<LocalMedia> = mutableListOf()
    companion object {
        // 修改昵称结果返回码
        const val CHANGE_NICKNAME_RESULT_CODE = 400
        // 修改个性签名结果返回码
         const val CHANGE_SIGN_RESULT_CODE = 401
    }

    override fun getLayoutResId() = R.layout.activity_my_info

    override fun createPresenter() = InfoPresenter()

    override fun initView() {
        initToolbar(false, R.string.my_info, R.drawable.ic_back)

        ciHead = findViewById(R.id.ci_head)
        tvNickname = findViewById(R.id.tv_nickname)
        tvMyPersonalPass = findViewById(R.id.tv_my_personal_pass)
        tvSex = findViewById(R.id.tv_sex)
        tvPersonalSignature = findViewById(R.id.tv_personal_signature)

        initEvent()
    }




    private fun initEvent() {
        findViewById<LinearLayout>(R.id.ll_change_head_img).setOnClickListener {
            showPhotoDialog()
        }
        findViewById<LinearLayout>(R.id.ll_qr_code).setOnClickListener {
            startActivity(InvitationFriendActivity::class.java)
        }
        findViewById<LinearLayout>(R.id.ll_sex).setOnClickListener {
            dialogSex?.show()
        }
        // Nickname and signature are both edited in ChangeNicknameActivity; the nickNameOrSign
        // extra tells it which one.
        findViewById<LinearLayout>(R.id.ll_nickname).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("nickNameOrSign","nickName")
            startActivityForResult(ChangeNicknameActivity::class.java,bundle,CHANGE_NICKNAME_RESULT_CODE)
        }
        findViewById<TextView>(R.id.tv_click_personal_signature).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("nickNameOrSign","sign")
            startActivityForResult(ChangeNicknameActivity::class.java,bundle,CHANGE_SIGN_RESULT_CODE)
        }
    }

     override fun initData() {
        super.initData()
        // With no stored user the method stops here, so neither dialog is built and tapping the
        // avatar or gender row does nothing.
        val userBean = SpUtil.readUserBean() ?: return
        tempPath = userBean.headImg ?: ""
        setHeadPhoto()
        tvNickname.text = userBean.nickName
        tvMyPersonalPass.text = userBean.inviteCode
        findViewById<TextView>(R.id.tv_login_email).text = userBean.email
        setSex(userBean.gender)
        //个性签名
        tvPersonalSignature.text = userBean.personalSign

        dialogHeadPhoto = MyListDialog(this, headPhotoItem,object : MyListDialog.OnItemClick{
            override fun setOnItemClick(index: Int) {
                when(index) {
                    0 -> toCamera()
                    1 -> toAlbum()
                }
            }
        })
        dialogSex = MyListDialog(this, sexItem,object : MyListDialog.OnItemClick{
            override fun setOnItemClick(index: Int) {
                // Example: tapping the second item (index 1) sends gender 2, which setSex shows as
                // female.
                val sex = index + 1
                presenter.sendSetSex(sex)
            }
        })
    }

    private fun setSex(sex: Int) {
        // 0 means not yet chosen; any value other than 0, 1 or 2 leaves the text unchanged.
        when (sex) {
            0 -> tvSex.text = resources.getString(R.string.please_choose)
            1 -> tvSex.text = resources.getString(R.string.male)
            2 -> tvSex.text = resources.getString(R.string.female)
        }
    }

    private fun setHeadPhoto() {
        // Reloads the avatar from tempPath on first display and after an upload. The current
        // drawable is the placeholder, so the old picture stays visible. The cache is keyed by
        // SpUtil.getHeadImgTag(), so a new tag forces a fresh fetch even for the same URL.
        Glide.with(this)
                .load(tempPath)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        Log.d("onResourceReady", "--------加载成功")
                        // The success toast appears only after an upload, not on the first load
                        // from initData.
                        if (isUploadImage) MyToast.showToast(R.string.change_success)
                        isUploadImage = false
                        dismissLoadingDialog()
                        // Returning false lets Glide still draw the image into ciHead.
                        return false
                    }
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                              isFirstResource: Boolean): Boolean {
                        isUploadImage = false
                        dismissLoadingDialog()
                        return false
                    }
                })
                .placeholder(ciHead.drawable)
                .signature(ObjectKey(SpUtil.getHeadImgTag()))
                .dontAnimate()
                .into(ciHead)
    }

    /**
     * 跳转到相机
     */
    private fun toCamera() {
        // Takes one photo with circular crop and compression; the result returns to
        // onActivityResult under request code 188.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .showCropFrame(false) // 是否显示裁剪矩形框 圆形裁剪时建议设为false
                .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .rotateEnabled(false) // 裁剪是否可旋转图片 true or false
                .forResult(188)//结果回调onActivityResult code
    }

    /**
     * 打开相册
     */
    private fun toAlbum() {
        // Single-image gallery pick with the same crop and compression settings and the same
        // request code 188 as toCamera.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isCamera(false)
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形框 圆形裁剪时建议设为false
                .isDragFrame(true)//圆形裁剪框是否可以拖动
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .rotateEnabled(false)// 裁剪是否可旋转图片 true or false
                .isGif(true)
                .selectionMode(PictureConfig.SINGLE)
                .forResult(188)//结果回调onActivityResult code
    }

    /**
     * 存储权限申请
     */
    private fun showPhotoDialog() {
        // Asks for storage permission on every tap; the camera/album dialog opens only when it is
        // granted, otherwise a refusal toast is shown.
        RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        dialogHeadPhoto?.show()
                    } else {
                        MyToast.showToast(R.string.refuse)
                    }
                }
    }

    override fun upLoadHeadPhotoSuccess(url: String) {
        // Once Glide loads the server URL, setHeadPhoto's listener clears isUploadImage and closes
        // the loading dialog.
        tempPath = url
        setHeadPhoto()
    }

    override fun setSexSuccess() {
        MyToast.showToast(R.string.set_success)
        // Shows the gender read back from the stored user bean rather than the tapped index.
        setSex(SpUtil.readUserBean().gender)
    }

    override fun showLoading() {}
    override fun dismissLoading() {
        // During an avatar upload the Glide listener closes the dialog instead, so the dialog also
        // covers the image reload.
        if (!isUploadImage) dismissLoadingDialog()
    }

    override fun failure(msg: String) {
        // Any presenter failure ends the upload state and closes the dialog regardless of the
        // flag.
        isUploadImage = false
        dismissLoadingDialog()
    }

    /**
     * 取选中图片的路径并上传为头像
     */
    private fun setData(type: Int, selectList: List<LocalMedia>, ivPhoto: RelativeLayout?) {
        // Expects a non-empty list; only the first picked image is uploaded.
        val media = selectList[0]
        // 是否裁剪过
        val isCut = media.isCut
        // 是否压缩过
        val isCompressed = media.isCompressed
        // Path choice: cut and not compressed gives cutPath; compressed, whether cut or not, gives
        // compressPath; otherwise the original path. Both pickers enable crop and compression, so
        // a pick with both flags true uploads compressPath.
        val path = when {
            isCut && !isCompressed -> {
                media.cutPath
            }
            isCompressed -> {
                media.compressPath
            }
            else -> {
                media.path
            }
        }
        // Sizes are logged in KB by integer division, e.g. 2560 bytes logs 2k.
        if (isCompressed) {
            Log.i(
                "compress image result:",
                (File(media.compressPath).length() / 1024).toString() + "k"
            )
            Log.i("压缩地址::", media.compressPath)
        }

        Log.i("原图地址::", media.path)
        Log.i("path image result:", (File(media.path).length() / 1024).toString() + "k")

        if (isCut)
            Log.i("裁剪地址::", media.cutPath)
        // The dialog is shown before isUploadImage is set; from here on, dismissLoading ignores
        // the presenter's dismiss until the Glide listener runs.
        showLoadingDialog()
        tempPath = path
        isUploadImage = true
        presenter.upLoadHeadPhoto(tempPath)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 结果回调
        if (resultCode ==RESULT_OK ) {
            when (requestCode) {
                // 188 is the code both toCamera and toAlbum pass to forResult.
                188 -> {
                    selectFrontList = PictureSelector.obtainMultipleResult(intent)
                    for (media in selectFrontList) {
                        Log.i("图片-----》", media.path)
                    }
                    setData(0, selectFrontList, null)

                }
                909 -> {
                    Log.i("图片::", "------------")
                    selectReverseList = PictureSelector.obtainMultipleResult(intent)
                    for (media in selectReverseList) {
                        Log.i("图片-----》", media.path)
                    }
                    setData(1, selectReverseList, null)
                }
            }
        }
        // These checks compare resultCode, not requestCode, so each label refreshes from the
        // stored user bean whenever the returned result code is 400 or 401.
        if (resultCode == CHANGE_NICKNAME_RESULT_CODE) {
            //修改完用户信息显示昵称
            tvNickname.text = SpUtil.readUserBean().nickName
        }
        if( resultCode == CHANGE_SIGN_RESULT_CODE) {
            //修改完用户信息显示个人签名
            tvPersonalSignature.text = SpUtil.readUserBean().personalSign
        }
    }
}
