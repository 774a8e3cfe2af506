/*
 * Lets the user pick one image from the device's media store and hands its path back to the
 * caller. loadPictures reads image paths newest first, keeps only files that exist and are
 * readable, and puts each into the all-images folder and into one folder per parent directory
 * name. The grid shows currentFolder's pictures and the slide-up list offers every folder. A grid
 * tap sets the single selectedPicture; preview opens PictureDetailActivity with request code 100,
 * and confirming there or tapping complete here returns the path in the "select_picture" extra
 * with RESULT_OK. Image loads are held back while the grid scrolls.
 */
package com.pelralia.bolebao.ui.picture;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.view.SquareImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择手机内相册图片的Activity
 */

public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {

    //所有图片的相册
    private FolderItem allFolder;
    //当前展示的相册
    private FolderItem currentFolder;
    //Folders包含了Folder item和包含的所有Picture
    private List<FolderItem> folders;

    /**
     * True while the grid is not scrolling; getView loads images, sets cell tags and draws the
     * selection mark only while it is true.
     */
    private boolean scrollIdle;

    private ImageView backButton;
    private TextView completeButton;

    private TextView folderNameView;
    private ListView folderList;
    private GridView pictureGrid;
    private TextView previewButton;
    private ImageView background;

    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;

    private FolderAdapter folderAdapter;
    private PictureAdapter pictureAdapter;
    private ImageLoader imageLoader;

    /**
     * The one chosen picture, or null; a new tap replaces it and switching folders clears it, and
     * confirmSelection and openPreview do nothing while it is null.
     */
    private PictureItem selectedPicture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        initImageLoader();
        // initViews must run before loadPictures, which adds to the allFolder and folders list
        // that initViews creates.
        initViews();
        bindListeners();
        loadPictures();
    }


    /**
     * Initializes the process-wide ImageLoader only if no other screen has done so, with a memory
     * cache limit of 2 * 1024 * 1024 = 2,097,152 bytes, then builds the options both adapters use
     * for each load.
     */
    private void initImageLoader()
    {
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象

        // 使用ImageLoaderConfiguration.Builder()创建配置ImageLoader的ImageLoaderConfiguration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(this)
                .defaultDisplayImageOptions(options) // 上面定义的DisplayImageOption
                .discCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5 加密
                .memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值
                .build();
        // Initialize ImageLoader with configuration.
        if(!ImageLoader.getInstance().isInited()){
            ImageLoader.getInstance().init(config); // 全局初始化此配置
        }

        imageLoader = ImageLoader.getInstance();

        // Cells show a placeholder for empty or failed URIs, scale to exactly the requested size
        // and decode to RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.select_picture_default)
                .showImageOnFail(R.drawable.select_picture_default)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    private void initViews() {
        // The all-images folder is always the first list entry and the first current folder.
        allFolder = new FolderItem(getString(R.string.all_images));
        currentFolder = allFolder;
        folders = new ArrayList<FolderItem>();
        folders.add(allFolder);

        backButton = (ImageView) findViewById(R.id.select_picture_back);
        completeButton = (TextView) findViewById(R.id.tv_complete);

        background = (ImageView) findViewById(R.id.iv_select_background);
        // Dim backdrop behind the folder list, hidden until the list opens.
        background.setVisibility(View.GONE);

        pictureGrid = (GridView) findViewById(R.id.gv_pictures);
        pictureAdapter = new PictureAdapter();
        pictureGrid.setAdapter(pictureAdapter);


        folderList = (ListView) findViewById(R.id.lv_folder_list);
        folderAdapter = new FolderAdapter();
        folderList.setAdapter(folderAdapter);


        folderNameView = (TextView) findViewById(R.id.tv_folder);

        previewButton = (TextView) findViewById(R.id.tv_preview);
        inflater = LayoutInflater.from(this);

        scrollIdle = true;

        folderNameView.setText(currentFolder.name);
    }


    private void bindListeners() {
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        folderNameView.setOnClickListener(this);

        pictureGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // When scrolling stops, rebinding every visible cell lets getView load the images
                // it skipped during the scroll.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollIdle = true;
                    pictureAdapter.notifyDataSetChanged();
                } else {
                    scrollIdle = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });


        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ImageView pictureItem = (ImageView)view.findViewById(R.id.stv_image);
                // The path comes from the image view's tag, which getView sets only while
                // scrolling is idle; a cell with no tag yet ignores the tap.
                String sPath = (String)pictureItem.getTag();
                if(sPath != null){
                    selectedPicture = new PictureItem(sPath);
                    previewButton.setEnabled(true);
                    // Rebinding draws the selection mark on the new cell and clears it from the
                    // one chosen before.
                    pictureAdapter.notifyDataSetChanged();
                }
            }
        });


        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the folder changes here; the grid reloads when the hide animation ends, and
                // the selection is dropped because it may not belong to the new folder.
                currentFolder = (FolderItem) folderAdapter.getItem(i);
                hideFolderList();
                selectedPicture = null;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.select_picture_back:
                handleBack();
                break;
            case R.id.tv_complete:
                confirmSelection();
                break;
            case R.id.tv_folder:
                toggleFolderList();
                break;
            case R.id.tv_preview:
                openPreview();
                break;
        }
    }


    public void confirmSelection() {
        if (selectedPicture != null) {
            Intent intent = new Intent();
            intent.putExtra("select_picture", selectedPicture.path);
            LogUtils.debug("SelectPictureActivity","path: " + selectedPicture.path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    public void handleBack() {
        // Back first closes an open folder list and finishes only when the list is already hidden.
        if (folderList.getVisibility() == View.VISIBLE) {
            hideFolderList();
        } else {
            finish();
        }
    }


    public void openPreview() {
        if (selectedPicture != null) {
            Intent intent = new Intent(SelectPictureActivity.this, PictureDetailActivity.class);
            intent.putExtra("select_picture", selectedPicture.path);
            // Request code 100 is matched in onActivityResult.
            startActivityForResult(intent, 100);
        }
    }


    private void toggleFolderList() {
        // The list is made visible before the slide starts so the slide-in is drawn; the adapter
        // refresh moves the check icon to the current folder.
        if (folderList.getVisibility() == View.GONE) {

            folderList.setVisibility(View.VISIBLE);
            showFolderList();    //starAnimation
            folderAdapter.notifyDataSetChanged();
        } else {
            hideFolderList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the preview counts as confirming, so the same selection is returned to
        // this screen's caller; a plain back from the preview keeps this screen open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            confirmSelection();
        }
    }


    private void showFolderList() {
        AlphaAnimation bgAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        bgAlphaAnimation.setDuration(300);
        bgAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                background.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The list slides up from one full height of itself below (Y from 1.0 to 0.0 of its
        // height) in 250 ms while the backdrop fades in over 300 ms.
        TranslateAnimation listAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,0.0f);

        listAnim.setDuration(250);

        folderList.startAnimation(listAnim);


        background.setVisibility(View.VISIBLE);
        background.startAnimation(bgAlphaAnimation);
    }


    private void hideFolderList() {
        AlphaAnimation bgAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        bgAlphaAnimation.setDuration(300);
        bgAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The backdrop goes away only after it has faded out, and stays gone until the
                // list opens again.
                background.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // The reverse slide, from 0.0 down to 1.0 of its height; the list is set GONE only when
        // the slide ends so it stays visible while moving.
        TranslateAnimation listAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,1.0f);

        listAnim.setDuration(250);

        listAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The title shows the chosen folder's name as soon as the list starts closing.
                folderNameView.setText(currentFolder.name);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                folderList.setVisibility(View.GONE);
                // This refresh is what puts a newly chosen folder's pictures into the grid.
                pictureAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        folderList.startAnimation(listAnim);

        background.startAnimation(bgAlphaAnimation);
    }


    private void loadPictures() {
        // Maps a directory name to its index in folders so later images from a directory of that
        // name find their folder in one lookup. Keys are bare names, so two directories both named
        // Camera under different parents share one folder whose dirPath and cover come from the
        // first one seen.
        Map<String, Integer> folderIndexMap = new HashMap<String, Integer>();

        // Only the file path column is read, sorted by DATE_ADDED descending, so each folder lists
        // its pictures newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        try {
            if (cursor.moveToFirst()) {
                int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                do {
                    String imagePath = cursor.getString(pathIndex);
                    File imageFile = new File(imagePath);

                    //跳过已不存在或不可读的图片
                    if(imageFile.exists() && imageFile.canRead()){
                        // The same PictureItem object is shared by the all-images folder and its
                        // directory folder.
                        PictureItem picture = new PictureItem(imagePath);
                        allFolder.addPicture(picture);
                        File parentFile = imageFile.getParentFile();
                        if (parentFile != null) {
                            FolderItem folder;
                            String parentPath = parentFile.getAbsolutePath();
                            // Keeps the text after the last slash, e.g. "/sdcard/DCIM/Camera"
                            // gives "Camera".
                            String dirName = parentPath.substring(parentPath.lastIndexOf("/") + 1);
                            if (!folderIndexMap.containsKey(dirName)) {
                                folder = new FolderItem(dirName);
                                folder.setDirPath(parentPath);
                                //取相册第1张图片作为封面
                                folder.setCoverPath(imagePath);
                                folders.add(folder);
                                // The folder was just appended, so its index is folders.size() -
                                // 1; with only the all-images entry present, the first directory
                                // found gets index 1.
                                folderIndexMap.put(dirName, folders.indexOf(folder));
                            } else {
                                folder = folders.get(folderIndexMap.get(dirName));
                            }
                            folder.addPicture(picture);
                        }
                    }
                } while (cursor.moveToNext());
            }

            //默认文件夹设置封面为第1张图片
            if(allFolder.pictures.size() != 0) {
                // With the newest-first order this cover is the newest kept image; when no image
                // passes the checks the cover stays null.
                allFolder.setCoverPath(allFolder.pictures.get(0).path);
            }

            if(pictureAdapter != null) {
                // Redraws the grid, which was first bound while the folders were still empty.
                pictureAdapter.notifyDataSetChanged();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    /**
     * A named group of pictures with a cover path; the all-images group never gets a dirPath.
     */
    class FolderItem {
        private String name;
        private String coverPath;
        private String dirPath;
        List<PictureItem> pictures;

        public FolderItem(String name) {
            this.name = name;
            pictures = new ArrayList<PictureItem>();
        }

        public void setDirPath(String dirPath) {
            this.dirPath = dirPath;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public void addPicture(PictureItem item) {
            pictures.add(item);
        }

        public List<PictureItem> getPictures() {
            return  pictures;
        }
    }


    class PictureItem {
        String path;
        public PictureItem(String path) {
            this.path = path;
        }
    }


    class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentFolder.getPictures().size();
        }

        @Override
        public Object getItem(int position) {
            return currentFolder.pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PictureViewHolder holder;
            // A recycled cell keeps its holder in its own tag, while the image view's tag holds
            // the path last loaded into it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_picture_item, parent, false);
                holder = new PictureViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.stv_image);
                convertView.setTag(holder);
            } else {
                holder = (PictureViewHolder) convertView.getTag();
            }

            SquareImageView siv = (SquareImageView) holder.imageView;
            // The mark is cleared on every bind and set again below only for the selected path, so
            // a recycled cell never keeps an old mark.
            siv.setDrawIndicator(false);   //默认区域不显示选中状态标识

            String imagePath = (String) siv.getTag();
            String bindPath = ((PictureItem) getItem(position)).path;  //更换数据源
            holder.boundPath = bindPath;

            // A recycled cell that showed another path gets the placeholder at once instead of the
            // old picture; the same path keeps its current bitmap.
            if(!bindPath.equals(imagePath)){
                siv.setImageResource(R.drawable.select_picture_default);
            }
            if(scrollIdle){
                siv.setTag(bindPath);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                float width = dm.widthPixels;
                // The cell side is one third of the screen width in pixels. It serves
                // as the decode target size.
                int rect_side_length = (int) width / 3;

                final PictureViewHolder holderCopy = holder;
                // On a 1080 px wide screen the decode target is 360 by 360; the load is
                // asynchronous, so its callback may arrive after this cell has been rebound.
                imageLoader.loadImage("file://" + bindPath, new ImageSize(rect_side_length,rect_side_length), displayOptions, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        if (("file://" + holderCopy.boundPath).equals(imageUri)) {
                            holderCopy.imageView.setImageBitmap(loadedImage);
                        }

                    }
                });

                // Like the image load, the selection mark is drawn only during idle binds.
                if (selectedPicture != null) {  //检查图片是否被选中
                    if (selectedPicture.path.equals(bindPath)) {
                        siv.setDrawIndicator(true);
                    }
                }
            }

            return convertView;
        }


        class PictureViewHolder {
            ImageView imageView;
            String boundPath;
        }
    }


    class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	FolderViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_folder_item, parent, false);
                holder = new FolderViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_folder_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_folder_name);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_folder_picture_num);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_folder_selected_icon);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder)convertView.getTag();
            }

            FolderItem folder = (FolderItem) getItem(position);
            holder.nameView.setText(folder.name);
            // The label is the picture count followed by 张, e.g. 12 pictures show 12张.
            holder.countView.setText(folder.getPictures().size() + "张");
            // Object identity, not the name, decides which row shows the check icon.
            holder.checkIcon.setVisibility(currentFolder == folder ? View.VISIBLE : View.GONE);
            // Each row loads its cover through the shared loader, falling back to the placeholder
            // when the cover is missing or fails to load.
            imageLoader.displayImage("file://"+folder.coverPath, holder.coverView, displayOptions);

            return convertView;
        }

        class FolderViewHolder {
            ImageView coverView;
            TextView nameView;
            TextView countView;
            ImageView checkIcon;
        }
    }
}
