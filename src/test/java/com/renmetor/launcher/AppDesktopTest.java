package com.renmetor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.letv.browser.BackgroundSleepClock;
import com.ifacetv.browser.R;
import com.renmetor.launcher.app.AppLauncher;
import com.renmetor.launcher.desktop.app.AppItemUris;
import com.renmetor.launcher.desktop.app.AppsCustomizePagedView;
import com.renmetor.launcher.desktop.app.BadgeUris;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.widget.AppIcon;
import com.renmetor.launcher.widget.FolderContent;
import com.renmetor.launcher.widget.FolderPagedView;
import com.renmetor.launcher.widget.PageIndicator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/**
 * The app desktop (desktop 3) of the launcher as HOME starts it (the manifest's app), reached as
 * a start intent switches to it; the keys go through the launcher's own dispatch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = BackgroundSleepClock.class)
public class AppDesktopTest {
    private static final int USER_APPS = 17;

    private Application app;
    private ShadowPackageManager packages;
    private T2LauncherActivity launcher;
    private AppsCustomizePagedView grid;

    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @Before
    public void setUp() throws Exception {
        LauncherTestSupport.dropSingletons();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 100));
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        for (int i = 0; i < USER_APPS; i++) {
            LauncherTestSupport.install(app, String.format("com.example.app%02d", i), false);
        }
        LauncherTestSupport.install(app, "com.example.system", true);
        // not the first boot: its app list reload 10 s on would read Robolectric's package list
        // (not thread-safe) on the loader thread while a test removes a package
        app.getSharedPreferences("first_boot_info", 0).edit().putBoolean("firststart", false).commit();
        launcher = Robolectric.buildActivity(T2LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        launcher.onNewIntent(new Intent().putExtra("toDesktopIndex", 3));
        settle();
        grid = (AppsCustomizePagedView) launcher.findViewById(R.id.apps_customize);
    }

    @Test
    public void installedAppsShowFifteenAPageAndTheDpadCrossesIconsAndPages() {
        int launchable = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).size();
        assertEquals(USER_APPS + 2, launchable); // with the system app and this APK's own
        assertEquals(2, grid.getPageCount());
        assertEquals(15, grid.getPageGroup(0).getChildCount());
        assertEquals(launchable - 15, grid.getPageGroup(1).getChildCount());
        assertEquals(launchable, rows("itemType=1"));
        AppIcon sixth = (AppIcon) grid.getPageGroup(0).getChildAt(5);
        assertEquals(0, sixth.cellX);
        assertEquals(1, sixth.cellY);

        assertEquals(grid.getPageGroup(0).getChildAt(0), focused());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(grid.getPageGroup(0).getChildAt(1), focused());
        // DOWN on the bottom row goes to the next page, whose dot the indicator selects.
        grid.getPageGroup(0).getChildAt(12).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, grid.getCurrentPage());
        assertEquals(grid.getPageGroup(1).getChildAt(2), focused());
        PageIndicator indicator = (PageIndicator) launcher.findViewById(R.id.page_indicator);
        assertEquals(2, indicator.getChildCount());
        assertTrue(indicator.getChildAt(1).isSelected());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, grid.getCurrentPage());
        assertEquals(grid.getPageGroup(0).getChildAt(12), focused());
        // RIGHT on the last icon of a page goes to the first of the next.
        grid.getPageGroup(0).getChildAt(14).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, grid.getCurrentPage());
        assertEquals(grid.getPageGroup(1).getChildAt(0), focused());
    }

    @Test
    public void okLaunchesTheFocusedApp() {
        AppIcon icon = (AppIcon) grid.getPageGroup(0).getChildAt(3);
        icon.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(icon.packageName, started.getComponent().getPackageName());
        assertTrue(AppLauncher.isStartingApp());
    }

    @Test
    public void menuButtonsEnterTheirModesAndBackLeavesThem() {
        View menu = launcher.findViewById(R.id.app_menu);
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(launcher.findViewById(R.id.menu_move).hasFocus());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(MoveController.Mode.MODE_EDIT, MoveController.getInstance().getMode());
        assertEquals(View.GONE, launcher.findViewById(R.id.bottom_bar).getVisibility());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(MoveController.Mode.MODE_NORMAL, MoveController.getInstance().getMode());

        int items = grid.getAppsList().size();
        openMenuAndClick(R.id.menu_add);
        assertEquals(MoveController.Mode.MODE_NEW_FOLDER, MoveController.getInstance().getMode());
        assertEquals(items + 1, grid.getAppsList().size());
        assertNotNull(MoveController.getInstance().getFolderIcon());
        press(KeyEvent.KEYCODE_BACK); // the folder stayed empty: it goes again
        assertEquals(items, grid.getAppsList().size());
        assertEquals(MoveController.Mode.MODE_NORMAL, MoveController.getInstance().getMode());

        openMenuAndClick(R.id.menu_uninstall);
        assertEquals(MoveController.Mode.MODE_UNINSTALL, MoveController.getInstance().getMode());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(MoveController.Mode.MODE_NORMAL, MoveController.getInstance().getMode());
    }

    @Test
    public void movedIconKeepsItsNewPlaceInAppItem() {
        AppIcon first = (AppIcon) grid.getPageGroup(0).getChildAt(0);
        AppIcon second = (AppIcon) grid.getPageGroup(0).getChildAt(1);
        first.requestFocus();
        openMenuAndClick(R.id.menu_move);
        press(KeyEvent.KEYCODE_DPAD_CENTER); // pick up
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER); // drop
        press(KeyEvent.KEYCODE_BACK); // done: positions saved
        assertEquals(1, cellIndexOf(first.packageName));
        assertEquals(0, cellIndexOf(second.packageName));
        assertEquals(first.getTag(), grid.getAppsList().get(1));
    }

    @Test
    public void newFolderTakesThePickedAppAndIsStored() {
        AppIcon picked = (AppIcon) grid.getPageGroup(0).getChildAt(2);
        picked.requestFocus();
        openMenuAndClick(R.id.menu_add);
        picked.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_BACK);
        settle();

        Cursor folder = query("itemType=2");
        assertEquals(1, folder.getCount());
        folder.moveToFirst();
        assertEquals(app.getString(R.string.new_folder), folder.getString(folder.getColumnIndex("title")));
        int folderId = folder.getInt(folder.getColumnIndex("_id"));
        folder.close();
        Cursor inFolder = query("packageName='" + picked.packageName + "'");
        inFolder.moveToFirst();
        assertEquals(folderId, inFolder.getInt(inFolder.getColumnIndex("container")));
        inFolder.close();

        // OK on the folder opens it with the app inside; BACK closes it.
        FolderContent folderIcon = null;
        ViewGroup lastPage = grid.getPageGroup(grid.getPageCount() - 1);
        for (int i = 0; i < lastPage.getChildCount(); i++) {
            if (lastPage.getChildAt(i) instanceof FolderContent) {
                folderIcon = (FolderContent) lastPage.getChildAt(i);
            }
        }
        assertNotNull(folderIcon);
        folderIcon.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        FolderPagedView folderView = (FolderPagedView) launcher.findViewById(R.id.folder_paged_view);
        assertEquals(View.VISIBLE, folderView.getVisibility());
        assertEquals(picked.packageName, ((AppIcon) folderView.getPageGroup(0).getChildAt(0)).packageName);
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, folderView.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void anUpdatedAppInAFolderKeepsItsPlaceAfterANewAppIsInstalled() {
        AppIcon picked = (AppIcon) grid.getPageGroup(0).getChildAt(2);
        picked.requestFocus();
        openMenuAndClick(R.id.menu_add);
        picked.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_BACK);
        settle();

        // A new app comes first: the stored rows, the folder's child too, move one place on.
        LauncherTestSupport.install(app, "com.example.fresh", false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        settle();
        // Then the app in the folder is updated; the loader goes on working.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + picked.packageName))
                .putExtra(Intent.EXTRA_REPLACING, true));
        settle();
        assertEquals(1, rows("packageName='com.example.fresh'"));
        assertEquals(1, rows("packageName='" + picked.packageName + "' AND container != -100"));
    }

    @Test
    public void uninstallModeHandsTheAppToTheInstallerAndItsRowGoesWithIt() {
        AppIcon target = (AppIcon) grid.getPageGroup(0).getChildAt(4);
        String pkg = target.packageName;
        target.requestFocus();
        openMenuAndClick(R.id.menu_uninstall);
        target.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent delete = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:" + pkg), delete.getData());

        // The installer removes the package and says so.
        packages.removePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        settle();
        assertEquals(0, rows("packageName='" + pkg + "'"));
        assertNull(grid.findViewWithTag(target.getTag()));
    }

    @Test
    public void uninstallRefusesSystemAppsAndTheLauncherItself() {
        openMenuAndClick(R.id.menu_uninstall);
        for (String pkg : new String[] { "com.example.system", app.getPackageName() }) {
            iconOf(pkg).requestFocus();
            press(KeyEvent.KEYCODE_DPAD_CENTER);
            assertNull(shadowOf(launcher).getNextStartedActivity());
            TextView toast = (TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(com.android.letv.browser.R.id.content);
            assertEquals(app.getString(R.string.uninstall_tip), toast.getText().toString());
        }
        // A system app is dimmed in uninstall mode, an app that can go is not.
        assertTrue(iconOf("com.example.system").getAlpha() < 1f);
        assertEquals(1f, iconOf("com.example.app00").getAlpha(), 0f);
    }

    @Test
    public void badgeBroadcastIsStoredAndShownOnTheIcon() {
        Intent badge = new Intent("android.intent.action.LETV_BADGE_MESSAGE.UPDATE");
        badge.putExtra("packageName", "com.example.app03");
        badge.putExtra("className", "com.example.app03.Main");
        badge.putExtra("msgType", 1);
        badge.putExtra("msgCount", 7);
        app.sendBroadcast(badge);
        settle();
        Cursor c = app.getContentResolver().query(BadgeUris.CONTENT_URI, null, "packageName=?",
                new String[] { "com.example.app03" }, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(7, c.getInt(c.getColumnIndex("msgCount")));
        c.close();
        assertEquals("7", iconOf("com.example.app03").getBadge());
        assertNull(iconOf("com.example.app04").getBadge());
    }

    private AppIcon iconOf(String pkg) {
        for (int p = 0; p < grid.getPageCount(); p++) {
            ViewGroup page = grid.getPageGroup(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                AppIcon icon = (AppIcon) page.getChildAt(i);
                if (pkg.equals(icon.packageName)) {
                    return icon;
                }
            }
        }
        throw new AssertionError("no icon of " + pkg);
    }

    private void openMenuAndClick(int buttonId) {
        press(KeyEvent.KEYCODE_MENU);
        // Moving between the buttons is the framework's focus search.
        launcher.findViewById(buttonId).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private View focused() {
        return launcher.getWindow().getDecorView().findFocus();
    }

    private void press(int keyCode) {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    /** Runs the loader thread's work and the main thread's (scrolls, posts) to their end. */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            loaderHandler().post(done::countDown);
            try {
                assertTrue(done.await(10, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static Handler loaderHandler() {
        try {
            Field f = T2LauncherDao.class.getDeclaredField("loaderHandler");
            f.setAccessible(true);
            return (Handler) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Cursor query(String where) {
        return app.getContentResolver().query(AppItemUris.CONTENT_URI, null, where, null, null);
    }

    private int rows(String where) {
        Cursor c = query(where);
        int n = c.getCount();
        c.close();
        return n;
    }

    private int cellIndexOf(String pkg) {
        Cursor c = query("packageName='" + pkg + "'");
        c.moveToFirst();
        int index = c.getInt(c.getColumnIndex("cellIndex"));
        c.close();
        return index;
    }
}
