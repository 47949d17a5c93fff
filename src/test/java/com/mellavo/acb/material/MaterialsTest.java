/*
 * Robolectric tests of the Materials tab under Profile, driving the real fragment from a scanned
 * code to a saved, registered, viewed, shared and deleted leaflet. `openMaterials` reaches the
 * tab. `scan` hands the fragment a scanner result without running the scanner. `completeDownload`
 * plays the system download manager's part by writing the file and broadcasting completion. `pick`
 * finds and taps an item in a row's popup menu. `setUp` puts the public folders inside mounted
 * external storage, and `tearDown` removes the leaflet file so each test starts with no saved
 * brochure.
 */
package com.mellavo.acb.material;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.DowloadingItem;
import com.mellavo.acb.data.model.Leaflet;
import com.mellavo.eesylib.util.IOUtils;
import com.mellavo.eesylib.util.QRScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile → Materials: scan a booth's code, download the leaflet, register the lead, view, share, delete. */
public class MaterialsTest extends AppTestSupport {

    /**
     * Fields are split by "||". The first is the file name, which becomes the download title, the
     * saved file and the `Leaflet`'s name. The second is the URL the download request fetches. The
     * third is the company on the `Leaflet` and the lead. The second test shows that a code
     * stopping after the URL is refused.
     */
    private static final String SCAN = "brochure.pdf||" + LOCAL_URL + "/files/brochure.pdf||Acme Corp||booth||m1";

    @Before
    public void setUp() throws Exception {
        // With the state set to mounted, external storage reads as available, as on a device with
        // storage present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // on a device the public folders lie in the external storage that FileProvider shares
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() throws Exception {
        // Both tests leave brochure.pdf behind: one through `completeDownload` and the other
        // through `createNewFile`. A leftover file would make the next scan of `SCAN` meet
        // `error_file_exists`, as the second test proves.
        IOUtils.deleteFile(IOUtils.getLeafletFileFromPublicDir("brochure.pdf"));
    }

    /** Profile → Materials of the sample event, the scanner's permissions granted. */
    private static MaterialFragment openMaterials(Activity main) {
        // The permissions are granted before Scan is tapped, so the tap starts the scanner
        // activity that `scan` expects as the next started activity.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.main_profile);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        // Materials is a child fragment of the Profile fragment in `navigation_container`, so the
        // search goes through Profile's child fragment manager.
        Fragment profile = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigation_container);
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (f instanceof MaterialFragment) return (MaterialFragment) f;
        }
        throw new AssertionError("no Materials tab");
    }

    /** Taps Scan and hands back the text as the scanner activity returns it. */
    private static void scan(Activity main, MaterialFragment materials, String text) {
        materials.getView().findViewById(R.id.btn_scan).performClick();
        idle();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        // This checks that Scan launched the scanner. `receiveResult` then delivers the text as if
        // the scanner had returned it, and the scanner itself never runs.
        assertEquals(QRScannerActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent()
                .putExtra(QRScannerActivity.SCAN_RESULT, text)
                .putExtra(QRScannerActivity.SCAN_RESULT_FORMAT, "QR_CODE"));
        idle();
    }

    /** The system's part of a download: it writes the file and reports it done. */
    private static DownloadManager.Request completeDownload(Activity main, long id) throws IOException {
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The request's title is the file name, so the file lands where the app later looks for
        // the leaflet.
        File file = IOUtils.getLeafletFileFromPublicDir(shadowOf(request).getTitle().toString());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A few bytes are written so the file exists and is not empty.
            out.write("%PDF-1.4".getBytes("UTF-8"));
        }
        // The status is set before the broadcast, so anything the app reads for this id on
        // completion already shows success.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        return request;
    }

    /** Taps the item of the row's menu (a support PopupMenu, shown as a list in a popup window). */
    private static boolean pick(View view, int itemId) {
        // This is a depth-first search through the popup's views. The first `ListView` holding a
        // `MenuItem` with `itemId` gets that position clicked, and true goes back up. For example,
        // a popup whose content wraps a list of Share and Delete returns true at the list and
        // stops the outer loop. A view tree with no match returns false.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                    return list.performItemClick(null, i, list.getAdapter().getItemId(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pick(((ViewGroup) view).getChildAt(i), itemId)) return true;
            }
        }
        return false;
    }

    @Test
    public void scannedLeafletIsDownloadedRegisteredViewedSharedAndDeleted() throws Exception {
        Activity main = startAtHome();
        MaterialFragment materials = openMaterials(main);
        scan(main, materials, SCAN);
        // This confirms the dialog the scan opens, which queues the download.
        confirmDialog();

        Realm realm = Realm.getDefaultInstance();
        // The pending row's id is the download manager's id, which is why `completeDownload` can
        // find the request by it.
        long id = realm.where(DowloadingItem.class).findFirst().getId();
        DownloadManager.Request request = completeDownload(main, id);
        assertEquals(LOCAL_URL + "/files/brochure.pdf", shadowOf(request).getUri().toString());
        // On completion the pending `DowloadingItem` is gone and a `Leaflet` row holds the name
        // and company.
        assertEquals(0, realm.where(DowloadingItem.class).count());
        Leaflet leaflet = realm.where(Leaflet.class).findFirst();
        assertEquals("brochure.pdf", leaflet.getName());
        assertEquals("Acme Corp", leaflet.getCompany());

        // the lead goes to the event's material form
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services are recorded in order. This loop skips other starts, including ones
        // without a component, until it reaches the one for `RegisterMaterialService`.
        while (register.getComponent() == null
                || !RegisterMaterialService.class.getName().equals(register.getComponent().getClassName())) {
            register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Robolectric only records service starts, so the service is built and given its start
        // command by hand.
        Robolectric.buildService(RegisterMaterialService.class, register).create().startCommand(0, 1);
        // The post arrives off the main thread. The loop polls up to 100 times at 50 ms (about 5
        // s), idling the main looper between checks.
        for (int i = 0; i < 100 && postedBodies("/forms/material").isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        List<String> leads = postedBodies("/forms/material");
        assertEquals(1, leads.size());
        String lead = leads.get(0);
        // The body is form-encoded, so spaces become '+'. It starts with the signed-in user's name
        // and ends with the leaflet's title and company.
        assertTrue(lead, lead.startsWith("entry.1075188897=Ana+Lee&entry.1155320870="));
        assertTrue(lead, lead.endsWith("entry.206690986=brochure.pdf&entry.1687204019=Acme+Corp"));
        // two leads queued at once each go with their own title and company
        RegisterMaterialService.startService(RuntimeEnvironment.getApplication(), "a.pdf", "A Co");
        RegisterMaterialService.startService(RuntimeEnvironment.getApplication(), "b.pdf", "B Co");
        RegisterMaterialService queue = Robolectric.buildService(RegisterMaterialService.class).create().get();
        queue.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
        queue.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        // Three posts in all: the scanned leaflet's lead and then a.pdf and b.pdf. Index 1 and
        // index 2 must each keep their own title and company.
        waitFor(() -> postedBodies("/forms/material").size() == 3);
        leads = postedBodies("/forms/material");
        assertTrue(leads.get(1), leads.get(1).endsWith("entry.206690986=a.pdf&entry.1687204019=A+Co"));
        assertTrue(leads.get(2), leads.get(2).endsWith("entry.206690986=b.pdf&entry.1687204019=B+Co"));

        // view: a viewer app opens the file
        IntentFilter anyFile = new IntentFilter(Intent.ACTION_VIEW);
        anyFile.addCategory(Intent.CATEGORY_DEFAULT);
        anyFile.addDataType("*/*");
        ComponentName viewer = new ComponentName("viewer", "Viewer");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, anyFile);
        RecyclerView list = (RecyclerView) materials.getView().findViewById(R.id.recyclerview);
        // The only row is the downloaded brochure.
        View row = list.getChildAt(0);
        assertTrue(screenText(main).contains("brochure.pdf"));
        row.performClick();
        idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("brochure.pdf"));

        // share: the system's chooser with the file
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        row.findViewById(R.id.btn_menu).performClick();
        idle();
        pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.action_share);
        idle();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the same URI the viewer was given, so view and share both point at
        // the one saved file.
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // delete: the file and the row go
        row.findViewById(R.id.btn_menu).performClick();
        idle();
        pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.action_delete);
        idle();
        // Delete asks for confirmation. Only after `confirmDialog` are the row, the file and the
        // list entry gone, leaving the empty-list text on screen.
        confirmDialog();
        assertEquals(0, realm.where(Leaflet.class).count());
        assertFalse(IOUtils.getLeafletFileFromPublicDir("brochure.pdf").exists());
        assertTrue(screenText(main).contains(main.getString(R.string.empty_leaflet_main)));
        realm.close();
    }

    @Test
    public void scansThatAreNoLeafletOrAlreadySavedAreRefused() throws Exception {
        Activity main = startAtHome();
        MaterialFragment materials = openMaterials(main);
        // A text without the "||" layout is not a leaflet and shows `error_qr_code`.
        scan(main, materials, "Ana Lee|ana@example.com");
        assertEquals(main.getString(R.string.error_qr_code), ShadowToast.getTextOfLatestToast());
        // a leaflet code that lacks its company is refused the same way
        scan(main, materials, "brochure.pdf||" + LOCAL_URL + "/files/brochure.pdf");
        // A count of 2 proves the second scan raised its own toast and not just the first one
        // again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.error_qr_code), ShadowToast.getTextOfLatestToast());

        // An empty file at the leaflet's path stands for a leaflet already saved. The scan is then
        // refused with `error_file_exists`, and no download row is queued.
        File saved = IOUtils.getLeafletFileFromPublicDir("brochure.pdf");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        scan(main, materials, SCAN);
        assertEquals(main.getString(R.string.error_file_exists), ShadowToast.getTextOfLatestToast());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(DowloadingItem.class).count());
        realm.close();
    }
}
