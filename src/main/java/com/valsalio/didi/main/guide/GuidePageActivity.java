/*
 * Shows the first-launch guide as a ViewPager of pages. Each page is built from the same index of
 * five parallel lists: background, top image, dot image and two strings. Every page but the last
 * hides its button. On the last page, tapping the button clears the first-time-login flag, opens
 * the login screen and finishes this activity. The base context is wrapped with the saved app
 * language, so the guide strings resolve in that language.
 */
package com.valsalio.didi.main.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valsalio.didi.R;
import com.valsalio.didi.main.login.LoginActivity;
import com.valsalio.didi.utils.AppLanguageUtils;
import com.valsalio.didi.utils.SpUtil;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuidePageActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every later getString call reads resources in the language
        // stored through SpUtil.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, SpUtil.getAppLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setTransparentForImageView(this, null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        initView();
    }

    protected void initView() {
        ViewPager viewPager = findViewById(R.id.guide_page_vp);
        // The pages are built once here, and the adapter receives the finished list.
        viewPager.setAdapter(new ViewsPagerAdapter<View>(getGuidePageImage()));
    }

    //返回View集合
    private List<View> getGuidePageImage() {
        List<Integer> imageList = getItemImageResources();
        List<Integer> topList = getTopResources();
        List<Integer> dotList = getDotResources();
        List<String> text1 = getText1();
        List<String> text2 = getText2();
        List<View> viewList = new ArrayList<>();

        // All five lists are read by the same index and must be the same length. With three
        // entries, this loop builds pages 0 and 1, and page 2 is built below. With an empty image
        // list, i becomes -1 and get throws.
        for (int i = 0; i < imageList.size() - 1; i++) {
            GuidePageItemView itemView = new GuidePageItemView(this);
            itemView.getGuideButton().setVisibility(View.INVISIBLE);
            itemView.setResource(imageList.get(i), topList.get(i), dotList.get(i), text1.get(i), text2.get(i));
            viewList.add(itemView);
        }
        int i = imageList.size() - 1;
        GuidePageItemView imageView = new GuidePageItemView(this);
        imageView.setResource(imageList.get(i), topList.get(i), dotList.get(i), text1.get(i), text2.get(i));
        imageView.getGuideButton().setVisibility(View.VISIBLE);
        imageView.setGuidePageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the flag marks the guide as seen. finish removes this activity, so
                // pressing Back on the login screen does not return here.
                SpUtil.setFirstTimeLogin(false);
                startActivity(new Intent(GuidePageActivity.this, LoginActivity.class));
                finish();
            }
        });
        viewList.add(imageView);
        return viewList;
    }

    //导航页semg图片
    private List<Integer> getItemImageResources() {
        List<Integer> imageResources = new ArrayList<>();
        imageResources.add(R.drawable.bg_guide_1);
        imageResources.add(R.drawable.ic_guide_2);
        imageResources.add(R.drawable.bg_guide_3);
        return imageResources;
    }

    //导航页semg图片
    private List<Integer> getTopResources() {
        List<Integer> imageResources = new ArrayList<>();
        imageResources.add(R.drawable.ic_guide_top_1);
        imageResources.add(R.drawable.ic_guide_top_2);
        imageResources.add(R.drawable.ic_guide_top_3);
        return imageResources;
    }

    //导航页semg图片
    private List<Integer> getDotResources() {
        List<Integer> imageResources = new ArrayList<>();
        imageResources.add(R.drawable.ic_guide_dot_1);
        imageResources.add(R.drawable.ic_guide_dot_2);
        imageResources.add(R.drawable.ic_guide_dot_3);
        return imageResources;
    }

    //导航页文本1
    private List<String> getText1() {
        // Strings are read through the language-wrapped context set in attachBaseContext.
        List<String> text = new ArrayList<>();
        text.add(getString(R.string.tv_guide_1_1));
        text.add(getString(R.string.tv_guide_2_1));
        text.add(getString(R.string.tv_guide_3_1));
        return text;
    }


    //导航页文本2
    private List<String> getText2() {
        List<String> text = new ArrayList<>();
        text.add(getString(R.string.tv_guide_1_2));
        text.add(getString(R.string.tv_guide_2_2));
        text.add(getString(R.string.tv_guide_3_2));
        return text;
    }
}
