/*
 * Runs a full-screen camera preview and returns either a saved JPEG or a recorded MP4 to the
 * caller. The camera is opened when the preview surface appears, and again on each resume while
 * the surface exists. It is released when the surface goes or the activity pauses, so openCamera
 * and releaseCamera pair up through the camera field. A tap sends takePhoto's save to a worker
 * thread and comes back on the UI thread. A long press lends the unlocked camera to a
 * MediaRecorder until the finger lifts, the 15-second limit passes or the activity pauses. The
 * busy flag and a non-null mediaRecorder keep a photo, a recording and a camera switch from
 * overlapping.
 */
package com.valsalio.didi.main.im.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valsalio.didi.R;
import com.valsalio.didi.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * In-app camera of the chat screen: a tap takes a photo, holding the button records a video until
 * it is released. The result carries the file in "path" and "take_photo" (true for a photo).
 */
public class TakePhotoActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String TAG = "TakePhotoActivity";
    /**
     * Recordings shorter than this are deleted with a hint instead of being returned. The time
     * counts from the moment start() succeeded.
     */
    private static final long MIN_VIDEO_MILLIS = 1000;
    /**
     * Once this much time has passed, the ticker ends the recording and sends it.
     */
    private static final long MAX_VIDEO_MILLIS = 15 * 1000;

    private SurfaceHolder surfaceHolder;
    private TextView recordTimeTextView;
    private TextView hintTextView;
    private Button captureButton;

    private Camera camera;
    /**
     * Camera id to open; switchCamera flips it between the back and front constants, which are
     * used directly as ids.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Angle given to setDisplayOrientation, recomputed on each open; it is reused to rotate saved
     * photos and as the video orientation hint.
     */
    private int displayOrientation;
    /**
     * True while the preview surface exists, so onResume only opens the camera when there is a
     * surface to attach the preview to.
     */
    private boolean surfaceReady;
    /**
     * True from takePicture until its save has finished; meanwhile it blocks a second photo, a
     * recording and a camera switch. openCamera resets it.
     */
    private boolean busy;

    /**
     * Non-null from the start of a recording until releaseRecorder; the touch listener, onPause
     * and the guards use it as the "recording" flag.
     */
    private MediaRecorder mediaRecorder;
    private File videoFile;
    private long recordStartTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 500 ms on the main looper while recording and shows mm:ss; at 61 500 ms
     * elapsed it shows 01:01. Once the elapsed time reaches MAX_VIDEO_MILLIS it ends and sends the
     * recording instead of reposting.
     */
    private final Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - recordStartTime;
            recordTimeTextView.setText(String.format(Locale.US, "%02d:%02d", elapsed / 60000, elapsed / 1000 % 60));
            if (elapsed >= MAX_VIDEO_MILLIS) {
                stopRecording(true);
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_take_photo);
        SurfaceView surfaceView = findViewById(R.id.previewSurfaceView);
        recordTimeTextView = findViewById(R.id.recordTimeTextView);
        hintTextView = findViewById(R.id.hintTextView);
        captureButton = findViewById(R.id.captureButton);
        surfaceHolder = surfaceView.getHolder();
        // From here on, surfaceCreated and surfaceDestroyed drive opening and releasing the
        // camera.
        surfaceHolder.addCallback(this);

        findViewById(R.id.cancelTextView).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.switchCameraTextView).setOnClickListener(v -> switchCamera());
        captureButton.setOnClickListener(v -> takePhoto());
        // Returning true consumes the long press, so the click listener does not also take a photo
        // when the finger lifts.
        captureButton.setOnLongClickListener(v -> {
            startRecording();
            return true;
        });
        captureButton.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            // Lifting or cancelling the touch ends a recording started by the long press; without
            // a recorder the event passes on as an ordinary tap.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mediaRecorder != null) {
                stopRecording(true);
            }
            // false keeps the button's own click and long-click handling
            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start the surface may not exist yet; surfaceCreated opens the camera then.
        if (surfaceReady) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With send false, a recording cut short by leaving the screen is deleted rather than
        // returned, and no toast is shown.
        if (mediaRecorder != null) {
            stopRecording(false);
        }
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    /**
     * Returns at once when a camera is already open. If opening fails, a toast is shown and camera
     * stays null, which keeps photo and recording disabled. Errors in parameters or preview are
     * only logged and the camera stays open.
     */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open camera " + cameraId, e);
            Toast.makeText(this, R.string.conv_camera_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (camera == null) {
            return;
        }
        // The angle depends on both the screen rotation and the chosen camera, so it is recomputed
        // on every open, including after a switch.
        displayOrientation = computeDisplayOrientation();
        camera.setDisplayOrientation(displayOrientation);
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Continuous picture focus is chosen only where the camera lists it; otherwise the
            // camera's default mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            parameters.setRotation(displayOrientation);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "camera parameters", e);
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "preview", e);
        }
        // A freshly opened camera starts idle, which clears a busy flag left by a photo that a
        // pause interrupted.
        busy = false;
    }

    private void releaseCamera() {
        if (camera != null) {
            // stopPreview may throw on a camera in a bad state; the error is ignored so that
            // release still runs and the field is cleared for the next openCamera.
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Degrees that turn the sensor image upright for the current screen rotation.
     */
    private int computeDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Maps the surface rotation constants to degrees; ROTATION_0 falls to the default and
        // stays at 0.
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // For the front camera the angle is counted the other way: a sensor at 270 with the screen
        // at rotation 0 gives (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For the back camera, a sensor at 90 with the screen turned to 90 gives (90 - 90 + 360) %
        // 360 = 0; adding 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    private void switchCamera() {
        // A switch is refused while recording, while a photo is being saved, or on a device with
        // fewer than two cameras.
        if (mediaRecorder != null || busy || Camera.getNumberOfCameras() < 2) {
            return;
        }
        releaseCamera();
        // The new camera's orientation is recomputed inside openCamera.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    private void takePhoto() {
        if (camera == null || busy || mediaRecorder != null) {
            return;
        }
        // busy is set before takePicture so a second tap cannot start another capture. It is
        // cleared on the UI thread after the save, or here if takePicture throws.
        busy = true;
        try {
            // The JPEG callback starts a worker thread for decoding, rotating and writing, which
            // keeps that work off the callback's thread; the result comes back through
            // runOnUiThread.
            camera.takePicture(null, null, (data, cam) -> new Thread(() -> {
                File file = savePhoto(data);
                runOnUiThread(() -> {
                    busy = false;
                    if (file == null) {
                        Toast.makeText(this, R.string.conv_capture_failed, Toast.LENGTH_SHORT).show();
                        // The preview stops after takePicture, so it is restarted to allow another
                        // try; a pause may have released the camera in the meantime.
                        if (camera != null) {
                            camera.startPreview();
                        }
                    } else {
                        finishWithResult(file, true);
                    }
                });
            }).start());
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture", e);
            busy = false;
        }
    }

    /**
     * Writes the JPEG upright into the photo folder, or returns null.
     */
    private File savePhoto(byte[] data) {
        File dir = new File(Config.PHOTO_SAVE_DIR);
        // A missing folder that cannot be created gives null, which the caller shows as a capture
        // failure.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Data that does not decode as a bitmap is written as received, without rotation.
            if (bitmap == null) {
                os.write(data);
                return file;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // Same angle as the preview, counted the other way for the front camera: a
            // displayOrientation of 90 turns a front photo by 270 and a back photo by 90.
            int degrees = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - displayOrientation) % 360 : displayOrientation;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the source itself, and recycling it then would destroy
                // the bitmap about to be saved.
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            bitmap.recycle();
            return file;
        } catch (IOException e) {
            Log.e(TAG, "save photo", e);
            // A partly written file is removed so that no broken image stays in the folder.
            file.delete();
            return null;
        }
    }

    /**
     * Hands the open camera to a MediaRecorder that writes an MP4 into the video folder. Does
     * nothing without a camera, during a photo, during a recording, or when the folder cannot be
     * created.
     */
    private void startRecording() {
        if (camera == null || busy || mediaRecorder != null) {
            return;
        }
        File dir = new File(Config.VIDEO_SAVE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        mediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // MediaRecorder requires this order: sources before setProfile, the output and hints
            // before prepare, and prepare before start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses 480p where the camera offers it, otherwise the device's lowest profile.
            int quality = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW;
            mediaRecorder.setProfile(CamcorderProfile.get(cameraId, quality));
            mediaRecorder.setOutputFile(videoFile.getPath());
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // Same angle rule as for saved photos, stored as a hint so that players show the video
            // upright.
            mediaRecorder.setOrientationHint(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - displayOrientation) % 360 : displayOrientation);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start recording", e);
            // On any failure the recorder is freed, the camera is locked again and the empty file
            // is removed, so another attempt can start from a clean state.
            releaseRecorder();
            videoFile.delete();
            Toast.makeText(this, R.string.conv_capture_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The start time is taken only after start() succeeds, so the ticker and the
        // minimum-length check both count from the real start.
        recordStartTime = SystemClock.elapsedRealtime();
        hintTextView.setVisibility(View.INVISIBLE);
        recordTimeTextView.setVisibility(View.VISIBLE);
        handler.post(recordTicker);
    }

    /**
     * Ends the recording; with send the video is returned when it is long enough.
     */
    private void stopRecording(boolean send) {
        // The ticker is removed first so it cannot call stopRecording again after the recorder is
        // gone.
        handler.removeCallbacks(recordTicker);
        recordTimeTextView.setVisibility(View.GONE);
        hintTextView.setVisibility(View.VISIBLE);
        long duration = SystemClock.elapsedRealtime() - recordStartTime;
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was recorded yet
            stopped = false;
        }
        // The recorder is released whether or not stop succeeded, which also locks the camera back
        // for the preview.
        releaseRecorder();
        // All three conditions must hold: a send was asked for, stop succeeded, and the recording
        // lasted at least 1000 ms. A 600 ms press is deleted and shows the too-short toast.
        if (send && stopped && duration >= MIN_VIDEO_MILLIS) {
            finishWithResult(videoFile, false);
            return;
        }
        videoFile.delete();
        // The toast only appears when the user ended the recording; one dropped by onPause ends
        // silently.
        if (send) {
            Toast.makeText(this, R.string.conv_record_too_short, Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // lock() can throw, for example when the camera was never unlocked; the error is ignored.
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * This is the only path that returns RESULT_OK; the cancel button returns RESULT_CANCELED with
     * no data.
     */
    private void finishWithResult(File file, boolean photo) {
        Intent data = new Intent();
        data.putExtra("path", file.getPath());
        data.putExtra("take_photo", photo);
        setResult(RESULT_OK, data);
        finish();
    }
}
