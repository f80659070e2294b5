/*
 * Builds the app's share flows. The main flow opens a three-entry grid dialog once storage
 * permissions are granted. The first entry opens the in-app contact relay screen. The other two
 * entries render the content to an image, insert it into MediaStore, and hand the resulting Uri
 * either to the blog post screen or to a system chooser. Several paths cast the Context to
 * Activity or BaseActivity, so callers must pass one. Because this is a singleton object, the
 * mutable url field is shared by every caller: showShareDialog overwrites it, and the text share
 * reads whatever value it holds at that moment.
 */
package com.valsalio.didi.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.view.Window

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.contact.RelayContactFriendsActivity
import com.valsalio.didi.main.opinion.PostBlogActivity
import com.valsalio.didi.main.opinion.fragments.ShareView
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.permission.Permission
import com.valsalio.didi.permission.UsesPermission
import com.valsalio.didi.view.MyGridShareDialog
import com.valsalio.didi.view.ShareImgAlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder

object ShareUtil {

    private var shareDialog: ShareImgAlertDialog? = null

    /**
     * Request code passed to startActivityForResult by the image chooser paths, so the calling
     * Activity can match it in onActivityResult.
     */
    const val REQUEST_SHARE_CODE = 666

    /**
     * popTextItem and popImgItem are parallel arrays: index i of each describes grid cell i. The
     * when branches in showShareDialog depend on this order (0 contacts, 1 opinion, 2 more apps),
     * and the array size sets the cell width.
     */
    private val popTextItem: Array<Int> = arrayOf(R.string.didi_friend,
            R.string.didi_opinion,
            R.string.more_app)

    private val popImgItem: Array<Int> = arrayOf(
            R.drawable.ic_invite_share_contacts,
            R.drawable.ic_invite_share_opinion,
            R.drawable.ic_invite_share_more)

    /**
     * Built once, when the object is first initialized, from the invite code, user id, language
     * and nickname at that moment. It does not follow later changes to those values, and the
     * one-argument URLEncoder.encode uses the platform default charset.
     */
    private var url = "https://phone.app.example/#/invite/personal?inviteCode=" + SpUtil.getInviteCode() + "&userId=" + SpUtil.getUserId() + "&language=" + AppLanguageUtils.getHttpHeardLanguage() + "&category=fgg" + "&nickName=" + URLEncoder.encode(SpUtil.readUserBean().nickName)

    /**
     * Captures the window's decor view drawing cache and crops it to the rectangle the given view
     * occupies on screen. The height and width are clamped when the view runs past the bottom or
     * right edge of the capture. Returns null when no drawing cache is available.
     */
    fun getBitmap(currentWindow: Window, view: View): Bitmap? {
        var bmp: Bitmap? = null

        var decorview: View = currentWindow.decorView//获取活动的最顶端内容
        // The cache must be enabled and then built before drawingCache returns a bitmap of the
        // current contents.
        decorview.isDrawingCacheEnabled = true
        decorview.buildDrawingCache()
        bmp = decorview.drawingCache

        if (bmp != null) {
            // 获取视图在屏幕中的位置。
            val width: Int = view.width
            val heigh: Int = view.height
            val locations = IntArray(2)
            view.getLocationOnScreen(locations)
            var heighs = heigh
            // Example: a view at y=1800 with height 300 on a 1920-pixel capture gives 2100 > 1920,
            // so heighs = 300 - 180 = 120.
            if (locations[1] + heigh > bmp.height) {
                if (locations[1] + heigh != bmp.height)
                    heighs = heigh - (locations[1] + heigh - bmp.height)
            }
            var widths: Int = width
            // Example: a view at x=100 with width 1000 on a 1080-pixel capture gives widths = 1080
            // - 100 = 980.
            if (locations[0] + width > bmp.width) {
                widths = bmp.width - locations[0]
            }
            // The offsets must be non-negative and the crop must fit inside bmp, or createBitmap
            // throws IllegalArgumentException.
            bmp = Bitmap.createBitmap(bmp, locations[0], locations[1], widths, heighs)
            decorview.isDrawingCacheEnabled = false
        }

        return bmp
    }

    /**
     * Returns an empty Intent instead of throwing when the bitmap is null or building the chooser
     * fails for any reason, including a Context that is not an Activity.
     */
    fun shareImg(context: Context, bitmap: Bitmap?): Intent {
        return if (bitmap == null)
            Intent()
        else {
            try {
                parseShareIntent(context as Activity, bitmap)
            } catch (e: Exception) {
                Intent()
            }
        }
    }

    /**
     * Each call adds a new image to the MediaStore gallery and parses the content URI string it
     * returns. The result is null when the bitmap is null or the insert returns null.
     */
    fun parseUri(context: Context, bitmap: Bitmap?): Uri? {
        return if (bitmap == null)
            null
        else {
            android.provider.MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, null, null)?.let { Uri.parse(it) }
        }
    }

    private fun parseShareIntent(context: Activity, bitmap: Bitmap): Intent {
        // A null result from insertImage makes Uri.parse throw; shareImg catches that.
        val uri: Uri =
                Uri.parse(MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, null, null))
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)

            type = "image/*"
        }
        return Intent.createChooser(intent, "")
    }

    /**
     * Writes bm as a PNG at quality 100 into dir and returns the absolute path, or an empty string
     * on IOException. The file name uses SystemClock.currentThreadTimeMillis, which is the
     * thread's CPU time, not wall-clock time. A null bm still leaves an empty file whose path is
     * returned.
     */
    private fun saveBitmap(bm: Bitmap?, dir: String): String {
        try {
            val file = File(dir, "didi_${SystemClock.currentThreadTimeMillis()}.png")
            if (file.exists()) {
                file.delete()
            } else {
                val parentFile = file.parentFile
                if (parentFile != null && parentFile.exists()) {
                    file.createNewFile()
                } else {
                    parentFile?.mkdirs()
                    file.createNewFile()
                }
            }
            val out = FileOutputStream(file)
            bm?.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            return file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""

    }

    /**
     * Reports taskCode to the server on the IO scheduler and observes on the main thread. The
     * empty onSuccess ignores the reply; any error handling is whatever BaseObserver does.
     */
    fun shareSuccess(taskCode: String) {
        RetrofitClient.get().retrofit.create(
                ApiService::class.java
        ).postShareSuccess(taskCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                    }

                })
    }

    fun showShareDialog(context: Context,
                        isBlogShare: Boolean = false,
                        shareView: View?,
                        shareBean: SquareList.RowsBean?, taskCode: String?) {
        val context1 = context

        // Overwrites the shared url for every later reader, including shareOtherAppUrl.
        this.url = "https://phone.app.example/#/share/opinion"


        // With three items, each cell is one third of the screen width.
        val myGridShareDialog = MyGridShareDialog(context, DeviceUtil.getScreenWidth() / popImgItem.size, 0, popImgItem, popTextItem, object : MyGridShareDialog.OnItemClick {
            override fun setOnItemClick(index: Int) {
                // The share is reported on every item tap, before the chosen action runs, whatever
                // the index.
                if (!taskCode.isNullOrEmpty()) {
                    shareSuccess(taskCode)
                }
                when (index) {
                    0 -> jumpShareCard(context1, isBlogShare, shareBean)
                    // Entries 1 and 2 continue only if saveImg produces a Uri; otherwise the tap
                    // has no further effect.
                    1 -> saveImg(context1, isBlogShare, shareView, shareBean,
                                    object : SaveImgListener {
                                        override fun onSaveImgSuccessListener(uri: Uri) {
                                            jumpPostBlog(context1, uri)
                                        }
                                    })
                    2 -> saveImg(context1, isBlogShare, shareView, shareBean,
                                    object : SaveImgListener {
                                        override fun onSaveImgSuccessListener(uri: Uri) {
                                            shareOtherImgAppUrl(context1, uri)
                                        }
                                    })
                }
            }
        })

        // The dialog is shown once the storage permissions are granted
        object : UsesPermission(context as Activity, *arrayOf(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)) {
            override fun onTrue(lowerPermissions: ArrayList<String>) {
                myGridShareDialog.show()
            }

            // Denial is ignored, so the dialog simply never appears.
            override fun onFalse(rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {
            }

            override fun onComplete(resolvePermissions: ArrayList<String>, lowerPermissions: ArrayList<String>, rejectFinalPermissions: ArrayList<String>, rejectPermissions: ArrayList<String>, invalidPermissions: ArrayList<String>) {

            }

        }
    }

    /**
     * Second grid for an image that already has a Uri. Each entry first dismisses the passed
     * dialog, then routes the Uri to the relay screen, the post screen, or a chooser.
     */
    private fun showImgShareApp(context: Context, imgUrl: Uri, dialog: ShareImgAlertDialog,
                                blogShare: Boolean, shareBean: SquareList.RowsBean?) {
        val posIcon: Array<Int> = arrayOf(R.drawable.ic_invite_share_contacts,
                R.drawable.ic_invite_share_opinion,
                R.drawable.ic_invite_share_more)

        val posText: Array<Int> = arrayOf(R.string.didi_friend,
                R.string.didi_opinion,
                R.string.more_app)
        MyGridShareDialog(context, DeviceUtil.getScreenWidth() / 3, 0, posIcon, posText, object : MyGridShareDialog.OnItemClick {
            override fun setOnItemClick(index: Int) {
                when (index) {
                    0 -> {
                        dialog.dismiss()
                        jumpShareImg(context, imgUrl)
                    }

                    1 -> {
                        dialog.dismiss()
                        jumpPostBlog(context, imgUrl)
                    }

                    2 ->
                        run {
                            dialog.dismiss();
                            val intent = Intent().apply {
                                action = Intent.ACTION_SEND
                                type = "image/*"
                                putExtra(Intent.EXTRA_STREAM, imgUrl)
                            }
                            val shareActivity = Intent.createChooser(intent, context.getString(R.string.share))
                            (context as Activity).startActivityForResult(shareActivity, REQUEST_SHARE_CODE)
                        }

                }
            }

        }).show()
    }

    /**
     * Picks the image source. A blog share renders shareBean offscreen through ShareView.
     * Otherwise shareView is saved through ImageSaveUtil under a name built from the nickname. The
     * listener fires only when a non-null Uri results, so a missing bean or view, or a failed
     * insert, ends silently.
     */
    internal fun saveImg(context: Context, isBlogShare: Boolean = false,
                         shareView: View?,
                         shareBean: SquareList.RowsBean?, listener: SaveImgListener) {
        if (isBlogShare) {
            if (shareBean != null) {
                val postView = ShareView(context)
                postView.info = shareBean
                val parseUri = parseUri(context, postView.createImage())
                if (parseUri != null)
                    listener.onSaveImgSuccessListener(parseUri)
            }

        } else {
            if (shareView != null)
                ImageSaveUtil.toSaveQrImg(context, shareView,
                        SpUtil.readUserBean().nickName + "shareInvitation",
                        object : ImageSaveUtil.CallBack {
                            override fun sure(uri: Uri?, path: String?) {
                                if (uri != null)
                                    listener.onSaveImgSuccessListener(uri)
                            }
                        })
        }
    }

    internal fun jumpShareCard(context: Context, blogShare: Boolean,
                               shareBean: SquareList.RowsBean?) {
        val jumpIntent = Intent(context, RelayContactFriendsActivity::class.java)
        val bundle = Bundle()
        // The blog case puts its extras directly on the intent, while the card flag goes into the
        // bundle. putExtras merges that bundle, so in the blog case the empty bundle adds nothing.
        if (blogShare) {
            jumpIntent.putExtra("share_blog", true)
            shareBean?.let {
                jumpIntent.putExtra("extra_blog_detail", it)
            }
        } else
            bundle.putBoolean("share_card", true)
        jumpIntent.putExtras(bundle)
        context.startActivity(jumpIntent)
    }

    /**
     * Passes the image Uri under "post_file" for the post screen to read.
     */
    internal fun jumpPostBlog(context: Context, uri: Uri) {
        val postIntent = Intent(context, PostBlogActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("post_file", uri)
        postIntent.putExtras(bundle)
        context.startActivity(postIntent)
    }

    /**
     * Requires a BaseActivity and uses its two-argument startActivity with the share_img flag and
     * the Uri under "post_file".
     */
    internal fun jumpShareImg(context: Context, uri: Uri) {
        val jumpIntent = Bundle().apply {
            putBoolean("share_img", true)
            putParcelable("post_file", uri)
        }
        (context as BaseActivity).startActivity(RelayContactFriendsActivity::class.java,
                jumpIntent)
    }

    /**
     * Text share: the formatted string receives the nickname first and the current url second.
     */
    private fun shareOtherAppUrl(context: Context, uri: Uri) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT,
                    String.format(context.getString(R.string.personal_invitation_friend_share_content), SpUtil.readUserBean().nickName, url))
        }
        val shareActivity = Intent.createChooser(intent, context.getString(R.string.share))
        context.startActivity(shareActivity)
    }


    /**
     * Opens a system chooser for the image Uri. It requires an Activity so the result comes back
     * with REQUEST_SHARE_CODE.
     */
    internal fun shareOtherImgAppUrl(context: Context, uri: Uri) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "image/*"

            putExtra(Intent.EXTRA_STREAM, uri)
        }
        val shareActivity = Intent.createChooser(intent, context.getString(R.string.share))

        (context as Activity).startActivityForResult(shareActivity, REQUEST_SHARE_CODE)
    }

    /**
     * Callback that saveImg invokes only once a non-null image Uri exists.
     */
    interface SaveImgListener {
        fun onSaveImgSuccessListener(uri: Uri)
    }
}
