/*
 * Lets the user pick up to maxImages photos, add optional text and post them as a 秀单 entry. Picked
 * paths come back in onActivityResult. A file of 10,000,000 bytes or more is re-encoded as a
 * 1024-pixel-wide JPEG in a folder on external storage, and a smaller one is used as it is. Either
 * way it becomes an Image in the shared images list that the grid adapter displays. The adapter
 * reports removals through onImageRemoved, so the list stays in step with the grid. A click on
 * btnSave builds a JSON body from the text and the file names and hands it, with the files, to
 * FileUploadTask.
 */
package com.ralmerex.set;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.home.adapter.ImageGridAdapter;
import com.ralmerex.model.Image;
import com.ralmerex.myview.DragGridView;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.FileUploadTask;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秀单
 */
public class EvaluateXspaceActivity extends BaseFragmentActivity implements View.OnClickListener, ImageGridAdapter.ImageRemoveListener {

    private ImageView previewView;
    private TextView hintView;
    private EditText contentInput;
    private DragGridView imageGrid;
    private ImageGridAdapter imageAdapter;
    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    public static final int REQUEST_PICK_IMAGES = 5;

    public static final int spanCount = 3;

    /**
     * Paths from the most recent picker result; replaced each time the picker returns.
     */
    private String[] selectedPaths;

    /**
     * Images chosen so far, in the order added; read and written by the picker result, the
     * compression path, the removal callback and submit.
     */
    private List<Image> images = new ArrayList<>();
    /**
     * Cap used by the add check, passed to the adapter and sent to the picker; 5 here.
     */
    private int maxImages = 5;
    private final int imageLimit = 9;

    @Override
    protected void initLayout() {
        setContentView(R.layout.aty_evaluate_xspace);
    }

    @Override
    protected void initViews() {
        titleView.setText("发布秀单");
        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("提交");
        rightButton.setOnClickListener(this);
        contentInput = findViewById(R.id.etContent);
        imageGrid = findViewById(R.id.gridGallery);
        imageGrid.setFastScrollEnabled(true);
        imageAdapter = new ImageGridAdapter(this);
        imageAdapter.setMaxImages(maxImages);
        // The adapter is attached 200 ms later through a Handler on this thread's looper, so the
        // grid is empty until then; the cap is already set on the adapter before it is attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageGrid.setAdapter(imageAdapter);
            }
        }, 200);
        //取消滚动条
        imageGrid.setVerticalScrollBarEnabled(false);

        imageGrid.setOnItemClickListener(itemClickListener);
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a tap on position 0 starts picking; taps on other cells do nothing here.
            if (position == 0) {
                if (images.size() >= maxImages) {
                    AppUtils.showToast("最多只能添加" + maxImages + "张图片！");
                } else {
                    // The cap and the current count go to the activity that handles the custom
                    // action as the total and size extras, e.g. total 5 and size 2.
                    Intent intent = new Intent("czy.ACTION_MULTIPLE_PICK").putExtra("total", maxImages).putExtra("size", images.size());
                    startActivityForResult(intent, REQUEST_PICK_IMAGES);
                }

            }
        }
    };

    /**
     * 选择图片(多张)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGES) {
            if (resultCode == Activity.RESULT_OK) {
                // all_path holds the chosen file paths; a null array adds nothing, but the adapter
                // is still refreshed below.
                selectedPaths = data.getStringArrayExtra("all_path");
                if (selectedPaths != null) {
                    for (int i = 0; i < selectedPaths.length; i++) {
                        AppUtils.log(">>>" + selectedPaths[i]);

                        InputStream is = null;
                        try {
                            is = new FileInputStream(new File(selectedPaths[i]));
                            AppUtils.log(">>>" + is.available());
                            // available() is the number of bytes left to read, which for a freshly
                            // opened file is its length; integer division means 10,000,000 bytes
                            // gives 10 and is compressed, while 9,999,999 gives 9 and the original
                            // path is kept.
                            if (is.available() / 1000000 > 9) {//当图片大于9M的时候，就缓存图片重新设置大小再存储
                                cacheImageFile(selectedPaths[i], i);
                            } else {
                                Image img = new Image();
                                img.setSmall_pic(selectedPaths[i]);
                                images.add(img);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (imageAdapter != null) {
                    // The adapter gets the whole list again, so it shows old and newly added
                    // images together.
                    imageAdapter.setImages(images);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 缓存图片
     */
    public void cacheImageFile(String imgPath, int index) {
        // 判断 sdcard是否存在
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Without mounted external storage nothing is written and this image is not added to
            // the list.
            AppUtils.showToast("抱歉，內存卡不能用！");
        } else {
            // 如果 sd存在，就获取图片的存储位置
            String path = Environment.getExternalStorageDirectory() + "/czy/myimg/";

            // compressAndAddImage writes into this same folder, so it has to exist before that
            // call.
            File myimg = new File(path);
            // 如果文件夹不存在，创建文件夹
            if (!myimg.exists()) {
                myimg.mkdirs();
            }

            //把源图片缓存在另外一个文件夹，缩放图片
            try {
                // A failure while compressing is only logged, and the picked image is then left
                // out.
                compressAndAddImage(imgPath, index);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 根据给出的宽度 进行等比例 缩小图片
     *
     * @param bm       图片
     * @param newWidth 缩放图片的目标
     * @return 等比例缩放后的图片
     */
    public Bitmap scaleBitmap(Bitmap bm, int newWidth) {
        // Null input returns null without touching anything.
        if (bm == null) {
            AppUtils.log("bm>>>>null");
            return null;
        }
//得到图片的大小
        int w = bm.getWidth();
        int h = bm.getHeight();

        // One factor for both axes keeps the aspect ratio: a 2048x1536 bitmap with newWidth 1024
        // gets scale 0.5 and becomes 1024x768.
        float scale = newWidth / (float) w;
//利用矩阵来进行图片的缩放
        Matrix matrix = new Matrix();

        matrix.postScale(scale, scale);

        Bitmap scaled = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
        // The source bitmap is recycled, so callers must use only the returned bitmap afterwards.
        bm.recycle();
        return scaled;
    }

    /**
     * 缩放图片
     *
     * @param path  图片路径
     * @param index 图片下标
     */
    public void compressAndAddImage(String path, int index) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass fills only outWidth and the other bounds without allocating pixels; the
        // flag is cleared again before the real decode.
        opt.inJustDecodeBounds = true;//节省空间用的

        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opt);
        opt.inJustDecodeBounds = false;
        int w = opt.outWidth;

        AppUtils.log("w>>>>" + w);

        //计算采样率
        if (w > 1024.0F) {
            // The sample size is the smallest power of two that brings the width to 1024 or below:
            // w = 3000 gives 3000/1024 ≈ 2.93, log2 ≈ 1.55 and ceil 2, so inSampleSize is 4 and
            // the decode comes back about 750 pixels wide.
            int size = (int) Math.pow(2, Math.ceil(Math.log(w / 1024.0F) / Math.log(2)));
            AppUtils.log("size>>>>" + size);
            opt.inSampleSize = size;
        }
        Bitmap bm = BitmapFactory.decodeFile(path, opt);
        // A decode failure is only logged; the image is not added and no message is shown.
        if (bm == null || bm.isRecycled()) {
            AppUtils.log("1>>>>图片添加失败");
        } else {
            if (w > 1024.0F) {

                // The test uses the original width w, so the sampled bitmap is then scaled to
                // exactly 1024 wide from whatever width it has, e.g. 750 to 1024 in the example
                // above.
                bm = scaleBitmap(bm, 1024);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bm == null || bm.isRecycled()) {
                AppUtils.log("2>>>>图片添加失败");
            } else {
                // The bitmap is encoded as JPEG at quality 100 into memory first, then copied into
                // the file below.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                try {
                    // The current time in milliseconds becomes the file name under the cache
                    // folder.
                    long time = new Date().getTime();


                    String imgPath = Environment.getExternalStorageDirectory() + "/czy/myimg/"
                            + time + ".jpg";
                    OutputStream outputStream = new FileOutputStream(imgPath);

                    baos.writeTo(outputStream);
                    outputStream.close();

                    // The list gets the path of the compressed copy, not the original path.
                    Image img = new Image();
                    img.setSmall_pic(imgPath);
                    images.add(img);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast("图片添加失败");
                } finally {
                    // The bitmap is recycled whether or not the write succeeded.
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSave:
                // Submitting needs at least one image; text alone is not enough.
                if (images == null || images.size() == 0) {
                    AppUtils.showToast("请添加至少一张图片");
                } else {
                    LoadingDialog.show("正在提交，请稍后...", context);
                    // Each image's upload name is the last segment of its path, e.g.
                    // /sdcard/czy/myimg/123.jpg gives 123.jpg.
                    for (int i = 0; i < images.size(); i++) {
                        File file = new File(images.get(i).getSmall_pic());
                        images.get(i).setImg_name(file.getName());
                    }
                    // Body shape: content, added only when the text box is not empty, plus
                    // modelphotoList, an array of {gfileName} with one entry per image in list
                    // order.
                    JSONArray jsonArray = new JSONArray();

                    JSONObject jsonObject = null;
                    try {
                        for (int i = 0; i < images.size(); i++) {
                            jsonObject = new JSONObject();
                            jsonObject.put("gfileName", "" + images.get(i).getImg_name());
                            jsonArray.put(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject jsonOb = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(contentInput.getText().toString())) {
                            jsonOb.put("content", "" + contentInput.getText().toString());
                        }
                        jsonOb.put("modelphotoList", jsonArray);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // One FileUploadTask is started per image, each with a one-file list but the
                    // full JSON body and the total image count.
                    for (int i = 0; i < images.size(); i++) {
                        ArrayList<File> fileList = new ArrayList<File>();
                        fileList.add(new File(images.get(i).getSmall_pic()));
                        uploadImages(jsonOb, fileList, images.size());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片
     */

    private void uploadImages(JSONObject jsonOb, ArrayList<File> fileList, int listSize) {
        // FileUploadTask receives a file-upload URL and a save URL, along with the body, the files
        // and the count.
        new FileUploadTask(context, "https://api.shop.example/api/xspace/PostFile",
                "https://api.shop.example/api/xspace/save", jsonOb, fileList, listSize)
                .execute();
    }

    @Override
    public void onImageRemoved(Image image) {
        // Removes the image the adapter reports, so the cap check and submit work on the same list
        // the grid shows.
        images.remove(image);
    }

    @Override
    protected void onDestroy() {
        UserSession.remove("imgSize");
        super.onDestroy();
    }
}
