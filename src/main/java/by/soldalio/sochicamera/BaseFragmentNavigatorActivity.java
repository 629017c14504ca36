/*
 * Hosts a stack of fragments in one container and serves as their navigation handler. Fragments
 * are added on top of each other rather than replaced, and each gets a tag that doubles as its
 * back stack entry name, so entries can be mapped back to fragments. Opening adds a fragment and
 * then hides the one beneath; closing shows the one beneath again before popping. A back press
 * finishes the activity once at most one entry remains; otherwise the top fragment is asked to
 * close. onCreate sets the order: layout, mapViews, initActions, then the default or restored
 * fragments.
 */
package by.soldalio.sochicamera;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import by.soldalio.sochicamera.event.EventBusReceiver;
import by.soldalio.sochicamera.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

/**
 * Based Activity for Fragments management.
 * other class should implement openDefaultFragment() method;
 */
public abstract class BaseFragmentNavigatorActivity extends BaseSpiceActivity implements BaseFragment.NavigationHandler {

    /**
     * Simple name of the runtime subclass, used as the log tag.
     */
    protected String TAG = getClass().getSimpleName();
    protected ViewGroup mContentContainer;
    protected Toolbar mToolbar;

    @Override
    public void closeFragment(BaseFragment closedFragment) {
        this.updateFromBackPressed();
        super.onBackPressed();
    }


    @Override
    public void closeNavigationDrawer() {
        //for drawer menu classes
    }

    /**
     * Builds the fragment through its no-argument constructor. Any exception, such as a missing
     * constructor, is only logged and nothing is opened. The fragment is added, not replaced, so
     * the previous one stays alive until hideLastFragment hides it.
     */
    protected void doOpenFragment(final Class<? extends BaseFragment> fragmentClass, final boolean addToBackStack, final Bundle args) {
        try {
            BaseFragment fragment = fragmentClass.newInstance();
            fragment.setHasOptionsMenu(true);
            fragment.setArguments(args);
            fragment.setNavigationHandler(this);
            fragment.initToolbar(mToolbar);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String tag = getTag(fragment);

            transaction.add(R.id.container, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }

            transaction.commitAllowingStateLoss();

            hideLastFragment(0);

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    /**
     * For example "CameraListFragment_" followed by the hash code, so two instances of one class
     * get distinct tags and back stack names.
     */
    protected String getTag(Fragment fragment) {
        return fragment.getClass().getSimpleName() + "_" + fragment.hashCode();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        if (getCurrentFocus() != null) {
            View view = getCurrentFocus();
            IBinder token = null;
            if (view != null) {
                token = view.getWindowToken();
            }
            if (token != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    /**
     * Posted to a Handler so it runs after the commit has executed; even a delay of 0 defers it to
     * a later pass of the message loop. It hides the entry just below the top, so with one entry
     * nothing is hidden.
     */
    protected void hideLastFragment(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                if (manager.getBackStackEntryCount() > 1) {
                    transaction.hide(manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 2).getName()));
                    transaction.commitAllowingStateLoss();
                }
            }
        }, delay);
    }

    /**
     * Default back arrow on the toolbar; the drawer subclass replaces this with its toggle.
     */
    protected void initActions() {
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Must run before initActions, which uses mToolbar.
     */
    protected void mapViews() {
        mContentContainer = (ViewGroup) findViewById(R.id.container);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every non-null fragment; the fragment list can hold null slots.
        for(Fragment fragment : getSupportFragmentManager().getFragments() ) {
            if(fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // With one or zero entries the activity finishes instead of popping, so the root fragment
        // never leaves an empty container. With more entries, popping is left to the top
        // fragment's onClose.
        if (manager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            Fragment fragment = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onClose();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewId());

        mapViews();
        initActions();

        // On recreation the FragmentManager brings back the fragments itself, so they are only
        // rewired and re-hidden.
        if (savedInstanceState == null) {
            openDefaultFragment();
        } else {
            restoreFragments();
        }
    }

    /**
     * Empty handler that accepts any event, giving this class an onEvent method for the
     * registration in onStart.
     */
    @EventBusReceiver
    public void onEvent(Object event) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events arrive only while the activity is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void openActivity(Intent intent, boolean saveCurrentActivity) {
        this.startActivity(intent);
        if (!saveCurrentActivity) {
            this.finish();
        }
    }

    /**
     * called when savedInstanceState is null.
     */
    protected abstract void openDefaultFragment();

    @Override
    public void openFragment(final Class<? extends BaseFragment> fragmentClass, final boolean addToBackStack, final Bundle args) {
        // Opens immediately here; the drawer subclass delays this call.
        doOpenFragment(fragmentClass, addToBackStack, args);
    }

    @Override
    public void openRootFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        // popBackStack only queues each pop, so the count stays fixed during the loop. The queued
        // pops run before the new fragment's transaction, which leaves the new fragment as the
        // only entry.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            int backStackId = manager.getBackStackEntryAt(i).getId();
            manager.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        openFragment(fragmentClass, true, args);
    }

    protected void restoreFragments() {
        final FragmentManager manager = getSupportFragmentManager();

        // Restored fragments were never passed through doOpenFragment, so the handler and toolbar
        // are attached again here.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.setNavigationHandler(this);
                baseFragment.initToolbar(mToolbar);

            }
        }

        FragmentTransaction transaction = manager.beginTransaction();
        // Hides every entry except the top; with three entries, entries 0 and 1 are hidden.
        for (int i = 0; i < manager.getBackStackEntryCount() - 1; i++) {
            transaction.hide(manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName()));
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setToolbarMode(ToolbarMode toolbarMode) {
        // Assumes the container's parent is a RelativeLayout. OVER moves content below the toolbar
        // by the theme's actionBarSize, or 0 if the attribute is missing. OVERLAP lets content run
        // under the toolbar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
        switch (toolbarMode) {
            case OVER:
                TypedArray attrs = this.obtainStyledAttributes(new int[]{R.attr.actionBarSize});
                int topMargin = attrs.getDimensionPixelSize(0, 0);
                attrs.recycle();
                params.topMargin = topMargin;
                break;
            case OVERLAP:
                params.topMargin = 0;
                break;
        }
        mContentContainer.invalidate();
    }

    protected void updateFromBackPressed() {
        final FragmentManager manager = getSupportFragmentManager();
        // Runs before the pop: the entry at count minus 2 is about to become the top, so it is
        // notified, given the toolbar and shown again after hideLastFragment hid it.
        if (manager.getBackStackEntryCount() > 1) {
            Fragment fragment = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 2).getName());
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onResumeFromBackStack();
                baseFragment.initToolbar(mToolbar);
            }

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
