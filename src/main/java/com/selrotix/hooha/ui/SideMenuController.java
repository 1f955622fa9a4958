/*
 * Builds the navigation drawer on a FragmentActivity: a left overlay drawer holds the side menu
 * list, and an optional right drawer can be added, both wrapping the activity's content. Row
 * positions are fixed: 0 profile, 1 main, 2 mentions, 3 channels, 4 starred, 5 global and 6
 * settings, and the same numbers mark the current screen as selected. BaseMenuActivity forwards
 * content views, the home button, the menu key, back presses and onStop to this class. When a row
 * launches a screen it sets pendingNavigation, which closeMenuIfPending consumes when the activity
 * stops.
 */
package com.selrotix.hooha.ui;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrotix.hooha.R;
import com.selrotix.hooha.a.ActionBarHelper;
import com.selrotix.hooha.ui.adapter.SideMenuAdapter;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Controller for the side menu, also handles the up button
 */
public class SideMenuController implements AdapterView.OnItemClickListener {

    private final MenuDrawer mainDrawer;
    private MenuDrawer rightDrawer;
    private final FragmentActivity activity;
    private final Navigator navigator;
    /**
     * Set when a row click starts another screen; read and cleared by closeMenuIfPending.
     */
    private boolean pendingNavigation;

    /**
     * Attaches the left drawer. A right drawer is attached only when hasRightDrawer is true.
     * Both are overlay drawers that open by dragging from the screen edge.
     */
    public SideMenuController(FragmentActivity fragmentActivity, ActionBar actionBar, boolean hasRightDrawer) {
        this.activity = fragmentActivity;
        navigator = new Navigator(fragmentActivity);

        // attach places the drawer around the activity's content, and layouts given later through
        // setContentView go inside it.
        mainDrawer = MenuDrawer.attach(fragmentActivity, MenuDrawer.Type.OVERLAY, Position.LEFT);
        mainDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        mainDrawer.setDropShadowEnabled(false);

        // The width comes from the side_menu_width dimension, in pixels.
        mainDrawer.setMenuSize(fragmentActivity.getResources().getDimensionPixelSize(R.dimen.side_menu_width));
        mainDrawer.setSlideDrawable(R.drawable.ic_navigation_drawer);
        mainDrawer.setDrawerIndicatorEnabled(true);
        mainDrawer.setMenuView(R.layout.side_menu_view);

        SideMenuAdapter sideMenuAdapter = new SideMenuAdapter(fragmentActivity);
        //Set selected
        if (this.activity instanceof MainActivity) {
            sideMenuAdapter.setSelectedPosition(1);
        } else if (this.activity instanceof UserMeActivity) {
            sideMenuAdapter.setSelectedPosition(0);
        } else if (this.activity instanceof ChannelsActivity){
            sideMenuAdapter.setSelectedPosition(3);
        } else if (this.activity instanceof StarredActivity) {
            sideMenuAdapter.setSelectedPosition(4);
        } else if (this.activity instanceof GlobalActivity){
            sideMenuAdapter.setSelectedPosition(5);
        } else if (this.activity instanceof MentionsActivity) {
            sideMenuAdapter.setSelectedPosition(2);
        }

        ListView sideView = mainDrawer.getMenuView().findViewById(R.id.side_menu_list);
        sideView.setAdapter(sideMenuAdapter);
        sideView.setOnItemClickListener(this);

        ActionBarHelper.setDashIcon(this.activity);
        if (hasRightDrawer) {
            rightDrawer = MenuDrawer.attach(this.activity, MenuDrawer.Type.OVERLAY, Position.RIGHT);
            rightDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
            rightDrawer.setMenuView(R.layout.right_drawer_frame);
        }
    }

    public void setContentViewRes(int layoutResId) {
        // When a right drawer exists, the same layout is also given to it as content.
        mainDrawer.setContentView(layoutResId);
        if (rightDrawer != null) {
            rightDrawer.setContentView(layoutResId);
        }
    }

    public void setContentView(View contentView) {
        mainDrawer.setContentView(contentView);
        if (rightDrawer != null) {
            rightDrawer.setContentView(contentView);
        }
    }

    public void closeMenuIfPending() {
        // Acts only after a row launch: the drawer is closed without animation while the activity
        // is stopped. The flag is cleared even when the drawer was already closing or closed.
        if (pendingNavigation) {
            switch (mainDrawer.getDrawerState()) {
                case MenuDrawer.STATE_OPENING:
                case MenuDrawer.STATE_OPEN:
                    mainDrawer.closeMenu(false);
                    break;
            }
            pendingNavigation = false;
        }
    }

    public boolean handleBackPressed() {
        //close drawers on back button
        return closeDrawersOnBack();
    }

    private boolean closeDrawersOnBack() {
        // Returns true when it closed a drawer. The left drawer is checked first, and the right
        // one only when the left is neither opening nor open, so one back press closes at most one
        // drawer. When neither is open it returns false.
        boolean handled = true;
        switch (mainDrawer.getDrawerState()) {
            case MenuDrawer.STATE_OPENING:
            case MenuDrawer.STATE_OPEN:
                mainDrawer.closeMenu();
                break;
            default:
                if (rightDrawer != null) {
                    switch (rightDrawer.getDrawerState()) {
                        case MenuDrawer.STATE_OPENING:
                        case MenuDrawer.STATE_OPEN:
                            rightDrawer.closeMenu();
                            break;
                        default:
                            handled = false;
                            break;
                    }
                } else {
                    handled = false;
                }
        }
        return handled;
    }

    public void openMainMenu() {
        // Toggles rather than opens, so the home button or the menu key also closes an open
        // drawer.
        mainDrawer.toggleMenu();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // When the row for the current screen is chosen, mainDrawer.toggleMenu() is called instead of
        // starting the screen again. Any launch sets pendingNavigation for closeMenuIfPending.
        switch (position) {
            case 0:
                if (activity instanceof UserMeActivity) {
                    mainDrawer.toggleMenu();
                } else {
                    navigator.openProfile();
                    pendingNavigation = true;
                }
                break;
            case 1:
                if (activity instanceof MainActivity) {
                    mainDrawer.toggleMenu();
                } else {
                    navigator.openMain();
                    pendingNavigation = true;
                }
                break;
            case 2:
                if(activity instanceof MentionsActivity) {
                    mainDrawer.toggleMenu();
                }   else {
                    navigator.openMentions();
                    pendingNavigation = true;
                }
                break;
            case 3:
                if(activity instanceof ChannelsActivity) {
                    mainDrawer.toggleMenu();
                }   else {
                    navigator.openChannels();
                    pendingNavigation = true;
                }
                break;
            case 4:
                if(activity instanceof StarredActivity) {
                    mainDrawer.toggleMenu();
                }   else {
                    navigator.openStarred();
                    pendingNavigation = true;
                }
                break;
            case 5:
                if(activity instanceof GlobalActivity) {
                    mainDrawer.toggleMenu();
                }   else {
                    navigator.openGlobal();
                    pendingNavigation = true;
                }
                break;
            case 6:
                navigator.openSettings();
                pendingNavigation = true;
                break;
            // Positions beyond 6 do nothing.
            default:
                break;
        }
    }
}
