/*
 * Covers the rescue tab: the map centred on the location fix, the photo strip fed by camera
 * results, the paged shop search, sending a help request with uploaded photos, and the multipart
 * upload on its own. takePhoto() answers the camera intent by writing a JPEG to the path the app
 * asked for, and slot() reads back which file each strip slot shows. The fix is set per test
 * through LocationClient.setFix and put back after every test by defaultFix().
 */
package com.raltelix.cheyixing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.ui.main.ContentSlidingMenuFragment;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.rescue.RescueActivity;
import com.raltelix.cheyixing.ui.rescue.RescueSearchActivity;
import com.raltelix.cheyixing.util.FileUpload;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RescueTest {

    /**
     * Taps tab 3 and idles so the switch finishes before the main fragment's current screen is
     * read.
     */
    private static RescueActivity openTab3(MainActivity main) {
        main.findViewById(R.id.main_tab_bnt3).performClick();
        AppHost.idle();
        return (RescueActivity) ((ContentSlidingMenuFragment) Config.mainFragment).getCurrentActivity();
    }

    /** Taps "photo"; the camera writes a small JPEG where it was asked to and answers OK. */
    private static String takePhoto(MainActivity main, RescueActivity rescue, int color) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        rescue.findViewById(R.id.txt3).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The app picks the file: its path comes from the capture intent's output Uri, and the
        // result carries null data, so the app must read the photo from that path.
        String path = ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // A 40 by 30 JPEG of one solid colour; the colour alone sets each photo's content.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics paint = image.getGraphics();
        paint.setColor(new Color(color));
        paint.fillRect(0, 0, 40, 30);
        assertTrue(ImageIO.write(image, "jpg", new File(path)));
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppHost.idle();
        return path;
    }

    private static RecyclerView.Adapter<?> slots(RescueActivity rescue) {
        return ((RecyclerView) rescue.findViewById(R.id.listView)).getAdapter();
    }

    /** What the i-th slot of the photo strip shows: the photo file's path, or null for gray. */
    private static String slot(RescueActivity rescue, int i) {
        // findViewHolderForAdapterPosition only finds laid-out positions, so the strip is scrolled
        // to i and idled first.
        RecyclerView strip = (RecyclerView) rescue.findViewById(R.id.listView);
        strip.scrollToPosition(i);
        AppHost.idle();
        Drawable shown = ((ImageView) strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.img1)).getDrawable();
        // A gray slot holds a non-bitmap drawable and reads as null; a filled one reads as the
        // path its bitmap was decoded from.
        return shown instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) shown).getBitmap()).getCreatedFromPath() : null;
    }

    @After
    public void defaultFix() {
        // Restores the default fix so a test that moved it, like the Shanghai one, does not carry
        // into the next.
        LocationClient.setFix(39.915, 116.404, "北京市东城区东长安街");
    }

    @Test
    public void rescueMapPhotosAndSearch() throws Exception {
        LocationClient.setFix(31.2304, 121.4737, "上海市黄浦区人民大道200号");
        MainActivity main = AppHost.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RescueActivity rescue = openTab3(main);

        MapView map = (MapView) rescue.findViewById(R.id.bmapView);
        MapStatus status = map.getMap().getMapStatus();
        assertEquals(31.2304, status.target.latitude, 1e-9);
        assertEquals(121.4737, status.target.longitude, 1e-9);
        // The map opens on the fix at zoom 18, its first overlay a marker on the same point, with
        // the fix's address in txt2.
        assertEquals(18f, status.zoom, 0f);
        MarkerOptions marker = (MarkerOptions) map.getMap().getOverlays().get(0);
        assertEquals(31.2304, marker.getPosition().latitude, 1e-9);
        assertEquals(121.4737, marker.getPosition().longitude, 1e-9);
        assertEquals("上海市黄浦区人民大道200号", ((TextView) rescue.findViewById(R.id.txt2)).getText().toString());

        // The strip shows at least four slots: it stays at 4 for the first four photos and grows
        // to 5 with the fifth, each photo filling the next slot.
        assertEquals(4, slots(rescue).getItemCount());
        assertEquals(null, slot(rescue, 0));
        List<String> taken = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            // Colours step by 0x203040 from black, so i = 2 gives 0xff406080 and the five files
            // differ.
            taken.add(takePhoto(main, rescue, 0xff000000 + i * 0x203040));
            assertEquals(i < 4 ? 4 : 5, slots(rescue).getItemCount());
            assertEquals(taken.get(i), slot(rescue, i));
        }

        RecyclerView strip = (RecyclerView) rescue.findViewById(R.id.listView);
        strip.scrollToPosition(0);
        AppHost.idle();
        // A long press on slot 1 plus the dialog's positive button deletes that photo: later
        // photos move up one, the count falls back to 4, and the next photo lands in slot 4.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img1).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        taken.remove(1);
        assertEquals(4, slots(rescue).getItemCount());
        assertEquals(taken.get(1), slot(rescue, 1));
        taken.add(takePhoto(main, rescue, 0xffff0000));
        assertEquals(5, slots(rescue).getItemCount());
        assertEquals(taken.get(4), slot(rescue, 4));

        // The search screen gets the remaining paths, in strip order, as the filePathes extra.
        rescue.findViewById(R.id.txt4).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(RescueSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("the deleted photo is not handed on", taken, search.getSerializableExtra("filePathes"));
    }

    @Test
    public void shopsPagingSendForHelpAndCall() throws Exception {
        MainActivity main = AppHost.launch();
        LeftMenuTest.logIn(main, "13800000000", "123456");
        RescueActivity rescue = openTab3(main);
        List<String> taken = new ArrayList<String>();
        taken.add(takePhoto(main, rescue, 0xff3366cc));
        taken.add(takePhoto(main, rescue, 0xffcc6633));
        rescue.findViewById(R.id.txt4).performClick();
        RescueSearchActivity shops = Robolectric.buildActivity(RescueSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ListView list = (ListView) shops.findViewById(R.id.listView);
        // The first page holds ten shops, and txt1 on the search screen shows the plate.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("京A12345", ((TextView) shops.findViewById(R.id.txt1)).getText().toString());
        // the user scrolls to the end: the 11th rescue shop serving 大众 comes
        list.smoothScrollToPosition(9);
        // The scroll is animated, so the looper runs on for two seconds before waiting for the
        // 11th row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.waitFor(() -> list.getAdapter().getCount() == 11);
        // Back to the top so child 0 is adapter row 0 again.
        list.setSelection(0);
        AppHost.idle();

        View row = list.getChildAt(0);
        assertEquals("北京东方大众4S店", ((TextView) row.findViewById(R.id.txt1)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txt4)).getText().toString().matches("距离该店:[0-9.]+KM"));
        // Tapping txt3 sends the help request for this shop; both the recorded request and the
        // success toast are awaited.
        row.findViewById(R.id.txt3).performClick();
        AppHost.waitFor(() -> AppHost.backend.getRescueApplications().size() == 1);
        AppHost.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject sent = AppHost.backend.getRescueApplications().get(0);
        assertEquals(1, sent.getInt("uid"));
        assertEquals(1, sent.getInt("cid"));
        assertEquals(1, sent.getInt("targetId"));
        Map<String, byte[]> uploads = AppHost.backend.getUploads();
        // photoList holds one upload key per photo in the order taken, and each key maps to bytes
        // identical to that photo's file.
        assertEquals(2, sent.getJSONArray("photoList").length());
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File(taken.get(i)).toPath()),
                    uploads.get(sent.getJSONArray("photoList").getString(i)));
        }

        // Tapping layout1 dials the shop straight away with ACTION_CALL.
        row.findViewById(R.id.layout1).performClick();
        Intent call = shadowOf(shops).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01065001234", call.getData().toString());
    }

    @Test
    public void fileUploadSendsTheFileBytesInTheMultipartBody() throws Exception {
        AppHost.prepare();
        File file = new File(Environment.getExternalStorageDirectory(), "big.jpg");
        // Bytes are i * 7 wrapped to a byte (i = 40 gives 280, stored as 24), so any lost or
        // reordered chunk changes the content.
        byte[] bytes = new byte[100000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(file.toPath(), bytes);
        // One-element arrays let the anonymous callback hand results back to the test thread.
        final String[] result = new String[1];
        final long[] progress = new long[2];
        FileUpload.formUploadImage(file, HttpCaller.base_url + "FileUpload?type=SOS",
                new FileUpload.OnUploadStateChanged() {
                    public void onUploadProgressChanged(File upload, long totalSize, long uploadedSize) {
                        progress[0] = totalSize;
                        progress[1] = uploadedSize;
                    }

                    public void onUploadFinish(File upload, String answer) {
                        result[0] = answer;
                    }

                    public void onUploadLost(File upload, String error) {
                        // A failure is stored with a lost prefix, which makes the JSON parse below
                        // fail instead of passing quietly.
                        result[0] = "lost " + error;
                    }
                });
        AppHost.waitFor(() -> result[0] != null);
        String desc = new JSONObject(result[0]).getString("desc");
        // desc names the stored upload under upload/SOS/ with a .jpg ending, and the backend holds
        // exactly the bytes sent under that name.
        assertTrue(desc.startsWith("upload/SOS/") && desc.endsWith(".jpg"));
        assertArrayEquals(bytes, AppHost.backend.getUploads().get(desc));
        // The last progress call reports the whole file as both total and sent.
        assertEquals(100000L, progress[0]);
        assertEquals(100000L, progress[1]);
    }
}
