/*
 * Shows one section's SeekhelpFragment at a time inside R.id.detail_container, on a swipe-back
 * screen built from the "module" and SECTION_DATA extras of the launching intent. onCreate builds
 * the first fragment and caches it by section id. switchSection then reuses a cached fragment or
 * builds a new one, and swaps it in with a slide animation. The map, currentFragment and currentId
 * are shared by both paths and always name the section on screen. finish adds a slide-out exit.
 */
package com.alsavo.app.mc4;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alsavo.app.mc4.bean.SeekhelpSectionBean;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.interfaces.DDHomeEvent;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseSimpleActivity;
import com.alsavo.ui.slide.SwipeBackLayout;

import java.util.HashMap;

public class SeekhelpSectionActivity extends DDBaseSimpleActivity implements DDHomeEvent {
    private DDModule module;
    private HashMap<String, Fragment> fragments;
    private SeekhelpFragment currentFragment;
    private String currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(this, null);
        swipeBackLayout.attachToActivity(this);
        // Color 0 is fully transparent, so the window itself draws no background behind the
        // swipe-back layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dd_detail_layout);
        module = (DDModule) getIntent().getSerializableExtra("module");
        SeekhelpSectionBean bean = (SeekhelpSectionBean) getIntent().getSerializableExtra(
                SeekhelpUtil.SECTION_DATA);
        // The SECTION_DATA extra must be present; a missing bean throws a NullPointerException
        // here.
        currentId = bean.id;
        fragments = new HashMap<String, Fragment>();
        // These changes to module happen before it is put into any fragment's arguments. Every
        // fragment made later gets the same changed object.
        module.uiPaddingBottom = 0;
        module.navBar.navLeftComponent = 3;
        currentFragment = new SeekhelpFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("module", module);
        bundle.putSerializable(SeekhelpUtil.SECTION_DATA, bean);
        currentFragment.setArguments(bundle);
        // The cache is keyed by section id, so returning to a section reuses this same instance
        // rather than building another.
        fragments.put(currentId, currentFragment);
        // Only a fresh start adds the fragment. After recreation the fragment manager has already
        // restored one into the container, and adding another would stack a second fragment there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.detail_container, currentFragment)
                    .commit();
        } else {
            // A recreated activity keeps the fragment that the manager restores, with its section.
            currentFragment = (SeekhelpFragment) getSupportFragmentManager().findFragmentById(R.id.detail_container);
            currentId = ((SeekhelpSectionBean) currentFragment.getArguments().getSerializable(
                    SeekhelpUtil.SECTION_DATA)).id;
            fragments.put(currentId, currentFragment);
        }
    }

    @Override
    public void moduleLeftClick() {
        finish();
    }

    @Override
    public void moduleRightClick() {
    }

    @Override
    public void switchModule(DDModule module) {
    }

    public void switchSection(SeekhelpSectionBean bean) {
        // Choosing the section already shown does nothing, so the slide animation is not replayed.
        // TextUtils.equals also treats two null ids as equal.
        if (TextUtils.equals(bean.id, currentId)) {
            return;
        } else {
            currentFragment = (SeekhelpFragment) fragments.get(bean.id);
            if (currentFragment == null) {
                currentFragment = new SeekhelpFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("module", module);
                bundle.putSerializable(SeekhelpUtil.SECTION_DATA, bean);
                currentFragment.setArguments(bundle);
                fragments.put(bean.id, currentFragment);
            }
            currentId = bean.id;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
            // replace takes the shown fragment out of the container. The map still holds it, so a
            // later switch back returns that same object.
            ft.replace(R.id.detail_container, currentFragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so that the slide-out overrides the default exit. Passing 0
        // gives the screen underneath no enter animation.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

}
