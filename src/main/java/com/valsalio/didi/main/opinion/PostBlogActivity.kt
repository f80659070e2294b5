/*
 * Lets the user write a post with text, up to nine images, chosen tags and a visibility setting,
 * then uploads everything as one multipart request through the presenter. Images come from the
 * camera or a multi-select picker; each is compressed and appended to choosePics, which
 * PostPicAdapter displays. Dragging a thumbnail reports to the drag callbacks, which show, enlarge
 * and hide delete_area and re-read the adapter's list into choosePics. Tags and visibility are
 * chosen in PostTagSelectActivity and PostPermissionActivity and return through onActivityResult
 * into labelBuilder, nameBuilder and permissionCode, which postBlog reads. After onPostBlog the
 * screen shows a success tip, returns RESULT_OK and closes.
 */
package com.valsalio.didi.main.opinion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation

import androidx.recyclerview.widget.ItemTouchHelper

import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.opinion.adapter.PostPicAdapter
import com.valsalio.didi.main.opinion.contract.PostBlogContract
import com.valsalio.didi.main.opinion.helper.PicDragHelperCallback
import com.valsalio.didi.main.opinion.presenter.PostBlogPresenter
import com.valsalio.didi.model.HotTag
import com.valsalio.didi.permission.Permission
import com.valsalio.didi.permission.UsesPermission
import com.valsalio.didi.utils.FileUtils
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.SpaceItemDecoration
import com.lqr.imagepicker.ImagePicker
import com.lqr.imagepicker.bean.ImageItem
import com.nanchen.compresshelper.CompressHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_post_blog.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The startActivityForResult calls and the onActivityResult branches use the literals 1 to 4, so
 * these constants must keep the same values.
 */
const val REQUEST_TAKE_PHOTO = 1
const val REQUEST_CHOOSE_PIC = 2
const val REQUEST_POST_TAG = 3
const val REQUEST_POST_PERMISSION = 4
/**
 * Appears only in the limit toast. The photo-button check and the picker count use the literal 9.
 */
const val CHOOSE_MAX_COUNT = 9

class PostBlogActivity : BaseMVPActivity<PostBlogContract.View, PostBlogPresenter>(), PostBlogContract.View,
    View.OnClickListener, PicDragHelperCallback.DragListener, PostPicAdapter.PicClickListener {
    /**
     * Files sent as the post's images, in display order. Each file has already been compressed,
     * except for one passed in through the post_file extra.
     */
    private var choosePics: MutableList<File> = ArrayList() //存储的图片
    private var adapter: PostPicAdapter? = null
    private var picDragHelperCallback: PicDragHelperCallback? = null
    private var helper: ItemTouchHelper? = null
    private var takePhotoFile: File? = null //拍照回来的图片
    /**
     * Set by onPostBlog so that a tap on send during the closing delay does not upload the post
     * again.
     */
    private var sendSuccess: Boolean = false

    /**
     * Comma-separated tag ids and tag names, rebuilt from selectTags each time the tag screen
     * returns a result.
     */
    private var labelBuilder = StringBuilder()
    private var nameBuilder = StringBuilder()
    private var selectTags = ArrayList<HotTag>()

    /**
     * Visibility code sent with the post. It starts as the code that PostPermissionActivity
     * returns for its public row.
     */
    private var permissionCode: String? = "6009-001"

    /**
     * Wraps the text in a SpannableStringBuilder. A colour of 0 means no span; any other colour
     * covers the whole text.
     */
    private fun addColor(value: CharSequence, color: Int): SpannableStringBuilder {
        val stringBuilder = SpannableStringBuilder(value)
        if (color != 0) {
            stringBuilder.setSpan(ForegroundColorSpan(color), 0, value.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return stringBuilder
    }

    override fun createPresenter(): PostBlogPresenter {
        return PostBlogPresenter()
    }

    override fun initView() {
        initToolbar(false, R.string.post_content, R.drawable.ic_back)
        iv_title_right.visibility = View.VISIBLE
        iv_title_right.setImageResource(R.mipmap.ic_post_send)
        iv_post_emoji.setOnClickListener(this)
        iv_post_photo.setOnClickListener(this)
        ll_select_tag.setOnClickListener(this)
        item_post_permission.setOnClickListener(this)

        val spacing = QMUIDisplayHelper.dpToPx(10)

        adapter = PostPicAdapter(this, 0)
        val dividerItemDecoration = SpaceItemDecoration(spacing)
        ImgList.addItemDecoration(dividerItemDecoration)

        ImgList.adapter = adapter
        adapter?.setPicClickListener(this)

        // The drag callback gets delete_area so it can tell when a dragged thumbnail is over it.
        // It reports to onDragStart, onDragAreaChange and onDragFinish.
        picDragHelperCallback = PicDragHelperCallback(adapter!!, delete_area)
        picDragHelperCallback?.setScale(1.3f)
        picDragHelperCallback?.setAlpha(0.9f)
        helper = ItemTouchHelper(picDragHelperCallback!!)
        helper?.attachToRecyclerView(ImgList)
        picDragHelperCallback?.setDragListener(this)

        iv_title_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                postBlog()
            }

        })

        post_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The send icon is enabled for any non-empty text. postBlog trims the text, so a
                // text of only spaces enables the icon but sends nothing.
                iv_title_right.isEnabled = s == null || s.isNotEmpty()
            }

        })
    }

    override fun initData() {
        super.initData()
        onParseIntent()
    }

    /**
     * A caller can pass a content Uri as post_file. It is resolved to a file path and becomes the
     * first image. The adapter gets the list either way, so it starts empty when no Uri is given.
     */
    private fun onParseIntent() {
        var postPath: Uri? = null
        if (intent.hasExtra("post_file")) {
            postPath = intent.getParcelableExtra("post_file")
        }
        if (postPath != null) {
            val path = FileUtils.getPath(this, postPath)
            val file = File(path)
            choosePics.add(file)
        }
        adapter?.setList(choosePics as ArrayList<File>)
    }

    private fun postBlog() {
        val content = post_content.text.toString().trim()

        if (TextUtils.isEmpty(content)) {
            return
        }
        // Every text field goes as a form part. The poster id comes from SpUtil, and a null
        // permissionCode falls back to the default code.
        val contentBody = RequestBody.create(MultipartBody.FORM, content)
        val typeBody = RequestBody.create(MultipartBody.FORM, "6013-0001")
        val posterBody = RequestBody.create(MultipartBody.FORM, SpUtil.getUserId())
        val permissionBody = RequestBody.create(MultipartBody.FORM, permissionCode ?: "6009-001")
        val labelIdsBody = RequestBody.create(MultipartBody.FORM, labelBuilder.toString())
        val labelNamesBody = RequestBody.create(MultipartBody.FORM, nameBuilder.toString())

        val parts = ArrayList<MultipartBody.Part>()
        for (file in choosePics) {
            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
            val part = MultipartBody.Part.createFormData("img", file.name, requestBody)
            parts.add(part)
        }

        if (!sendSuccess) {
            presenter.postBlog(contentBody, typeBody, posterBody, permissionBody, labelIdsBody, labelNamesBody, parts)
        }
    }

    override fun onAddClick(view: View) {

    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_post_blog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.icctoro.xasq.R.id.iv_post_photo -> {
                // At nine images the source sheet is not shown; a toast states the limit instead.
                if (choosePics.size == 9){
                    val format = mContext.resources.getString(R.string.select_max_pic,(CHOOSE_MAX_COUNT).toString())
                    MyToast.showToast(format.format())
                    return
                }
                showSimpleBottomSheetList()
            }
            com.icctoro.xasq.R.id.ll_select_tag -> {
                // Reuses this activity's own Intent, so its other extras, such as post_file, go
                // along. Passing the current tags lets the tag screen show them as already chosen.
                intent.setClass(this, PostTagSelectActivity::class.java)
                intent.putParcelableArrayListExtra("post_tag_ids", selectTags)
                startActivityForResult(intent, 3)
            }
            com.icctoro.xasq.R.id.item_post_permission -> {
                intent.setClass(this, PostPermissionActivity::class.java)
                // PostPermissionActivity compares this label with its row descriptions to mark the
                // current choice.
                val s = item_post_permission.text.toString()
                intent.putExtra("post_permission", s)
                startActivityForResult(intent, 4)
            }
        }
    }

    private fun showSimpleBottomSheetList(gravityCenter: Boolean = true, addCancelBtn: Boolean = true,
                                          withIcon: Boolean = false, title: CharSequence? = null,
                                          allowDragDismiss: Boolean = false, withMark: Boolean = false) {
        // Lists two items, camera first and album second, and passes the tapped position on to
        // choosePic.
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mContext)
        builder.setGravityCenter(gravityCenter)
            .setTitle(title)
            .setAllowDrag(allowDragDismiss)
            .setNeedRightMark(withMark)
            .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                    dialog?.dismiss()
                    choosePic(position)
                }
            })
        builder.addItem(mContext.resources.getString(R.string.camera))
        builder.addItem(mContext.resources.getString(R.string.select_from_album))
        builder.build().show()
    }

    /**
     * Position 0 needs the camera permission and opens the camera from onTrue. Any other position
     * needs the storage permissions and opens the picker.
     */
    private fun choosePic(position: Int) {
        if (position == 0) {
            object : UsesPermission(this, Permission.CAMERA) {
                override fun onTrue(lowerPermissions: ArrayList<String>) {
                    startCamera()
                }

                override fun onFalse(
                    rejectFinalPermissions: ArrayList<String>,
                    rejectPermissions: ArrayList<String>,
                    invalidPermissions: ArrayList<String>
                ) {
                }

                override fun onComplete(
                    resolvePermissions: ArrayList<String>,
                    lowerPermissions: ArrayList<String>,
                    rejectFinalPermissions: ArrayList<String>,
                    rejectPermissions: ArrayList<String>,
                    invalidPermissions: ArrayList<String>
                ) {
                }
            }
        } else {
            val permissions = arrayOf(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)
            object : UsesPermission(this, *permissions) {
                override fun onTrue(lowerPermissions: ArrayList<String>) {
                    // Lets the picker choose only as many images as the nine-image limit leaves:
                    // with 4 already chosen, up to 5.
                    val i = 9 - choosePics.size
                    val intent = ImagePicker.picker()
                        .showCamera(false)// 不显示拍照按钮
                        .enableMultiMode(i)// 允许多选, 同时设置最大可选数
                        .buildPickIntent(this@PostBlogActivity)
                    startActivityForResult(intent, 2)
                }

                override fun onFalse(
                    rejectFinalPermissions: ArrayList<String>,
                    rejectPermissions: ArrayList<String>,
                    invalidPermissions: ArrayList<String>
                ) {
                }

                override fun onComplete(
                    resolvePermissions: ArrayList<String>,
                    lowerPermissions: ArrayList<String>,
                    rejectFinalPermissions: ArrayList<String>,
                    rejectPermissions: ArrayList<String>,
                    invalidPermissions: ArrayList<String>
                ) {
                }
            }
        }
    }

    private fun startCamera() {
        val dir = cacheDir
        // The photo goes to the app's cache directory under a name from FileUtils. Its Uri is
        // given to the camera as EXTRA_OUTPUT, so the camera writes straight into takePhotoFile.
        val path: String = dir.path + File.separator
        val fileName = FileUtils.getPhotoFileName().toString() + ".jpg"

        takePhotoFile = File(path + fileName)
        val uri = FileUtils.getUriForFile(this, takePhotoFile!!)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri) //用于输出一个指定的媒体的文件名
        // Grants the camera app read access to the Uri of the output file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with a data Intent are handled here. A camera app may return no Intent when
        // EXTRA_OUTPUT is set, and the else branch covers that case with the same steps.
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    if (takePhotoFile != null) {
                        // The compressed file replaces takePhotoFile before it is added, so the
                        // uploaded image is the compressed copy.
                        takePhotoFile = CompressHelper.getDefault(this).compressToFile(takePhotoFile!!)
                        choosePics.add(takePhotoFile!!)
                        adapter?.setList(choosePics as ArrayList<File>)
                    }
                }
                2 -> {
                    // The picker returns its chosen images under extra_result_items. Each one is
                    // compressed and appended after the existing images.
                    val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    images.forEach {
                        val file = File(it.path)
                        val compressToFile: File = CompressHelper.getDefault(this).compressToFile(file)
                        choosePics.add(compressToFile)
                    }
                    adapter?.setList(choosePics as ArrayList<File>)
                }
                3 -> {
                    val tagIds = data.getParcelableArrayListExtra<HotTag>("post_tag_ids") as ArrayList<HotTag>
                    // The returned list replaces the previous tags; it does not add to them, and
                    // an empty list clears them.
                    selectTags = tagIds
                    tv_select_tag.text = ""
                    labelBuilder = StringBuilder()
                    nameBuilder = StringBuilder()
                    // Separators go only between tags. With tags (5, A) and (8, B), labelBuilder
                    // is "5,8", nameBuilder is "A,B" and the label shows "A   B". The return on
                    // the last tag ends onActivityResult, which has nothing after this loop.
                    selectTags.forEachIndexed { index, hotTag ->
                        labelBuilder.append(hotTag.id)
                        nameBuilder.append(hotTag.labelContent)
                        tv_select_tag.append(hotTag.labelContent)
                        if (index == (selectTags.size - 1)) {
                            return
                        } else {
                            labelBuilder.append(",")
                            nameBuilder.append(",")
                            tv_select_tag.append("   ")
                        }
                    }
                }
                4 -> {
                    // The label is only displayed. The code is what postBlog sends.
                    val stringExtra = data.getStringExtra("post_permission")
                    permissionCode = data.getStringExtra("post_permission_code")
                    item_post_permission.text = stringExtra
                }
            }
        } else {
            if (resultCode == RESULT_OK && requestCode == 1) {
                if (takePhotoFile != null) {
                    // Same handling as the branch with data: compress, append, and refresh the
                    // adapter.
                    takePhotoFile = CompressHelper.getDefault(this).compressToFile(takePhotoFile!!)
                    choosePics.add(takePhotoFile!!)
                    adapter?.setList(choosePics as ArrayList<File>)
                }
            }
        }
    }

    override fun onDragFinish(isInside: Boolean) {
        // The hide animation sets delete_area to GONE when it ends, and the icon goes back to its
        // normal state.
        delete_area.startAnimation(getHideAnimation())
        delete_icon.setImageResource(R.drawable.ic_edit_delete)
    }

    override fun onDragAreaChange(isInside: Boolean, isIdle: Boolean) {
        // Idle reports change nothing, so the zone keeps its current state.
        if (isIdle) {
            return
        }
        if (isInside) {
            // choosePics becomes the adapter's list, so later counts and the upload follow the
            // adapter's contents and order.
            choosePics = adapter?.getList() as MutableList<File>
            delete_icon.setImageResource(R.drawable.ic_edit_deleted)
            delete_txt.text = mContext.resources.getString(R.string.select_pic_tips1)
            // The enlarge animation keeps its end scale of 1.3, so the zone stays enlarged until
            // getDelHideAnimation brings it back.
            delete_area.startAnimation(getDelShowAnimation())
        } else {
            delete_icon.setImageResource(R.drawable.ic_edit_delete)
            delete_area.startAnimation(getDelHideAnimation())
            delete_txt.text = mContext.resources.getString(R.string.select_pic_tips2)
        }
    }

    override fun onDragStart() {
        // Clears any running hide animation first, so its end listener cannot set the zone to GONE
        // just after it is shown.
        delete_area.clearAnimation()
        delete_area.visibility = View.VISIBLE
        delete_area.startAnimation(getShowAnimation())
    }

    private fun getShowAnimation(): AnimationSet {
        // Grows from 0.8 to full size around the view's centre while fading in, over 150 ms.
        val scaleAnimation = ScaleAnimation(
            0.8f, 1.0f, 0.8f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        val alphaAnimation = AlphaAnimation(0f, 1.0f)

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.duration = 150

        return animationSet
    }

    /**
     * Mirrors the show animation, and its end listener sets delete_area to GONE once the fade
     * ends.
     */
    private fun getHideAnimation(): AnimationSet {
        val scaleAnimation = ScaleAnimation(
            1.0f, 0.8f, 1.0f, 0.8f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        val alphaAnimation = AlphaAnimation(1.0f, 0f)

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.duration = 150
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                delete_area.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {

            }
        })

        return animationSet
    }

    private fun getDelShowAnimation(): ScaleAnimation {
        // fillAfter keeps the 1.3 scale after the animation ends. Without it the zone would snap
        // back to normal size.
        val scaleAnimation = ScaleAnimation(
            1.0f, 1.3f, 1.0f, 1.3f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.fillAfter = true
        scaleAnimation.duration = 150

        return scaleAnimation
    }

    private fun getDelHideAnimation(): ScaleAnimation {
        // No fillAfter is needed here, because the end scale of 1.0 is the view's normal size.
        val scaleAnimation = ScaleAnimation(
            1.3f, 1.0f, 1.3f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 150

        return scaleAnimation
    }

    override fun onPostBlog(data: Any?) {
        // Set first, so a send tap during the delay below does nothing.
        sendSuccess = true
        val qmuiTipDialog = QMUITipDialog.Builder(mContext)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
            .setTipWord(mContext.resources.getString(R.string.post_blog_send))
            .create()

        // The tip is shown only while the activity is alive, because showing a dialog for a
        // finishing or destroyed activity can fail.
        if (!this.isFinishing && !this.isDestroyed) {
            qmuiTipDialog.show()
        }

        // After 1.5 seconds the tip closes and the screen finishes with RESULT_OK, so the caller
        // can reload.
        ImgList.postDelayed(object : Runnable {
            override fun run() {
                qmuiTipDialog.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
            }

        }, 1500)
    }

    override fun afterMenus(menu: Menu?) {
        super.afterMenus(menu)
    }

    override fun onPicClick(view: View, pos: Int) {

    }
}
