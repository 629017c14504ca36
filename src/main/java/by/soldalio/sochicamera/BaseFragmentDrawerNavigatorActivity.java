/*
 * Adds a left navigation drawer to the fragment navigator. The drawer is usable while only the
 * root fragment is on the back stack. Any fragment opened above the root locks the drawer closed
 * and turns the toolbar button into a back arrow. doOpenFragment, closeFragment, openRootFragment
 * and openFragment each set the drawer state from the back stack count, and setDrawerEnabled
 * applies it only when the state flips. The toggle is built in initDrawer, which needs
 * mDrawerLayout from mapViews and is rebuilt whenever the drawer is re-enabled.
 */
package by.soldalio.sochicamera;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import by.soldalio.sochicamera.fragment.BaseFragment;
import by.soldalio.sochicamera.fragment.LeftMenuFragment;

/**
 * Based Activity with drawer navigation menu.
 * other class should override openDefaultFragment() method;
 */
public abstract class BaseFragmentDrawerNavigatorActivity extends BaseFragmentNavigatorActivity {

    /**
     * Found in mapViews; must be set before initDrawer, openFragment or setDrawerEnabled run.
     */
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Starts false, so the first setDrawerEnabled(true) still runs the enabling branch, even
     * though initActions already built the toggle.
     */
    protected boolean mDrawerEnabled;

    @Override
    public void closeFragment(BaseFragment closedFragment) {
        // Two entries means this close leaves only the root fragment, so the drawer comes back;
        // this is checked before the superclass pops the entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
            setDrawerEnabled(true);
        }
        super.closeFragment(closedFragment);
    }

    @Override
    public void closeNavigationDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    protected void doOpenFragment(final Class<? extends BaseFragment> fragmentClass, final boolean addToBackStack, final Bundle args) {
        // The count is read before this transaction commits, so a nonzero value means the new
        // fragment lands above an existing one and the drawer is locked. The very first fragment
        // keeps the drawer.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            setDrawerEnabled(false);
        }

        try {
            BaseFragment fragment = fragmentClass.newInstance();
            fragment.setHasOptionsMenu(true);
            fragment.setArguments(args);
            fragment.setNavigationHandler(this);
            fragment.initToolbar(mToolbar);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String tag = getTag(fragment);

            // Enter and exit animations for this add, plus the pop animations used when the entry
            // is unwound.
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,R.anim.slide_in_down, R.anim.slide_out_down);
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

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main_drawer;
    }

    @Override
    protected void initActions() {
        initDrawer();
    }

    protected void initDrawer() {
        // Each call replaces the previous toggle and resets the drawer listener to the new one.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Cast without a null check: the layout must contain a LeftMenuFragment at
        // R.id.left_drawer.
        LeftMenuFragment leftDrawerFragment = (LeftMenuFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        leftDrawerFragment.setNavigationHandler(this);
    }

    @Override
    protected void mapViews() {
        super.mapViews();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle indicator matched to the drawer after a configuration change, as
        // onPostCreate does after creation or restore.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void openFragment(final Class<? extends BaseFragment> fragmentClass, final boolean addToBackStack, final Bundle args) {
        // If the drawer is open, the transaction waits twice the platform's short animation time
        // so the drawer can finish closing first. For example, 200 ms gives a 400 ms delay; a
        // closed drawer gives none.
        long delay = mDrawerLayout.isDrawerOpen(Gravity.START) ? getResources().getInteger(android.R.integer.config_shortAnimTime) * 2 : 0;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doOpenFragment(fragmentClass, addToBackStack, args);
            }
        }, delay);

        // These run at once, before the posted doOpenFragment, which may lock the drawer again if
        // a fragment is already on the stack.
        closeNavigationDrawer();
        setDrawerEnabled(true);
    }

    @Override
    public void openRootFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) {
            super.openRootFragment(fragmentClass, args);
        setDrawerEnabled(true);
    }

    /**
     * No-op when the state is unchanged, so repeated calls don't rebuild the toggle. Enabling
     * rebuilds the toggle through initDrawer and unlocks the drawer. Disabling locks it closed,
     * hides the indicator and sets a back arrow that calls onBackPressed.
     */
    protected void setDrawerEnabled(boolean drawerEnabled) {
        if (mDrawerEnabled != drawerEnabled) {

            if (drawerEnabled) {
                initDrawer();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                mDrawerToggle.syncState();

            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.syncState();
                mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

            mDrawerEnabled = drawerEnabled;
        }
    }
}
