/*
 * Shows a swipeable list of MediaEntry items; MediaPagerAdapter builds each one as a photo page or
 * as a video page with a thumbnail and play button. startActivity parcels the entries and start
 * position. onCreate clamps the position, sets up the pager, and keeps an "n/total" indicator in
 * step with page changes. At most one video plays at a time: playingVideoView points at it.
 * stopVideo runs on page change, pause, completion, error, before a new play, and when the video's
 * page is destroyed; it stops playback and restores that page's thumbnail and play button.
 */
package com.valsalio.didi.main.im.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.valsalio.didi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over images and videos. A tap on an image closes it; a video plays from its
 * local file when there is one, else streams from its url.
 */
public class MMPreviewActivity extends AppCompatActivity {
    /**
     * Intent keys shared by startActivity and onCreate.
     */
    private static final String EXTRA_ENTRIES = "mediaEntries";
    private static final String EXTRA_POSITION = "position";
    /**
     * Entry url that callers pass for a group without an avatar.
     */
    private static final String GROUP_AVATAR = "group_avatar";

    private List<MediaEntry> entries;
    private TextView indicatorTextView;
    /**
     * The VideoView now playing, or null when nothing plays; stopVideo clears it.
     */
    private VideoView playingVideoView;

    public static void startActivity(Context context, List<MediaEntry> entries, int current) {
        // Nothing is started for a null context or an empty list, so the activity opens only with
        // at least one entry.
        if (context == null || entries == null || entries.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, MMPreviewActivity.class);
        // Copied into an ArrayList because the extra needs one; each entry goes through
        // MediaEntry's Parcelable code, bitmap included.
        intent.putParcelableArrayListExtra(EXTRA_ENTRIES, new ArrayList<>(entries));
        intent.putExtra(EXTRA_POSITION, current);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mm_preview);
        entries = getIntent().getParcelableArrayListExtra(EXTRA_ENTRIES);
        if (entries == null || entries.isEmpty()) {
            finish();
            return;
        }
        // Clamps the position into range: with 3 entries, 5 becomes 2 and -1 becomes 0.
        int current = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), entries.size() - 1));
        indicatorTextView = findViewById(R.id.indicatorTextView);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MediaPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stopVideo();
                showIndicator(position);
            }
        });
        // Jumps without animation. The indicator is set directly because the listener may not fire
        // for the first page.
        viewPager.setCurrentItem(current, false);
        showIndicator(current);
    }

    private void showIndicator(int position) {
        // A single entry shows no counter; with three entries, the first page shows "1/3".
        if (entries.size() > 1) {
            indicatorTextView.setText((position + 1) + "/" + entries.size());
        } else {
            indicatorTextView.setText("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback and resets the page, so on return the play button
        // shows again.
        stopVideo();
    }

    private void stopVideo() {
        if (playingVideoView != null) {
            playingVideoView.stopPlayback();
            // The VideoView's parent is taken as the page, and the thumbnail, play button and
            // progress bar are found within it.
            View page = (View) playingVideoView.getParent();
            page.findViewById(R.id.thumbnailImageView).setVisibility(View.VISIBLE);
            page.findViewById(R.id.playButton).setVisibility(View.VISIBLE);
            page.findViewById(R.id.loadingProgressBar).setVisibility(View.GONE);
            playingVideoView = null;
        }
    }

    private static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Tries an existing local file, then the url, then the group-avatar marker, which gives a
     * bundled placeholder, and last the thumbnail url as given.
     */
    private void loadImage(MediaEntry entry, ImageView imageView) {
        if (fileExists(entry.getMediaLocalPath())) {
            Glide.with(this).load(new File(entry.getMediaLocalPath())).into(imageView);
        } else if (!TextUtils.isEmpty(entry.getMediaUrl())) {
            Glide.with(this).load(entry.getMediaUrl()).into(imageView);
        } else if (GROUP_AVATAR.equals(entry.getThumbnailUrl())) {
            imageView.setImageResource(R.mipmap.icon_def_group_avatar);
        } else {
            Glide.with(this).load(entry.getThumbnailUrl()).into(imageView);
        }
    }

    private void playVideo(MediaEntry entry, View page) {
        Uri uri;
        // A local path is used only while the file is still on disk; a path to a deleted file
        // falls back to the url.
        if (fileExists(entry.getMediaLocalPath())) {
            uri = Uri.fromFile(new File(entry.getMediaLocalPath()));
        } else if (!TextUtils.isEmpty(entry.getMediaUrl())) {
            uri = Uri.parse(entry.getMediaUrl());
        } else {
            // With neither source, the tap does nothing and the play button stays visible.
            return;
        }
        // Stops any video already playing and restores its page before this one takes over
        // playingVideoView.
        stopVideo();
        VideoView videoView = page.findViewById(R.id.videoView);
        View thumbnail = page.findViewById(R.id.thumbnailImageView);
        View playButton = page.findViewById(R.id.playButton);
        ProgressBar progressBar = page.findViewById(R.id.loadingProgressBar);
        playButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The thumbnail stays visible until the video is prepared, so the page is not blank while
        // loading.
        videoView.setOnPreparedListener(mp -> {
            progressBar.setVisibility(View.GONE);
            thumbnail.setVisibility(View.GONE);
        });
        videoView.setOnCompletionListener(mp -> stopVideo());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and does not call the completion listener.
        videoView.setOnErrorListener((mp, what, extra) -> {
            stopVideo();
            return true;
        });
        // Set before start, so a page change or pause during loading can still stop this video.
        playingVideoView = videoView;
        videoView.setVideoURI(uri);
        videoView.start();
    }

    private class MediaPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MediaEntry entry = entries.get(position);
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View page;
            // Type 1 builds a video page; any other value is shown as a photo.
            if (entry.getType() == 1) {
                page = inflater.inflate(R.layout.preview_video_page, container, false);
                ImageView thumbnail = page.findViewById(R.id.thumbnailImageView);
                // An in-memory bitmap comes first and the url is loaded only without one; with
                // neither, the thumbnail keeps whatever the layout gives it.
                if (entry.getThumbnail() != null) {
                    thumbnail.setImageBitmap(entry.getThumbnail());
                } else if (!TextUtils.isEmpty(entry.getThumbnailUrl())) {
                    Glide.with(MMPreviewActivity.this).load(entry.getThumbnailUrl()).into(thumbnail);
                }
                final View videoPage = page;
                page.findViewById(R.id.playButton).setOnClickListener(v -> playVideo(entry, videoPage));
            } else {
                page = inflater.inflate(R.layout.preview_photo_page, container, false);
                ImageView photo = page.findViewById(R.id.photoImageView);
                loadImage(entry, photo);
                photo.setOnClickListener(v -> finish());
            }
            // The page view is itself the key object, which matches the identity check in
            // isViewFromObject.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View page = (View) object;
            // Stops playback only when the page being destroyed holds the playing video, so a
            // video on another page keeps playing.
            if (playingVideoView != null && playingVideoView.getParent() == page) {
                stopVideo();
            }
            container.removeView(page);
        }
    }
}
