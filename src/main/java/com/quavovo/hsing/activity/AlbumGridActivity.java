/*
 * Grid of the current user's album photos, paged 18 at a time, with an edit mode for picking and
 * deleting photos and an action button that otherwise adds a new one. Work is started through
 * PhotoLocalLoader, AlbumPhotoRequest, DeletePhotosTask and PhotoUploadTask. onEvent reacts to
 * dispatcher events 105, 106, 107, 101 and 108 by updating the shared photos list, the adapter and
 * the empty view. pageIndex, editMode and selectedPhotos are shared state: load-more advances
 * pageIndex, failed or discarded pages roll it back, and editMode decides what the action button
 * and a photo tap do.
 */
package com.quavovo.hsing.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PhotoAlbumAdapter;
import com.quavovo.hsing.cache.AlbumPhotoRequest;
import com.quavovo.hsing.cache.DeletePhotosTask;
import com.quavovo.hsing.cache.PhotoLocalLoader;
import com.quavovo.hsing.cache.PhotoUploadTask;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.listener.OnSimpleListener;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.PhotoPicker;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

public class AlbumGridActivity extends BasicActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        EventDispatcher.EventListener, OnSimpleListener, OnIntPairListener {

    private RecyclerView recyclerView;
    private ArrayList<Photo> photos;
    private PhotoAlbumAdapter photoAdapter;
    private NoDataView2 noDataView;
    private Button actionButton;
    /**
     * When true, taps select photos and the action button deletes the selection instead of adding
     * a photo.
     */
    private boolean editMode = false;
    private MenuItem editMenuItem;
    /**
     * Photos picked in edit mode; onIntPair keeps it free of duplicates, and it is handed to
     * DeletePhotosTask.
     */
    private ArrayList<Photo> selectedPhotos;
    /**
     * Zero-based page of 18 photos last requested; the request offset is pageIndex * 18.
     */
    private int pageIndex;
    private Dialog loadingDialog;
    private LoadingDialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_grid);

        ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.album, backListener);
        initViews();
        EventDispatcher.getInstance().subscribe(this, 106, 105, 107, 101, 108);

    }

    private void initViews() {
        loadingView = new LoadingDialog(this);
        actionButton = (Button) findViewById(R.id.activity_album_grid_btn);
        actionButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.activity_album_rv);
        // Three columns; onGlobalLayout later sizes each cell from the measured width.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(null);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        AlbumGridItemDecoration divider = new AlbumGridItemDecoration(this);
        recyclerView.addItemDecoration(divider);
        photos = new ArrayList<>();
        photoAdapter = new PhotoAlbumAdapter(this, photos);
        // The adapter calls back into onIntPair and onSimple, and onSimple is handled as a request
        // for the next page.
        photoAdapter.setOnIntPairListener((OnIntPairListener) this);
        photoAdapter.setListener((OnSimpleListener) this);

        recyclerView.setAdapter(photoAdapter);
        noDataView = (NoDataView2) findViewById(R.id.activity_album_no_data);
        noDataView.setNoDataText(R.string.album_no_photo_tip);
        noDataView.setOnClickListener(this);
        selectedPhotos = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        editMenuItem = menu.add(0, R.id.done_menu_id, 0, R.string.edit);
        MenuItemCompat.setShowAsAction(editMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        // The edit item starts disabled and is enabled only once an event handler has photos to
        // show.
        editMenuItem.setEnabled(false);
        // Local loading starts here rather than in onCreate, so editMenuItem is already assigned
        // when the event handlers call methods on it.
        TaskExecutors.getInstance().executeShort(new PhotoLocalLoader(HSingApplication.getInstance().getUid()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.done_menu_id:
                // Toggling in either direction drops the current selection.
                selectedPhotos.clear();
                editMode = !editMode;
                if (editMode) {
                    // Entering edit mode shows a count of 0 and keeps the button disabled until a
                    // photo is selected.
                    actionButton.setText(String.format(getString(R.string.delete_photo), 0));
                    actionButton.setEnabled(false);
                    editMenuItem.setTitle(R.string.cancel_edit);
                } else {
                    // Leaving edit mode clears every photo's isSelect, so no checked state is
                    // drawn afterwards.
                    for (Photo photo : photos) {
                        photo.isSelect = false;
                    }
                    photoAdapter.notifyDataSetChanged();
                    actionButton.setText(R.string.add_photo);
                    actionButton.setEnabled(true);
                    editMenuItem.setTitle(R.string.edit);
                    editMenuItem.setEnabled(true);
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void releaseDialog() {
        dismissDialog();
        loadingDialog = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picker results are dropped here and reach neither PhotoPicker nor the
        // superclass.
        if (resultCode != RESULT_CANCELED) {
            PhotoPicker.onPhotoResult(this, requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_album_grid_btn:
                if (editMode) {
                    // Deletes the selected photos in the background; the dialog stays up until the
                    // 101 handler dismisses it.
                    LoadingDialog2.show(this, R.string.deleting, false);
                    TaskExecutors.getInstance().executeLong(new DeletePhotosTask(selectedPhotos));
                } else {
                    PhotoPicker.showPhotoSourceDialog(this, "photo.jpg");
                }
                break;
            case R.id.no_data_root_layout:
                // Tapping the empty or failed view retries the first page, offset 0 with 18 items.
                noDataView.hide();
                showLoading();
                new AlbumPhotoRequest(HSingApplication.getInstance().getUid(), 0, 18).execute();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back only leaves edit mode and clears the selection; the screen closes only
        // when Back is pressed outside edit mode.
        if (editMode) {
            selectedPhotos.clear();
            for (Photo photo : photos) {
                photo.isSelect = false;
            }
            photoAdapter.notifyDataSetChanged();
            actionButton.setText(R.string.add_photo);
            actionButton.setEnabled(true);
            editMenuItem.setTitle(R.string.edit);
            editMode = false;
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().unsubscribe(this);
        releaseDialog();
        LoadingDialog2.dismiss();
        super.onDestroy();
    }


    @Override
    public void onEvent(final EventDispatcher.Event event) {
        // Events that arrive while the activity is finishing are ignored, so a closing screen does
        // not update its views.
        if (isFinishing()) {
            return;
        }

        switch (event.id) {
            // Page result: errors are handled first, then a page that arrives in edit mode is
            // discarded, and only then is data merged into the list.
            case 106:
                hideLoading();
                //网络错误，并且图片列表为空，显示网络加载错误
                if (photos.size() == 0 && event.showErrorIfAny()) {
                    noDataView.showLoadFailed();
                    break;
                }
                // With photos already shown, the failed page is rolled back so the next load-more
                // asks for the same offset: pageIndex 2 drops to 1, and the next onSimple asks for
                // offset 36 again.
                if (photos.size() > 0 && event.showErrorIfAny()) {
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    photoAdapter.showLoadError();
                    break;
                }

                // A page that lands during edit mode is dropped and pageIndex rolled back, so the
                // list does not change under the current selection.
                if (editMode) {
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    break;
                }

                // With cacheHit set, the response is read as a photo list: page 0 replaces the
                // list, and later pages are appended.
                if (event.cacheHit) {
                    editMenuItem.setEnabled(true);
                    if (pageIndex == 0) {
                        photos.clear();
                    }
                    ArrayList<Photo> temps = (ArrayList<Photo>) event.response;
                    photos.addAll(temps);
                    // A short page means there is nothing more to load: 18 items keep load-more
                    // on, 7 turn it off.
                    if (temps.size() < 18) {
                        photoAdapter.setLoadMoreEnabled(false);
                    } else {
                        photoAdapter.setLoadMoreEnabled(true);
                    }
                    photoAdapter.notifyDataSetChanged();
                } else if (event.success && photos.size() == 0) {
                    editMenuItem.setEnabled(false);
                    photos.clear();
                    photoAdapter.notifyDataSetChanged();
                    noDataView.showNoData();
                }
                break;
            case 107:
                LoadingDialog2.dismiss();
                // On cacheHit the response is one new Photo, put at the top of the grid, and
                // load-more is then turned off.
                if (event.cacheHit) {
                    photos.add(0, (Photo) event.response);
                    photoAdapter.notifyDataSetChanged();
                    photoAdapter.setLoadMoreEnabled(false);
                    editMenuItem.setEnabled(true);
                    ToastUtils.show(this, R.string.success_up);
                } else {
                    ToastUtils.show(this, R.string.upload_fail_title);
                }
                break;
            case 108:
                // Starts an upload behind a dialog that the 107 handler dismisses.
                noDataView.hide();
                LoadingDialog2.show(this, R.string.uploading, false);
                new PhotoUploadTask().upload();
                break;
            case 101:
                LoadingDialog2.dismiss();
                if (event.cacheHit) {
                    // removeAll matches list entries against the response by Photo.equals.
                    photos.removeAll((ArrayList<Photo>) event.response);
                    for (Photo photo : photos) {
                        photo.isSelect = false;
                    }
                    photoAdapter.notifyDataSetChanged();
                    selectedPhotos.clear();
                    // Once the album is empty, edit mode is left and the empty view shown;
                    // otherwise edit mode stays on with a fresh, empty selection.
                    if (photos.size() == 0) {
                        editMenuItem.setEnabled(false);
                        editMenuItem.setTitle(R.string.edit);
                        editMode = false;
                        actionButton.setText(R.string.add_photo);
                        actionButton.setEnabled(true);
                        noDataView.showNoData();
                    } else {
                        editMenuItem.setEnabled(true);
                        actionButton.setText(String.format(getString(R.string.delete_photo), 0));
                        actionButton.setEnabled(false);
                    }
                } else {
                    event.showErrorIfAny();
                }
                break;
            case 105: {
                ArrayList<Photo> temps = null;
                // Locally loaded photos are shown at once, with load-more off, while the first
                // network page is fetched.
                if (event.cacheHit) {
                    editMenuItem.setEnabled(true);
                    photos.clear();
                    temps = (ArrayList<Photo>) event.response;
                    photos.addAll(temps);
                    photoAdapter.setLoadMoreEnabled(false);
                    photoAdapter.notifyDataSetChanged();
                }
                if (NetworkUtils.isNetworkConnected()) {
                    // The loading view appears only when no local photos were shown, so cached
                    // photos are not covered by it.
                    if (temps == null || temps.size() == 0)
                        showLoading();
                    new AlbumPhotoRequest(HSingApplication.getInstance().getUid(), 0,
                            18).execute();
                } else {
                    ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    if (photos.isEmpty())
                        noDataView.showLoadFailed();
                }
                break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Cells are square: three columns share the width minus two gaps, so a width of 1080 with
        // a padding of 2 gives (1080 - 4) / 3 = 358 as the height.
        int padding = getResources().getDimensionPixelSize(R.dimen._2px);
        int itemWidth = (recyclerView.getWidth() - padding * 2) / 3;
        photoAdapter.setItemHeight(itemWidth);
        // The listener is removed after the first layout so the height is set once;
        // removeGlobalOnLayoutListener is the older name of the same call before Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public void onSimple() {
        // Next page: pageIndex 1 asks for offset 18 and pageIndex 2 for offset 36, each with 18
        // items.
        pageIndex++;
        if (NetworkUtils.isNetworkConnected()) {
            new AlbumPhotoRequest(HSingApplication.getInstance().getUid(), pageIndex * 18,
                    18).execute();
        } else {
            ToastUtils.show(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            photoAdapter.showLoadError();
            // Offline, the increment is undone so a later retry asks for the same page.
            pageIndex--;
        }
    }

    @Override
    public void onIntPair(int flag, int position) {
        switch (flag) {
            case R.id.grid_item_album_layout:
                // In edit mode a tap toggles that photo's selection and keeps selectedPhotos in
                // step with its isSelect flag.
                if (editMode) {
                    Photo tmpPhoto = photos.get(position);
                    tmpPhoto.isSelect = !tmpPhoto.isSelect;
                    photoAdapter.notifyDataSetChanged();
                    if (tmpPhoto.isSelect) {
                        if (!selectedPhotos.contains(tmpPhoto)) {
                            selectedPhotos.add(tmpPhoto);
                        }
                    } else if (selectedPhotos.contains(tmpPhoto)) {
                        selectedPhotos.remove(tmpPhoto);
                    }
                    // The delete button is enabled only while at least one photo is selected, and
                    // its label shows the count.
                    if (selectedPhotos.size() > 0) {
                        actionButton.setEnabled(true);
                    } else {
                        actionButton.setEnabled(false);
                    }
                    actionButton.setText(String.format(getString(R.string.delete_photo), selectedPhotos.size()));
                } else {
                    // Outside edit mode the whole list and the tapped index go to
                    // AlbumDetailActivity, which reads them as "photo_list" and "photo_position".
                    Intent intent = new Intent(this, AlbumDetailActivity.class);
                    intent.putExtra("photo_list", photos);
                    intent.putExtra("photo_position", position);
                    ActivityNavigator.startActivitySafely(this, intent);
                }
                break;
        }

    }

    /**
     * showLoading and hideLoading drive the LoadingDialog view, which is separate from the
     * LoadingDialog2 used for uploads and deletes.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }
}
