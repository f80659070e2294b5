/*
 * Requests Android runtime permissions for an activity and reports one combined result through a
 * callback. create wraps the activity, permission stores the names, and request must follow
 * permission. request switches to the main thread and checks every name. If all are granted it
 * reports success at once; otherwise a headless fragment, found or added by tag, asks the
 * platform. The fragment keeps a one-shot subject per request code, and the platform result is
 * pushed into that subject and forwarded to the listener on the main thread.
 */
package com.valsalio.didi.help

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.SparseArray
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.UnicastSubject
import java.util.Objects

class PermissionHelper private constructor(private val activity: AppCompatActivity) {

    private var permissions: Array<out String>? = null

    private var onPermissionsResult: OnPermissionsResult? = null

    companion object {
        private var TAG = "RxPermissions"

        /**
         * Returns true only if every named permission is granted and stops at the first one that
         * is not; with no names given it returns true.
         */
        fun checkPermission(context: Context, vararg permissions: String): Boolean {
            var isAllPermission = true
            for (it in permissions) {
                if (ActivityCompat.checkSelfPermission(context, it)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    isAllPermission = false
                    break
                }
            }
            return isAllPermission
        }

        fun create(activity: AppCompatActivity): PermissionHelper {
            Objects.requireNonNull(activity, "Activity Is Null")
            return PermissionHelper(activity)
        }
    }

    private fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    fun permission(vararg permissions: String): PermissionHelper {
        this.permissions = permissions
        return this
    }

    /**
     * permission must be called first, because requestInner dereferences the stored names with !!.
     * The fragment work runs on the main thread, where fragment transactions are performed.
     */
    fun request(listener: OnPermissionsResult) {
        if (isMainThread()) {
            requestInner(listener)
        } else {
            activity.runOnUiThread {
                requestInner(listener)
            }
        }
    }

    private fun requestInner(listener: OnPermissionsResult) {
        // Kept in a field, so a later request on the same helper replaces the earlier listener.
        onPermissionsResult = listener
        var isAllGranted = true
        for (permission in permissions!!) {
            val granted =
                ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                isAllGranted = false
                break
            }
        }
        if (!isAllGranted) {
            with(getFragment(activity)) {
                // UnicastSubject buffers the result until its single subscriber arrives, so
                // subscribing after request still receives an answer that comes back early.
                val code = getRequestCode()
                request(permissions!!, code)
                getSubject(code).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { onPermissionsResult?.onResult(it) },
                    Functions.emptyConsumer<Any>()
                )
            }
        } else if (onPermissionsResult != null) {
            // Everything is already granted: report the result without asking
            val permission =
                Permission(permissions!!, IntArray(permissions!!.size).apply { fill(0) },
                    BooleanArray(permissions!!.size).apply {
                        permissions!!.indices.forEach {
                            this[it] = ActivityCompat.shouldShowRequestPermissionRationale(
                                activity, permissions!![it]
                            )
                        }

                    }).apply { isGranted = true }
            activity.runOnUiThread { onPermissionsResult!!.onResult(permission) }
        }
    }

    /**
     * Reuses the fragment stored under TAG if one exists. Otherwise it adds a new one, and
     * executePendingTransactions attaches it before requestPermissions is called on it.
     */
    private fun getFragment(a: AppCompatActivity): PermissionFragment {
        val manager = a.supportFragmentManager
        val permissionFragment =
            manager.findFragmentByTag(TAG) as PermissionFragment?
                ?: return PermissionFragment().apply {
                    manager.beginTransaction().add(this, TAG)
                        .commitAllowingStateLoss()
                    manager.executePendingTransactions()
                }
        return permissionFragment
    }

    interface OnPermissionsResult {
        fun onResult(permission: Permission)
    }

    class Permission(
        var permissions: Array<out String>,
        var grantResults: IntArray,
        var showRationale: BooleanArray
    ) {
        var isGranted = false
    }

    class PermissionFragment : Fragment() {
        private var requestCode = 0

        // Request codes wrap around to stay within 16 bits
        fun getRequestCode(): Int = if (requestCode >= 65535) {
            requestCode = 0
            ++requestCode
        } else ++requestCode

        private val mSubjects = SparseArray<UnicastSubject<Permission>>()
        /**
         * Only returns a subject stored by request for the same code; after the result is
         * delivered, the code is removed.
         */
        fun getSubject(requestCode: Int): UnicastSubject<Permission> {
            return mSubjects.get(requestCode)
        }

        fun request(permissions: Array<out String>, requestCode: Int) {
            UnicastSubject.create<Permission>().also {
                // Stored before requestPermissions so that the result callback can find the
                // subject.
                mSubjects.put(requestCode, it)
                requestPermissions(permissions, requestCode)
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Retaining the instance keeps mSubjects, and so any pending requests, across
            // configuration changes.
            retainInstance = true
        }

        override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>,
            grantResults: IntArray
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // Rationale flags are read after the user has answered, one for each returned
            // permission.
            val showRequestPermissionRationale = BooleanArray(permissions.size)
            for (i in permissions.indices)
                showRequestPermissionRationale[i] =
                    shouldShowRequestPermissionRationale(permissions[i])
            onRequestPermissionsResult(
                requestCode, permissions,
                grantResults,
                showRequestPermissionRationale
            )
        }

        internal fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray,
            showRationale: BooleanArray
        ) {
            val permission = Permission(permissions, grantResults, showRationale)
            permission.isGranted = grantResults.isNotEmpty()
            // If grantResults is empty, isGranted is false.
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permission.isGranted = false
                    break
                }
            }
            // The subject is removed before it emits, so each code delivers at most once, and
            // codes without a subject are ignored.
            mSubjects.get(requestCode)?.let {
                mSubjects.remove(requestCode)
                it.onNext(permission)
                it.onComplete()
            }
        }

        internal fun isGranted(permission: String): Boolean {
            // requireNonNull throws if the fragment is not attached to an activity.
            return ActivityCompat.checkSelfPermission(
                Objects.requireNonNull<FragmentActivity>(activity),
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }

        @RequiresApi(Build.VERSION_CODES.M)
        internal fun isRevoked(permission: String): Boolean {
            // isPermissionRevokedByPolicy exists from API 23, which the annotation requires.
            return Objects.requireNonNull<FragmentActivity>(activity).packageManager.isPermissionRevokedByPolicy(
                permission,
                activity!!.packageName
            )
        }
    }
}
