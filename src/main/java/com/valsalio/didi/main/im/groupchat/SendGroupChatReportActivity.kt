/*
 * Lets the user write a report about a group chat, attach up to five compressed pictures from the
 * camera or the album, and upload it all in one multipart request. Chosen pictures collect in
 * choosePics, which feeds the PostPicAdapter grid. An ItemTouchHelper built on
 * PicDragHelperCallback lets the pictures be dragged, and this activity, as the drag listener,
 * animates the delete area when a drag starts, moves in or out of it, and ends. The title bar's
 * finish button checks the text, builds the file parts and calls reportGroup, which shows a toast
 * and closes the screen when the reply is not null.
 */
package com.valsalio.didi.main.im.groupchat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.opinion.adapter.PostPicAdapter
import com.valsalio.didi.main.opinion.helper.PicDragHelperCallback
import com.valsalio.didi.model.GroupChatReportBean
import com.valsalio.didi.permission.Permission
import com.valsalio.didi.permission.UsesPermission
import com.valsalio.didi.utils.FileUtils
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.QMUIDialogUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.view.SpaceItemDecoration
import com.lqr.imagepicker.ImagePicker
import com.lqr.imagepicker.bean.ImageItem
import com.nanchen.compresshelper.CompressHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_send_group_chat_report.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 描述:举报群聊天
 */

class SendGroupChatReportActivity : BaseActivity(), PicDragHelperCallback.DragListener {

    /**
     * Created in initView; it receives choosePics through setList after each pick.
     */
    private var adapter: PostPicAdapter? = null

    private var helper: ItemTouchHelper? = null
    private var picDragHelperCallback: PicDragHelperCallback? = null

    /**
     * Compressed picture files in upload order, capped at five by the add button and the picker's
     * limit. It may be replaced by the adapter's own list during a drag.
     */
    private var choosePics: ArrayList<File> = arrayListOf()
    /**
     * Holds the camera's target file between startCamera and onActivityResult, and afterwards its
     * compressed copy.
     */
    private var takePhotoFile: File? = null
    /**
     * Created first in initView, because the upload and onDestroy both dismiss it.
     */
    private lateinit var dialog: QMUITipDialog

    override fun getLayoutResId(): Int {
        return R.layout.activity_send_group_chat_report
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        dialog = QMUIDialogUtil.getTipLoading(this, "")
        initToolbar(false, R.string.group_chat_report_content, R.drawable.ic_back)
        tv_title_right.visibility = View.VISIBLE
        tv_title_right.setText(R.string.finish)
        tv_title_right.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))

        // A missing extra becomes an empty string, and each value is passed unchanged to
        // addReport.
        val reportId = intent.getStringExtra("reportId") ?: ""
        val othersId = intent.getStringExtra("othersId") ?: ""
        val type = intent.getStringExtra("type") ?: ""

        tv_title_right.setOnClickListener {
            val reportContent = post_content.text.toString().trim()
            if (TextUtils.isEmpty(reportContent)) {
                ToastUtil.showToast(mContext.resources.getString(R.string.report_group_tips))
                return@setOnClickListener
            }

            // Empty text is checked first so it gets its own message. After trimming, "abcd" is
            // rejected and "abcde" is accepted.
            if (reportContent.length < 5) {
                ToastUtil.showToast(mContext.resources.getString(R.string.report_group_tips_num))
                return@setOnClickListener
            }

            val mImages = arrayListOf<MultipartBody.Part>()
            // With no pictures, the list still holds one part with an empty name and value.
            // Otherwise each file becomes a "files" part named after the file.
            if (choosePics.size == 0) {
                mImages.add(MultipartBody.Part.createFormData("", ""))
            } else {
                for (item in choosePics) {
                    val imgFile = RequestBody.create(MediaType.parse("image/*"), item)
                    mImages.add(MultipartBody.Part.createFormData("files", item.name, imgFile))
                }
            }
            // The loading dialog is dismissed when the request ends, whatever its outcome, or
            // else in onDestroy.
            dialog.show()
            reportGroup(othersId, type, reportId, reportContent, mImages)
            MyAppUtil.hideSoftInput(mContext, post_content)
        }

        iv_post_photo.setOnClickListener {
            // The camera path has no count check of its own, so this check is what stops a sixth
            // picture.
            if (choosePics.size == 5) {
                MyToast.showToast(String.format(mContext.resources.getString(R.string.select_max_pic, 5.toString())))
                return@setOnClickListener
            }

            showSimpleBottomSheetList()
        }
        // 10dp is converted to pixels for the gap between grid items.
        val space: Int = QMUIDisplayHelper.dpToPx(10)
        adapter = PostPicAdapter(this, 0)

        ImgList.addItemDecoration(SpaceItemDecoration(space))
        ImgList.adapter = adapter
        picDragHelperCallback = PicDragHelperCallback(adapter!!, delete_area)
        picDragHelperCallback!!.setScale(1.3f)
        picDragHelperCallback!!.setAlpha(0.9f)
        helper = ItemTouchHelper(picDragHelperCallback!!)
        helper?.attachToRecyclerView(ImgList)
        // Registers this activity so the callback reports drag start, area changes and drag end to
        // the overrides below.
        picDragHelperCallback!!.setDragListener(this)
    }

    private fun showSimpleBottomSheetList() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mContext)
        builder.setGravityCenter(true)
                .setTitle(null)
                .setAllowDrag(false)
                .setNeedRightMark(false)
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    // The position follows the addItem order below: 0 opens the camera and any
                    // other position opens the album.
                    choosePic(position)
                }

        // The order of these two items decides the branches in choosePic.
        builder.addItem(mContext.resources.getString(R.string.photograph))
        builder.addItem(mContext.resources.getString(R.string.select_from_album))
        builder.build().show()
    }

    private fun choosePic(position: Int) {
        if (position == 0) {
            // The camera opens only after the CAMERA grant. onFalse and onComplete are empty, so
            // the activity does nothing on denial.
            object : UsesPermission(this, Permission.CAMERA) {


                override fun onTrue(lowerPermissions: ArrayList<String>) {
                    startCamera()
                }

                override fun onComplete(resolvePermissions: ArrayList<String>, lowerPermissions: ArrayList<String>, rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {}
                override fun onFalse(rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {}

            }
        } else {
            object : UsesPermission(this, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE) {

                override fun onTrue(lowerPermissions: ArrayList<String>) {
                    // The album needs read and write storage grants. Multi-select is capped at the
                    // remaining room, so with 3 pictures chosen at most 2 more can be picked.
                    val imagePicker = ImagePicker.picker()
                            .showCamera(false)
                            .enableMultiMode(5 - choosePics.size)
                    // request code 2: album pick
                    startActivityForResult(imagePicker.buildPickIntent(this@SendGroupChatReportActivity), 2)
                }

                override fun onComplete(resolvePermissions: ArrayList<String>, lowerPermissions: ArrayList<String>, rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {}
                override fun onFalse(rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {}

            }
        }
    }

    private fun startCamera() {
        // The photo goes to the app cache under a name from FileUtils plus ".jpg". Its URI is
        // passed as EXTRA_OUTPUT with a read grant, so the camera writes into that file.
        val takePhotoDir = File(cacheDir.path + File.separator)
        takePhotoFile = File(takePhotoDir, FileUtils.getPhotoFileName().toString() + ".jpg")
        val fileUri = FileUtils.getUriForFile(this, takePhotoFile!!)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // request code 1: camera capture
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                2 -> {
                    // The picker returns ImageItem objects under "extra_result_items". The
                    // compressed copy of each one is stored, not the original path.
                    val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    for (item in images) {
                        val file = File(item.path)
                        val newFile = CompressHelper.getDefault(this).compressToFile(file)
                        choosePics.add(newFile)
                    }
                    adapter?.setList(choosePics)
                }
                1 -> {
                    if (takePhotoFile != null) {
                        // takePhotoFile is replaced by its compressed copy before it is added.
                        takePhotoFile = CompressHelper.getDefault(this).compressToFile(takePhotoFile)
                        choosePics.add(takePhotoFile!!)
                        adapter?.setList(choosePics)
                    }
                }

            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 1 && takePhotoFile != null) {
            // This branch runs only when the result is OK but the returned Intent is null, which
            // camera apps may do when EXTRA_OUTPUT is set. The photo is then taken from
            // takePhotoFile.
            takePhotoFile = CompressHelper.getDefault(this).compressToFile(takePhotoFile)
            choosePics.add(takePhotoFile!!)
            adapter?.setList(choosePics)
        }
    }

    override fun onDestroy() {
        // Dismisses the loading dialog, which an upload still in progress may have left showing.
        QMUIDialogUtil.tipDialogDismiss(dialog)
        super.onDestroy()
    }

    override fun onDragFinish(isInside: Boolean) {
        delete_area.startAnimation(getHideAnimation())
        delete_icon.setImageResource(R.drawable.ic_edit_delete)
    }

    override fun onDragAreaChange(isInside: Boolean, isIdle: Boolean) {
        // Idle reports are ignored, so the delete area keeps its last look.
        if (isIdle) {
            return
        }

        if (isInside) {
            // choosePics now points at the adapter's list, so later size checks, picks and uploads
            // use whatever the drag left there.
            choosePics = adapter?.list as ArrayList<File>
            delete_icon.setImageResource(R.drawable.ic_edit_deleted)
            delete_txt.text = mContext.resources.getString(R.string.select_pic_tips1)
            delete_area.startAnimation(getDelShowAnimation())
        } else {
            delete_icon.setImageResource(R.drawable.ic_edit_delete)
            delete_area.startAnimation(getDelHideAnimation())
            delete_txt.text = mContext.resources.getString(R.string.select_pic_tips2)
        }
    }

    override fun onDragStart() {
        // Clears any running hide animation, so its end listener cannot set the area back to GONE
        // during the new drag.
        delete_area.clearAnimation()
        delete_area.visibility = View.VISIBLE
        delete_area.startAnimation(getShowAnimation())
    }

    private fun getShowAnimation(): AnimationSet {
        // Scales from 0.8 to 1.0 around the view's centre while fading in, over 150 ms with a
        // shared interpolator.
        val scale = ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val alpha = AlphaAnimation(0.0f, 1.0f)
        val set = AnimationSet(true)
        set.addAnimation(scale)
        set.addAnimation(alpha)
        set.duration = 150
        return set
    }

    private fun getHideAnimation(): AnimationSet {
        val scale = ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val alpha = AlphaAnimation(1.0f, 0.0f)
        val set = AnimationSet(true)
        set.addAnimation(scale)
        set.addAnimation(alpha)
        set.duration = 150
        // The view becomes GONE only once the fade-out ends, so it stays visible while it
        // animates.
        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(p0: Animation?) {
                delete_area.visibility = View.GONE
            }

            override 
            fun onAnimationRepeat(p0: Animation?) {}

            override fun onAnimationStart(p0: Animation?) {}
        })
        return set
    }

    private fun getDelShowAnimation(): ScaleAnimation {
        val scaleAnimation = ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        // fillAfter keeps the area at 1.3 times its size while the drag stays inside it.
        scaleAnimation.fillAfter = true
        scaleAnimation.duration = 150
        return scaleAnimation
    }

    private fun getDelHideAnimation(): ScaleAnimation {
        // Runs from 1.3 back to 1.0. Without fillAfter, the view returns to its normal size when
        // the animation ends.
        val scaleAnimation = ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 150
        return scaleAnimation
    }

    private fun reportGroup(othersId: String, type: String, reportId: String, reportContent: String, mImages: List<MultipartBody.Part>) {
        // The request runs on the io scheduler and its result arrives on the main thread.
        // doFinally dismisses the dialog on success, error or disposal.
        RetrofitClient.get().retrofit.create(ApiService::class.java)
                .addReport(othersId, type, reportId, reportContent, mImages)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { QMUIDialogUtil.tipDialogDismiss(dialog) }
                .subscribeWith(object : BaseObserver<GroupChatReportBean>() {
                    override fun onSuccess(data: GroupChatReportBean?) {
                        // A null body gives no toast and keeps the screen open, so the user can
                        // send again.
                        if (data != null) {
                            ToastUtil.showToast(mContext.resources.getString(R.string.report_group_send_tips))
                            QMUIDialogUtil.tipDialogDismiss(dialog)
                            finish()
                        }
                    }
                })
    }
}
