/*
 * Base activity that builds a drawer root holding a full-size content frame and an optional bottom
 * bar, drives the toolbar's navigation icon and single menu action, and keeps a per-tab back stack
 * of Intents in the app session. onCreate builds the root view, finds and installs the toolbar,
 * and registers a session listener that onDestroy removes. Keyboard show/hide moves the bottom
 * padding of the content frame, which is child 0 of the root. onSoftBackPressed, onNewIntent and
 * updateBackStack read and rewrite the Intent lists from Data.appSession(), keyed by the current
 * bottom nav id, and relaunch entries with reorder-to-front.
 */
package com.pelnonix.android.gas;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.Session;
import com.pelnonix.android.gas.enums.ToolbarLogScreen;
import com.pelnonix.android.gas.enums.ToolbarMenuItem;
import com.pelnonix.android.gas.log.Log;
import com.pelnonix.android.gas.log.LogClickListener;
import com.pelnonix.android.gas.log.ToolbarLogging;
import com.pelnonix.android.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class YPContainerActivity extends YPActivity {

    private Toolbar mActionBarToolbar;
    private ViewGroup m_rootView;
    private MySessionListener m_sessionListener;
    /**
     * Rebuilt on every onStart.
     */
    private ActivityOptions activityOptions;
    /**
     * When true, keyboard hide leaves the bottom padding at zero; set by hideNavBarOnKeyBoardHide
     * and cleared by showNavBar.
     */
    private boolean mHideNavBar;
    /**
     * Read only by createRootView, which runs inside this class's onCreate, so enableBottomBar
     * must be called before that (for example before super.onCreate in a subclass) to have any
     * effect.
     */
    private boolean mEnableBottomBar;
    /**
     * Last keyboard state seen by the layout listener; starts false, so a first layout with the
     * keyboard already open counts as a show.
     */
    private boolean mKeyboardVisible;
    /**
     * Set in onNewIntent when an incoming intent carried the reorder-to-front flag on API 24+, and
     * read by finish.
     */
    private boolean mIsReorderedToFront;
    /**
     * Infers keyboard visibility from the gap between the root view height and the bottom of the
     * visible window frame. Example: root 2000 px, visible bottom 1400 gives 600 > 300, so
     * visible; visible bottom 1900 gives 100, so hidden.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mLayoutKeyboardVisibilityListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            ViewGroup rootView = YPContainerActivity.this.getContentView();
            rootView.getWindowVisibleDisplayFrame(r);

            int screenHeight = rootView.getRootView().getHeight();
            int keypadHeight = screenHeight - r.bottom;

            boolean keyboardVisible = keypadHeight > screenHeight * 0.15; // 0.15 ratio is perhaps enough to determine keypad height.
            // Callbacks fire only on a transition, so repeated layout passes with the keyboard
            // open do not reset padding again.
            if (mKeyboardVisible != keyboardVisible) {
                if (keyboardVisible) {
                    onKeyboardShown();
                } else {
                    onKeyboardHidden();
                }
            }
            mKeyboardVisible = keyboardVisible;
        }
    };

    /**
     * Hides the keyboard for the clicked view before finishing, so it is not left open over the
     * previous screen.
     */
    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtil.hideVirtualKeyboard(YPContainerActivity.this,v);
            finish();
        }
    };


    /**
     * Its callback ignores every change; the instance is kept so onDestroy can remove the same
     * listener it added.
     */
    private class MySessionListener implements Session.Listener {
        @Override
        public void onSessionChanged(Session session, String command) {
        }
    }


    /**
     * The dimension resource is already converted to pixels; the cast truncates any fraction.
     */
    public int getBottomNavHeight() {
        return (int) getResources().getDimension(R.dimen.nav_bar_height);
    }

    /**
     * Removes all padding from the content frame, including the bottom inset reserved for the nav
     * bar.
     */
    private void onKeyboardShown() {
        ViewGroup contentRoot = ((ViewGroup) m_rootView.getChildAt(0));
        contentRoot.setPadding(0, 0, 0, 0);
    }

    /**
     * Puts back a bottom padding equal to getBottomNavHeight, unless mHideNavBar is set.
     */
    private void onKeyboardHidden() {
        if (!mHideNavBar) {
            final ViewGroup contentRoot = ((ViewGroup) m_rootView.getChildAt(0));
            // Restoring the bottom nav padding is posted 10 ms later, after the current layout
            // pass. This path is skipped while hideNavBarOnKeyBoardHide() is in effect.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    contentRoot.setPadding(0, 0, 0, getBottomNavHeight());
                }
            }, 10);

        }
    }


    public void hideNavBarOnKeyBoardHide() {
        mHideNavBar = true;
    }

    /**
     * Restores the padding at once rather than waiting for a keyboard hide, and clears the flag so
     * later hides restore it too.
     */
    public void showNavBar() {
        ViewGroup contentRoot = ((ViewGroup) m_rootView.getChildAt(0));
        contentRoot.setPadding(0, 0, 0, getBottomNavHeight());
        mHideNavBar = false;
    }

    /**
     * Child order matters: the content frame is added first, so it is index 0, which
     * getContentView, onKeyboardShown and showNavBar rely on; the bottom bar, when enabled, is
     * index 1.
     */
    private ViewGroup createRootView() {
        ViewGroup contentRoot = new FrameLayout(this);
        // The 0,0 size passed to the constructor is replaced just below with MATCH_PARENT in both
        // directions.
        final ViewGroup.MarginLayoutParams drawerContentParams = new DrawerLayout.LayoutParams(0, 0);
        drawerContentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        drawerContentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        contentRoot.setLayoutParams(drawerContentParams);


        // Stays null when the bottom bar is disabled; it is added only under the same flag.
        ViewGroup bottomBar = null;
        if (mEnableBottomBar) {
            bottomBar = new FrameLayout(this);
            final ViewGroup.MarginLayoutParams bottomBarParams = new DrawerLayout.LayoutParams(0, 0);
            bottomBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height wraps its content, unlike the content frame, which fills the root.
            bottomBarParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomBar.setLayoutParams(bottomBarParams);

        }

        // The field is assigned from the return value in onCreate.
        DrawerLayout rootView = new DrawerLayout(this);
        rootView.addView(contentRoot);

        if (mEnableBottomBar) {
            rootView.addView(bottomBar);
        }

        return rootView;
    }

    private ViewGroup getContentView() {
        return (ViewGroup) m_rootView.getChildAt(0);
    }


    public int getCurrentBottomNavId() {
        return Data.appSession().getCurrentBottomNavId();
    }

    //============================================================================================================================
    // TOOLBAR
    //============================================================================================================================
    public void hideDefaultToolbarTitle() {
        // There is no null check, so a support action bar must already exist, as set up by
        // getActionBarToolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
    }

    public void enableBottomBar() {
        mEnableBottomBar = true;
    }


    /**
     * The false branch also clears the navigation icon directly on the toolbar field, which is not
     * null-checked here.
     */
    public void showToolbarDefaultItems(boolean showItems) {
        if (showItems) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        } else {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mActionBarToolbar.setNavigationIcon(null);
        }
    }

    public void enableToolbarWithLocationOnLeft(@NonNull View.OnClickListener listener) {
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setVisibility(View.VISIBLE);
            mActionBarToolbar.setNavigationIcon(R.drawable.ic_toolbar_loc_white);
            mActionBarToolbar.setNavigationOnClickListener(listener);
        }
    }



    /**
     * The white back arrow and the default finish listener are applied first; the given listener
     * then replaces the default only when replaceListener is true and a toolbar exists.
     */
    public void enableToolbarWhiteBackButton(boolean replaceListener, @NonNull View.OnClickListener listener) {
        enableToolbarWhiteBackButton();
        if (replaceListener && mActionBarToolbar != null) {
            mActionBarToolbar.setNavigationOnClickListener(listener);
        }
    }

    /**
     * onResume calls this each time, so any other navigation icon or listener set earlier reverts
     * to the cancel icon with finish; a subclass wanting a different one must set it after
     * super.onResume.
     */
    public void enableToolbarBackButton() {
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setVisibility(View.VISIBLE);
            mActionBarToolbar.setNavigationIcon(R.drawable.ic_hdr_cancel);
            mActionBarToolbar.setNavigationOnClickListener(onBackClickListener);
        }
    }

    public void enableToolbarWhiteBackButton() {
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setVisibility(View.VISIBLE);
            mActionBarToolbar.setNavigationIcon(R.drawable.ic_hdr_arrow_back_white);
            mActionBarToolbar.setNavigationOnClickListener(onBackClickListener);
        }
    }

    /**
     * Null or empty text keeps the button's current label, and a null listener keeps its current
     * click handler. With overrideClickLogging false, the listener is wrapped by
     * LogClickListener.get; with true it is set as given.
     */
    public void showDualActionToolBarItem(@IdRes int btnViewId, String text, View.OnClickListener listener, boolean overrideClickLogging) {
        if (mActionBarToolbar != null) {
            TextView btn = mActionBarToolbar.findViewById(btnViewId);
            btn.setVisibility(View.VISIBLE);
            if (text != null && !text.isEmpty()) {
                btn.setText(text);
            }
            if (listener != null) {
                if (overrideClickLogging) {
                    btn.setOnClickListener(listener);
                } else {
                    btn.setOnClickListener(LogClickListener.get(listener));
                }

            }
        }
    }

    /**
     * Same as the four-argument form with overrideClickLogging false: any non-null listener is
     * always wrapped for click logging.
     */
    public void showDualActionToolBarItem(@IdRes int btnViewId, String text, View.OnClickListener listener) {
        if (mActionBarToolbar != null) {
            TextView btn = mActionBarToolbar.findViewById(btnViewId);
            btn.setVisibility(View.VISIBLE);
            if (text != null && !text.isEmpty()) {
                btn.setText(text);
            }
            if (listener != null) {
                btn.setOnClickListener(LogClickListener.get(listener));

            }
        }
    }

    /**
     * Looks up the toolbar once, caches it, and installs it as the support action bar; if the
     * layout has no view with that id, it returns null and later toolbar helpers do nothing.
     */
    public Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the app-wide default night mode to follow the system on every create.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        m_rootView = createRootView();
        getActionBarToolbar();
        m_sessionListener = new MySessionListener();
        // Paired with removeListener in onDestroy.
        Data.appSession().addListener(m_sessionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableToolbarBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Data.appSession().removeListener(m_sessionListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        if (mActionBarToolbar != null) {
            // The toolbar's plain tag selects which look the single primary item takes; it must be
            // a ToolbarMenuItem or null, or the cast fails. A null tag, or a value not matched
            // below, leaves the item as the menu resource defines it.
            final ToolbarMenuItem toolbarMenuItem = (ToolbarMenuItem) mActionBarToolbar.getTag();
            if (toolbarMenuItem != null) {
                switch (toolbarMenuItem) {
                    case MENU_ITEM_ADD_TEXT:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.add));
                        break;
                    case MENU_ITEM_ADD_ICON:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.add)).setIcon(R.drawable.ic_hdr_add_normal);
                        break;
                    case MENU_ITEM_ADD_PHOTO:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.add)).setIcon(R.drawable.ic_add_photo_icon);
                        break;
                    case MENU_ITEM_NEXT:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.next));
                        break;
                    case MENU_ITEM_DONE:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.done));
                        break;
                    case MENU_ITEM_CLEAR:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.clear));
                        break;
                    case MENU_ITEM_RATE:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.rate));
                        break;
                    case MENU_ITEM_SAVE:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.save));
                        break;
                    case MENU_ITEM_SUBMIT:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.submit));
                        break;
                    case MENU_ITEM_DELETE:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.delete));
                        break;
                    case MENU_ITEM_EDIT:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.edit));
                        break;
                    case MENU_ITEM_INFO:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.info));
                        break;
                    case MENU_ITEM_3DOT_ICON:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.share)).setIcon(R.drawable.ic_hdr_more);
                        break;
                    case MENU_ITEM_3DOT_WHITE_ICON:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.share)).setIcon(R.drawable.ic_hdr_more_white);
                        break;
                    case MENU_ITEM_SHARE_ICON:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.share)).setIcon(R.drawable.ic_share);
                        break;
                    case MENU_ITEM_INVITE_ICON:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.invite)).setIcon(R.drawable.ic_hdr_invite);
                        break;
                    case MENU_ITEM_SETTING:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle(getResources().getString(R.string.settings)).setIcon(R.drawable.ic_hdr_setting);
                        break;
                    case MENU_ITEM_NO_ITEM:
                        menu.findItem(R.id.menu_item_primary).setVisible(false);
                        break;
                    case MENU_ITEM_LIST:
                        // LIST and MAP use literal titles rather than string resources.
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle("List").setIcon(R.drawable.ic_hdr_list_white);
                        break;
                    case MENU_ITEM_MAP:
                        menu.findItem(R.id.menu_item_primary).setVisible(true).setTitle("Map").setIcon(R.drawable.ic_hdr_map_white);
                        break;
                }

            }
        }


        // Returning true keeps the inflated menu on screen.
        return true;
    }

    @Override
    public void onBackPressed() {
        logBackButtonClick();
        super.onBackPressed();
    }

    /**
     * Steps back within the current tab's own stack instead of finishing. Example: stack [A, B, C]
     * relaunches B (index size - 2) with reorder-to-front and single-top, and clear-top removed;
     * this activity is not finished here. A missing stack or one with a single entry falls back to
     * the system back. The stored Intent is changed in place.
     */
    public void onSoftBackPressed() {
        HashMap<Integer, ArrayList<Intent>> bottomNavigationStack = Data.appSession().getBottomNavigationStack();
        ArrayList<Intent> tabStack = bottomNavigationStack.get(Data.appSession().getCurrentBottomNavId());
        if (tabStack != null && tabStack.size() > 1) {
            Intent intent = tabStack.get(tabStack.size() - 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // setFlags replaces the whole set, so reorder-to-front added above is kept by ORing
            // the current flags with single-top.
            intent.setFlags(
                    (intent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP) &
                            ~Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
        // Logged after navigating, in both branches.
        logBackButtonClick();
    }

    @Override
    public void finish() {
        super.finish();
        // After finishing, on API 24+, a non-root activity that was brought forward by
        // reorder-to-front moves its task back to the front.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isTaskRoot() && mIsReorderedToFront) {
            ActivityManager mgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            mgr.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }

    /**
     * The enum tag, when set, overrides the string tag; if neither tag is set, no log call is
     * made.
     */
    private void logBackButtonClick() {
        if (mActionBarToolbar != null) {
            String logScreen = (String) mActionBarToolbar.getTag(R.id.toolbar_log_screen_string);
            ToolbarLogScreen logEnum = (ToolbarLogScreen) mActionBarToolbar.getTag(R.id.toolbar_log_screen_enum);
            if ((logEnum != null) && (logEnum.toString() != null)) {
                logScreen = logEnum.toString();
            }
            // Logging back button click
            if (logScreen != null) {
                Log.ypcstToolbarClick(this, ToolbarLogging.logYPCSTBackClick(logScreen));
                Log.admsToolbarClick(this, ToolbarLogging.logADMSBackClick(logScreen));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying forceCloseActivity=true removes this screen from the tab stack,
        // possibly relaunches the one left, and finishes; any other intent only updates stack
        // bookkeeping.
        boolean forceCloseActivity = intent.getBooleanExtra("forceCloseActivity", false);
        if (forceCloseActivity) {
            updateBackStack(intent);
            finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
                    mIsReorderedToFront = true;
                }
            }
            HashMap<Integer, ArrayList<Intent>> stack = Data.appSession().getBottomNavigationStack();
            // Without a stack for the current tab there is nothing to update.
            ArrayList<Intent> myStack = stack.get(getCurrentBottomNavId());
            if (myStack == null) {
                return;
            }
            // Entries are matched by short class name only, so each stored Intent and the incoming
            // one must carry an explicit component. The first match is replaced by the new intent,
            // extras included.
            String targetClass = intent.getComponent().getShortClassName();
            for (int i = 0; i < myStack.size(); i++) {
                String activityClass = myStack.get(i).getComponent().getShortClassName();
                if (activityClass.equals(targetClass)) {
                    myStack.set(i, intent);
                    // The same list is put back under the current tab id and the whole map is
                    // written back to the session.
                    stack.put(getCurrentBottomNavId(), myStack);
                    Data.appSession().setBottomNavigationStack(stack);
                    break;
                }
            }
        }
    }

    /**
     * Removes the first entry whose class matches the passed intent. Example: [Home, Detail] with
     * Detail passed leaves [Home], which is relaunched; [Home, List, Detail] leaves [Home, List]
     * and nothing is launched.
     */
    private void updateBackStack(Intent passedIntent) {
        HashMap<Integer, ArrayList<Intent>> stack = Data.appSession().getBottomNavigationStack();
        ArrayList<Intent> myStack = stack.get(getCurrentBottomNavId());
        if (myStack == null) {
            return;
        }
        String passedIntentClass = passedIntent.getComponent().getShortClassName();
        if (myStack.size() > 0) {
            for (int i = 0; i < myStack.size(); i++) {
                String intentClass = myStack.get(i).getComponent().getShortClassName();
                if (intentClass.equals(passedIntentClass)) {
                    myStack.remove(i);
                    break;
                }
            }
            stack.put(getCurrentBottomNavId(), myStack);
        }
        // Only a single remaining entry is relaunched, and it takes the passed intent's flags plus
        // single-top and reorder-to-front, with clear-top removed.
        if (myStack.size() == 1) {
            Intent prevIntent = myStack.get(myStack.size() - 1);
            prevIntent.setFlags(
                    (passedIntent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP) &
                            ~Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            prevIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(prevIntent);
        }
    }


}
