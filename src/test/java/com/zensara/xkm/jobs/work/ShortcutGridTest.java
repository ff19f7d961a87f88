/*
 * Drives the work tab's shortcut grid on the main screen through Robolectric: main builds and
 * resumes the main activity, grid finds the grid in the fragment tagged "fragment_0", and names
 * reads every item's label from the adapter. cell lays the grid out so its children have real
 * bounds, and pressAndDrop uses those bounds to long-press one cell and lift the finger over
 * another. The first test opens, removes, reorders and adds shortcuts, checks the list saved under
 * the user's id in SimpleCacheManager, and checks that a new main screen shows that list. The
 * second test checks that a full grid refuses an add and that going back keeps the grid. The third
 * test checks that the banner keeps flipping after it is touched.
 */
package com.zensara.xkm.jobs.work;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.ui.activity.DeptNoticeActivity;
import com.zensara.xkm.ui.activity.ShortcutManageActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.vo.LoginerInfoVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the work tab's shortcut grid: open an item, remove, reorder, add, kept per user. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutGridTest extends AppTestSupport {

    /** The cache is a process-wide singleton; each test has its own application. */
    @Before
    public void freshCache() {
        // Releasing the cache before every test means a grid saved by one test cannot be read by
        // the next.
        SimpleCacheManager.getInstance(app()).release();
    }

    static XkmMainActivity main() {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs the tasks it posted, so the fragment views exist before grid() looks them up.
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static GridView grid(XkmMainActivity main) {
        // The fragment's view must already exist here, which main() ensures, or getView() returns
        // null.
        return (GridView) main.getSupportFragmentManager().findFragmentByTag("fragment_0").getView()
                .findViewById(R.id.lv_list);
    }

    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a new cell for each position, so the names
            // come from the adapter data in adapter order, including cells that are not on screen
            // and the trailing "more" cell.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    static View cell(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing lays the grid out in a test, so it is measured by hand at a fixed width of 1080
        // px, with the height left to the grid, and then laid out so its children get positions.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        // getChildAt counts only laid-out children, so the adapter position is offset by the first
        // visible position; for example, position 5 with the first visible position 0 is child 5.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Long press on a cell, then lift the finger over the cell at dropAt. */
    static void pressAndDrop(GridView grid, int position, int dropAt) {
        View from = cell(grid, position);
        // The long press goes straight to the grid's listener, with the pressed cell's view and
        // the position passed as both position and id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, from, position, position);
        // The target cell is fetched after the long press, and cell() idles and lays the grid out
        // again, so its bounds reflect any change the long press made.
        View to = cell(grid, dropAt);
        long t = SystemClock.uptimeMillis();
        // The lift lands at the centre of the target cell: its left edge plus half its width and
        // its top plus half its height. For example, a 360 px cell at left 360 gives x = 540.
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f, 0));
    }

    @Test
    public void openRemoveReorderAddAndKeepTheGrid() throws Exception {
        // The returned user supplies the id under which the grid is later read from the cache.
        LoginerInfoVo me = loggedIn("13020000001", "周主任");
        XkmMainActivity main = main();
        GridView grid = grid(main);
        // A department manager's default grid, then the "more" cell.
        assertEquals("[科室群, 病房动态, 移动审批, 病情备忘, 病情互通, 科室公告, 添加成员, 通知患者, 更多]",
                names(grid).toString());

        // Position 5 holds 科室公告 in the default list asserted above.
        shadowOf(grid).performItemClick(5);
        assertNotNull(nextStarted(main, DeptNoticeActivity.class));

        // Long press shows the delete icon on 科室公告; tapping it removes the item.
        pressAndDrop(grid, 5, 5);
        // After the long press the cell at 5 still holds 科室公告, and its iv_menu view is the delete
        // icon that is tapped.
        cell(grid, 5).findViewById(R.id.iv_menu).performClick();
        // Drag 科室群 onto the third cell.
        pressAndDrop(grid, 0, 2);
        // Removing 科室公告 leaves eight cells; moving index 0 to index 2 shifts 病房动态 and 移动审批 one
        // place to the left.
        assertEquals("[病房动态, 移动审批, 科室群, 病情备忘, 病情互通, 添加成员, 通知患者, 更多]", names(grid).toString());

        // The "more" cell opens the catalogue without what the grid holds; add 科室公告 back.
        shadowOf(grid).performItemClick(7);
        ShadowActivity.IntentForResult toManage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShortcutManageActivity.class.getName(), toManage.intent.getComponent().getClassName());
        // The manage screen is built from the very intent the main screen sent, as the system
        // would build it.
        ShortcutManageActivity manage = Robolectric.buildActivity(ShortcutManageActivity.class, toManage.intent).setup().get();
        GridView all = (GridView) manage.findViewById(R.id.gv_all);
        List<String> offered = names(all);
        // The catalogue here holds 6 entries, none of them among the seven shortcuts now in the
        // grid.
        assertEquals(6, offered.size());
        int notice = offered.indexOf("科室公告");
        // Pressing and dropping on the same cell shows that entry's icon; tapping it then adds the
        // entry.
        pressAndDrop(all, notice, notice);
        cell(all, notice).findViewById(R.id.iv_menu).performClick();
        assertEquals("已添加, 回到主页即可看到...", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.tv_commit).performClick();
        // The manage screen's result code and intent are fed back into the main screen's result
        // handling, in place of the system.
        shadowOf(main).receiveResult(toManage.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());

        // The added shortcut goes after the existing ones and just before the "more" cell.
        String expected = "[病房动态, 移动审批, 科室群, 病情备忘, 病情互通, 添加成员, 通知患者, 科室公告, 更多]";
        assertEquals(expected, names(grid).toString());
        // The cache holds the eight shortcuts, one fewer than the nine cells shown, because the
        // "more" cell is not stored.
        assertEquals(8, SimpleCacheManager.getInstance(main).getShortCuts(me.getUserId()).size());
        // The next start shows the user's own grid.
        assertEquals(expected, names(grid(main())).toString());
    }

    @Test
    public void aFullGridTakesNoMoreAndBackKeepsIt() throws Exception {
        // A new user has nothing in the cache, so the default grid is shown: eight shortcuts plus
        // the "more" cell.
        loggedIn("13020000002", "吴主任");
        XkmMainActivity main = main();
        GridView grid = grid(main);
        // Position 8 is the "more" cell of the default grid.
        shadowOf(grid).performItemClick(8);
        ShadowActivity.IntentForResult toManage = shadowOf(main).getNextStartedActivityForResult();
        ShortcutManageActivity manage = Robolectric.buildActivity(ShortcutManageActivity.class, toManage.intent).setup().get();
        GridView all = (GridView) manage.findViewById(R.id.gv_all);
        pressAndDrop(all, 0, 0);
        cell(all, 0).findViewById(R.id.iv_menu).performClick();
        // The grid already holds eight shortcuts, so the add is refused with this toast.
        assertEquals("首页应用已满,请移除首页某个引用后添加...", ShadowToast.getTextOfLatestToast());
        // The refused entry stays in the catalogue; 5 entries, one fewer than in the first test,
        // where the grid held one shortcut fewer.
        assertEquals(5, all.getAdapter().getCount());
        manage.onBackPressed();
        // Going back without committing still returns a result; the grid must keep its nine cells.
        shadowOf(main).receiveResult(toManage.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals(9, grid.getAdapter().getCount());
    }

    @Test
    public void theBannerFlipsOnAfterATouch() throws Exception {
        loggedIn("13020000003", "郑主任");
        XkmMainActivity main = main();
        // The ViewFlipper is the first child of the banner container.
        ViewFlipper banner = (ViewFlipper) ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("fragment_0")
                .getView().findViewById(R.id.banner_view)).getChildAt(0);
        // The host leaves the window hidden; shown, the banner flips on its own.
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        long t = SystemClock.uptimeMillis();
        // A down event followed by an up event 50 ms later at (5, 5) makes a single touch on the
        // banner.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        int shown = banner.getDisplayedChild();
        // Idling 6 seconds of main-looper time runs the flipper's delayed flips.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The check 1 - shown expects two pages and a single flip within 6 seconds: page 0 becomes
        // 1, and page 1 becomes 0.
        assertEquals(1 - shown, banner.getDisplayedChild());
    }
}
