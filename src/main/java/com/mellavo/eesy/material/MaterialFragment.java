/*
 * Lists downloaded leaflets and adds new ones from scanned QR codes. A scan of the form
 * name||url||company, with an optional category and id after it, is validated, checked against
 * existing files and pending downloads, confirmed in a dialog and then handed to DownloadUtils.
 * The new Leaflet row appears through the Realm change listener set up in onStart. Row actions
 * coming from MaterialAdapter open, share or delete the file in the public leaflet directory.
 * Permission results come back through onRequestPermissionsResult, which either relaunches the
 * scanner or opens the file whose name was stored in fileName.
 */
package com.mellavo.eesy.material;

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
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.realm.RealmUtil;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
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
   * Serves as both the permission request code and the activity request code for the scanner.
   */
  private static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;
  /**
   * This is a permission request code for viewing a file, but onActivityResult also accepts it as
   * a scan request code.
   */
  private static final int MY_PERMANENT_REQUEST_VIEW_STORAGE = 400;

  private RecyclerView recyclerView;
  private MaterialAdapter adapter;
  /**
   * Set in onStart, which runs after onCreateView, so the adapter is first built with null and
   * gets the list through updateUI.
   */
  private RealmResults<Leaflet> materials;

  // Used to set focused file
  private String fileName;

  private View rootView;
  private View emptyView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnalyticsUtils.sendEvent("view_materials",
            "item_name",
            PreferencesWrapper.getEventCode(getActivity()));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.container_materials, container, false);

    // Set swipe refresh layout
    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
    // Pull-to-refresh is switched off; the list updates through the Realm listener instead.
    refreshLayout.setRefreshing(false);
    refreshLayout.setEnabled(false);

    // Scanner button
    View buttonScanner = rootView.findViewById(R.id.btn_scan);

    // Set empty list
    emptyView = rootView.findViewById(android.R.id.empty);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

    // Set LayoutManager
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    // Set ItemDecoration for dividers in list
    Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
    recyclerView.addItemDecoration(new DividerItemDecoration(dividerDrawable));
    int offsetPx = getResources().getDimensionPixelSize(R.dimen.list_vertical_padding);
    recyclerView.addItemDecoration(new EndOffsetItemDecoration(offsetPx));

    // Set empty view
    emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_materials,
            getString(R.string.empty_leaflet_main),
            getString(R.string.empty_leaflet_desc));

    adapter = new MaterialAdapter(getActivity(), materials, this);
    recyclerView.setAdapter(adapter);

    // Handle scanner button
    if (buttonScanner != null) {
      Drawable background = buttonScanner.getBackground();
      AppUtils.applyDrawableBackground(getActivity(), background);
      buttonScanner.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Check for permissions and request accordingly or open camera
          if (DeviceUtils.arePermissionsGranted(getActivity().getApplicationContext(), DeviceUtils.CAMERA_STORAGE_PERMISSIONS)) {
            // With both permissions granted, the scanner starts and its result arrives in
            // onActivityResult. Otherwise the permissions are requested, and a grant relaunches
            // the scanner.
            Intent intent = new Intent(getActivity(), QRScannerActivity.class);
            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_CAMERA);
          } else {
            DeviceUtils.requestPermissions(getActivity(), DeviceUtils.CAMERA_STORAGE_PERMISSIONS,
                    MY_PERMISSIONS_REQUEST_CAMERA,
                    getString(R.string.error_permission), rootView);
          }
        }
      });
    }

    return rootView;
  }

  /**
   * Runs on start and on every Realm change. Only the non-empty branch passes the list to the
   * adapter; an empty list is simply hidden.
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

    // defaultRealm comes from FirebaseFragment. Every onStart builds a new query and attaches a
    // new listener to it.
    materials = defaultRealm.where(Leaflet.class).findAll();
    materials.addChangeListener(new RealmChangeListener<RealmResults<Leaflet>>() {
      @Override
      public void onChange(RealmResults<Leaflet> element) {
        updateUI();
      }
    });

    updateUI();

    // Delete the brochure folder when there are no saved materials
    if (materials.size() == 0) {
      // When there are no leaflet rows, the brochure folder in the app's own external files
      // directory is removed.
      File brochureFolder = new File(getActivity().getExternalFilesDir(null), DownloadUtils.DIR_BROCHURES);
      IOUtils.deleteFile(brochureFolder);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed scans are ignored.
    if (Activity.RESULT_OK != resultCode) {
      return;
    }

    // Process QR code result
    if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA || requestCode == MY_PERMANENT_REQUEST_VIEW_STORAGE) {
      String contents = data.getStringExtra("SCAN_RESULT");
      DebugLog.w(this, "onActivityResult contents:" + (contents != null ? contents : "NULL") + "***");

      // Sample data is <filename>||<fileUrl>||<company>
      if (TextUtils.isEmpty(contents) || !contents.contains("||")) {
        // A result that is empty or has no "||" separator is rejected before tokenizing.
        Toast.makeText(context, getString(R.string.error_qr_code), Toast.LENGTH_LONG).show();
        return;
      }

      // StringTokenizer treats each '|' as a delimiter and skips empty tokens. For example,
      // "a.pdf||u||Acme" gives the three tokens "a.pdf", "u" and "Acme".
      StringTokenizer tokens = new StringTokenizer(contents, "||");
      // Extra tokens past the third are left in the tokenizer so checkAndStartDownload can read a
      // category and an id.
      if (tokens.countTokens() < 3) {
        Toast.makeText(context, getString(R.string.error_qr_code), Toast.LENGTH_LONG).show();
        return;
      }
      checkAndStartDownload(tokens);
    }
  }

  /**
   * Reads tokens in order. The same tokenizer is kept by the dialog listener, which reads the
   * fourth and fifth tokens only after the user confirms.
   */
  private void checkAndStartDownload(final StringTokenizer tokens) {
    // The host activity must be a MainActivity, or this cast throws.
    final BaseActivity activity = (MainActivity) getActivity();
    final String fileName = tokens.nextToken();
    final String url = tokens.nextToken();
    final String company = tokens.nextToken();

    // Rejects names that would point outside the leaflet directory. For example, "../x.pdf" has
    // the last path part "x.pdf", which differs from the full name, so it fails.
    if (!isPlainFileName(fileName)) {
      Toast.makeText(context, getString(R.string.error_qr_code), Toast.LENGTH_LONG).show();
      return;
    }

    File file = IOUtils.getLeafletFileFromPublicDir(fileName);
    DebugLog.w(this, "checkAndStartDownload fileName:" + (fileName != null ? fileName : "NULL")
            + "|url:" + (url != null ? url : "NULL")
            + "|company:" + (company != null ? company : "NULL") + "***");

    // A file already in the public leaflet directory is not downloaded again.
    if (file.exists()) {
      Toast.makeText(context, getString(R.string.error_file_exists), Toast.LENGTH_LONG).show();
    } else {
      // Prevent multiple downloading of the same file via QR Scan; type 0 is a leaflet
      if (DownloadUtils.isFileCurrentlyDownloading(defaultRealm, 0, fileName)) {
        Toast.makeText(context,
                String.format(context.getString(R.string.error_file_downloading), fileName),
                Toast.LENGTH_SHORT)
                .show();
      } else { // The actual downloading
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Everything in this listener runs only after the confirm button is pressed.
            AnalyticsUtils.sendEvent("download_material", "item_name",
                    PreferencesWrapper.getEventCode(getActivity()) + "_" + fileName);

            DownloadUtils.downloadMaterial(context, url, fileName, company);

            // Post count to endpoint
            try {
              // The category and id tokens are optional. If they are missing,
              // NoSuchElementException is caught after the download has already been queued, and
              // only the count post is skipped.
              String materialCategory = tokens.nextToken();
              String materialId = tokens.nextToken() ;
              EngagementUtils.postCountApi(activity, null, materialCategory, "", materialId, fileName);
            } catch (NoSuchElementException e) {
              PrintException.print(context, e);
            }
          }
        };

        Dialog dialog = UIUtils.createTwoButtonPopup(context,
                null,
                String.format(getString(R.string.dowload_desc), fileName),
                getString(R.string.download),
                listener);
        // The dialog cannot be cancelled, so the user must pick one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
      }
    }
  }

  /**
   * For example, "a.pdf" passes, while "", ".", ".." and "dir/a.pdf" fail.
   */
  private static boolean isPlainFileName(String name) {
    return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
            && name.equals(new File(name).getName());
  }

  // Implement OnItemInteractionListener ========

  @Override
  public void onViewFile(final Leaflet item) {
    // A Realm object becomes invalid once it is deleted or its Realm is closed.
    if (item != null && item.isValid()) {
      AnalyticsUtils.sendEvent("view_material_file", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + item.getName());

      if (!DeviceUtils.arePermissionsGranted(context, DeviceUtils.STORAGE_PERMISSIONS)) {
        DeviceUtils.requestPermissions(getActivity(), DeviceUtils.STORAGE_PERMISSIONS, MY_PERMANENT_REQUEST_VIEW_STORAGE,
                getString(R.string.error_permission), rootView);
        // The name is stored so that a later grant can open the file; only the most recently
        // requested file is remembered.
        fileName = item.getName();
      } else {
        // The file is found by name in the public directory, not from the stored local URI.
        AppUtils.openFile(IOUtils.getLeafletFileFromPublicDir(item.getName()), context);
      }
    } else {
      Toast.makeText(context, "Invalid file", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDeleteFile(final Leaflet item) {
    if (item != null && item.isValid()) {
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // First delete actual file
          File toDelete = IOUtils.getLeafletFileFromPublicDir(item.getName());

          // A missing file only shows a warning; the Realm row is deleted in either case.
          if (toDelete.exists()) {
            AnalyticsUtils.sendEvent("delete_material", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + item.getName());

            IOUtils.deleteFile(toDelete);
          } else {
            Toast.makeText(context, getString(R.string.error_file_not_exist),
                    Toast.LENGTH_SHORT).show();
          }

          // Delete realm entry of the item
          deleteFromDb(item);
        }
      };

      Dialog dialog = UIUtils.createTwoButtonPopup(context,
              null,
              String.format(getString(R.string.delete_desc), item.getName()),
              getString(R.string.delete),
              listener);
      dialog.show();
    } else {
      Toast.makeText(context, "Invalid file", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onShareFile(Leaflet item) {
    if (item != null && item.isValid()) {
      AnalyticsUtils.sendEvent("share_material", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + item.getName());

      File toShare = IOUtils.getLeafletFileFromPublicDir(item.getName());
      AppUtils.shareFile(context, toShare);
    } else {
      Toast.makeText(context, "Invalid file", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Deletes every Leaflet row with this name, whatever its company. For example, two "a.pdf" rows
   * from different companies are both removed, because both map to the same file path.
   */
  private void deleteFromDb(final RealmObject item) {
    final RealmResults<Leaflet> results = defaultRealm.where(Leaflet.class)
            .equalTo("name", ((Leaflet) item).getName())
            .findAll();

    // With no matching rows, no write transaction is opened.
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

    // Only the first grant result is checked; a denial does nothing.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      switch (requestCode) {
        case MY_PERMANENT_REQUEST_VIEW_STORAGE:
          // fileName is set only by onViewFile, so it is empty until a view request has waited for
          // permission.
          if (!TextUtils.isEmpty(fileName)) {
            // Open file here
            AppUtils.openFile(IOUtils.getLeafletFileFromPublicDir(fileName), context);
          }
          break;

        case MY_PERMISSIONS_REQUEST_CAMERA:
          // After the camera permission is granted, the scan starts again with the same request
          // code.
          Intent intent = new Intent(getActivity(), QRScannerActivity.class);
          startActivityForResult(intent, MY_PERMISSIONS_REQUEST_CAMERA);
          break;

        default:
          DebugLog.e(this, "action not supported");
          break;
      }
    }
  }
}
