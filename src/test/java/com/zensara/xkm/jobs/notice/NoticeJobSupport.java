package com.zensara.xkm.jobs.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.ui.activity.MembersChooseActivity;
import com.zensara.xkm.ui.fragment.ChooseDocGroupFragment;
import com.zensara.xkm.vo.DepartMentNoticesVo;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The notices area's shared steps: choosing recipients and pictures, notice bodies. */
abstract class NoticeJobSupport extends AppTestSupport {

    /** The text a screen's view shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The intent as the receiving screen gets it, after the trip through the system. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(NoticeJobSupport.class.getClassLoader());
        return copy;
    }

    /** Answers the caller's request with what the started screen hands back. */
    static void returnResult(Activity caller, Intent request, Activity started) {
        Intent result = delivered(shadowOf(started).getResultIntent());
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the member chooser the caller started, once its colleagues are listed. */
    static MembersChooseActivity chooser(Activity caller) throws Exception {
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(MembersChooseActivity.class.getName(), request.getComponent().getClassName());
        MembersChooseActivity chooser = Robolectric.buildActivity(MembersChooseActivity.class, delivered(request)).setup().get();
        final ListView list = (ListView) chooser.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return chooser;
    }

    /** In the member chooser the caller opened, ticks the named colleagues and commits. */
    static void chooseMembers(Activity caller, String... names) throws Exception {
        chooseMembersAndGroups(caller, names);
    }

    /** Ticks the named colleagues and, on the groups page, the named groups, and commits. */
    static void chooseMembersAndGroups(Activity caller, String[] names, String... groupNames) throws Exception {
        MembersChooseActivity chooser = chooser(caller);
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        tick((ListView) chooser.findViewById(R.id.lv_list), names);
        if (groupNames.length > 0) {
            chooser.findViewById(R.id.rb_tab2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ChooseDocGroupFragment page = null;
            for (Fragment f : chooser.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChooseDocGroupFragment) page = (ChooseDocGroupFragment) f;
            }
            final ListView groups = (ListView) page.getView().findViewById(R.id.lv_list);
            waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
            tick(groups, groupNames);
        }
        chooser.findViewById(R.id.tv_commit).performClick();
        returnResult(caller, request, chooser);
    }

    /** Taps the rows whose doctor or group has one of the names. */
    private static void tick(ListView list, String... names) {
        List<String> wanted = Arrays.asList(names);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            String name = row instanceof DoctorModel ? ((DoctorModel) row).getName() : ((GroupModel) row).getName();
            if (wanted.contains(name)) {
                shadowOf(list).performItemClick(i);
            }
        }
    }

    /** The photo picker the caller opened hands back these picture files (see ChoosePhotoActivityTest). */
    static void pickPictures(Activity caller, String... paths) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(cynodex.com.tools.album.ChoosePhotoActivity.class.getName(), request.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        for (String path : paths) {
            picked.add(path);
        }
        Intent data = new Intent().putExtra("mode", 2).putStringArrayListExtra("data", picked);
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small picture on the device. */
    static String picture(String name) throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    static DepartMentNoticesVo deptNotice(String title, String content) {
        DepartMentNoticesVo body = new DepartMentNoticesVo();
        body.title = title;
        body.content = content;
        body.imageUrls = new ArrayList<>();
        return body;
    }
}
