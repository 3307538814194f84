/*
 * Lets the user pick up to a configured number of local images from the MediaStore, or take a new
 * photo, and returns the chosen ImageEntity list to the caller. createView reads the options from
 * the launching intent, initView binds the footer views, and initData starts a loader whose rows
 * become a four-column grid with a camera tile in front. Selection lives in mResultList, which is
 * shared by the grid clicks, the preview button, the camera result and setFinish, while each
 * ImageEntity in mImageList carries a selected flag kept in step with it. A successful photo ends
 * the screen at once with that photo appended to the selection.
 */
package com.telnerel.framelibrary.image;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.R;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.image.util.FileUtils;
import com.telnerel.framelibrary.photoview.ImageGalleryActivity;
import com.telnerel.framelibrary.recyclerview.GridItemDecoration;
import com.telnerel.framelibrary.util.StatusBarUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 本地图片选择
 */
public class ImageSelectActivity extends BaseBackActivity implements View.OnClickListener, CancelAdapt {


    /**
     * 单选
     */
    public static final int MODE_SINGLE = 18;
    /**
     * 多选
     */
    public static final int MODE_MULTI = 17;

    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    public static final String EXTRA_SELECT_MODE = "EXTRA_SELECT_MODE";
    public static final String EXTRA_SHOW_CAMERA = "EXTRA_SHOW_CAMERA";
    public static final String EXTRA_SELECT_COUNT = "EXTRA_SELECT_COUNT";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "EXTRA_DEFAULT_SELECTED_LIST";
    public static final String EXTRA_CHECK_HOMEWORK = "EXTRA_CHECK_HOMEWORK";
    public static final String EXTRA_SHOW_GIF = "EXTRA_SHOW_GIF";
    /**
     * Id for the single loader started in initImageList; initLoader reuses an existing loader with
     * this id instead of creating a new one.
     */
    private static final int LOADER_TYPE = 0x21;

    private int mMode = MODE_MULTI;
    private boolean mShowCamera = true;
    /**
     * Overwritten in createView, where a missing extra yields false rather than this initializer's
     * true; the same holds for isShowGif.
     */
    private boolean isCheckHomeWork = true;
    private boolean isShowGif = true;
    private int mMaxCount = 9;
    /**
     * Current selection in click order, seeded from EXTRA_DEFAULT_SELECTED_LIST and sent back
     * under EXTRA_RESULT. Its size is checked against mMaxCount before each add in the grid and in
     * the camera path.
     */
    private ArrayList<ImageEntity> mResultList;

    /**
     * Grid data; index 0 is always the camera placeholder added in onLoadFinished, so image rows
     * start at 1 and adapter positions index this list directly.
     */
    private ArrayList<ImageEntity> mImageList;

    private RecyclerView mRecyclerView;
    private TextView mPreviewTv;
    private TextView mSelectNumTv;

    private TextView mFinishTv;
    private MyBaseAdapter mBaseAdapter;
    /**
     * 拍摄照片的文件名
     */

    public String fileName;

    @Override
    public void createView() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        setContentView(R.layout.activity_image_select);

        Intent intent = getIntent();
        mMode = intent.getIntExtra(EXTRA_SELECT_MODE, mMode);
        mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        isCheckHomeWork = intent.getBooleanExtra(EXTRA_CHECK_HOMEWORK, false);
        isShowGif = intent.getBooleanExtra(EXTRA_SHOW_GIF, false);
        // The cast is unchecked, so the caller must put an ArrayList of ImageEntity under this
        // key; any other Serializable throws ClassCastException here.
        mResultList = (ArrayList<ImageEntity>) intent.getSerializableExtra(EXTRA_DEFAULT_SELECTED_LIST);

        if (mResultList == null) {
            mResultList = new ArrayList<>();
        }
    }


    @Override
    protected void initHeader() {
        ((TextView) viewById(R.id.textTitle)).setText("所有图片");
        StatusBarUtil.statusBarTintColor(this, getResources().getColor(R.color.image_select_status_bar_color));
    }

    @Override
    public void initView() {

        mRecyclerView = viewById(R.id.image_select_rv);
        mPreviewTv = viewById(R.id.image_select_preview_tv);
        mSelectNumTv = viewById(R.id.image_select_num_tv);
        mFinishTv = viewById(R.id.image_select_finish_tv);
        // Shows selected over maximum, for example "2 / 9" with two preselected images and the
        // default limit.
        mSelectNumTv.setText(mResultList.size() + " / " + mMaxCount);
        mPreviewTv.setOnClickListener(this);
        mFinishTv.setOnClickListener(this);
        // Only turns preview on for a preselection; after that the grid click handler enables or
        // disables it from the selection size.
        if (mResultList.size() > 0) {
            mPreviewTv.setEnabled(true);
        }

    }

    @Override
    public void initData() {

        initImageList();

    }


    /**
     * 初始化所有的图片
     */
    private void initImageList() {
        // Runs asynchronously; the grid is built only when mLoaderCallback.onLoadFinished delivers
        // the cursor.
        getLoaderManager().initLoader(LOADER_TYPE, null, mLoaderCallback);
    }


    /**
     * 查找所有图片
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Columns are referenced by index below: 0 path, 1 display name, 2 date added, 3 MIME
        // type, 4 size; the id column is read nowhere.
        private final String[] IMAGE_PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID};


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Both queries keep non-empty files of the listed MIME types, newest first by date
            // added; GIF is only admitted when EXTRA_SHOW_GIF was true.
            if (isShowGif) {
                return new CursorLoader(mContext,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                        IMAGE_PROJECTION[4] + ">0 AND ("
                                + IMAGE_PROJECTION[3] + "=? OR "
                                + IMAGE_PROJECTION[3] + "=? OR "
                                + IMAGE_PROJECTION[3] + "=?) ",
                        new String[]{"image/jpeg", "image/png", "image/gif"},
                        IMAGE_PROJECTION[2] + " DESC");
            } else {
                return new CursorLoader(mContext,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                        IMAGE_PROJECTION[4] + ">0 AND ("
                                + IMAGE_PROJECTION[3] + "=? OR "
                                + IMAGE_PROJECTION[3] + "=?) ",
                        new String[]{"image/jpeg", "image/png"},
                        IMAGE_PROJECTION[2] + " DESC");
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // With no images only the camera tile is shown.
            if (data != null) {
                List<ImageEntity> tmpAllImages = new ArrayList<>();
                // 第一项为拍照入口
                tmpAllImages.add(new ImageEntity("", "", 0));
                // Rewinds first because the loader can deliver the same cursor again, for example
                // after a configuration change, with its position already past the end.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                    String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                    long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    // MediaStore rows can outlive their files, so rows whose path no longer exists
                    // on disk are dropped instead of showing broken tiles.
                    if (!pathExist(path)) {
                        continue;
                    }
                    ImageEntity image = new ImageEntity(name, path, dateTime);
                    tmpAllImages.add(image);
                }

                // The cast holds because tmpAllImages was created as an ArrayList.
                mImageList = (ArrayList<ImageEntity>) tmpAllImages;

                // Restores checked state by matching paths against the preselection; the camera
                // placeholder has an empty path, so it only matches a result entry with an empty
                // path.
                for (ImageEntity imageEntity : mImageList) {
                    for (ImageEntity imageResult : mResultList) {
                        if (imageEntity.getPath().equals(imageResult.getPath())) {
                            imageEntity.setSelected(true);
                            break;
                        }
                    }
                }
                showListData();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     * @return true 文件存在，否则文件不存在
     */
    private boolean pathExist(String path) {
        return new File(path).exists();
    }


    /**
     * 展示图片数据
     */
    private void showListData() {

        // Four columns; the adapter is rebuilt on each load so it binds the newly assigned
        // mImageList.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        // The decoration is added only on the first load, since every addItemDecoration call
        // stacks another one on the RecyclerView.
        if (mBaseAdapter == null) {
            mRecyclerView.addItemDecoration(new GridItemDecoration(mContext));
        }
        mRecyclerView.setAdapter(mBaseAdapter = new MyBaseAdapter());


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.image_select_preview_tv) { // 预览

            if (mResultList.size() > 0) {
                List<String> stringList = new ArrayList<>();
                for (ImageEntity entity : mResultList) {
                    String s = entity.getPath();
                    stringList.add(s);
                }
                Intent intent = new Intent(this, ImageGalleryActivity.class);
                // ImageGalleryActivity receives the selected paths under "images" and starts at
                // "position" 0; nothing is previewed when the selection is empty.
                intent.putStringArrayListExtra("images", (ArrayList<String>) stringList);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
        } else if (id == R.id.image_select_finish_tv) { // 完成
            setFinish();
        }
    }


    public void setFinish() {
        Intent intent = new Intent();
        // Returns the shared selection list, including preselected entries the user did not
        // deselect.
        intent.putExtra(ImageSelectActivity.EXTRA_RESULT, mResultList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used by choosePhoto for the camera intent.
        if (requestCode == 1) {
            // A cancelled capture or a full selection leaves the screen open and adds nothing.
            if (mResultList.size() < mMaxCount && resultCode == RESULT_OK) {
                Bitmap photo;
                // When the camera app did not write the file at the expected path, a bitmap is
                // obtained and saved under fileName; the fallback reads the "data" extra from the
                // returned intent.
                if (!pathExist(FileUtils.SDPATH + fileName)) {
                    try {
                        photo = revisionImageSize(FileUtils.SDPATH + fileName);
                    } catch (IOException e) {
                        photo = (Bitmap) data.getExtras().get("data");
                    }

                    FileUtils.saveBitmap(photo, fileName);
                }
                String path = FileUtils.SDPATH + fileName;
                ImageEntity imageEntity = new ImageEntity(fileName, path, System.currentTimeMillis());
                // The photo is appended by its on-disk path and the screen finishes immediately,
                // so only one photo can be taken per visit.
                mResultList.add(imageEntity);
                setFinish();
            }
        }

    }


    //拍摄照片
    public void choosePhoto() {
        if (isCheckHomeWork) {
            Toast.makeText(mContext, "请保持竖屏拍摄体验最佳效果！", Toast.LENGTH_LONG).show();
        }
        File file = new File(FileUtils.SDPATH);
        // mkdir creates only the last directory level, so the parent of FileUtils.SDPATH must
        // already exist.
        if (!file.exists()) {
            file.mkdir();
        }
        // A millisecond timestamp name keeps successive captures apart; it is kept in the field
        // because onActivityResult needs it to build the path.
        fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Asks the camera app to write the full-size image to this file instead of returning only
        // a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.SDPATH + fileName)));
        startActivityForResult(intent, 1);
    }


    /**
     * 按 2 的幂缩小采样，直到宽高都不超过 2048
     */
    public Bitmap revisionImageSize(String path) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass reads the width and height without allocating pixels; the stream is
        // then reopened for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        Bitmap bitmap;
        while (true) {
            // Finds the smallest i with both sides shifted right by i at most 2048. For 5000 x
            // 3000: i=0 and i=1 (2500 x 1500) fail, i=2 gives 1250 x 750, so inSampleSize is 4. If
            // bounds could not be read, both sides are -1 and i=0 passes.
            if (options.outWidth >> i <= 2048 && options.outHeight >> i <= 2048) {
                in = new BufferedInputStream(new FileInputStream(new File(path)));
                options.inSampleSize = (int) Math.pow(2.0D, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                break;
            }
            i += 1;
        }
        return bitmap;
    }


    private class MyBaseAdapter extends BaseQuickAdapter<ImageEntity, BaseViewHolder> {

        public MyBaseAdapter() {
            // The adapter keeps the same list object as mImageList, so selected flags set in click
            // handlers show on the next bind.
            super(R.layout.item_image_select, mImageList);
        }


        @Override
        protected void convert(final BaseViewHolder helper, final ImageEntity item) {
            // Position is captured at bind time and used later by the click handler to index
            // mImageList.
            final int position = helper.getAdapterPosition();
            if (position == 0) {
                helper.setVisible(R.id.item_image_select_camera, true);
                helper.setVisible(R.id.item_image_select_image, false);
                helper.setOnClickListener(R.id.item_image_select_camera, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转相机
                        if (mResultList.size() < mMaxCount) {
                            // The camera is offered only while the selection is below mMaxCount;
                            // at the limit the tap is silently ignored.
                            choosePhoto();
                        }

                    }
                });
            } else {
                helper.setVisible(R.id.item_image_select_camera, false);
                helper.setVisible(R.id.item_image_select_image, true);
                ImageView imageView = (ImageView) helper.getView(R.id.item_image_select_pic);
                new GlideHelper().initImageSelect(mContext, item.getPath(), imageView);


                if (item.isSelected()) {
                    helper.setVisible(R.id.item_image_select_bg, true);
                    helper.setChecked(R.id.item_image_select_cb, true);
                } else {
                    helper.setVisible(R.id.item_image_select_bg, false);
                    helper.setChecked(R.id.item_image_select_cb, false);
                }

                helper.setOnClickListener(R.id.item_image_select_image, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entity's selected flag is the source of truth for the toggle; the
                        // checkbox and overlay are only updated to mirror it.
                        if (mImageList.get(position).isSelected()) {
                            mImageList.get(position).setSelected(false);
                            helper.setVisible(R.id.item_image_select_bg, false);
                            helper.setChecked(R.id.item_image_select_cb, false);
                            mResultList.remove(item);
                        } else {
                            // At the limit the checkbox, which may have toggled itself on the tap,
                            // is forced back to unchecked and nothing is added.
                            if (mResultList.size() >= mMaxCount) {
                                Toast.makeText(mContext, "您最多只能选" + mMaxCount + "张！", Toast.LENGTH_SHORT).show();
                                helper.setChecked(R.id.item_image_select_cb, false);
                            } else {
                                mImageList.get(position).setSelected(true);
                                helper.setVisible(R.id.item_image_select_bg, true);
                                helper.setChecked(R.id.item_image_select_cb, true);
                                mResultList.add(item);
                            }
                        }

                        // Counter and preview state are refreshed after every toggle, including a
                        // rejected one.
                        mSelectNumTv.setText(mResultList.size() + " / " + mMaxCount);

                        if (mResultList.size() > 0) {
                            mPreviewTv.setEnabled(true);
                        } else {
                            mPreviewTv.setEnabled(false);
                        }

                    }
                });


            }
        }
    }


}
