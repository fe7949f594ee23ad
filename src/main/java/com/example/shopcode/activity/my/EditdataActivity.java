/*
 * Shows and edits the user's profile: avatar, name entry, bound phone number and logout. initView
 * wires the clicks and requests the profile, and the "myMessage" response fills the phone row. The
 * avatar flow runs from a bottom sheet through the camera or gallery; onActivityResult uploads the
 * chosen file, and the URL in the "upload" response is posted to the server and loaded into the
 * avatar. Every network result comes back to onSuccess and is routed by its tag. Logout clears
 * stored user data and the shared token before opening MainActivity.
 */
package com.example.shopcode.activity.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.example.shopcode.MainActivity;
import com.example.shopcode.R;
import com.example.shopcode.beans.BaseJsonBean;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.MymessageStateBean;
import com.example.shopcode.utils.CameraUtils;
import com.example.shopcode.utils.RequestUtilByOk;
import com.example.shopcode.views.LogoutDialog;
import com.example.shopcode.views.QuitDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseActivity;
import com.ruffian.library.widget.RTextView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditdataActivity extends BaseActivity implements RequestUtilByOk.RequestCallback, View.OnClickListener {
    String phone, name;//用户信息
    RequestUtilByOk request = new RequestUtilByOk(this);
    RelativeLayout rl_myhead, rl_myname, conleftarrow, rl_phone;
    ShapeableImageView myhead;
    TextView tv_phone;
    RTextView logout;

    /**
     * These request codes tie each startActivityForResult call to the matching branch of
     * onActivityResult.
     */
    public static final int TAKE_PHOTO = 1;  //调用摄像头拍照，并返回照片
    public static final int SELECT_PHOTO = 2;  //从相册选择照片
    /**
     * Set by takePhoto before the camera starts and read again when the TAKE_PHOTO result arrives,
     * because the path is not taken from the returned intent.
     */
    private File outputImagePath;
    private BottomSheetDialog bottomSheetDialog;
    private View bottomView;
    private RxPermissions rxPermissions;
    /**
     * Starts false, so the first camera tap only asks for permissions, and the user must tap again
     * after granting them.
     */
    private boolean hasPermissions = false;


    @Override
    protected int getResLayout() {
        return R.layout.activity_editdata;
    }


    @Override
    protected void initView() {
        super.initView();
        myhead = findViewById(R.id.myhead);
        rl_myhead = findViewById(R.id.rl_myhead);
        conleftarrow = findViewById(R.id.conleftarrow);
        rl_myname = findViewById(R.id.rl_myname);
        rl_phone = findViewById(R.id.rl_phone);
        tv_phone = findViewById(R.id.tv_phone);
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(this);
        conleftarrow.setOnClickListener(this);
        rl_myname.setOnClickListener(this);
        rl_myhead.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        ismymessage();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String head = intent.getStringExtra("avatar");
        // name is kept only to be passed on to the rename screen from onClick.
        name = intent.getStringExtra("name");
        Glide.with(this).load(head).into(myhead);
    }

    private void setDefaultViews() {
        myhead.setImageResource(R.mipmap.head_icon);
        tv_phone.setVisibility(View.GONE);
    }

    /* 版本检查 */
    private void checkVersion() {
        // From API 23 permissions are asked at runtime and the flag is set later in the
        // subscriber; below that it is set at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rxPermissions = new RxPermissions(this);
            rxPermissions
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            ToastUtils.showShort("已获取权限");
                            hasPermissions = true;
                        } else {
                            ToastUtils.showShort("权限未开启");
                            hasPermissions = false;
                        }
                    });
        } else {
            // 低于Android6.0的就是默认有权限
            ToastUtils.showShort("无需请求动态权限");
            hasPermissions = true;
        }
    }

    /**
     * 更换头像
     */
    public void changeAvatar() {
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomView = getLayoutInflater().inflate(R.layout.dialog_bottom, null);
        bottomSheetDialog.setContentView(bottomView);
        // Clears the bottom sheet container's background so only the inflated layout's own
        // background shows.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);

        TextView tv_take_pictures = bottomView.findViewById(R.id.tv_take_pictures);
        TextView tv_open_album = bottomView.findViewById(R.id.tv_open_album);
        TextView tv_cancel = bottomView.findViewById(R.id.tv_cancel);

        tv_take_pictures.setOnClickListener(v -> {
            takePhoto();

            ToastUtils.showShort("拍照");
            // Each option closes the sheet after starting its action, and a new sheet and view are
            // built every time the avatar row is tapped.
            bottomSheetDialog.cancel();
        });

        tv_open_album.setOnClickListener(v -> {
            openAlbum();
            ToastUtils.showShort("打开相册");
            bottomSheetDialog.cancel();
        });

        tv_cancel.setOnClickListener(v -> bottomSheetDialog.cancel());

        bottomSheetDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // Reads the file path chosen in takePhoto; the returned intent is not
                    // consulted.
                    String imagePath = outputImagePath.getAbsolutePath();
                    displayImage(imagePath);
                }
                break;
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    String imagePath = null;
                    // Above API 19 the picker result is resolved by getImageOnKitKatPath; on API
                    // 19 itself and below the other helper is used.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        imagePath = CameraUtils.getImageOnKitKatPath(data, this);
                    } else {
                        imagePath = CameraUtils.getImageBeforeKitKatPath(data, this);
                    }
                    displayImage(imagePath);
                }
                break;
        }
    }

    /**
     * A null or empty path stops here, so nothing is uploaded.
     */
    private void displayImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            uploadImage(imagePath);
        }
    }

    private void uploadImage(String imagePath) {
        File file = new File(imagePath);
        // The response is handled under "upload" in onSuccess, which then calls changeHeadImage.
        request.uploadImg("https://api.shop.example/index.php//order/uploadFile", file, "upload");
    }

    private void changeHeadImage(String img){
        Map<String, String> map = new HashMap<>();
        map.put("token", ConfigValue.token);
        map.put("img", img);
        request.post("https://api.shop.example/index.php//user/updatePhoto", map, "change");
    }


    private void ismymessage() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", ConfigValue.token);
        request.get("https://api.shop.example/index.php//user/myMessage", map, "myMessage");
    }

    /**
     * 退出登录
     */
    private void islogout() {
        Map<String, String> map = new HashMap<>();
        map.put("token", ConfigValue.token);
        request.post("https://api.shop.example/index.php/Login/logout", map, "logout");
    }


    @Override
    public void onClick(View v) {
        // Only the name row sets intent; the other cases finish or start activities directly.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.logout:
                LogoutDialog logoutDialog = new LogoutDialog(this);
                logoutDialog.setCallback(new QuitDialog.ClickCallback() {
                    @Override
                    public void click() {
                        islogout();
                    }
                });
                logoutDialog.show();
                break;
            case R.id.conleftarrow:
                finish();
                break;
            case R.id.rl_myhead:
                changeAvatar();
                break;
            case R.id.rl_myname:
                intent = new Intent(EditdataActivity.this, EditnameActivity.class);
                intent.putExtra("name", name);
                break;
            case R.id.rl_phone:
                // The row opens the bind screen only while it still shows the placeholder set when
                // the profile had no phone; once a number is bound the tap does nothing.
                String phonenum = tv_phone.getText().toString();
                if ("点击绑定手机号".equals(phonenum)) {
                    startActivity(new Intent(this, BindphoneActivity.class));
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        if (!hasPermissions) {
            ToastUtils.showShort("未获取到权限");
            // Returns after asking for permission, so no photo is taken on this tap even if
            // permission is then granted.
            checkVersion();
            return;
        }

        // Files are named by the time to the second, so two photos taken within the same second
        // share one file in the external cache directory.
        String filename = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        outputImagePath = new File(getExternalCacheDir(), filename + ".jpg");
        Intent intent = CameraUtils.getTakePhotoIntent(EditdataActivity.this, outputImagePath);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        //判断权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED || ContextCompat.
                checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Unlike takePhoto, this path checks the system's current grants rather than
            // hasPermissions, and only asks for them when either one is missing.
            checkVersion();
        } else {
            //打开相册
            Intent intent = CameraUtils.getSelectPhotoIntent();
            startActivityForResult(intent, SELECT_PHOTO);
        }
    }

    @Override
    public void onSuccess(String response, String tag) {
        if ("upload".equals(tag)) {
            // The upload response is treated as a quoted string: stripping double quotes and then
            // backslashes turns a body like "a\/b" into a/b, which is used as the image URL.
            String json = deleteCharString0(response, '\"');
            json = deleteCharString0(json, '\\');
            changeHeadImage(json);
            // The avatar shows the new URL at once, before the "change" response confirms that the
            // server updated the profile.
            Glide.with(this).load(json).into(myhead);
        }else if ("change".equals(tag)){
            BaseJsonBean baseJsonBean = GsonUtils.fromJson(response, BaseJsonBean.class);
            ToastUtils.showShort(baseJsonBean.getCode() == 1 ? "成功修改头像" : baseJsonBean.getMsg());
        } else if ("myMessage".equals(tag)) {
            // A TypeToken keeps the generic argument so Gson can build data as MymessageStateBean;
            // the plain class would lose it to erasure.
            Type jsonType=new TypeToken<BaseJsonBean<MymessageStateBean>>() {
            }.getType();
            BaseJsonBean<MymessageStateBean> myresponse= GsonUtils.fromJson(response,jsonType);
            MymessageStateBean mymessageStateBean = myresponse.getData();
            phone=mymessageStateBean.getUser_tel();
            // An empty phone shows the placeholder text that onClick later compares against to
            // decide whether to open the bind screen.
            if (TextUtils.isEmpty(phone)){
                tv_phone.setText("点击绑定手机号");
            }else {
                tv_phone.setText(phone);
            }
        } else if ("logout".equals(tag)) {
            // Posts an empty MymessageStateBean to EventBus subscribers, then clears the
            // "user_table" preferences and resets the token held in both RequestUtilByOk and
            // ConfigValue, so later requests carry an empty token.
            EventBus.getDefault().post(new MymessageStateBean());
            SPUtils.getInstance("user_table").clear();
            RequestUtilByOk.token = ConfigValue.token = "";
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onFailed() {

    }

    /**
     * 去除 有指定字符 在string中
     */
    public String deleteCharString0(String string, char dete) {
        // Builds a new string keeping every character not equal to dete, so all occurrences are
        // removed; an empty input returns an empty string.
        String reString = "";
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) != dete) {
                reString += string.charAt(i);
            }
        }
        return reString;
    }
}
