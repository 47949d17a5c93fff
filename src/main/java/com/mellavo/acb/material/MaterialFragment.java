/*
 * A screen that lists downloaded leaflets and starts new downloads from scanned QR codes. onStart
 * queries every Leaflet from defaultRealm and re-renders on each change, and onStop removes that
 * listener. Adapter callbacks come back here to open, share or delete a file found by leaflet name
 * in the public leaflet folder. A scan result is split into file name, URL, company and an
 * optional category and id, then checked against existing files and tracked downloads, and after
 * confirmation handed to DownloadUtils. Request code 100 (scanner) and 400 (viewing) let the
 * permission callback resume the action that asked.
 */
package com.mellavo.acb.material;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dgreenhalgh.android.simpleitemdecoration.linear.DividerItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.EndOffsetItemDecoration;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Leaflet;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.realm.RealmUtil;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.EngagementUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.IOUtils;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.QRScannerActivity;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MaterialFragment extends FirebaseFragment implements MaterialAdapter.OnItemInteractionListener {

    /**
     * Replaced by the view that UIUtils.setEmptyView returns.
     */
    private View emptyView;
    private View rootView;
    private RecyclerView recyclerView;
    private MaterialAdapter adapter;
    /**
     * Null until onStart. The adapter built in onCreateView gets whatever value this has then and
     * shows it as empty until updateUI passes the results.
     */
    private RealmResults<Leaflet> materials;

    /**
     * The name of the leaflet whose opening waits on the storage permission; it is read back for
     * request code 400.
     */
    private String fileName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtils.sendEvent("view_materials",
                "item_name", PreferencesWrapper.getEventCode(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.container_materials, container, false);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        // The list is driven by Realm changes, so pull-to-refresh is switched off.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        View buttonScanner = rootView.findViewById(R.id.btn_scan);
        emptyView = rootView.findViewById(android.R.id.empty);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
        recyclerView.addItemDecoration(new DividerItemDecoration(d));

        int offsetPx = getResources().getDimensionPixelSize(R.dimen.list_vertical_padding);
        recyclerView.addItemDecoration(new EndOffsetItemDecoration(offsetPx));

        emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_materials,
                getString(R.string.empty_leaflet_main), getString(R.string.empty_leaflet_desc));

        adapter = new MaterialAdapter(getActivity(), materials, this);
        recyclerView.setAdapter(adapter);

        if (buttonScanner != null) {

            AppUtils.applyDrawableBackground(getActivity(), buttonScanner.getBackground());

            buttonScanner.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Both camera and storage must be granted. Request code 100 is reused so that
                    // onRequestPermissionsResult opens the scanner after a grant.
                    if (DeviceUtils.arePermissionsGranted(getActivity().getApplicationContext(), DeviceUtils.CAMERA_STORAGE_PERMISSIONS)) {

                        Intent intent = new Intent(getActivity(), QRScannerActivity.class);
                        startActivityForResult(intent, 100);

                    } else {
                        DeviceUtils.requestPermissions(getActivity(), DeviceUtils.CAMERA_STORAGE_PERMISSIONS, 100, getString(R.string.error_permission), rootView);
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Runs on start and on every change to the results; the adapter is only handed the list when
     * it is not empty.
     */
    protected void updateUI() {
        if (RealmUtil.isRealmResultEmpty(materials)) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.setItemList(materials);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start runs a new query and adds a new listener, which onStop removes.
        materials =  defaultRealm.where(Leaflet.class).findAll();
        materials.addChangeListener(new RealmChangeListener<RealmResults<Leaflet>>() {

            public void onChange(RealmResults<Leaflet> element) {
                updateUI();
            }
        });

        updateUI();

        //check if need to delete all files in leaflet
        if (materials.size() == 0) {
            File file = new File(getActivity().getExternalFilesDir(null), DownloadUtils.DIR_BROCHURES);
            IOUtils.deleteFile(file);
        }
    }

    @Override
    public void onStop() {
        // The listener added in onStart goes with the results it was added to.
        if (materials != null)
            materials.removeAllChangeListeners();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 is accepted as well as the 100 this screen uses to launch the scanner.
        if (Activity.RESULT_OK == resultCode && (100 == requestCode || 200 == requestCode)) {

            String contents = data.getStringExtra("SCAN_RESULT");

            DebugLog.w(this, "onActivityResult contents:" + (contents != null ? contents : "NULL") +  "***");

            if (TextUtils.isEmpty(contents) || !contents.contains("||")) {
                Toast.makeText(context, getString(R.string.error_qr_code), Toast.LENGTH_LONG).show();
            } else {

                StringTokenizer tokens = new StringTokenizer(contents, "||");
                checkAndStartDownload(tokens);
            }

        }
    }

    /**
     * Expects at least three tokens: file name, URL, company; fewer shows an error toast.
     */
    private void checkAndStartDownload(StringTokenizer tokens) {

        // The cast requires the host activity to be MainActivity.
        final BaseActivity activity = (MainActivity) getActivity();
        if (tokens.countTokens() < 3) {
            Toast.makeText(context, getString(R.string.error_qr_code), Toast.LENGTH_LONG).show();
            return;
        }
        final String fileName = tokens.nextToken();
        final String url = tokens.nextToken();
        final String company = tokens.nextToken();
        File file = IOUtils.getLeafletFileFromPublicDir(fileName);

        DebugLog.w(this, "checkAndStartDownload fileName:" + (fileName != null ? fileName : "NULL") + "|url:" +
                (url != null ? url : "NULL") + "|company:" +
                (company != null ? company : "NULL") + "***");

        // An existing file is checked before a tracked download, so it wins when both apply.
        if (file.exists()) { // if file is already in leaflet
            Toast.makeText(context, getString(R.string.error_file_exists), Toast.LENGTH_LONG).show();
        } else if (DownloadUtils.isFileCurrentlyDownloading(defaultRealm, 0, fileName)){ // if currently downloading
            Toast.makeText(context, String.format(context.getString(R.string.error_file_downloading), fileName), Toast.LENGTH_SHORT).show();

        } else {
            Dialog dialog = UIUtils.createTwoButtonPopup(context, null, String.format(getString(R.string.dowload_desc), fileName),
                    getString(R.string.download), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            AnalyticsUtils.sendEvent("download_material",
                                    "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + fileName);

                            // downloadMaterial runs its own checks and may only show a toast; the
                            // engagement post below runs either way.
                            DownloadUtils.downloadMaterial(context, url, fileName, company);

                            try {
                                // post user activity
                                String materialCategory = tokens.nextToken();
                                String materialId = tokens.nextToken();

                                EngagementUtils.postCountApi(activity, null, materialCategory , "", materialId, fileName);

                            } catch (NoSuchElementException ex) {
                                // no category and id in the scanned code
                                PrintException.print(context, ex);
                            }
                        }
                    });

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onViewFile(Leaflet item) {

        if (item != null && item.isValid()) {

            AnalyticsUtils.sendEvent("view_material_file",
                    "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + item.getName());

            if (!DeviceUtils.arePermissionsGranted(context, DeviceUtils.STORAGE_PERMISSIONS)) {
                DeviceUtils.requestPermissions(getActivity(), DeviceUtils.STORAGE_PERMISSIONS, 400, getString(R.string.error_permission), rootView);
                // Kept so the file can be opened once the permission is granted; nothing opens
                // now.
                fileName = item.getName();
            } else {
                // The file is found from the leaflet's name, not from its stored local URI.
                AppUtils.openFile(IOUtils.getLeafletFileFromPublicDir(item.getName()), context);
            }

        } else {
            Toast.makeText(context, "Invalid file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeleteFile(final Leaflet item) {

        if (item != null && item.isValid()) {

            Dialog dialog = UIUtils.createTwoButtonPopup(context, null, String.format(getString(R.string.delete_desc), item.getName()),
                    getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The file is deleted only if it exists, but the database records
                            // below are removed either way.
                            File file = IOUtils.getLeafletFileFromPublicDir(item.getName());

                            if (file.exists()) {
                                AnalyticsUtils.sendEvent("delete_material",
                                        "item_name",  PreferencesWrapper.getEventCode(getActivity()) + "_" + item.getName());
                                IOUtils.deleteFile(file);
                            } else {
                                Toast.makeText(context, getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
                            }

                            // delete in db
                            deleteFromDb(item);
                        }
                    });

            dialog.show();

        } else {
            Toast.makeText(context, "Invalid file", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onShareFile(Leaflet item) {

        if (item != null && item.isValid()) {

            AnalyticsUtils.sendEvent("share_material",
                    "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + item.getName());

            File file = IOUtils.getLeafletFileFromPublicDir(item.getName());
            AppUtils.shareFile(context, file);
        } else {
            Toast.makeText(context, "Invalid file", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletes every Leaflet with this name, whatever its company. So ("a.pdf", "X") and ("a.pdf",
     * "Y") are both removed, even though the receiver keeps them as separate records.
     */
    private void deleteFromDb(RealmObject item) {

        final RealmResults<Leaflet> results = defaultRealm.where(Leaflet.class)
                .equalTo("name", ((Leaflet)item).getName())
                .findAll();

        // Skips opening a transaction when nothing matches.
        if (results.size() > 0) {
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    results.deleteAllFromRealm();
                }
            });

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, even when several permissions were requested.
        if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
            switch (requestCode) {
                case 100:
                    Intent intent = new Intent(getActivity(), QRScannerActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case 400:
                    // Stays empty if no view request ever waited on the permission, so nothing
                    // opens.
                    if (!TextUtils.isEmpty(fileName)) {
                        AppUtils.openFile(IOUtils.getLeafletFileFromPublicDir(fileName), context);
                    }
                    break;
                default:
                    DebugLog.e(this, "action not supported");
            }
        }

    }
}
